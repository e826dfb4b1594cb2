/*
 * Callback pair every request reports to: success with the raw response and a result object, or
 * failure with a message.
 */
package com.dralevo.squaredance.paiwu.net;

import org.json.JSONException;

public interface OnRequestCallBack {
    //请求成功
    void onSuccess(int requestID, String response,Object obj) throws JSONException;

    //请求失败
    void onFailure(int requestID, String msg);
}
