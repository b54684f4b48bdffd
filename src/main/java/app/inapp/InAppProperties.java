/*
 * Parses the display settings of an in-app notification from a JSON string or a JSONObject. A
 * missing key keeps its default of false, 0 or null, and a null argument keeps every default.
 * showTime is stored in milliseconds but read and written in seconds. The nested action and layout
 * become InAppAction and InAppContentModel, and toJson writes the action as JSON text so that the
 * constructor can read it back.
 */
package app.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppProperties {

    private InAppAction action;

    /**
     * When true, closing the popup saves the notification as dismissed through InAppUtils.
     */
    private boolean dismissForever = false;

    private int numberOfClicks = 0;

    private int numberOfShows = 0;

    private String contentUrl;

    /**
     * Milliseconds; 0 turns off the show-time timers in InAppDisplay and InAppPopup.
     */
    private int showTime;

    private InAppContentModel layout;


    /**
     * Is used internally
     */
    public InAppProperties(Object json) throws JSONException {
        if (json != null) {
            JSONObject jsonObject = null;
            if (json instanceof String) {
                jsonObject = new JSONObject((String) json);
            } else {
                // Any argument that is neither a String nor a JSONObject fails this cast with
                // ClassCastException.
                jsonObject = (JSONObject) json;
            }
            if (jsonObject.has("action")) {
                this.action = new InAppAction(jsonObject.get("action"));
            }
            if (jsonObject.has("contentUrl")) {
                this.contentUrl = jsonObject.getString("contentUrl");
            }
            if (jsonObject.has("showTime")) {
                // Seconds become milliseconds: 7 gives 7000. Inputs above 2147483 seconds overflow
                // int.
                this.showTime = jsonObject.getInt("showTime") * 1000;
            }

            // The layout is accepted as JSON text or as an object; any other value, such as JSON
            // null, leaves layout null.
            if (jsonObject.has("layout")) {
                if (jsonObject.get("layout") instanceof String) {
                    this.layout = new InAppContentModel(new JSONObject(jsonObject.getString("layout")));
                } else if (jsonObject.get("layout") instanceof JSONObject) {
                    this.layout = new InAppContentModel(jsonObject.getJSONObject("layout"));
                }

            }

            if (jsonObject.has("numberOfShows")) {
                this.numberOfShows = jsonObject.getInt("numberOfShows");
            }
            if (jsonObject.has("numberOfClicks")) {
                this.numberOfClicks = jsonObject.getInt("numberOfClicks");
            }
            if (jsonObject.has("dismissForever")) {
                this.dismissForever = jsonObject.getBoolean("dismissForever");
            }
        }
    }

    /**
     * @return the action
     */
    public InAppAction getAction() {
        return action;
    }

    /**
     * @return the contentUrl
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * @return the dismissForever
     */
    public boolean isDismissForever() {
        return dismissForever;
    }

    /**
     * @return the layout
     */
    public InAppContentModel getLayout() {
        return layout;
    }

    /**
     * @return the numberOfClicks
     */
    public int getNumberOfClicks() {
        return numberOfClicks;
    }

    /**
     * @return the numberOfShows
     */
    public int getNumberOfShows() {
        return numberOfShows;
    }

    /**
     * @return the showTime
     */
    public int getShowTime() {
        return showTime;
    }

    /**
     * @param action the action to set
     */
    public void setAction(InAppAction action) {
        this.action = action;
    }

    /**
     * @param contentUrl the contentUrl to set
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * @param dismissForever the dismissForever to set
     */
    public void setDismissForever(boolean dismissForever) {
        this.dismissForever = dismissForever;
    }

    /**
     * @param layout the layout to set
     */
    public void setLayout(InAppContentModel layout) {
        this.layout = layout;
    }

    /**
     * @param numberOfClicks the numberOfClicks to set
     */
    public void setNumberOfClicks(int numberOfClicks) {
        this.numberOfClicks = numberOfClicks;
    }

    /**
     * @param numberOfShows the numberOfShows to set
     */
    public void setNumberOfShows(int numberOfShows) {
        this.numberOfShows = numberOfShows;
    }

    /**
     * @param showTime the showTime to set
     */
    public void setShowTime(int showTime) {
        // Stores the value unchanged, so callers must pass milliseconds to match what the
        // constructor and getShowTime use.
        this.showTime = showTime;
    }

    /**
     * @return the properties as json
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            if (this.action != null) {
                // Written as a string; InAppAction's constructor parses the String form, so the
                // output reads back.
                result.put("action", this.action.toString());
            }
            result.put("contentUrl", this.contentUrl);
            // Written in seconds, the unit the constructor reads.
            result.put("showTime", this.showTime / 1000);
            if (this.layout != null) {
                result.put("layout", this.layout);
            }
            result.put("numberOfShows", this.numberOfShows);
            result.put("numberOfClicks", this.numberOfClicks);
            result.put("dismissForever", this.dismissForever);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        // The JSON text returned here is what InAppNotification.toJson stores under "properties".
        return toJson().toString();
    }
}
