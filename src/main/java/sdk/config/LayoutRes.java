/*
 * Exposes the in-app popup layout id as a static field that can be reassigned.
 */
package sdk.config;

import com.oblazo.android.R;

/**
 * The SDK's layouts.
 */
public final class LayoutRes {
    public static int inAppPopup = R.layout.oblazo_inapp_popup;

    private LayoutRes() {
    }
}
