/*
 * Request callback that also reports transfer progress as loaded and total amounts, plus the
 * transfer direction.
 */
package com.dralevo.squaredance.paiwu.net;

public interface OnLoadCallBack extends OnRequestCallBack {
    void onLoading(long loaded,long total,boolean isUploading);
}
