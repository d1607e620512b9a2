// Stand-in for Google UMP, the User Messaging Platform (not served from Maven here): ConsentRequestParameters.
package com.google.android.ump;

/** Parameters of a consent info update; the stand-in takes none beyond the defaults. */
public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
