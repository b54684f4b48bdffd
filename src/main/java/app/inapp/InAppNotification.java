package app.inapp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification parsed from JSON. Every key is optional, and an absent key leaves its field at the
 * default: 0, false, null, or an empty custom data map.
 */
public class InAppNotification implements Serializable {

    private boolean showOnce;

    private int lastVersionId;

    private String cacheTtl;

    private InAppSchema schema;

    private InAppProperties properties;

    private String creationDate;

    private String expiredDate;

    private int version = 0;

    private HashMap<String, String> customDataMap = new HashMap<>();

    private int inAppId;

    private JSONObject customDataJson;

    private InAppStatisticsModel inAppShow;

    /**
     * Parses the notification from a JSON string.
     */
    public InAppNotification(String arg) throws JSONException {
        // Malformed text throws JSONException before any field is set.
        this(new JSONObject(arg));
    }

    /**
     * Constructor
     *
     * @param jsonObject json object of the notification
     */
    public InAppNotification(JSONObject jsonObject) throws JSONException {
        // A null object yields an all-default notification, with schema and properties left null.
        if (jsonObject != null) {
            if (jsonObject.has("inAppId")) {
                this.inAppId = jsonObject.getInt("inAppId");
            }
            if (jsonObject.has("lastVersionId")) {
                this.lastVersionId = jsonObject.getInt("lastVersionId");
            }
            if (jsonObject.has("cacheTtl")) {
                this.cacheTtl = jsonObject.getString("cacheTtl");
            }
            if (jsonObject.has("schema")) {
                // Schema and properties accept either a nested object or a JSON string, because
                // their constructors take Object.
                this.schema = new InAppSchema(jsonObject.get("schema"));
            }
            if (jsonObject.has("properties")) {
                this.properties = new InAppProperties(jsonObject.get("properties"));
            }
            if (jsonObject.has("showOnce")) {
                this.showOnce = jsonObject.getBoolean("showOnce");
            }
            if (jsonObject.has("creationDate")) {
                this.creationDate = jsonObject.getString("creationDate");
            }
            if (jsonObject.has("expiredDate")) {
                this.expiredDate = jsonObject.getString("expiredDate");
            }
            if (jsonObject.has("inAppShow")) {
                // The value is passed as text whether it is a nested object or already a string.
                this.inAppShow = new InAppStatisticsModel(jsonObject.get("inAppShow").toString());
            }


            // The version is also stored in customDataMap as text, for example 3 becomes "3".
            // customData is copied afterwards, so a "version" key inside customData replaces that
            // map entry, while the version field keeps the top-level value.
            if (jsonObject.has("version")) {
                this.version = jsonObject.getInt("version");
                this.customDataMap.put("version", String.valueOf(this.version));
            }

            if (jsonObject.has("customData")) {
                customDataJson = jsonObject.getJSONObject("customData");
                Iterator<String> iter = customDataJson.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    this.customDataMap.put(key, customDataJson.getString(key));
                }

            }
        }
    }

    /**
     * Fills properties, schema and inAppShow with empty instances so that callers and toJson can
     * dereference them. Returns null only if construction throws.
     */
    public static InAppNotification createDefault() {
        InAppNotification result = null;
        try {
            result = new InAppNotification(new JSONObject());
            result.properties = new InAppProperties(new JSONObject());
            result.schema = new InAppSchema(new JSONObject());
            result.inAppShow = new InAppStatisticsModel("");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return result;
    }

    /**
     * @return the cacheTtl
     */
    public String getCacheTtl() {
        return cacheTtl;
    }

    /**
     * @return the creationDate
     */
    public String getCreationDate() {
        return creationDate;
    }

    /**
     * @return the custom data as key-value pairs, including the version
     */
    public HashMap<String, String> getCustomDataMap() {
        // Returns the live map, so changes made by the caller affect this notification.
        return customDataMap;
    }

    /**
     * @return the expiredDate
     */
    public String getExpiredDate() {
        return expiredDate;
    }

    /**
     * @return the inAppId
     */
    public int getInAppId() {
        return inAppId;
    }

    /**
     * @return the inAppShow
     */
    public InAppStatisticsModel getInAppShow() {
        return inAppShow;
    }

    /**
     * @return the custom data json
     */
    public JSONObject getCustomDataJson() {
        return customDataJson;
    }

    /**
     * @return the lastVersionId
     */
    public int getLastVersionId() {
        return lastVersionId;
    }

    /**
     * @return the properties
     */
    public InAppProperties getProperties() {
        return properties;
    }

    /**
     * @return the schema
     */
    public InAppSchema getSchema() {
        return schema;
    }

    /**
     * @return the version
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return the showOnce
     */
    public boolean isShowOnce() {
        return showOnce;
    }

    /**
     * @param cacheTtl the cacheTtl to set
     */
    public void setCacheTtl(String cacheTtl) {
        this.cacheTtl = cacheTtl;
    }

    /**
     * @param creationDate the creationDate to set
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @param expiredDate the expiredDate to set
     */
    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    /**
     * @param inAppId the inAppId to set
     */
    public void setInAppId(int inAppId) {
        this.inAppId = inAppId;
    }

    /**
     * @param customDataJson the custom data json to set
     */
    public void setCustomDataJson(JSONObject customDataJson) {
        // This does not touch customDataMap, which keeps what the constructor copied.
        this.customDataJson = customDataJson;
    }

    /**
     * @param lastVersionId the lastVersionId to set
     */
    public void setLastVersionId(int lastVersionId) {
        this.lastVersionId = lastVersionId;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(int version) {
        // The "version" entry in customDataMap is not updated here.
        this.version = version;
    }

    @Override
    public String toString() {
        JSONObject obj = toJson();

        return obj.toString();
    }

    /**
     * Serializes this notification to JSON.
     */
    public JSONObject toJson() {
        // Schema and properties are written as JSON strings, not nested objects. Their
        // constructors accept both forms, so this output parses back. A missing one is left out.
        JSONObject result = new JSONObject();
        try {
            result.put("inAppId", inAppId);
            result.put("lastVersionId", lastVersionId);
            result.put("showOnce", showOnce);
            result.put("cacheTtl", cacheTtl);
            result.put("schema", schema != null ? schema.toString() : null);
            result.put("properties", properties != null ? properties.toString() : null);
            result.put("creationDate", creationDate);
            result.put("expiredDate", expiredDate);
            result.put("inAppShow", inAppShow);
            result.put("version", version);
            result.put("customData", customDataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
