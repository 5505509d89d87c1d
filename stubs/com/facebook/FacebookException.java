package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: a share that can't be made.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
