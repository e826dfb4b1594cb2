/*
 * Sends HTTP requests through the application's shared Volley queue and reports each outcome to
 * one OnRequestCallBack, tagged with the caller's request id. GET puts the parameters in the query
 * string and hands back the raw response text. POST wraps the JSON parameters in a signed
 * envelope, parses the reply into the given class, and forces a logout on two server codes. When a
 * POST fails while the device is offline and caching is on, a cached reply for the same URL and
 * body is returned instead. The setters configure later calls on the same instance.
 */
package com.dralevo.squaredance.paiwu.net;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dralevo.squaredance.paiwu.MyApplication;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.parse.JsonParse;
import com.dralevo.squaredance.paiwu.utils.L;
import com.dralevo.squaredance.paiwu.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    private OnRequestCallBack callback;
    /**
     * Only the POST error path reads this, to decide on the offline cache fallback.
     */
    private boolean useCache = true;
    /**
     * The token only enters the MD5 sign; the shown code never puts it in the body or the headers.
     */
    private boolean useToken = false;
    /**
     * When true, a POST first cancels queued requests tagged with the same id; get always cancels
     * them.
     */
    private boolean isCancelReq;
    /**
     * Sent as the envelope's type field of every POST.
     */
    private String type = "3";
    private String token;

    public HttpManager(OnRequestCallBack callback) {
        this.callback = callback;
    }

    /**
     * Reads the stored token at call time. A later setToken overrides it, and setUseToken(false)
     * clears it.
     */
    public void setUseToken(boolean useToken) {
        this.useToken = useToken;
        if (useToken) {
            token = SPEngine.getSPEngine().getToken();
        } else {
            token = null;
        }
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * A token set here only affects the sign while useToken is true.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setCancelReq(boolean isCancelReq) {
        this.isCancelReq = isCancelReq;
    }

    public void get(final int reqId, String url) {
        get(reqId, url, null, null);
    }

    public void get(final int reqId, String url, final Map<String, String> params) {
        get(reqId, url, params, null);
    }


    public void get(final int reqId, String url, final Map<String, String> params, final Map<String, String> headers) {

        RequestQueue queue = MyApplication.getQueue();
        // Cancels any queued request tagged with this reqId, so only the latest GET for each id
        // delivers its result.
        queue.cancelAll(reqId);
        // a GET has no body, so Volley never sends getParams: the parameters go in the query
        if (params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
            url = builder.build().toString();
        }

        // Volley's single-URL constructor issues a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The raw response is passed both as text and as the data object. A
                    // JSONException thrown by the callback is printed and dropped.
                    callback.onSuccess(reqId, response, response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(reqId, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Null headers fall back to Volley's defaults.
                return headers == null ? super.getHeaders() : headers;
            }
        };
        stringRequest.setTag(reqId);
        queue.add(stringRequest);
    }

    public <T> void post(final int reqId, String url, Class<T> clazz) {
        // Posts an empty parameter object, which is still wrapped and signed.
        post(reqId, url, clazz, new JSONObject());
    }

    public <T> void post(final int reqId, final String url, final Class<T> clazz, JSONObject params) {

        final RequestQueue queue = MyApplication.getQueue();
        if (isCancelReq) {
            queue.cancelAll(reqId);
        }
        // If building the envelope throws, whatever fields were put so far are sent as they are.
        final JSONObject jsonBody = new JSONObject();
        try {
            L.d("post", "useToken = " + useToken);
            long timestamp = System.currentTimeMillis();
            String request_id = UUID.randomUUID().toString();
            String content;
            if (useToken && token != null) {
                // org.json writes a slash as backslash-slash, and undoing that keeps the signed
                // text identical to the para_data sent below. The sign input is the params JSON,
                // then the millisecond timestamp, the random UUID and a fixed suffix, then the
                // token when useToken is on and a token is set.
                content = params.toString().replace("\\/", "/") + timestamp + request_id + "gcw" + token;
            } else {
                content = params.toString().replace("\\/", "/") + timestamp + request_id + "gcw";
            }
            String sign = Utils.getMD5(content);
            jsonBody.put("timestamp", timestamp);
            jsonBody.put("request_id", request_id);
            jsonBody.put("type", type);
            jsonBody.put("para_data", params);
            // The digest returned by Utils.getMD5 is upper-cased before it is sent.
            jsonBody.put("sign", sign.toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same unescaping is applied to the whole body. This string is both the bytes sent and
        // the text hashed for the cache key.
        final String body = jsonBody.toString().replace("\\/", "/");
        L.d("post", body);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    L.d("onSuccess", "onSuccess:" + response);
                    JSONObject obj = new JSONObject(response);
                    String code = obj.getString("code");
                    if ("100006".equals(code) || "100000".equals(code)) {// these codes force a logout
                        // On this path neither onSuccess nor onFailure is called, so the caller
                        // hears nothing back.
                        MyApplication.getInstance().logout(true);
                    } else {
                        // JsonParse turns the whole reply into clazz. A reply without a code
                        // field, or a parse error, lands in the catch and is reported through
                        // onFailure.
                        callback.onSuccess(reqId, response, JsonParse.getEntity(response, clazz));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(reqId, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    L.d("onErrorResponse", "error.getMessage() = " + error.getMessage());
                    L.d("onErrorResponse", "error.networkResponse = " + error.networkResponse);
                    if (error.networkResponse != null) {
                        L.d("onErrorResponse", "statusCode = " + error.networkResponse.statusCode);
                    }
                    String paramsMD5 = getParamsMD5(body);

                    // offline: fall back to the cached response for this request body
                    if (!Utils.checkConnectivity() && useCache) {
                        // The lookup key is the URL plus the body MD5, the same suffix that
                        // getCacheKey appends to Volley's own key.
                        if (queue.getCache().get(url + paramsMD5) != null) {
                            Cache.Entry entry = queue.getCache().get(url + paramsMD5);
                            // The cached bytes are decoded with the platform default charset and
                            // parsed just as a live reply would be.
                            callback.onSuccess(reqId, new String(entry.data), JsonParse.getEntity(new String(entry.data), clazz));
                        } else {
                            callback.onFailure(reqId, error.toString());
                        }
                    } else {
                        callback.onFailure(reqId, error.toString());
                    }
                } catch (Exception e) {
                    // Exceptions here, including ones thrown by the callback, are printed and not
                    // reported to the caller.
                    e.printStackTrace();
                }
            }


        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=" + getParamsEncoding();
            }

            @Override
            public String getCacheKey() {
                // Appending the body digest gives each distinct body its own cache entry under the
                // same URL.
                return super.getCacheKey() + getParamsMD5(body);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                L.d("params", "url:" + url);
                L.d("params", "params:" + body);
                // The body string is sent as bytes in the platform default charset.
                return jsonBody == null ? super.getBody() : body.getBytes();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Fixed JSON headers; unlike get, callers cannot supply their own.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Accept", "application/json");
                headers.put("charset", "utf-8");
                return headers;
            }
        };
        // A 500,000 ms timeout with zero retries, so a failed POST is reported once rather than
        // resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000, 0, 1.0f));
        stringRequest.setTag(reqId);
        queue.add(stringRequest);


    }

    /**
     * A null input yields an empty digest string.
     */
    private String getParamsMD5(String params) {
        String paramsMD5 = "";
        if (params != null) {
            paramsMD5 = Utils.getMD5(params);
        }
        return paramsMD5;
    }
}
