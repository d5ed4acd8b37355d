// Stand-in for the ad service's AdRequest: there is no ad network here. Only the members that the
// app calls are written.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code with which a load answers when the network has no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
