/*
 * Splits API results into a success chain and an error chain of overridable steps, each default
 * forwarding to the next. A subclass hooks in at whatever depth it wants and ends the chain by not
 * calling super.
 */
package api;

import org.json.JSONObject;

import app.push2.ErrorModel;

/**
 * Result of an API request. The HTTP layer calls only onSuccess and onError(ErrorModel); each
 * default passes the event down the chain, so a subclass overrides the step it handles:
 * onSuccess to onComplete, and onError(ErrorModel) to onFailure, onInboxError and finally
 * onError(code, message, description).
 */
public abstract class ApiCallback {

    public void onSuccess(JSONObject json) {
        onComplete(json);
    }

    public void onComplete(JSONObject json) {
    }

    public void onError(ErrorModel errorModel) {
        // A null error model ends the chain with no callback at all.
        if (errorModel != null) {
            onFailure(errorModel);
        }
    }

    public void onFailure(ErrorModel errorModel) {
        onInboxError(errorModel);
    }

    public void onInboxError(ErrorModel errorModel) {
        // A missing code is passed on as 0.
        Integer code = errorModel.getErrorCode().getCode();
        onError(code != null ? code : 0, errorModel.getErrorMessage().getText(), errorModel.getDescriptionMessage());
    }

    public void onError(int code, String message, String description) {
    }
}
