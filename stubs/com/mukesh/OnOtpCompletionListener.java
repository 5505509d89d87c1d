package com.mukesh;

/**
 * Stand-in for the completion listener of the OtpView library: told the code once all of its items
 * are typed.
 */
public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
