package app.inapp;

import app.push2.PushAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push action that also carries an actionId. actionId stays -1 when the key is absent.
 */
public class InAppAction extends PushAction {

    private int actionId = -1;


    /**
     * Is used internally
     *
     * @param json json object of action
     * @throws JSONException json parsing error
     */
    public InAppAction(Object json) throws JSONException {
        // Takes a JSON string or a JSONObject. Any other non-null type fails the cast with
        // ClassCastException.
        super(json);
        if (json != null) {
            JSONObject jsonObject = null;
            if (json instanceof String) {
                jsonObject = new JSONObject((String) json);
            } else {
                jsonObject = (JSONObject) json;
            }
            if (jsonObject.has("actionId")) {
                this.actionId = jsonObject.getInt("actionId");
            }
        }
    }

    /**
     * @return the action as json, including the actionId
     */
    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();
        try {
            // Written even when it is still -1.
            obj.put("actionId", this.actionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * @return the actionId
     */
    public int getActionId() {
        return actionId;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
