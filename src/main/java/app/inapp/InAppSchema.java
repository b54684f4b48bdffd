package app.inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Size and code of a notification. The code identifies it in listener callbacks. The popup treats
 * width and height as dp and also matches them as "px" text in the content.
 */
public class InAppSchema {

    private int width;

    private int height;

    private String code;


    /**
     * Is used internally
     *
     * @param json json object of schema
     * @throws JSONException json parsing error
     */
    public InAppSchema(Object json) throws JSONException {
        // Takes a JSON string or a JSONObject. Missing keys leave width and height 0 and code
        // null.
        if (json != null) {
            JSONObject jsonObject = null;
            if (json instanceof String) {
                jsonObject = new JSONObject((String) json);
            } else {
                jsonObject = (JSONObject) json;
            }
            if (jsonObject.has("code")) {
                this.code = jsonObject.getString("code");
            }
            if (jsonObject.has("width")) {
                this.width = jsonObject.getInt("width");
            }
            if (jsonObject.has("height")) {
                this.height = jsonObject.getInt("height");
            }
        }
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Produces JSON text that the constructor accepts back. A null code is omitted.
        JSONObject result = new JSONObject();

        try {
            result.put("code", this.code);
            result.put("width", this.width);
            result.put("height", this.height);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result.toString();
    }
}
