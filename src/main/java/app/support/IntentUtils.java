package app.support;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * Utils for Intents
 */
public class IntentUtils {

    /**
     * Reflect the class
     * @param className Name of class to reflect
     * @return Loaded Class
     */
    private static Class loadClass(String className) {
        // A null or empty name, or any load failure, yields null, which makes createLaunchIntent
        // fall back to the launcher intent.
        if(className != null && !className.equals("")) {
            try {
                return Class.forName(className);
            } catch(Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Method to create an intent to launch the app
     * @return Intent generated
     */
    public static Intent createLaunchIntent(Context context, String activity) {
        // If the activity class cannot be loaded, this builds a MAIN/LAUNCHER intent with no
        // component or package, leaving resolution to the system.
        Class currentClass = loadClass(activity);
        if(currentClass == null)  {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK allows starting from a non-activity context. CLEAR_TASK only takes effect
            // together with NEW_TASK, and it clears the existing task first.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        Intent intent = new Intent(context, currentClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Method to create an intent to make a call
     * @param telephone Telephone number
     * @return Intent generated
     */
    public static Intent createDialIntent(String telephone) {
        // The number is trimmed before forming the tel: URI. A null number throws
        // NullPointerException.
        String uri = "tel:" + telephone.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        return intent;
    }

    /**
     * Method to create an intent to open the Store
     * @return Intent generated
     */
    public static Intent createStoreIntent(Context context, String packageName) {
        String url;
        try {
            // getPackageInfo throws when com.android.vending is not installed. In that case the
            // Play web URL is used instead of the market: scheme.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + packageName;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT   | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Method to create an intent to open one URL
     * @return Intent generated
     */
    public static Intent createViewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Method to create intent flags for API Level 31 and above
     * @param flags Base flags
     * @return flags added FLAG_IMMUTABLE
     */
    public static int withMutableFlag(int flags) {
        // Adds FLAG_IMMUTABLE only on API 31 and above, where a PendingIntent must declare its
        // mutability. Earlier levels get the flags unchanged.
        if (Build.VERSION.SDK_INT >= 31) {
            return flags | PendingIntent.FLAG_IMMUTABLE;
        } else return flags;
    }

    /**
     * Method to create an intent to share in device
     * @return Intent generated
     */
    public static Intent createShareIntent(Context context, String message) {
        // A plain SEND intent with text/plain type and no chooser. The context is not used.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Method to create intent to launch URL for wallet applications
     * @param context App context
     * @param url URL of the asset
     * @return Intent generated
     */
    public static Intent createPassIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The pkpass MIME type is tried first. If no activity handles it, setData clears that
        // type, so any app that views the URL can take it.
        intent.setDataAndType(Uri.parse(url), "application/vnd.apple.pkpass");

        final List<ResolveInfo> appList = context.getPackageManager()
                .queryIntentActivities(intent, 0);

        if (0 == appList.size()) {
            intent.setData(Uri.parse(url));
        }

        return intent;
    }

}
