// Stand-in for Google UMP, the User Messaging Platform (not served from Maven here): FormError.
package com.google.android.ump;

/** Why a consent form or a consent info update failed. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
