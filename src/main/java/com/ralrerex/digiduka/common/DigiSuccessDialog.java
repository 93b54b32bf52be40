/*
 * Shows the success-message layout in a DialogFragment whose window is transparent and untitled,
 * and which the user cannot cancel. The fragment instance is retained across configuration
 * changes. getInstance builds a fresh fragment on every call rather than returning the static
 * field.
 */
package com.ralrerex.digiduka.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralrerex.digiduka.R;

public class DigiSuccessDialog extends DialogFragment {

    public static final String TAG="DigiSuccessDialog";

    private Boolean isCancelable=false;

    private AlertDialog.Builder builder;

    private static DigiSuccessDialog instance=new DigiSuccessDialog();

    private TextView messageTv;
    private Button submitBtn;



    public static DigiSuccessDialog getInstance() {
        return new DigiSuccessDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // isCancelable is only ever false, so back presses and outside taps do not dismiss the
        // dialog.
        setCancelable(this.isCancelable);
        if(savedInstanceState!=null&&builder!=null){
            builder=(AlertDialog.Builder) savedInstanceState.getParcelable(AlertDialog.Builder.class.getSimpleName());
        }
        // Keeps this fragment object, and its fields, alive when the host activity is recreated.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    public DigiSuccessDialog() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog=super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features have to be requested before content is set, and DialogFragment sets
        // content only after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog ;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated layout becomes the dialog's content; onViewCreated then looks up its
        // message text and submit button.
        return inflater.inflate(R.layout.dailog_success_message,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageTv=view.findViewById(R.id.dialogSuccessMessageTV);
        submitBtn=view.findViewById(R.id.dialogSuccessSubmitBtn);
    }
}
