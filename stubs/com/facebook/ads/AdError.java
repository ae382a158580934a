// Stand-in for Audience Network's AdError: a code and a message.
package com.facebook.ads;

public class AdError {
    public static final int NETWORK_ERROR_CODE = 1000;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    static AdError network() {
        return new AdError(NETWORK_ERROR_CODE, "Network Error");
    }
}
