package otp;

/**
 * Stand-in for the completion listener of the OtpView library (com.mukesh.OtpView): told the code
 * once all of its items are typed.
 */
public interface OtpCompletionListener {
    void onOtpCompleted(String otp);
}
