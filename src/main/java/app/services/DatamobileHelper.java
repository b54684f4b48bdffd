/*
 * A single shared instance that hands the Play services check to InAppLocationHelper and keeps no
 * result of its own.
 */
package app.services;

import android.content.Context;

import inapp.InAppLocationHelper;

/**
 * Which mobile services the device offers. With Google Play services available, SdkConfig records
 * Harmony as disabled without asking the HMS module.
 */
public final class DatamobileHelper {
    public static final DatamobileHelper INSTANCE = new DatamobileHelper();

    private DatamobileHelper() {
    }

    public boolean hasGooglePlayServices(Context context) {
        return InAppLocationHelper.INSTANCE.isGooglePlayServicesAvailable(context);
    }
}
