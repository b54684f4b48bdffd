/*
 * Exposes the in-app popup's view ids as static, reassignable fields; the private constructor
 * prevents instances.
 */
package sdk.config;

import com.oblazo.android.R;

/**
 * The views of the in-app popup layout.
 */
public final class ViewIds {
    public static int webView = R.id.webView;
    public static int closeButton = R.id.closeButton;
    public static int cardView = R.id.cardView;
    public static int popupLayout = R.id.popupLayout;

    private ViewIds() {
    }
}
