/*
 * A single shared instance over the stored API URL: initData stores the URL as given, and
 * getBaseUrl trims one trailing slash when reading it.
 */
package app.services;

import android.content.Context;

import app.support.Preferences;

/**
 * The base URL of the device and in-app API, kept in the preferences.
 */
public final class ApiConfig {
    public static final ApiConfig INSTANCE = new ApiConfig();

    private ApiConfig() {
    }

    public void initData(Context context, String url) {
        Preferences.setApiURL(context, url);
    }

    /**
     * The stored base URL without a trailing slash, or null when none was stored.
     */
    public String getBaseUrl(Context context) {
        String url = Preferences.getApiURL(context);
        // Only one slash goes: "a/b/" gives "a/b", and "a//" gives "a/".
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
