/*
 * Callback for an ad request: a parsed JSON response, or a code and message.
 */
package cn.com.ad4.quad.listener;

import org.json.JSONObject;

public abstract interface AdRequestCallback
{
    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(int code, String message);
}
