package app.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.support.LogBuilder;
import pi.WebContentRenderer;
import ti.InAppListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * InAppNotification help class
 */
public class InAppDisplay {

    /**
     * Shared by all calls and replaced by each show or showPopup.
     */
    private static LogBuilder logger;

    /**
     * To show In-App Notification on some view
     *
     * @param context       context
     * @param containerView WebView
     * @param notification  InAppNotification
     * @param inAppListener In-App Notification listener
     */
    public static void show(Context context, WebView containerView, InAppNotification notification, InAppListener inAppListener) {
        logger = new LogBuilder("[IND]InAppNotification", context);
        // The content is fetched off the main thread, and rendering happens in onPostExecute on
        // the main thread.
        new ContentLoadTask(notification, context, containerView, inAppListener).execute();
    }

    /**
     * To show In-App Notification on screen as popup
     *
     * @param context              activity context
     * @param view                 parent view
     * @param notification         InAppNotification
     * @param closeBtn             custom close button, or null to use the built-in one
     * @param mViewController      when true no close button is set up by the popup
     * @param inAppNotificationLIs In-App Notification listener
     */
    public static void showPopup(final Context context, final View view, final InAppNotification notification, final ImageButton closeBtn, final boolean mViewController, final InAppListener inAppNotificationLIs) {
        logger = new LogBuilder("[IND]InAppNotification", context);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Only the URL is read in the background. The popup is built in onPostExecute
                // because it creates views on the UI thread.
                String contentUrl = notification.getProperties().getContentUrl();
                return contentUrl;

            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                new InAppPopup(context, result, view, notification, closeBtn, mViewController, inAppNotificationLIs);
            }
        }.execute();

    }

    static class ContentLoadTask extends AsyncTask<Void, Void, String> {

        final InAppNotification notification;
        final Context context;
        final WebView view;
        final InAppListener listener;
        /** The message of a failed download, reported instead of rendering. */
        String error;

        ContentLoadTask(InAppNotification notification, Context context, WebView view, InAppListener listener) {
            this.notification = notification;
            this.context = context;
            this.view = view;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {

            String contentUrl = notification.getProperties().getContentUrl();
            // If the read fails, nothing is rendered and the listener gets the error.
            String data = "";
            try {
                URL url = new URL(contentUrl);
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    String temp;
                    while ((temp = reader.readLine()) != null) {
                        // Lines are joined without separators, so "a\nb" becomes "ab".
                        data = data.concat(temp);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                error = String.valueOf(e.getMessage());
            }
            return data;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            if (error != null) {
                if (listener != null) {
                    listener.onError(notification.getSchema().getCode(), view, error);
                }
                return;
            }
            try {
                WebContentRenderer.INSTANCE.render(context, notification, view, result, listener);
                // report the end of the show time after it has passed
                final int time = notification.getProperties().getShowTime();
                if (time != 0 && listener != null) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper, so onShowTimeEnd runs on the UI thread only after
                    // the full delay, well after onLoad and onShow.
                    handler.postDelayed(new DelayedCallback(this, time), time);
                }
                if (listener != null) {
                    listener.onLoad(notification);
                }
                if (listener != null) {
                    listener.onShow(notification.getSchema().getCode(), view);
                }
            } catch (Exception ew) {
                if (listener != null) {
                    listener.onError(notification.getSchema().getCode(), view, ew.getMessage());
                }
            }
        }

        /**
         * Inner class that reads listener, notification and view from the enclosing task. delay is
         * only passed through to the callback.
         */
        class DelayedCallback implements Runnable {
            final ContentLoadTask task;
            final int delay;

            DelayedCallback(ContentLoadTask task, int delay) {
                this.task = task;
                this.delay = delay;
            }

            @Override
            public void run() {
                listener.onShowTimeEnd(notification.getSchema().getCode(), view, delay);
            }
        }
    }

}
