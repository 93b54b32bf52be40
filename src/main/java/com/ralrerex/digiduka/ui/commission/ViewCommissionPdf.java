/*
 * Shows a multi-page fees and commission document as page images, lets the user step through them,
 * download the PDF version through the system DownloadManager, and share its link. onCreate
 * restores the cached page list from preferences, then asks CommissionAPI for the current PDF link
 * and page file list. The response handler stores both back in preferences and starts a
 * DownloadImgTask for each page whose server timestamp is newer than the cached one. Each page
 * image is saved and loaded through ImageSaver with directory name "images" and file name
 * "<page>.jpeg", so the viewer, the buttons and the tasks all find a page by its number.
 * pageNumber and the static arrayList are the state the next and previous handlers share, and
 * COMMISSIION_PDF_URL carries the link from the download click to the permission result callback.
 */
package com.ralrerex.digiduka.ui.commission;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.CommissionAPI;
import com.ralrerex.digiduka.model.object_class.DownloadImageClass;
import com.ralrerex.digiduka.model.object_class.ImageSaver;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class ViewCommissionPdf extends AppCompatActivity {
    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult starts the
     * download only when it gets this same code back.
     */
    public static final int WRITE_REQUEST_CODE = 1;
    /**
     * One-based number of the page on screen, so it matches the file name "<pageNumber>.jpeg"; 0
     * means no page has been shown yet.
     */
    int pageNumber=0;
    /**
     * PDF link last read from the "download_fees_&_commissions_pdf" preference. The click handlers
     * read it again before use because the API response can replace it after onCreate, and
     * onRequestPermissionsResult uses the value the download click left here. An empty link makes
     * both download paths do nothing.
     */
    public static String COMMISSIION_PDF_URL = "";
    public PhotoView viewImage;
    public Button nextBtn,prevBtn;
    /**
     * Page list built fresh from each API response, in server order; it is serialized into the
     * "downloaded_url_images" preference so the next launch can compare timestamps against it.
     */
    ArrayList<DownloadImageClass>downloadImageClasses;
    /**
     * Cached page list, read from preferences and replaced after each response. Entry i describes
     * page i+1, and its size is the bound the next button stops at. Because it is static, it
     * belongs to the class rather than to one screen instance.
     */
    public static ArrayList<DownloadImageClass> arrayList;

    /**
     * Fetches one page image off the main thread and saves it; execute takes the image URL first
     * and the file name, such as "3.jpeg", second.
     */
    class DownloadImgTask extends AsyncTask<String, Void, Bitmap> {
        String name = "";

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            // Kept for onPostExecute, which needs the file name both to save under and to
            // recognize page one.
            name = strings[1];
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();

                connection.connect();
                InputStream input = connection.getInputStream();

                // decodeStream returns null when the data is not a decodable image, and URL or
                // connection errors also end in null, which onPostExecute treats as nothing to
                // save.
                return BitmapFactory.decodeStream(new BufferedInputStream(input));

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // On a failed fetch nothing is written, so any earlier cached file with this name
            // stays on disk and is still what the viewer loads.
            if (result != null) {
                new ImageSaver(ViewCommissionPdf.this).
                        setFileName(name).setDirectoryName("images").
                        save(result);

                // The response handler shows 1.jpeg from disk right after starting the tasks,
                // before any of them can finish, so page one is loaded again once its fresh copy
                // is saved. Other pages are read from disk only when the user moves to them.
                if(name.equalsIgnoreCase("1.jpeg")){
                    Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                            setFileName("1.jpeg").setDirectoryName("images").
                            load();
                    viewImage.setImageBitmap(bitmap);
                }
                AppConstants.hideDialog();
            }
        }
    }

    /**
     * Finds the views, restores the cached page list, starts the API call and attaches the click
     * handlers. The whole setup sits in one try block, so an exception part-way leaves the later
     * handlers unattached and is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_commission_pdf);
        ImageView comPDFBack=findViewById(R.id.commissionPdfBack);
        ImageView comPDFDownload=findViewById(R.id.commissionPdfDownload);
        ImageView comPDFShare=findViewById(R.id.commissionPdfShare);
        downloadImageClasses=new ArrayList<>();
        try {
            viewImage=findViewById(R.id.viewImageCommissionPDF);
            prevBtn=findViewById(R.id.viewPrevComBtn);
            nextBtn=findViewById(R.id.viewNextComBtn);
            Gson gson=new Gson();
            String imgList= ApplicationController.getInstance().getPreferencesFor("downloaded_url_images","");
            COMMISSIION_PDF_URL=ApplicationController.getInstance().getPreferencesFor("download_fees_&_commissions_pdf","");
            Type listType = new TypeToken<ArrayList<DownloadImageClass>>(){}.getType();
            // The cached list must be read before gettingCommissionPdf runs, because the response
            // handler compares each page's server timestamp with this list to decide which pages
            // to fetch again.
            if (imgList != null && !imgList.equalsIgnoreCase("")) {
                arrayList = gson.fromJson(imgList, listType);
            }
            gettingCommissionPdf();
            // Shows page one from the disk cache straight away, so a returning user sees the saved
            // pages while the request is in flight; with more than one page only the next button
            // is shown.
            if (arrayList != null && !arrayList.isEmpty()) {
                pageNumber++;
                Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                        setFileName(pageNumber+".jpeg").setDirectoryName("images").
                        load();
                viewImage.setImageBitmap(bitmap);
                if(arrayList.size()>1){
                    prevBtn.setVisibility(View.INVISIBLE);
                    nextBtn.setVisibility(View.VISIBLE);
                }
            }
            nextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves forward first and then checks the bound, so the button must be hidden
                    // on the last page to keep pageNumber within 1..size.
                    pageNumber++;
                    if(arrayList != null && !arrayList.isEmpty() && pageNumber<=arrayList.size()){
                        Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                                setFileName(pageNumber+".jpeg").setDirectoryName("images").
                                load();
                        viewImage.setImageBitmap(bitmap);
                        // Example with three pages: from page 2 the click makes it 3, loads
                        // 3.jpeg, and since 3 equals the size only the previous button stays
                        // visible.
                        if(pageNumber==arrayList.size()){
                            nextBtn.setVisibility(View.INVISIBLE);
                            prevBtn.setVisibility(View.VISIBLE);
                        }
                        else{
                            nextBtn.setVisibility(View.VISIBLE);
                            prevBtn.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            prevBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps back first and then checks the bound, so hiding this button on page
                    // one is what keeps pageNumber at 1 or more. Example: from page 2 it becomes
                    // 1, 1.jpeg is loaded, and only next stays visible.
                    pageNumber--;
                    if(arrayList != null && !arrayList.isEmpty() && pageNumber>=1){
                        Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                                setFileName(pageNumber+".jpeg").setDirectoryName("images").
                                load();
                        viewImage.setImageBitmap(bitmap);
                        if(pageNumber==1){
                            nextBtn.setVisibility(View.VISIBLE);
                            prevBtn.setVisibility(View.INVISIBLE);
                        }else{
                            nextBtn.setVisibility(View.VISIBLE);
                            prevBtn.setVisibility(View.VISIBLE);
                        }
                       }
                }
            });
            comPDFBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            comPDFDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the link again because the response may have stored a newer one after
                    // onCreate. This has to happen before the permission request, since a download
                    // deferred to onRequestPermissionsResult uses the value left in
                    // COMMISSIION_PDF_URL.
                    COMMISSIION_PDF_URL=ApplicationController.getInstance().getPreferencesFor("download_fees_&_commissions_pdf","");

                    Log.d("PDF","Download: "+COMMISSIION_PDF_URL);
                    int permissionCheck = ActivityCompat.checkSelfPermission(ViewCommissionPdf.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        // This returns true when the user has denied the permission before, so the
                        // error dialog explains the need before the system prompt is shown again.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(ViewCommissionPdf.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppConstants.displayErrorDialog(ViewCommissionPdf.this, AppConstants.READ_WRITE_PERMISSION_ERROR);
                        }
                        ActivityCompat.requestPermissions(ViewCommissionPdf.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_REQUEST_CODE);
                    } else {
                        String url=COMMISSIION_PDF_URL;
                        if (!url.equalsIgnoreCase("")) {
                            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                            request.setTitle("Fees & Commission PDF Downloading...");
                            request.setDescription("Fees & Commission PDF is being downloaded...");
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            request.setVisibleInDownloadsUi(true);
                            // The saved name comes from the last part of the URL path and its
                            // extension, so a link ending in "fees.pdf" is saved as "fees.pdf" in
                            // the public Downloads folder.
                            String filename = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
                            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                            DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                            // The system service performs the transfer and shows its own
                            // completion notification; the download id returned by enqueue is not
                            // kept.
                            manager.enqueue(request);
                            AppConstants.getToastCenter(ViewCommissionPdf.this,"Downloading fees & commission PDF");
                        }
                    }
                }
            });

            comPDFShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the link itself as plain text through the system chooser, not the
                    // downloaded file; with no stored link the shared text is empty.
                    COMMISSIION_PDF_URL=ApplicationController.getInstance().getPreferencesFor("download_fees_&_commissions_pdf","");
                    Log.d("PDF","Share: "+COMMISSIION_PDF_URL);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, COMMISSIION_PDF_URL);
                    sendIntent.setType("text/plain");
                    Intent chooser=Intent.createChooser(sendIntent, null);
                    startActivity(chooser);
                }
            });
        }catch (Exception e){
            Log.d("PDF ERROR",e.getMessage());
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Completes the download the download click put off for lack of permission, using the link
        // that click stored in COMMISSIION_PDF_URL; on a denial nothing starts and the user has to
        // tap download again.
        if(requestCode==WRITE_REQUEST_CODE){
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    String url=COMMISSIION_PDF_URL;
                    if (!url.equalsIgnoreCase("")) {
                        // Same public Downloads request as in the click handler, with a more
                        // general title and description.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setTitle("File Downloading...");
                        request.setDescription("File is being downloaded...");
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        String filename = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                        DownloadManager manager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);
                        AppConstants.getToastCenter(ViewCommissionPdf.this,"Downloading fees & commission PDF");
                    }
                }catch(Exception e){
                    Log.d("PDF ERROR",e.getMessage());
                }
            }
        }
    }
    private Bitmap downloadImage(String imageUrl) {
        Bitmap bm = null;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();

            httpURLConnection.connect();
            InputStream input = httpURLConnection.getInputStream();

            bm = BitmapFactory.decodeStream(new BufferedInputStream(input));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }
    private String saveToInternalStorage(Bitmap bitmapImage, String fileName){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            bitmapImage.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            AppConstants.getToastCenter(this, "Commission Structure Updated!");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return directory.getAbsolutePath();
    }
    //_________________________________________________API CALLS______________________________________
    // get the commission pdf
    private void gettingCommissionPdf() {
        // Shows the loading dialog and sends the request; the response handler, the error listener
        // and the catch below each hide the dialog again.
        try {
            AppConstants.showDialog(ViewCommissionPdf.this);
            CommissionAPI.getCommissionPdf(new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    // A new list on every response, so pages no longer listed by the server do not
                    // carry over into what is stored.
                    downloadImageClasses = new ArrayList<>();
                    Log.d("PDF","Checking arraylist ");

                    if (downloadImageClasses != null) {
                        String url="";
                        Gson gson=new Gson();

                        //get fees and commissions pdf downloadable url
                        if(response.has("pdf")){
                            url=gson.fromJson(response.get("pdf"),String.class);
                        }
                        // Stored even when the response has no "pdf" key; the empty string then
                        // replaces the old link and the download handlers do nothing.
                        ApplicationController.getInstance().setPreferencesFor("download_fees_&_commissions_pdf",url);
                        Log.d("PDF","url: "+url);

                        //Get Fees and Commissions images downloadable online urls
                        int noOfImages=0;
                        if(response.has("images")){
                            JsonObject queryObject=response.get("images").getAsJsonObject();
                            if(queryObject.has("pages")){
                                // pages is only logged; the number of pages actually used is the
                                // length of the files array.
                                noOfImages=queryObject.get("pages").getAsInt();
                            }
                            Log.d("PDF","url: "+queryObject.toString()+" No of Images"+noOfImages);

                            if(queryObject.has("files")){
                                JsonArray jsonArray=queryObject.getAsJsonArray("files");

                                for(int i=0;i<jsonArray.size();i++){
                                    queryObject=jsonArray.get(i).getAsJsonObject();
                                    // The id is the one-based page number as text, matching the
                                    // "<id>.jpeg" file the task saves; absent keys become empty
                                    // strings.
                                    downloadImageClasses.add(new DownloadImageClass(""+(i+1),
                                            queryObject.has("file")?queryObject.get("file").getAsString():"",
                                            queryObject.has("timestamp")?queryObject.get("timestamp").getAsString():"",
                                            queryObject.has("datetime")?queryObject.get("datetime").getAsString():""));

                                    // Compares by position: page i+1 is fetched again only when
                                    // the server timestamp is newer than the cached entry at the
                                    // same index. A missing or unreadable cached timestamp counts
                                    // as 0, and a missing or unreadable server timestamp as the
                                    // newest, so that page is fetched.
                                    if (arrayList != null && arrayList.size()>=1) {
                                        int fileTimeStamp=Integer.MAX_VALUE,
                                                arrayTimestamp=0;
                                                try{fileTimeStamp=Integer.parseInt(queryObject.has("timestamp")?queryObject.get("timestamp").getAsString():"");}catch (Exception e){}
                                                // Example: cached "5" and server "7" gives 7 > 5, so
                                                // the page is fetched, while equal values skip it. A
                                                // page past the end of the cached list throws inside
                                                // the try and keeps 0, so it is fetched unless its
                                                // server timestamp is 0 or below, and a number too
                                                // large for int fails parseInt like any unreadable
                                                // one.
                                                try{arrayTimestamp=Integer.parseInt(arrayList.get(i).getTimestamp());}catch (Exception e){}

                                        if(fileTimeStamp>arrayTimestamp){
                                            new DownloadImgTask().execute(new String[]{queryObject.has("file")?queryObject.get("file").
                                                    getAsString():"",
                                                    (i+1)+".jpeg" });
                                        }
                                    }else{
                                        // With no cached list, as on a first launch, every listed
                                        // page is fetched.
                                        new DownloadImgTask().execute(new String[]{queryObject.has("file")?queryObject.get("file").
                                                getAsString():"",
                                                (i+1)+".jpeg" });
                                    }
                                }
                            }
                        }
                        //Downloaded URLS: url, file name
                        String imageString=gson.toJson(downloadImageClasses);
                        // The new list replaces the cached one in preferences, so the next launch
                        // compares against the timestamps just received.
                        ApplicationController.getInstance().setPreferencesFor("downloaded_url_images",imageString);
                        Type listType = new TypeToken<ArrayList<DownloadImageClass>>(){}.getType();
                        // Reading it back through Gson gives a new arrayList, which the next and
                        // previous handlers check their bounds against from here on.
                        arrayList =gson.fromJson(ApplicationController.getInstance().getPreferencesFor("downloaded_url_images"),listType);

                        if (arrayList!= null && !arrayList.isEmpty()) {
                            // Resets to page one because the view is reloaded with 1.jpeg. At this
                            // point that file is whatever the disk already holds, and
                            // DownloadImgTask replaces the image when the new copy arrives.
                            pageNumber = 1;
                            Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                                    setFileName("1.jpeg").setDirectoryName("images").
                                    load();
                            viewImage.setImageBitmap(bitmap);
                            if(arrayList.size()>1){
                                prevBtn.setVisibility(View.INVISIBLE);
                                nextBtn.setVisibility(View.VISIBLE);
                            }
                           AppConstants.hideDialog();
                        } else {
                          AppConstants.hideDialog();
                        }


                    } else{
                        Gson gson=new Gson();
                        String imageString= ApplicationController.getInstance().getPreferencesFor("downloaded_url_images","");
                        Type listType = new TypeToken<ArrayList<DownloadImageClass>>(){}.getType();
                        arrayList =gson.fromJson(imageString,listType);
                        if (arrayList!= null && !arrayList.isEmpty()) {
                            Bitmap bitmap = new ImageSaver(ViewCommissionPdf.this).
                                    setFileName("1.jpeg").setDirectoryName("images").
                                    load();
                            viewImage.setImageBitmap(bitmap);
                            if(arrayList.size()>1){
                                prevBtn.setVisibility(View.INVISIBLE);
                                nextBtn.setVisibility(View.VISIBLE);
                            }

                        }
                        AppConstants.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The dialog is hidden before the error is shown, and a failure while showing
                    // the error is only printed.
                    AppConstants.hideDialog();
                    try {
                        AppConstants.displayVolleyError(ViewCommissionPdf.this, error);
                    } catch (Exception ex) {
                        AppConstants.hideDialog();
                        ex.printStackTrace();
                    }
                }
            });
        }catch (Exception ex) {
            // Catches failures while building or sending the request, so the dialog opened above
            // does not stay on screen.
            AppConstants.hideDialog();
            ex.printStackTrace();
        }
    }
}
