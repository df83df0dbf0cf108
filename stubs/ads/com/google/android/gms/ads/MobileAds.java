// Stand-in for the ad service's SDK, which is not served here: it lets the app's ad calls run and
// never loads an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String appid) {
    }
}
