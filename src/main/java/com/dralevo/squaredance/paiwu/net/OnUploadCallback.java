/*
 * Request callback that also receives upload progress as a percentage.
 */
package com.dralevo.squaredance.paiwu.net;

public interface OnUploadCallback extends OnRequestCallBack {

    void onUpLoading(double percentage);
}
