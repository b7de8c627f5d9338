// Stand-in for the ad client: no ad network can be had here, so no ad is ever ready.
package com.dexati.adclient;

import android.app.Application;
import android.util.Log;

public class AdMobManager {
    public static boolean isReady(Application application) {
        Log.d("AdMobManager", "asked for an ad: none ready");
        return false;
    }

    public static void show() {
    }
}
