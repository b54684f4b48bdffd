/*
 * Builds a centered PopupWindow that holds a WebView card, sizes it from the schema's width and
 * height, and fills it with HTML fetched from the content URL. The constructor calls display first
 * and then, when a show time is set, starts a countdown that reports onShowTimeEnd and dismisses
 * the popup. The popupWindow field is shared by display, showWindow, the close click handler, the
 * fetch error path and the timer, so display must run before any of them. The listener sees
 * onLoad, then onShow once the window is up, and onError on any failure; a failed fetch also
 * closes the popup.
 */
package app.inapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import app.support.LogBuilder;
import sdk.config.LayoutRes;
import sdk.config.ViewIds;
import pi.InAppUtils;
import pi.WebContentRenderer;
import ti.InAppListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class InAppPopup {

    private static LogBuilder logger;
    PopupWindow popupWindow;
    /**
     * Shows the popup and, when a show time is set, dismisses it once that time has passed.
     */
    public InAppPopup(final Context context, final String contentUrl, final View viewContainer, final InAppNotification notification, final ImageButton closeBtn, final boolean mViewController, final InAppListener listener) {
        // The value is already in milliseconds, because InAppProperties multiplies the JSON
        // seconds by 1000 (5 becomes 5000); 0 means the popup is never closed by a timer.
        final int time = notification.getProperties().getShowTime();
        // Runs before the timer starts, so popupWindow is assigned by the time onFinish dismisses
        // it.
        display(context, contentUrl, viewContainer, notification, closeBtn, mViewController, listener);
        if (time != 0) {
            // Ticks every 1000 ms, but only onFinish does any work; it passes null as the view to
            // onShowTimeEnd.
            new CountDownTimer(
                    time, 1000) {
                @Override
                public void onFinish() {
                    if (listener != null) {
                        listener.onShowTimeEnd(notification.getSchema().getCode(), null, time);
                    }
                    popupWindow.dismiss();
                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            }.start();
        }
    }

    /**
     * Shows the popup centered and dims the content behind it.
     */
    private void showWindow(Context context, View viewContainer) {
        if (popupWindow != null) {
            popupWindow.showAtLocation(viewContainer, Gravity.CENTER, 0, 0);
            // The content view's parent is the container that showAtLocation adds to the window,
            // so dimming can only be applied after the popup is shown; the cast depends on that
            // container carrying WindowManager.LayoutParams.
            if (viewContainer != null && popupWindow.getContentView().getParent() != null) {
                View container = (View) popupWindow.getContentView().getParent();
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
                p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                // With FLAG_DIM_BEHIND set, 0.5 darkens everything behind the popup by half.
                p.dimAmount = 0.5f;
                windowManager.updateViewLayout(container, p);
            }

        }
    }

    /**
     * Builds the popup, loads its content and shows it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void display(final Context context, final String contentUrl, final View viewContainer, final InAppNotification notification, final ImageButton closeBtn, final boolean mViewController, final InAppListener listener) {
        logger = new LogBuilder("[IND]InAppPopUp", context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes.inAppPopup, null, false);
        final WebView popUpWV = view.findViewById(ViewIds.webView);
        ImageButton closeButton = new ImageButton(context);
        closeButton = view.findViewById(ViewIds.closeButton);
        CardView cv = view.findViewById(ViewIds.cardView);
        RelativeLayout popUpRL = view.findViewById(ViewIds.popupLayout);

        // The window first wraps only the card; setContentView later swaps in the whole inflated
        // view, and the WRAP_CONTENT size is replaced by the scaled schema size.
        popupWindow = new PopupWindow(cv, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (notification.getProperties() != null && notification.getProperties().getLayout() != null && notification.getProperties().getLayout().getBorderRadius() != null) {
            float density = context.getResources().getDisplayMetrics().density;
            // borderRadius is an integer string in dp: "8" at density 2.0 gives 0.5 + 16 = 16.5
            // px. A value that is not an integer makes parseInt throw here, before the try block,
            // so the exception leaves display and the constructor.
            float radius = 0.5f + Integer.parseInt(notification.getProperties().getLayout().getBorderRadius()) * density;
            cv.setRadius(radius);
        }

        try {
            // When mViewController is true, neither button gets a click listener and the built-in
            // button keeps the visibility its layout gives it.
            if (!mViewController) {
                if (closeBtn != null) {
                    // A custom button with no layout params is pinned to the end edge at its
                    // wrap-content size; params it already has are kept.
                    if (closeBtn.getLayoutParams() == null) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                        closeBtn.setLayoutParams(layoutParams);
                    }
                    // A view can have only one parent, so the custom button is detached first;
                    // otherwise addView throws IllegalStateException.
                    if (closeBtn.getParent() != null) {
                        ((ViewGroup) closeBtn.getParent()).removeView(closeBtn);
                    }
                    closeButton.setVisibility(View.GONE);
                    popUpRL.addView(closeBtn);
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
                View popUpCLRView = closeBtn != null ? closeBtn : closeButton;
                popUpCLRView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With dismissForever set, the dismissal is saved through InAppUtils
                        // before the listener's onClose and the dismiss.
                        if (notification.getProperties().isDismissForever()) {
                            InAppUtils.INSTANCE.saveDismissed(context, notification);
                        }
                        if (listener != null) {
                            listener.onClose();
                        }
                        popupWindow.dismiss();
                    }
                });
            }

            if (listener != null) {
                listener.onLoad(notification);
            }

            float density = context.getResources().getDisplayMetrics().density;
            InAppUtils utils = InAppUtils.INSTANCE;
            // The schema size is converted with the display density and then fitted to the screen
            // by InAppUtils; the scale factor multiplies both sides, and the casts below truncate
            // to whole pixels.
            float width = utils.scaleToScreen(context, notification.getSchema().getWidth() * density);
            float height = utils.scaleToScreen(context, notification.getSchema().getHeight() * density);
            double scale = utils.getScaleFactor(width, height);
            popupWindow.setWidth((int) (width * scale));
            popupWindow.setHeight((int) (height * scale));

            // Fetched on a plain thread; onShow below does not wait for this. A failure closes the
            // popup and reaches the listener's onError on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    URL url = null;
                    String data = "";
                    try {
                        url = new URL(contentUrl);
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()))) {
                            String temp;
                            while ((temp = reader.readLine()) != null) {
                                data = data.concat(temp);
                            }
                        }
                        // Builds the exact inline size text, for example
                        // "width:300px;height:250px" for a 300 by 250 schema, and swaps it for
                        // 100% so the content fills the popup; only an exact match is replaced.
                        String dimension = "width:" + notification.getSchema().getWidth() + "px;" + "height:" + notification.getSchema().getHeight() + "px";
                        data = data.replace(dimension, "width:100%;height:100%");
                        data = data.replace("<!DOCTYPE html>", "");
                        WebContentRenderer.INSTANCE.render(context, notification, popUpWV, data, listener);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // The error path is posted to the main looper because dismissing the
                        // window and the listener callbacks touch the UI.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                                if (listener != null) {
                                    listener.onError(notification.getSchema().getCode(), popUpWV, e.getMessage());
                                }
                            }
                        });
                    }
                }
            }).start();

            popupWindow.setContentView(view);
            // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            showWindow(context, viewContainer);

            if (listener != null) {
                // Fires as soon as the window is shown, even while the fetch thread is still
                // loading the content.
                listener.onShow(notification.getSchema().getCode(), popUpWV);
            }

        } catch (Exception ew) {
            if (listener != null) {
                listener.onError(notification.getSchema().getCode(), popUpWV, ew.getMessage());
            }
        }
    }
}
