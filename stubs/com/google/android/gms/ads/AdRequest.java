/*
 * Stand-in for the mobile ad service's ad request. It carries nothing: the stand-in service serves
 * no ads.
 */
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
