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
     * @param arg0 json object of action
     * @throws JSONException json parsing error
     */
    public InAppAction(Object arg0) throws JSONException {
        // Takes a JSON string or a JSONObject. Any other non-null type fails the cast with
        // ClassCastException.
        super(arg0);
        if (arg0 != null) {
            JSONObject jsonObject = null;
            if (arg0 instanceof String) {
                jsonObject = new JSONObject((String) arg0);
            } else {
                jsonObject = (JSONObject) arg0;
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
