package app.inapp

/**
 * @class InAppErrorMessage create the type of errors which are messages.
 */
enum class InAppErrorMessage constructor(val message: String)
{
    //common
    INAPP_ERROR("inApp error"),
    /**
     * Constant names mirror InAppErrorCode one-for-one, so adding or renaming an entry here needs
     * the same change there.
     */
    INAPP_NOT_APPKEY("AppKey was not configurated"),
    INAPP_CONTENT_MESSAGE("InApp error with content"),

    //GET
    INAPP_CAMPAIGN_NOT_EXIST("Campaign doesn't exist with the code"),

    //SHOW INAPP
    INAPP_SHOW_INAPP_ERROR("show inApp error"),

    //GET POPUP
    INAPP_POPUP_ERROR("popup error"),

    //SHOW POPUP
    INAPP_SHOW_POPUP_ERROR("show popup error"),

    //SHOW INAPP
    INAPP_WAS_EXPIRED("InApp was expired"),
    INAPP_WAS_SHOWN_MANY_TIMES("InApp was shown many times"),
    INAPP_WAS_CLICKED_MANY_TIMES("InApp was clicked many times"),

    //SHOW POPUP
    POPUP_WAS_EXPIRED("Popup was expired"),
    POPUP_WAS_SHOWN_MANY_TIMES("Popup was shown many times"),
    POPUP_WAS_CLICKED_MANY_TIMES("Popup was clicked many times"),
    POPUP_DISMISSED_FOREVER("Popup was dismissed forever");
}
