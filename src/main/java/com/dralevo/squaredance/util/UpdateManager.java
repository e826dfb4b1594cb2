/*
 * Fetches a remote version file over HTTP and compares its version with the installed one. When
 * the remote version is newer, it shows a dialog that leads to installing or downloading the app
 * package. Callers go through the lazily created singleton and call checkUpdate. A success sets
 * versionChecked so later automatic checks are skipped, a failure clears it so the next call
 * retries, and noticeLatest forces a check plus a toast when no update exists. The dialog is kept
 * in a field so a new prompt dismisses the old one, and the package address is fixed once in the
 * constructor.
 */
package com.dralevo.squaredance.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loovee.common.utils.app.APPUtils;
import com.loovee.common.utils.nets.NetUtil;
import com.dralevo.squaredance.R;
import com.dralevo.squaredance.dialog.DialogClickListener;
import com.dralevo.squaredance.dialog.DialogFactory;
import com.dralevo.squaredance.dialog.DownProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP自动检测更新 管理类
 */
public class UpdateManager {

    private Dialog updateDialog;
    /**
     * Set true on any successful response, even one whose JSON fails to parse, and set false on a
     * request failure. While it is true, checkUpdate with noticeLatest false sends no request.
     */
    private boolean versionChecked = false;
    private static UpdateManager instance;
    private String apkUrl;

    private UpdateManager() {
        // Both sides of each equals are literals, so the first test is false and the second is
        // true. apkUrl is therefore always the second address.
        if ("com.dralevo.squaredance.paiwu".equals("com.dralevo.squaredance")) {
            apkUrl = "https://update.app.example/qndance_gcw.apk";
        } else if ("com.dralevo.squaredance.paiwu".equals("com.dralevo.squaredance.paiwu")) {
            apkUrl = "https://update.app.example/qndance_paiwu.apk";
        }
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;

    }

    private void showUpdateDialog(final Context context, String content) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
        // show() comes before setContentView so that the custom layout replaces the content
        // AlertDialog installs when first shown. Outside touches do not close the dialog, so the
        // user has to press one of its buttons.
        updateDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK).create();
        updateDialog.show();
        updateDialog.getWindow().setContentView(dialogView);
        updateDialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_update_txt);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tv_cancle);
        TextView submit = (TextView) dialogView.findViewById(R.id.tv_submit);

        title.setText("发现新版本");
        if (!StringUtils.isEmpty(content)) {
            tv_content.setText(content);
        }
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 2 表示WIFI网络
                if (2 == NetUtil.getCurrentNetType(context)) {
                    updateDialog.dismiss();
                    downloadOrInstall(context, apkUrl);
                } else if (NetworkUtils.isNetworkAvailable()) {
                    updateDialog.dismiss();
                    DialogFactory.getInstance().showDialog(context, "", "确定使用流量下载？", new DialogClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                downloadOrInstall(context, apkUrl);
                            }
                        }
                    });
                } else {
                    MessageUtils.showShortToast(context, R.string.net_error);
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });
        updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    public void checkUpdate(final Context context, final boolean noticeLatest) {
        if (!versionChecked || noticeLatest) {
            String url = "https://update.app.example/gcw_version.txt";

            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            versionChecked = true;
                            try {
                                JSONObject jObject = new JSONObject(responseInfo.result);
                                String version = jObject.optString("version");
                                String update_desc = jObject.optString("update_desc");
                                String localVersion = NetworkUtils.getVersionName(context);
                                // An empty or missing version field ends handling silently: no
                                // dialog appears, and no toast either, even when noticeLatest is
                                // true.
                                if (!TextUtils.isEmpty(version)) {
                                    // A version segment too long for Integer.parseInt throws
                                    // NumberFormatException. That is not a JSONException, so it is
                                    // not caught by the catch below.
                                    if (compareVersion(version, localVersion) > 0) {
                                        showUpdateDialog(context, update_desc);
                                    } else {
                                        if (noticeLatest) {
                                            MessageUtils.showShortToast(context, "您已是最新版本");
                                        }
                                        Logger.log(">>>>已经检测过版本信息 ");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onLoading(long total, long current,
                                              boolean isUploading) {
                            super.onLoading(total, current, isUploading);
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            versionChecked = false;
                        }
                    });
        }
    }

    /**
     * 按数字逐段比较版本号，如 1.10 比 1.9 新；大于 0 表示 version 更新
     */
    private static int compareVersion(String version, String other) {
        // Missing segments count as 0, so '2.0' equals '2'. '1.10' against '1.9' first differs at
        // index 1, where 10 - 9 = 1, so the result is positive.
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int diff = versionPart(a, i) - versionPart(b, i);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        // Non-digit characters are dropped from a segment, so '3-beta' reads as 3 and 'rc' reads
        // as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private void downloadOrInstall(Context context, String url) {
        File apk = APPUtils.getApk(url);
        // A file already present for this URL is installed directly. Otherwise a progress dialog
        // is shown and the download is started, and this method does not trigger installation
        // afterwards.
        if (apk.exists()) {
            Logger.log("本地存在，直接更新");
            AppInstallUtils.installApk(context, apk.getAbsolutePath());
        } else {
            DownProgressDialog dialog = new DownProgressDialog(context, url);
            dialog.show();
            APPUtils.downloadApk(url);
        }
    }
}
