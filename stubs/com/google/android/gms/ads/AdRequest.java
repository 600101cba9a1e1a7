// Stand-in for Google Mobile Ads' AdRequest (the ad service is not served here): the builder takes
// the test devices; no ad is ever fetched.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
