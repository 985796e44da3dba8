// Stand-in for Google Mobile Ads' AdRequest; only the Builder the app uses.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
