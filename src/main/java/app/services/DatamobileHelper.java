package app.services;

import android.content.Context;

import inapp.InAppLocationHelper;

/**
 * Which mobile services the device offers. isHarmony answers true when Google Play services are
 * available, the case in which SdkConfig records Harmony as disabled without asking the HMS
 * module.
 */
public final class DatamobileHelper {
    public static final DatamobileHelper INSTANCE = new DatamobileHelper();

    private DatamobileHelper() {
    }

    public boolean isHarmony(Context context) {
        return InAppLocationHelper.INSTANCE.isGooglePlayServicesAvailable(context);
    }
}
