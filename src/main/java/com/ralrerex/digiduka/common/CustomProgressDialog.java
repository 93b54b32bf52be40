/*
 * Shows a borderless, untitled progress dialog tied to an activity. Its label starts blank, and
 * when a message was given a timer fills it in after five seconds; hide cancels that timer and
 * then dismisses the dialog.
 */
package com.ralrerex.digiduka.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.ralrerex.digiduka.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomProgressDialog extends Dialog {

    Activity context;
    String message;
    TextView progressBarMessage;
    /**
     * Created only when a non-empty message is given. hide cancels and clears it, so the delayed
     * text is not set after hiding.
     */
    Timer timer;

    public CustomProgressDialog(Activity context) {
        super(context, R.style.CustomeDailogThe);
        this.context = context;
    }



    public CustomProgressDialog(Activity context, String message) {
        super(context, R.style.CustomeDailogThe);
        this.context = context;
        this.message=message;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.progress_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressBarMessage=findViewById(R.id.progressDialogMessageTV);
        progressBarMessage.setText("");
        // Example: the message "Saving" shows nothing for 5000 ms, then "Saving...". A null or
        // empty message leaves the label blank.
        if (message!=null&&!message.equals("")) {
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Timer tasks run on the timer's own thread, so the text change is posted to
                    // the activity's UI thread.
                    if (context!=null)context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBarMessage.setText(message+"...");
                        }
                    });
                }
            },5000);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        // Dismissal is skipped once the host activity is finishing.
        if (context!=null&&!context.isFinishing())dismiss();
    }

    /**
     * The label view is looked up in onCreate, so this needs the dialog to have been created. An
     * empty message leaves the current text as it is.
     */
    public void setMessage(String message){
        if (!message.equals(""))progressBarMessage.setText(message);
    }
}
