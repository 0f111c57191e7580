/*
 * Stand-in for the mobile ad service's start listener: told once the (absent) service is ready.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete();
}
