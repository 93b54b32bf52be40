// Stand-in for the OtpView widget's OnOtpCompletionListener: told the code once every item is typed.
package com.mukesh;

public interface OnOtpCompletionListener {

    void onOtpCompleted(String otp);
}
