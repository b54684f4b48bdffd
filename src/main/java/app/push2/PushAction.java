/*
 * Models a push notification action parsed from JSON, given as a string or a JSONObject, and turns
 * it into an Android Intent or back into JSON. The constructor reads a destroy flag, topics, a
 * type and one target string per action kind. toIntent chooses the intent by type and uses only
 * that type's field. toJson writes just that field plus topics as a JSON string, which the
 * constructor accepts again. A null payload yields an APP action with no target.
 */
package app.push2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.AppUtils;
import app.support.IntentUtils;
import app.support.Preferences;
import app.support.InputValidator;

public class PushAction {
    /**
     * These string values are the wire names: the constructor matches them and toJson writes them
     * through toString.
     */
    public enum ActionType {
        APP("app"), URL("url"), CALL("call"), MARKET("market"), SHARE("share"), NOACTION("no_action"),
        WALLET("wallet");
        private final String value;

        ActionType(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }
    private ActionType type;
    private String[] topics;
    private String app;
    private String url;
    private String call;
    private String market;
    private String share;
    private String noAction;
    private String wallet;
    /**
     * Stays true unless the payload's destroy value explicitly turns it off.
     */
    private boolean destroyable = true;

    /**
     * Any non-null data that is not a String is cast to JSONObject, so other types throw
     * ClassCastException.
     */
    public PushAction(Object data) throws JSONException {
        if (data != null) {
            JSONObject jsonData;
            if (data instanceof String)
                jsonData = new JSONObject((String)data);
            else
                jsonData = (JSONObject) data;
            // Clears destroyable for a false boolean, for integer 0, or for a string that is not
            // "true" ignoring case. For example "yes" and "0" both clear it, while other value
            // types, such as a Long or a Double, leave it true.
            if (jsonData.has("destroy") && ((jsonData.get("destroy") instanceof Boolean && !jsonData.getBoolean("destroy")) || (jsonData.get("destroy") instanceof String && !Boolean.parseBoolean(jsonData.getString("destroy"))) || (jsonData.get("destroy") instanceof Integer && jsonData.getInt("destroy") == 0))) {
                destroyable = false;
            }
            if (jsonData.has("topics")) {
                JSONArray topicsJson = null;
                if (jsonData.get("topics") instanceof  String) {
                    // A string starting with [ is parsed as a JSON array, which is also the form
                    // toJson writes; a malformed one throws JSONException.
                    if (((String) jsonData.get("topics")).startsWith("[")) {
                        topicsJson = new JSONArray((String) jsonData.get("topics"));
                    } else {
                        // a single topic given as a plain string
                        topicsJson = new JSONArray();
                        topicsJson.put((String) jsonData.get("topics"));
                    }
                } else {
                    // Any other value must already be a JSONArray, or the cast throws.
                    topicsJson = (JSONArray) jsonData.get("topics");
                }
                if (topicsJson != null) {
                    topics = new String[topicsJson.length()];
                    for (int i = 0; i < topicsJson.length(); i++) {
                        topics[i] = topicsJson.getString(i);
                    }
                }
            }
            // Without a type key the action keeps a null type, and toIntent answers that with
            // null. An unknown value such as "sms" falls back to APP.
            ActionType type = null;
            if (jsonData.has("type")) {
                switch (jsonData.getString("type")) {
                    case "app":
                        type = ActionType.APP;
                        break;
                    case "call":
                        type = ActionType.CALL;
                        break;
                    case "url":
                        type = ActionType.URL;
                        break;
                    case "market":
                        type = ActionType.MARKET;
                        break;
                    case "share":
                        type = ActionType.SHARE;
                        break;
                    case "no_action":
                        type = ActionType.NOACTION;
                        break;
                    case "wallet":
                        type = ActionType.WALLET;
                        break;
                    default:
                        type = ActionType.APP;
                }
            }
            this.type = type;
            // Every target field present in the payload is read, whatever the type, but later only
            // the one matching the type is used.
            if (jsonData.has("app")) {
                this.app = jsonData.getString("app");
            }
            if (jsonData.has("url")) {
                this.url = jsonData.getString("url");
            }
            if (jsonData.has("call")) {
                this.call = jsonData.getString("call");
            }
            if (jsonData.has("market")) {
                this.market = jsonData.getString("market");
            }
            if (jsonData.has("share")) {
                this.share = jsonData.getString("share");
            }
            if (jsonData.has("no_action")) {
                this.noAction = jsonData.getString("no_action");
            }
            if (jsonData.has("wallet")) {
                this.wallet = jsonData.getString("wallet");
            }
        } else {
            // A missing payload behaves as APP with no app target, which toIntent turns into a
            // launch intent.
            this.type = ActionType.APP;
        }
    }

    public String getApp() {
        return app;
    }

    public String getCall() {
        return call;
    }

    /**
     * Returns null for NOACTION, for an action without a type and for URL without a usable url.
     * MARKET without a usable market returns whatever the store intent builder gave.
     */
    public Intent toIntent(Context context) {
        String deeplinkUrl = "";
        Intent intent = null;
        if (this.type == null) {
            return intent;
        }
        switch (this.type) {
            case APP:
                String defaultActivity = null;
                // A stored default activity wins. Otherwise the metadata bundle from AppUtils is
                // consulted, and a NullPointerException there is printed and leaves the activity
                // null.
                if (Preferences.getDefaultActivity(context) != null) {
                    defaultActivity = Preferences.getDefaultActivity(context);
                } else {
                    try {
                        Bundle bundle = AppUtils.INSTANCE.getMetaData(context);
                        if (bundle != null) {
                            defaultActivity = bundle.getString("oblazo.activity");
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }

                if (this.app != null && this.app.matches("^[A-Za-z0-9]*+\\:\\/\\/.*")) {
                    deeplinkUrl = this.app;
                } else {
                    return IntentUtils.createLaunchIntent(context, defaultActivity);
                }
                break;
            case URL:
                if (InputValidator.INSTANCE.isUsable(this.url)) {
                    deeplinkUrl = this.url;
                } else {
                    return intent;
                }
                break;
            case CALL:
                return IntentUtils.createDialIntent(this.call);
            case MARKET:
                // The store intent is built first so that it serves as the fallback; a usable
                // market value discards it in favour of a view intent on that value.
                intent =  IntentUtils.createStoreIntent(context, this.market);
                if (InputValidator.INSTANCE.isUsable(this.market)) {
                    deeplinkUrl = this.market;
                } else {
                    return intent;
                }
                break;
            case SHARE:
                return IntentUtils.createShareIntent(context, this.share);
            case WALLET:
                return IntentUtils.createPassIntent(context, this.wallet);
            // Covers NOACTION, which produces no intent.
            default:
                return intent;
        }

        // Reached only from APP with a deep link, or from URL and MARKET with a usable value.
        intent =  IntentUtils.createViewIntent(deeplinkUrl);
        return intent;
    }

    public String getMarket() {
        return market;
    }

    public String getNoAction() {
        return noAction;
    }

    public String getShare() {
        return share;
    }

    public String[] getTopics() {
        return topics;
    }

    public ActionType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDestroyable() {
        return destroyable;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // destroy is always written, so a round trip keeps a false flag.
            json.put("destroy",destroyable);
            if (topics != null) {
                // topicsJson returns a string, so topics are stored as a JSON string; the
                // constructor parses it again because it starts with [.
                json.put("topics", topicsJson());
            }
            if (this.type != null) {
                json.put("type", this.type.toString());
            }
            // Only the field for the current type is written, so any other target fields read from
            // the payload are dropped. A null type writes none of them.
            if (this.type == ActionType.APP) {
                json.put("app",  this.app);
            } else if (this.type == ActionType.CALL) {
                json.put("call",  this.call);
            } else if (this.type == ActionType.MARKET) {
                json.put("market",  this.market);
            } else if (this.type == ActionType.SHARE) {
                json.put("share",  this.share);
            } else if (this.type == ActionType.URL) {
                json.put("url",  this.url);
            } else if (this.type == ActionType.NOACTION) {
                json.put("no_action",  this.noAction);
            } else if (this.type == ActionType.WALLET) {
                json.put("wallet",  this.wallet);
            }
        } catch (JSONException e) {
            // On failure the partly filled object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Requires topics to be non-null; toJson checks this before calling.
     */
    public String topicsJson() {
        JSONArray topics = new JSONArray();
        for (String topic: this.topics) {
            topics.put(topic);
        }
        return topics.toString();
    }

    public String toString() {
        return this.toJson().toString();
    }
}
