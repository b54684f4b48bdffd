/*
 * Stores and reads the library's settings in one private SharedPreferences file, through typed
 * getters and setters that each use a fixed key. A null context makes reads return the type's
 * default (false, 0 or null) and writes return false. Writes commit synchronously and report
 * success, except setDeviceId, which checks its value and applies in the background. A few getters
 * turn stored ints into enums or flags.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

import app.push2.LogLevel;
import app.push2.ThreadMode;

public class Preferences {
    /**
     * Reassigned by every getter and by edit before it is read, so it only holds the preferences
     * from the latest lookup.
     */
    private static SharedPreferences preferences;
    /**
     * Likewise overwritten by each setter before it is used.
     */
    private static SharedPreferences.Editor editor;

    protected static boolean getBoolean(Context context, String key) {
        preferences = getPreferences(context);
        // A missing key and a null context both give false, so callers cannot tell an unset flag
        // from a stored false.
        return preferences != null && preferences.getBoolean(key, false);
    }

    protected static float getFloat(Context context, String key) {
        preferences = getPreferences(context);
        return preferences != null ? preferences.getFloat(key, 0) : 0;
    }

    protected static int getInt(Context context, String key) {
        preferences = getPreferences(context);
        // Missing keys read as 0; hasApiEnabled and getExecutorType each give that 0 their own
        // meaning.
        return preferences != null ? preferences.getInt(key, 0) : 0;
    }

    protected static long getLong(Context context, String key) {
        preferences = getPreferences(context);
        return preferences != null ? preferences.getLong(key, 0) : 0;
    }

    protected static String getString(Context context, String key) {
        preferences = getPreferences(context);
        // Unlike the number getters, a missing string comes back as null, not as an empty string.
        return preferences != null ? preferences.getString(key, null) : null;
    }

    protected static boolean putBoolean(Context context, String key, boolean value) {
        editor = edit(context);
        if (editor != null) {
            editor.putBoolean(key, value);
            // commit writes on the calling thread and returns whether it succeeded, and the setter
            // passes that result back.
            return editor.commit();
        }
        // Reached only when no editor could be made, that is when the context is null.
        return false;
    }

    protected static boolean putFloat(Context context, String key, float value) {
        editor = edit(context);
        if (editor != null) {
            editor.putFloat(key, value);
            return editor.commit();
        }
        return false;
    }

    protected static boolean putInt(Context context, String key, int value) {
        editor = edit(context);
        if (editor != null) {
            editor.putInt(key, value);
            return editor.commit();
        }
        return false;
    }

    protected static boolean putLong(Context context, String key, long value) {
        editor = edit(context);
        if (editor != null) {
            editor.putLong(key, value);
            return editor.commit();
        }
        return false;
    }

    protected static boolean putString(Context context, String key, String value) {
        editor = edit(context);
        if (editor != null) {
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app; every key in this class lives in this one
        // file.
        return context != null ? context.getSharedPreferences("com.oblazo.prefs", Context.MODE_PRIVATE) : null;
    }

    protected static SharedPreferences.Editor edit(Context context) {
        preferences = getPreferences(context);
        // A fresh editor per call, so each setter's change is committed on its own.
        return preferences != null ? preferences.edit() : null;
    }


    public static LogLevel getLogLevel(Context context) {
        // The stored int goes through LogBuilder.toLogLevel: 2 gives INFO, 3 WARNING, 4 ERROR, and
        // any other value, including the 0 read when nothing was stored, gives DEBUG.
        return LogBuilder.toLogLevel(getInt(context, "com.oblazo.prefs.logLevel"));
    }

    public static boolean setLogLevel(Context context, LogLevel logLevel) {
        // Stores the level's numeric value so that getLogLevel can map it back.
        return putInt(context, "com.oblazo.prefs.logLevel", logLevel.getLevel());
    }

    public static String getApplicationId(Context context) {
        // Like every string getter here, returns null when the value was never saved or the
        // context is null.
        return getString(context, "com.oblazo.prefs.applicationId");
    }

    public static boolean setApplicationId(Context context, String value) {
        return putString(context, "com.oblazo.prefs.applicationId", value);
    }

    public static String getAppKey(Context context) {
        return getString(context, "com.oblazo.prefs.appKey");
    }

    public static boolean setAppKey(Context context, String value) {
        return putString(context, "com.oblazo.prefs.appKey", value);
    }

    public static String getPublicKey(Context context) {
        return getString(context, "com.oblazo.prefs.publicKey");
    }

    public static boolean setPublicKey(Context context, String value) {
        return putString(context, "com.oblazo.prefs.publicKey", value);
    }

    public static String getPrivateKey(Context context) {
        return getString(context, "com.oblazo.prefs.privateKey");
    }

    public static boolean setPrivateKey(Context context, String value) {
        return putString(context, "com.oblazo.prefs.privateKey", value);
    }

    public static boolean isPrivateSecuredData(Context context) {
        return getBoolean(context, "com.oblazo.prefs.privateSecuredData");
    }

    public static boolean setPrivateSecuredData(Context context, boolean value) {
        return putBoolean(context, "com.oblazo.prefs.privateSecuredData", value);
    }

    public static String getSecureSendingAppPublicKey(Context context) {
        return getString(context, "com.oblazo.prefs.secureSendingAppPublicKey");
    }

    public static boolean setSecureSendingAppPublicKey(Context context, String value) {
        return putString(context, "com.oblazo.prefs.secureSendingAppPublicKey", value);
    }

    public static String getExternalId(Context context) {
        return getString(context, "com.oblazo.prefs.externalId");
    }

    public static boolean setExternalId(Context context, String value) {
        return putString(context, "com.oblazo.prefs.externalId", value);
    }

    public static String getApiURL(Context context) {
        return getString(context, "com.oblazo.prefs.apiURL");
    }

    public static boolean setApiURL(Context context, String value) {
        return putString(context, "com.oblazo.prefs.apiURL", value);
    }

    public static boolean setApiEnabled(Context context, int value) {
        // Any int may be stored, but hasApiEnabled treats only -1 as disabled.
        return putInt(context, "com.oblazo.prefs.apiEnabled", value);
    }

    public static boolean hasApiEnabled(Context context) {
        // Only an explicit -1 counts as disabled; an unset key reads as 0, so the API counts as
        // enabled by default. For example, storing 0 or 1 both make this true.
        return getInt(context, "com.oblazo.prefs.apiEnabled") != -1;
    }

    public static int getServiceSyncTime(Context context) {
        return getInt(context, "com.oblazo.prefs.serviceSyncTime");
    }

    public static boolean setServiceSyncTime(Context context, int value) {
        // Stored as an int under its own key; getServiceSyncTime returns 0 when it was never set.
        return putInt(context, "com.oblazo.prefs.serviceSyncTime", value);
    }

    public static long getServiceTimeStamp(Context context) {
        // Returns 0 when no time stamp has been saved, the same value a stored zero gives.
        return getLong(context, "com.oblazo.prefs.serviceTimeStamp");
    }

    public static boolean setServiceTimeStamp(Context context, long value) {
        // Commits before returning, so a following getServiceTimeStamp sees the new value.
        return putLong(context, "com.oblazo.prefs.serviceTimeStamp", value);
    }

    public static String getProductName(Context context) {
        return getString(context, "com.oblazo.prefs.productName");
    }

    public static boolean setProductName(Context context, String value) {
        return putString(context, "com.oblazo.prefs.productName", value);
    }

    public static String getProductVersion(Context context) {
        return getString(context, "com.oblazo.prefs.productVersion");
    }

    public static boolean setProductVersion(Context context, String value) {
        return putString(context, "com.oblazo.prefs.productVersion", value);
    }

    public static boolean isHarmonyEnabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.harmonyEnabled");
    }

    public static boolean setHarmonyEnabled(Context context, boolean value) {
        return putBoolean(context, "com.oblazo.prefs.harmonyEnabled", value);
    }

    public static String getMaintenanceStart(Context context) {
        // Maintenance start and end are kept as raw strings; this class neither parses nor checks
        // their format.
        return getString(context, "com.oblazo.prefs.maintenanceStart");
    }

    public static boolean setMaintenanceStart(Context context, String value) {
        return putString(context, "com.oblazo.prefs.maintenanceStart", value);
    }

    public static String getMaintenanceEnd(Context context) {
        return getString(context, "com.oblazo.prefs.maintenanceEnd");
    }

    public static boolean setMaintenanceEnd(Context context, String value) {
        return putString(context, "com.oblazo.prefs.maintenanceEnd", value);
    }

    public static ThreadMode getExecutorType(Context context) {
        ThreadMode threadMode;
        // A missing key reads as 0, which falls through to the default branch below.
        int value = getInt(context, "com.oblazo.prefs.executorType");
        // Values 1 to 5 pick a specific mode, and every other value selects EXECUTOR_THREAD. For
        // example, a stored 3 gives ASYNC_BACKGROUND and a stored 7 gives EXECUTOR_THREAD.
        switch (value) {
            case 1:
                threadMode = ThreadMode.THREAD;
                break;
            case 2:
                threadMode = ThreadMode.ASYNC_RUNNABLE;
                break;
            case 3:
                threadMode = ThreadMode.ASYNC_BACKGROUND;
                break;
            case 4:
                threadMode = ThreadMode.ASYNC_EXECUTOR;
                break;
            case 5:
                threadMode = ThreadMode.EXECUTOR_RUNNABLE;
                break;
            default:
                threadMode = ThreadMode.EXECUTOR_THREAD;
                break;
        }
        return threadMode;
    }

    public static boolean getLocationEnabled(Context context) {
        return getBoolean(context, "com.oblazo.prefs.locationEnabled");
    }

    public static boolean setLocationEnabled(Context context, boolean value) {
        return putBoolean(context, "com.oblazo.prefs.locationEnabled", value);
    }

    public static float getLocationLatitude(Context context) {
        // Stored as a float, so callers holding a double must narrow it; an unset value reads as
        // 0.
        return getFloat(context, "com.oblazo.prefs.locationLatitude");
    }

    public static boolean setLocationLatitude(Context context, float value) {
        return putFloat(context, "com.oblazo.prefs.locationLatitude", value);
    }

    public static float getLocationLongitude(Context context) {
        return getFloat(context, "com.oblazo.prefs.locationLongitude");
    }

    public static boolean setLocationLongitude(Context context, float value) {
        return putFloat(context, "com.oblazo.prefs.locationLongitude", value);
    }

    public static int getLocationUpdateMinutes(Context context) {
        // Returns 0 when unset; this class supplies no other default interval.
        return getInt(context, "com.oblazo.prefs.locationUpdateMinutes");
    }

    public static boolean setLocationUpdateMinutes(Context context, int value) {
        return putInt(context, "com.oblazo.prefs.locationUpdateMinutes", value);
    }

    public static boolean setLocationAccuracy(Context context, int value) {
        return putInt(context, "com.oblazo.prefs.locationAccuracy", value);
    }

    public static int getLocationDistance(Context context) {
        return getInt(context, "com.oblazo.prefs.locationDistance");
    }

    public static boolean setLocationDistance(Context context, int value) {
        return putInt(context, "com.oblazo.prefs.locationDistance", value);
    }

    public static String getDefaultActivity(Context context) {
        // Returns null when unset; IntentUtils.createLaunchIntent, given a class name that is null
        // or cannot be loaded, builds a generic launcher intent instead.
        return getString(context, "com.oblazo.prefs.defaultActivity");
    }

    public static boolean setDefaultActivity(Context context, String value) {
        return putString(context, "com.oblazo.prefs.defaultActivity", value);
    }

    public static String getDeviceId(Context context) {
        return getString(context, "com.oblazo.prefs.deviceId");
    }

    public static void setDeviceId(Context context, String value) {
        // Rejects null, empty, the literal text "null" and anything under 8 characters. For
        // example, "abc1234" (7 characters) is ignored without notice and the previous id stays
        // stored.
        if(value != null && !value.equals("") && !value.equals("null") && value.length() >= 8) {
            SharedPreferences.Editor editor = edit(context);
            if(editor != null) {
                // apply writes in the background and returns nothing, so unlike the other setters
                // this one cannot report failure and returns void.
                editor.putString("com.oblazo.prefs.deviceId", value).apply();
            }
        }
    }

    public static String getAuthToken(Context context) {
        // Returns null when no token has been stored or the context is null.
        return getString(context, "com.oblazo.prefs.authToken");
    }

    public static boolean setAuthToken(Context context, String value) {
        return putString(context, "com.oblazo.prefs.authToken", value);
    }

    /************************************* Inbox *************************************/

    public static String getInboxApiURL(Context context) {
        // Getter and setter share this exact key string, so a change must be made to both or
        // stored URLs will no longer be found.
        return getString(context, "com.oblazo.prefs.InboxAPpiURL");
    }

    public static boolean setInboxApiURL(Context context, String value) {
        return putString(context, "com.oblazo.prefs.InboxAPpiURL", value);
    }

    public static String getInboxAuthMode(Context context) {
        return getString(context, "com.oblazo.prefs.inboxAuthMode");
    }

    public static boolean setInboxAuthMode(Context context, String value) {
        return putString(context, "com.oblazo.prefs.inboxAuthMode", value);
    }

}
