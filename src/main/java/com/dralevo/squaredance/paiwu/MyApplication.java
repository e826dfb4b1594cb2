/*
 * Holds process-wide state and shared clients, with instance set in onCreate so that getInstance
 * works from then on. It builds the two image display presets, lazily builds one Volley queue, and
 * builds Qiniu upload configurations; both network paths are redirected when the dance.server
 * system property is set. It also keeps maps of running video downloads and uploads and the last
 * known location. logout resets the stored user state across several stores.
 */
package com.dralevo.squaredance.paiwu;

import android.app.Application;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dralevo.squaredance.paiwu.activity.InviteTeamMemberActivity;
import com.dralevo.squaredance.paiwu.activity.SearchTeamActivity;
import com.dralevo.squaredance.paiwu.baidu.location.LocationService;
import com.dralevo.squaredance.paiwu.dao.DaoHelper;
import com.dralevo.squaredance.paiwu.data.DanceCirclePrefs;
import com.dralevo.squaredance.paiwu.data.RunningInfo;
import com.dralevo.squaredance.paiwu.data.SPEngine;
import com.dralevo.squaredance.paiwu.net.VideoUploadManager;
import com.dralevo.squaredance.paiwu.utils.ToastUtil;
import com.dralevo.squaredance.paiwu.utils.Utils;
import com.lidroid.xutils.http.HttpHandler;
import com.loovee.common.xmpp.utils.XMPPUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.Proxy;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application {

    /**
     * 系统属性 dance.server（如 http://127.0.0.1:8080）：设置后所有请求、上传都发往该服务器
     */
    public static final String SERVER_PROPERTY = "dance.server";

    /**
     * Both fields are static: instance is set once in onCreate, and queue is created on the first
     * getQueue call and reused after that.
     */
    private static MyApplication instance;
    private static RequestQueue queue;

    /** 0 表示位置未知 */
    public double latitude;
    public double longitude;
    /** 定位到的地址，未定位时为 null */
    public String locationAddress;

    /** 正在下载的视频，按下载地址 */
    public Map<String, HttpHandler<File>> httpHandlerMap = new HashMap<>();

    /** 正在上传的视频，键为视频路径 */
    public HashMap<String, VideoUploadManager> uploadManagerHashMap = new HashMap<>();

    public LocationService locationService;

    private DisplayImageOptions imageOptions;
    private DisplayImageOptions headOptions;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        locationService = new LocationService(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Content images show a color placeholder while loading, for an empty URI and on failure.
        // They are cached in memory and on disk and decoded as RGB_565, which takes half the bytes
        // per pixel of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.image_loading)
                .showImageForEmptyUri(R.color.image_loading)
                .showImageOnFail(R.color.image_loading)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // Avatars use their own placeholder color and keep the default bitmap format.
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.head_default)
                .showImageForEmptyUri(R.color.head_default)
                .showImageOnFail(R.color.head_default)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static RequestQueue getQueue() {
        if (queue == null) {
            // The property is read only when the queue is first built; changing it later does not
            // affect this queue.
            final String server = System.getProperty(SERVER_PROPERTY);
            if (server == null) {
                queue = Volley.newRequestQueue(instance);
            } else {
                queue = Volley.newRequestQueue(instance, new HurlStack(new HurlStack.UrlRewriter() {
                    @Override
                    public String rewriteUrl(String originalUrl) {
                        // A request with path /user/info and query id=3 keeps that path and query
                        // but takes its scheme, host and port from the property; any fragment is
                        // dropped.
                        URI uri = URI.create(originalUrl);
                        URI target = URI.create(server);
                        return target.getScheme() + "://" + target.getRawAuthority() + uri.getRawPath()
                                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                    }
                }));
            }
        }
        return queue;
    }

    /**
     * A new configuration is built on each call.
     */
    public Configuration getQiniuConfig() {
        Configuration.Builder builder = new Configuration.Builder();
        // 记下分片上传已传完的块，暂停后再传时从那里接着传；记录以 key 和文件路径的 MD5 为名（SDK 默认的名字含整条路径，会超出文件名长度）
        try {
            builder.recorder(new FileRecorder(new File(getFilesDir(), "qiniu").getAbsolutePath()), new KeyGenerator() {
                @Override
                public String gen(String key, File file) {
                    // Hashing gives a fixed-length record name whatever the path length, and
                    // combining key and path keeps records for the same file under different keys
                    // apart.
                    return Utils.getMD5(key + file.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            // If the record directory cannot be set up, the configuration is built without resume
            // records.
            e.printStackTrace();
        }
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            return builder.build();
        }
        // 7.0.9 分片上传最后的 mkfile 地址会丢掉端口，所以经该服务器代理发出
        URI target = URI.create(server);
        // Both upload addresses of the zone point at the server, and upload traffic is sent
        // through it as a proxy built from its host and port.
        return builder
                .zone(new Zone(new ServiceAddress(server), new ServiceAddress(server)))
                .proxy(new Proxy(target.getHost(), target.getPort(), "", "")).build();
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getHeadOptions() {
        return headOptions;
    }

    /**
     * These three getters only return the two presets above: circle and load images share the
     * content preset, and display images use the avatar preset.
     */
    public DisplayImageOptions getDanceCircleImageOptions() {
        return imageOptions;
    }

    public DisplayImageOptions getLoadOption() {
        return imageOptions;
    }

    public DisplayImageOptions getDisplayImageOptions() {
        return headOptions;
    }

    /**
     * 退出登录，清除本地用户信息，断开 IM，数据库、舞友圈缓存与本次运行记下的申请、邀请不再属于该用户；force 为服务器判定登录失效
     */
    public void logout(boolean force) {
        SPEngine.getSPEngine().clearUserInfo();
        RunningInfo.getInstance().reset();
        XMPPUtils.logout();
        DaoHelper.clean();
        DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
        SearchTeamActivity.clearApplied();
        InviteTeamMemberActivity.clearInvites();
        // The toast appears only when the server ended the session; a logout the user chose shows
        // nothing here.
        if (force) {
            ToastUtil.showToastShort(this, R.string.login_invalid);
        }
    }
}
