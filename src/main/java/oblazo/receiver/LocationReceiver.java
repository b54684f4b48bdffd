/*
 * Handles location update broadcasts. Until an app key and a device id are stored, it does
 * nothing. After that, it either hands the intent to a Harmony helper loaded by name or reads a
 * LocationResult from it. In the second case it compares the last fix with the coordinates saved
 * from the previous broadcast and dispatches a LocationRequest when the move reaches the distance
 * threshold. It saves the new coordinates either way.
 */
package oblazo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;

import app.support.DeviceUtils2;
import app.support.InputValidator;
import app.support.LogBuilder;
import app.support.Preferences;
import network.RequestDispatcher;
import requests.LocationRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Class that provides functionality to receive location data. Defines the Actions to perform with
 * the given parameters.
 */
public class LocationReceiver extends BroadcastReceiver {

    /**
     * Default constructor of the LocationReceiver.
     */
    public LocationReceiver() {
    }

    /**
     * On receive the service.
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogBuilder logBuilder = new LogBuilder("LocationReceiver", context);

        if (intent == null)
            return;

        String appKey = Preferences.getAppKey(context);
        // Without a usable app key and a device id the broadcast is ignored entirely, including
        // the update of the stored position.
        if (!InputValidator.INSTANCE.isUsable(appKey) || Preferences.getDeviceId(context) == null) {
            return;
        }
        final String action = intent.getAction();
        if ("LocationReceiver.Action.LOCATION_UPDATE".equals(action)) {
            if (Preferences.isHarmonyEnabled(context)) {
                try {
                    // The class is looked up by name at runtime, so this code needs it only when
                    // Harmony is enabled. A null result is logged and nothing else happens.
                    Class hmsServiceUtils = DeviceUtils2.INSTANCE.loadClass("com.oblazo.android.hms.utils.HMSServiceUtils");
                    if (hmsServiceUtils != null) {
                        Method method = hmsServiceUtils.getDeclaredMethod("locationHarmony", Context.class, Intent.class, Boolean.class);
                        // The false argument is boxed to match the Boolean parameter named in the
                        // lookup; reflection failures are printed and the broadcast ends there.
                        method.invoke(hmsServiceUtils, context, intent, false);
                    } else {
                        logBuilder.appendError("HMS is not implemented correctly: hmsServiceUtils is not found").flush();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // Yields null when the intent carries no location result, in which case nothing is
                // compared or stored.
                LocationResult locationResult = LocationResult.extractResult(intent);
                if (locationResult != null) {
                    int distance;
                    // A stored distance of 0 falls back to 100 meters; for example, a stored 250
                    // makes 250 meters the threshold.
                    if (Preferences.getLocationDistance(context) != 0) {
                        distance = Preferences.getLocationDistance(context);
                    } else {
                        distance = 100;
                    }

                    Location prevLocation = new Location("");

                    prevLocation.setLatitude(Preferences.getLocationLatitude(context));
                    prevLocation.setLongitude(Preferences.getLocationLongitude(context));

                    Location currentLocation = locationResult.getLastLocation();

                    // distanceTo returns meters, so with the default of 100, a 60 m move is only
                    // logged as not significant.
                    if (currentLocation.distanceTo(prevLocation) >= distance) {
                        logBuilder.appendDebug("Latitude: " + currentLocation.getLatitude() + " Longitude: " + currentLocation.getLongitude()).flush();

                        LocationRequest locationRequest = new LocationRequest(context);
                        locationRequest.setLocation(currentLocation.getLatitude(), currentLocation.getLongitude());
                        RequestDispatcher.dispatch(locationRequest);
                    } else {
                        logBuilder.appendDebug("Location change is not significant").flush();
                    }

                    // Saved whether or not a request was sent, so each fix is compared with the
                    // previous fix rather than with the last one reported; several 60 m steps
                    // never reach 100. The float cast narrows the stored precision.
                    Preferences.setLocationLatitude(context, (float) currentLocation.getLatitude());
                    Preferences.setLocationLongitude(context, (float) currentLocation.getLongitude());
                }
            }
            Preferences.getLocationEnabled(context);
        }
    }
}
