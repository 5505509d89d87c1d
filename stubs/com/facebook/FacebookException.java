package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (com.facebook.FacebookException, the
 * obfuscated com.facebook.k_2 of the first commit): a share that can't be made.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
