/*
 * Installs a prebuilt SQLite database from the app's assets into the app's databases folder and
 * reads country and service rows from it as model objects. The constructor sets DB_PATH, copies
 * the asset only when no file exists yet, then opens the database through SQLiteOpenHelper so the
 * stored version is checked against DB_VERSION. onUpgrade only raises the static mNeedUpdate flag;
 * updateDataBase later consumes it by deleting and re-copying the file. Each query method opens
 * its own direct connection with openDataBase, maps every row by column position, decodes the
 * image blob into a Bitmap, then closes the cursor and that connection.
 */
package com.ralrerex.digiduka.utility.local_static;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Static and empty until a constructor runs, so every path built from it assumes at least one
     * instance was created first; each new instance overwrites it.
     */
    private static String DB_PATH = "";

    private static String DB_NAME ="digiduka_db_local.sqlite";

    private SQLiteDatabase mDataBase;

    private final Context mContext;

    /**
     * Public and static, so it is shared by all instances: onUpgrade sets it and updateDataBase
     * clears it only after a successful copy, leaving it set for a retry when the copy fails.
     */
    public static boolean mNeedUpdate = false;

    /**
     * Passed to SQLiteOpenHelper; raising it makes the next helper open of an older file call
     * onUpgrade, which is what schedules a fresh copy.
     */
    private static final int DB_VERSION = 1;


    /**
     * Constructor Takes and keeps a reference of the passed context in order to
     * access to the application assets and resources.
     */
    public DatabaseHelper(Context context) {

        // DB_NAME is also the helper's file name, so the helper manages the same file that
        // copyDataBase writes and the queries read.
        super(context, DB_NAME, null, DB_VERSION);
        // The int SDK level is widened to double for the comparison with 4.2, so API levels 5 and
        // above take the dataDir branch.
        if (android.os.Build.VERSION.SDK_INT >= 4.2) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        if (Build.VERSION.SDK_INT >= 4.2) {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }

        // Must run after DB_PATH and mContext are set, because copyDBFile reads both to locate the
        // asset and the target file.
        copyDataBase();

        // Opening through the helper compares the file's stored version with DB_VERSION, calling
        // onCreate for a version-0 file or onUpgrade for an older one; it does not call
        // updateDataBase, so callers must do that to act on the flag.
        this.getReadableDatabase();

    }

    /**
     * If an upgrade was flagged, deletes the local database file and copies it again from the assets.
     * */

    public void updateDataBase(){
        // Does nothing unless onUpgrade flagged a newer version since the last successful copy.
        if (mNeedUpdate) {
            try {
                File dbFile = new File(DB_PATH + DB_NAME);
                if (dbFile.exists()){
                    // The return value of delete is ignored; copyDBFile opens the target with
                    // FileOutputStream, which truncates any remaining file anyway.
                    dbFile.delete();
                }
                Log.d("DB UP", "Database updated mETHOD");
                copyDBFile();
                // Cleared only here, after the copy returned without throwing.
                mNeedUpdate = false;
            }catch (Exception e){
                Log.e("Update DB Error",e.getMessage());
                io.sentry.core.Sentry.captureException(e);
            }

        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {

        // Only existence is tested, not contents, so a zero-length or partly written file counts
        // as present and is never re-copied by copyDataBase.
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }



    /**
     * Copies the system data base in the local data base folder.
     * */
    private void copyDataBase() {
        if(!checkDataBase())  {
            // Opening through the helper creates the databases directory and an empty file
            // (running onCreate), and close releases it, so FileOutputStream can then overwrite
            // the file in an existing directory.
            this.getWritableDatabase();
            // In the constructor mDataBase is still null here, so this closes only the helper's
            // own connection.
            this.close();
            try {
                Log.e("DB COPY ", "Start DB Copy");
                copyDBFile();
            } catch (IOException e) {
                Log.e("DB COPY ERROR",e.getMessage());
                io.sentry.core.Sentry.captureException(e);
                // Wrapping in an unchecked Error lets the failure escape the constructor, which
                // declares no checked exceptions.
                throw new Error("ErrorCopyingDataBase");
            }

        }
    }

    /**
     * Overwrites DB_PATH + DB_NAME with the asset of the same name, 1024 bytes at a time. Failures
     * are logged and sent to Sentry here, then rethrown to the caller.
     */
    private void copyDBFile() throws IOException {
        // Open your local db as the input stream
        try {
            Log.d("COPY DB", "start copy");
            // The asset must be stored under exactly DB_NAME, or open throws and the copy fails.
            InputStream localInput = mContext.getAssets().open(DB_NAME);
            // Open the empty db as the output stream
            OutputStream localOutput = new FileOutputStream(DB_PATH + DB_NAME);
            // transfer byte to inputfile to outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop; a 2500-byte asset is
            // written as chunks of 1024, 1024 and 452 bytes.
            while ((length = localInput.read(buffer)) > 0) {
                localOutput.write(buffer, 0, length);
            }
            // close the streams
            localOutput.flush();
            localOutput.close();
            localInput.close();
        }catch (Exception e){
            Log.e("DB COPY ERROR",e.getMessage());
            io.sentry.core.Sentry.captureException(e);
            // Although Exception is caught, the method may rethrow it while declaring only
            // IOException because the try body throws no other checked exception.
            throw e;
        }

    }

    /**
     * Opens the local data base.
     * @throws SQLException
     * @return true if the database was opened
     * */
    public boolean openDataBase() throws SQLException {
        // Opens the file directly rather than through the helper; CREATE_IF_NECESSARY means a
        // missing file becomes an empty database, and the queries then fail for lack of tables.
        // Each call replaces mDataBase, so it must be paired with closeDatabase.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH+DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
       // Failure to open surfaces as an SQLiteException thrown by openDatabase, which reaches the
       // caller.
       return mDataBase != null;
    }

    /**
     * Closes only the direct connection from openDataBase; the helper's connection from
     * getReadableDatabase stays open for reuse.
     */
    public void closeDatabase(){
        if(mDataBase != null){
            mDataBase.close();
        }
    }

    /**
     * Closes the opened database and the helper.
     * */
    @Override
    public synchronized void close() {

        // Closes the direct connection first, then lets SQLiteOpenHelper close its own cached one.
        if(mDataBase != null){
            mDataBase.close();
        }

        super.close();

    }

    /**
     * @return countries ArrayList<Country>
     **/
    public ArrayList<Country> getCountry() {
        ArrayList<Country> countries = new ArrayList<Country>();
        Log.d("OPEN DB","Trying to open");
        openDataBase();
        // Opens or reuses the helper's connection, which can trigger onUpgrade; the query itself
        // runs on mDataBase.
        this.getReadableDatabase();
        Log.d("OPEN DB","Finally opened");

        // Columns are read by position, so the table's column order is part of the contract: 0 and
        // 2 become the first two constructor arguments, 1 has every '+' removed (e.g. "+12"
        // becomes "12"), and 3 holds the image blob.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  countries", null);
        while (allRows.moveToNext()) {
            byte[] imgArr=allRows.getBlob(3);
            // decodeByteArray yields a null Bitmap for bytes that are not an image; a NULL blob
            // makes imgArr null, and imgArr.length then throws.
            Country country = new Country(allRows.getString(0),allRows.getString(2),allRows.getString(1).replace("+",""), BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length));
            countries.add(country);
        }
        allRows.close();
        // The cursor is closed before the connection it reads from.
        closeDatabase();

        return countries;
    }

    /**
     * @param service_id id of the service
     * @return the matching service, or null if there is none
     **/
    public ServiceClass getServiceById(String service_id) {
        ServiceClass service = null;
        openDataBase();
        this.getReadableDatabase();
        // The id is bound as a parameter rather than spliced into the SQL; if several rows share
        // it, only the first is used.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE id = ?", new String[]{service_id});
        // moveToFirst is false when nothing matches, so null is returned.
        if (allRows.moveToFirst()) {
            // Column 10 is the image; 8 and 9 are not read, 11 to 14 are integer flags and 15 is
            // the phone number. The constructor takes countryId (column 2), category (5) and id
            // (0) in that order, not in column order.
            byte[] imgArr=allRows.getBlob(10);
            String id = allRows.getString(0);
            String cate_id =allRows.getString(1);
            int countryId = allRows.getInt(2);
            String recipient_message = allRows.getString(3);
            String service_name = allRows.getString(4);
            String category = allRows.getString(5);
            String service_code = allRows.getString(6);
            String main_message = allRows.getString(7);
            // getInt reads a NULL flag as 0.
            int is_country_specific_service = allRows.getInt(11);
            int is_category_quick_service = allRows.getInt(12);
            int is_quick_service = allRows.getInt(13);
            int is_transfer_provider = allRows.getInt(14);
            String phone_number = allRows.getString(15);

            service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                    BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                    is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);

        }
        allRows.close();
        closeDatabase();
        return service;
    }

    /**
     * @return ArrayList<Service> services
     **/
    public ArrayList<ServiceClass> getAllServices() {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services", null);
        // The cursor starts before the first row, so an empty table returns an empty list.
        while (allRows.moveToNext()) {
            byte[] imgArr=allRows.getBlob(10);
            String id = allRows.getString(0);
            String cate_id =allRows.getString(1);
            int countryId = allRows.getInt(2);
            String recipient_message = allRows.getString(3);
            String service_name = allRows.getString(4);
            String category = allRows.getString(5);
            String service_code = allRows.getString(6);
            String main_message = allRows.getString(7);
            int is_country_specific_service = allRows.getInt(11);
            int is_category_quick_service = allRows.getInt(12);
            int is_quick_service = allRows.getInt(13);
            int is_transfer_provider = allRows.getInt(14);
            String phone_number = allRows.getString(15);

            ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                    BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                    is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);

            services.add(service);
        }
        allRows.close();
        closeDatabase();
        return services;
    }

    /**
     * @return ArrayList<Service> services
     **/
    public ArrayList<ServiceClass> getLoadWalletServices() {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        // Filters on is_top_up_provider, a column selected by name in the WHERE clause.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE is_top_up_provider = ?", new String[] {"1"});
        // moveToFirst followed by do-while visits the same rows as a moveToNext loop; with no
        // matching rows the list stays empty.
        if(allRows.moveToFirst()){
            do{
                byte[] imgArr=allRows.getBlob(10);
                String id = allRows.getString(0);
                String cate_id =allRows.getString(1);
                int countryId = allRows.getInt(2);
                String recipient_message = allRows.getString(3);
                String service_name = allRows.getString(4);
                String category = allRows.getString(5);
                String service_code = allRows.getString(6);
                String main_message = allRows.getString(7);
                int is_country_specific_service = allRows.getInt(11);
                int is_category_quick_service = allRows.getInt(12);
                int is_quick_service = allRows.getInt(13);
                int is_transfer_provider = allRows.getInt(14);
                String phone_number = allRows.getString(15);


                ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                        BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                        is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);
                services.add(service);

            }while (allRows.moveToNext());

        }

        allRows.close();
        closeDatabase();
        return services;
    }

    /**
     * @return ArrayList<Service> services
     **/
    public ArrayList<ServiceClass> getSendMoneyServices() {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        // Same mapping as getLoadWalletServices, filtered on the is_transfer_provider column
        // instead.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE is_transfer_provider = ?", new String[] {"1"});
        if(allRows.moveToFirst()){
            do{
                byte[] imgArr=allRows.getBlob(10);
                String id = allRows.getString(0);
                String cate_id =allRows.getString(1);
                int countryId = allRows.getInt(2);
                String recipient_message = allRows.getString(3);
                String service_name = allRows.getString(4);
                String category = allRows.getString(5);
                String service_code = allRows.getString(6);
                String main_message = allRows.getString(7);
                int is_country_specific_service = allRows.getInt(11);
                int is_category_quick_service = allRows.getInt(12);
                int is_quick_service = allRows.getInt(13);
                int is_transfer_provider = allRows.getInt(14);
                String phone_number = allRows.getString(15);


                ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                        BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                        is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);
                services.add(service);

            }while (allRows.moveToNext());

        }

        allRows.close();
        closeDatabase();
        return services;
    }

    /**
     * @return ArrayList<Service> services
     **/
    public ArrayList<ServiceClass> getQuickServices() {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        // Same mapping, keeping only rows whose is_quick_service column matches "1".
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE is_quick_service = ?", new String[] {"1"});
        if(allRows.moveToFirst()){
            do{
                byte[] imgArr=allRows.getBlob(10);
                String id = allRows.getString(0);
                String cate_id =allRows.getString(1);
                int countryId = allRows.getInt(2);
                String recipient_message = allRows.getString(3);
                String service_name = allRows.getString(4);
                String category = allRows.getString(5);
                String service_code = allRows.getString(6);
                String main_message = allRows.getString(7);
                int is_country_specific_service = allRows.getInt(11);
                int is_category_quick_service = allRows.getInt(12);
                int is_quick_service = allRows.getInt(13);
                int is_transfer_provider = allRows.getInt(14);
                String phone_number = allRows.getString(15);


                ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                        BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                        is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);
                services.add(service);

            }while (allRows.moveToNext());

        }

        allRows.close();
        closeDatabase();
        return services;
    }


    public ArrayList<ServiceClass> getQuickServicesCategory(String cate) {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        // Both conditions must hold; a null cate makes the argument binding throw
        // IllegalArgumentException before any row is read.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE is_category_quick_service = ? AND category = ? ",
                new String[] {"1",cate});
        if(allRows.moveToFirst()){
            do{
                byte[] imgArr=allRows.getBlob(10);
                String id = allRows.getString(0);
                String cate_id =allRows.getString(1);
                int countryId = allRows.getInt(2);
                String recipient_message = allRows.getString(3);
                String service_name = allRows.getString(4);
                String category = allRows.getString(5);
                String service_code = allRows.getString(6);
                String main_message = allRows.getString(7);
                int is_country_specific_service = allRows.getInt(11);
                int is_category_quick_service = allRows.getInt(12);
                int is_quick_service = allRows.getInt(13);
                int is_transfer_provider = allRows.getInt(14);
                String phone_number = allRows.getString(15);

                // Logs category, recipient message and service name once per matching row.
                Log.d("DIGI_CATEGORY",category+" category "+recipient_message+" - "+service_name);
                ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                        BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                        is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);
                services.add(service);

            }while (allRows.moveToNext());

        }

        allRows.close();
        closeDatabase();
        return services;
    }



    /**
     * @param cate category to filter by
     * @return ArrayList<Service> services
     **/
    public ArrayList<ServiceClass> getServicesCategory(String cate) {
        ArrayList<ServiceClass> services = new ArrayList<ServiceClass>();
        openDataBase();
        this.getReadableDatabase();
        // Matches the category column by equality with the bound value; an unknown category gives
        // an empty list.
        Cursor allRows = mDataBase.rawQuery("SELECT * FROM  services WHERE category = ?",
                new String[] {cate});

        if(allRows.moveToFirst()){
            do{
                byte[] imgArr=allRows.getBlob(10);
                String id = allRows.getString(0);
                String cate_id =allRows.getString(1);
                int countryId = allRows.getInt(2);
                String recipient_message = allRows.getString(3);
                String service_name = allRows.getString(4);
                String category = allRows.getString(5);
                String service_code = allRows.getString(6);
                String main_message = allRows.getString(7);

                int is_country_specific_service = allRows.getInt(11);
                int is_category_quick_service = allRows.getInt(12);
                int is_quick_service = allRows.getInt(13);
                int is_transfer_provider = allRows.getInt(14);
                String phone_number = allRows.getString(15);

                ServiceClass service = new ServiceClass(countryId, category, id, recipient_message, service_name, service_code, main_message,
                        BitmapFactory.decodeByteArray(imgArr, 0, imgArr.length),is_country_specific_service,
                        is_category_quick_service,is_quick_service,is_transfer_provider,phone_number);
                services.add(service);

            }while (allRows.moveToNext());

        }

        allRows.close();
        closeDatabase();
        return services;
    }



    /**
     * Flags the database for a fresh copy when the version grows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
        // Only the flag is set and db is not modified; the file is replaced later by
        // updateDataBase. A stored version of 0 goes to onCreate instead, so this needs a stored
        // version of at least 1 and below DB_VERSION, which happens only after DB_VERSION is
        // raised.
        if(newVersion > oldVersion)
            mNeedUpdate = true;

    }

    /**
     * The schema comes from the copied asset, so nothing is created here; the helper calls this
     * for a version-0 file, such as the empty one made by getWritableDatabase in copyDataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }
}
