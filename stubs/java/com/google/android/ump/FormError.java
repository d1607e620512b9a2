// Stand-in for Google UMP, the User Messaging Platform (not served from Maven here): FormError.
package com.google.android.ump;

/** Why a consent form or a consent info update failed. */
public class FormError {
}
