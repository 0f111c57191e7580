/*
 * Stand-in for the mobile ad service's ad listener. The stand-in service serves no ads, so
 * neither method is ever called by it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
