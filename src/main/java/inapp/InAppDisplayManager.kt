package inapp

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import config.InAppLoader
import database.DatabaseManager
import listener.InAppCallback
import ti.InAppListener
import listener.InAppLoadCallback
import app.inapp.InAppDisplay
import app.inapp.InAppErrorCode
import app.inapp.InAppErrorModel
import app.inapp.InAppNotification
import app.push2.ErrorModel
import app.push2.ErrorText
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Each database helper here opens its own connection and closes it before returning.
 */
object InAppDisplayManager {

    /**
     * Dismiss the In-App message using the SQLite library
     *
     * @param context Context of the execution
     * @param inApp   Model of InAppNotification with the id of the In-App message in the database
     */
    fun dismissForever(context: Context, inApp: InAppNotification) {
        val dbManager = DatabaseManager(context).open()
        // The flag is set on the given model and then persisted. The caller's object reflects the
        // change too.
        inApp.inAppShow.wasDismissed = true
        dbManager.dao?.updateInApp(inApp)
        dbManager.close()
    }

    /**
     * Delete an In-App message from the SQLite database
     *
     * @param context Context of the execution
     * @param inApp   Model of InAppNotification with the id of the In-App message in the database
     */
    fun deleteExpiredInApp(context: Context, inApp: InAppNotification) {
        val dbManager = DatabaseManager(context).open()
        dbManager.dao?.deleteInApp(inApp)
        dbManager.close()
    }

    /**
     * Stores the In-App message in the SQLite database
     *
     * @param context Context of the execution
     * @param inApp   Model of InAppNotification with the id of the In-App message in the database
     */
    fun saveInApp(context: Context, inApp: InAppNotification) {
        val dbManager = DatabaseManager(context).open()
        dbManager.dao?.insertInApp(inApp)
        dbManager.close()
    }

    /**
     * Saves the incremented clicks of the In-App message to the SQLite database
     *
     * @param context Context of the execution
     * @param inApp   Model of InAppNotification with the id of the In-App message in the database
     */
    fun incrementClickCount(context: Context, inApp: InAppNotification) {
        val dbManager = DatabaseManager(context).open()
        // Only clicks are counted here. displayInAppByCode checks the stored count against
        // maxClicks, so it must be persisted.
        inApp.inAppShow.timesClicked += 1
        dbManager.dao?.updateInApp(inApp)
        dbManager.close()
    }

    internal fun showInApp(
            context: Context,
            view: View,
            inAppCode: String,
            imageButton: ImageButton?,
            addCloseButton: Boolean,
            isPopup: Boolean,
            listener: InAppListener?
    ) {
        // When offline, neither the database nor the network is consulted. The listener gets
        // APPKEY_BAD_REQUEST text with a null view.
        if (common.ConnectionCheck.isConnected(context)) {
            displayInAppByCode(
                    context, inAppCode, InAppResponseCallback(
                    listener, isPopup, context, view, imageButton, addCloseButton, inAppCode
            )
            )
        } else {
            listener?.onError(inAppCode, null, ErrorText.APPKEY_BAD_REQUEST.text)
        }
    }

    /**
     * Get the In-App message using the SQLIte database file
     *
     * @param context Context of the execution
     * @param code    String code of the In-App message
     */
    internal fun displayInAppByCode(context: Context, code: String, callback: InAppCallback?) {
        // The checks run in this order: expiry, then dismissed-forever, then the show limit, then
        // the click limit. The first that matches reports through the callback.
        val dbManager = DatabaseManager(context).open()
        val inApp: InAppNotification? = dbManager.dao?.findByCode(code)

        // The pattern has no zone, so expiredDate is read in the device's default time zone.
        // Locale.US keeps parsing independent of the user's locale. A string that does not match
        // makes parse throw ParseException.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        if (inApp != null) {
            val expiredDate: Date? = dateFormat.parse(inApp.expiredDate)
            if (Date().after(expiredDate)) {
                //In-App expired, delete from database
                callback?.onExpired(
                    inApp,
                    InAppErrorFactory.createErrorModel(InAppErrorCode.INAPP_WAS_EXPIRED, null)
                )
                deleteExpiredInApp(context, inApp)
                dbManager.close()
                return
            }
            // wasDismissed is compared with true, so a null flag counts as not dismissed.
            if (inApp.properties.isDismissForever && inApp.inAppShow.wasDismissed == true) {
                //In-App was dismissed "forever"
                dismissForever(context, inApp)
                callback?.onDismissedForever(
                    inApp, InAppErrorFactory.createErrorModel(
                        InAppErrorCode.POPUP_DISMISSED_FOREVER,
                        null
                    )
                )
                dbManager.close()
                return
            } else {
                val maxShows = inApp.properties.numberOfShows
                var shows = inApp.inAppShow.timesShowed
                val maxClicks = inApp.properties.numberOfClicks
                val clicks = inApp.inAppShow.timesClicked

                // A limit of zero or less means unlimited shows. With maxShows 3 and timesShowed
                // 2, the message is shown and 3 is stored. The next call is refused.
                if (maxShows > 0) {
                    if (shows >= maxShows) {
                        //In-App shown max times
                        callback?.onWasShownManyTimes(
                            inApp, InAppErrorFactory.createErrorModel(
                                InAppErrorCode.POPUP_WAS_SHOWN_MANY_TIMES,
                                "InApp was shown more than" + inApp.properties.numberOfShows + " times"
                            )
                        )
                        dbManager.close()
                        return
                    } else {
                        // The show is counted and saved before the click limit is checked. A
                        // message refused for clicks still consumes a show.
                        shows++
                        inApp.inAppShow.timesShowed = shows
                        dbManager.dao?.updateInApp(inApp)
                    }
                }
                // A limit of zero or less means unlimited clicks. Clicks are not incremented here.
                if (maxClicks > 0) {
                    if (clicks >= maxClicks) {
                        //In-App clicked max times
                        callback?.onWasClickedManyTimes(
                            inApp, InAppErrorFactory.createErrorModel(
                                InAppErrorCode.POPUP_WAS_CLICKED_MANY_TIMES,
                                "InApp was clicked more than " + inApp.properties.numberOfClicks + " times"
                            )
                        )
                        dbManager.close()
                        return
                    }
                }
            }
            dbManager.close()
            callback?.onLoaded(inApp)
            return
        } else {
            // A code not in the database goes to onNotFound. InAppResponseCallback then fetches it
            // through InAppLoader.
            callback?.onNotFound()
        }
        dbManager.close()
    }

    /**
     * Load a new popup inApp
     *
     * @param view Parent view of the popup
     * @param context Context of execution
     * @param code Code of the popup inApp
     * @param imageButton Button used to open popup
     * @param addCloseButton Boolean to know if add a close button to popup or not
     * @param listener Listener to communicate callbacks
     */
    private fun loadButtonInApp(
        view: View,
        context: Context,
        code: String,
        imageButton: ImageButton?,
        addCloseButton: Boolean,
        listener: InAppListener?
    ) {
        InAppLoader.loadInApp(
            context,
            code,
            ButtonCallback(context, view, imageButton, addCloseButton, listener, code)
        )
    }

    private fun loadWebViewInApp(
        context: Context,
        container: WebView,
        code: String,
        listener: InAppListener?
    ) {
        InAppLoader.loadInApp(context, code, WebViewCallback(context, container, listener, code))
    }

    /**
     * This bridges the database lookup to the listener. Stored messages are shown directly, and
     * missing ones are loaded remotely. When isPopup is false, view must be a WebView, or the
     * casts below throw ClassCastException.
     */
    private class InAppResponseCallback constructor(
        private val listener: InAppListener?,
        private val isPopup: Boolean,
        private val context: Context,
        private val view: View,
        private val imageButton: ImageButton?,
        private val addCloseButton: Boolean,
        private val code: String
    ) : InAppCallback() {

        override fun onLoaded(inApp: InAppNotification) {
            if (isPopup) {
                InAppDisplay.showPopup(
                        context,
                        view,
                        inApp,
                        imageButton,
                        addCloseButton,
                        listener
                )
            } else {
                InAppDisplay.show(
                        context,
                        view as WebView,
                        inApp,
                        listener
                )
            }
        }

        override fun onNotFound() {
            if (isPopup) {
                // Popups are fetched with ButtonCallback, which shows the popup once loaded.
                loadButtonInApp(
                    view,
                    context,
                    code,
                    imageButton,
                    addCloseButton,
                    listener
                )
            } else {
                // Non-popup messages are fetched with WebViewCallback, which renders into the
                // given WebView.
                loadWebViewInApp(context, view as WebView, code, listener);
            }
        }

        override fun onExpired(inApp: InAppNotification, errorModel: InAppErrorModel) {
            listener?.onExpired(inApp, errorModel)
        }

        override fun onDismissedForever(
            inApp: InAppNotification,
            errorModel: InAppErrorModel
        ) {
            listener?.onDismissedForever(inApp, errorModel)
        }

        override fun onWasShownManyTimes(
            inApp: InAppNotification,
            errorModel: InAppErrorModel
        ) {
            listener?.onWasShownManyTimes(inApp, errorModel)
        }

        override fun onWasClickedManyTimes(
            inApp: InAppNotification,
            errorModel: InAppErrorModel
        ) {
            listener?.onWasClickedManyTimes(inApp, errorModel)
        }

    }

    /**
     * Callback to show a popup
     *
     * @property context Context of the execution
     * @property view View parent of structure
     * @property imageButton Button that opens the webView
     * @property addCloseButton Boolean to know if close button will be added or not
     * @property listener Listener to communicate callbacks
     * @property code Code of the inApp
     */
    private class ButtonCallback(
        private val context: Context?,
        private val view: View,
        private val imageButton: ImageButton?,
        private val addCloseButton: Boolean,
        private val listener: InAppListener?,
        private val code: String,
    ) : InAppLoadCallback(context) {

        override fun onLoaded(inApp: InAppNotification) {
            // With a null context nothing is shown, and the listener is not told.
            if (context != null) {
                InAppDisplay.showPopup(
                    context,
                    view,
                    inApp,
                    imageButton,
                    addCloseButton,
                    listener
                )
            }
        }

        override fun onError(errorModel: ErrorModel) {
            // Popup errors report a null view. WebViewCallback passes its WebView instead.
            listener?.onError(code, null, errorModel.errorMessage.text)
        }
    }

    /**
     * Callback to show a webView
     *
     * @property context Context of the execution
     * @property view WebView where load request
     * @property listener Listener to communicate callbacks
     * @property code Code of the inApp
     */
    private class WebViewCallback(
        private val context: Context,
        private val view: WebView,
        private val listener: InAppListener?,
        private val code: String
    ) : InAppLoadCallback(context) {

        override fun onLoaded(inApp: InAppNotification) {
            if (context != null) {
                InAppDisplay.show(
                    context,
                    view,
                    inApp,
                    listener
                )
            }
        }

        override fun onError(errorModel: ErrorModel) {
            listener?.onError(code, view, errorModel.errorMessage.text)
        }
    }

}
