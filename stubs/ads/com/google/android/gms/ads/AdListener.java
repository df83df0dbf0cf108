// Stand-in for the ad service's SDK, which is not served here: as no ad loads, it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
