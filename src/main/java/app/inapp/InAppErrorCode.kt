package app.inapp

/**
 * @class InAppErrorCode create the type of errors which are codes.
 */
enum class InAppErrorCode constructor(val code: Int?)
{
    //common
    INAPP_ERROR(2000),
    /**
     * Codes pair one-for-one by constant name with InAppErrorMessage. 2000s are common errors,
     * 21xx in-app display, 22xx popup fetch, 23xx popup display.
     */
    INAPP_NOT_APPKEY(2002),
    INAPP_CONTENT_MESSAGE(2003),

    //GET
    INAPP_CAMPAIGN_NOT_EXIST(2403),

    //SHOW INAPP
    INAPP_SHOW_INAPP_ERROR(2100),

    //GET POPUP
    INAPP_POPUP_ERROR(2200),

    //SHOW POPUP
    INAPP_SHOW_POPUP_ERROR(2300),

    //SHOW INAPP
    INAPP_WAS_EXPIRED(2101),
    INAPP_WAS_SHOWN_MANY_TIMES(2102),
    INAPP_WAS_CLICKED_MANY_TIMES(2103),

    //SHOW POPUP
    POPUP_WAS_EXPIRED(2301),
    POPUP_WAS_SHOWN_MANY_TIMES(2302),
    POPUP_WAS_CLICKED_MANY_TIMES(2303),
    POPUP_DISMISSED_FOREVER(2304);
}
