/*
 * Mirrors four session values (token, user id, nickname and avatar address) between fields and the
 * "dance_config" prefs file of a lazily created singleton. The constructor loads the stored values
 * once; each setter updates its field and writes the key through with apply(), and the getters
 * return only the cached field. The getOther* methods read the same four keys from the
 * "coach_config" file of another installed package and return "" whenever that file cannot be
 * opened. clearUserInfo() nulls the fields and empties the file, and SPEngine's logout calls it.
 */
package com.dralevo.squaredance.paiwu.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralevo.squaredance.paiwu.MyApplication;

public class PublicSpEngine {
    private static PublicSpEngine instance;
    /**
     * Package whose prefs file the getOther* methods open through createPackageContext.
     */
    final static  private  String OTHER_PKG = "com.dralevo.dancecoach.paiwu";
    final static  private  String PREFERENCE_NAME = "dance_config";
    final static  private  String OTHER_PREFERENCE_NAME = "coach_config";
    private static final boolean isCoach = false;
    /**
     * The multi-process flag makes the platform re-check the file on disk when
     * getSharedPreferences is called again, so values written by another process can be picked up.
     */
    private final int MODE = Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE;
    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Shared by the four setters and clearUserInfo(); each apply() commits whatever has been put
     * on it since the previous apply().
     */
    private SharedPreferences.Editor editor;

    private PublicSpEngine() {
        context = MyApplication.getInstance();
        sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, MODE);
        editor = sharedPreferences.edit();

        loadInfo();
    }

    public static PublicSpEngine getInstance() {
        if (instance == null) {
            instance = new PublicSpEngine();
        }
        return instance;
    }

    /**
     * Missing keys load as empty strings, but after clearUserInfo() the fields stay null until a
     * setter runs, so callers may see either "" or null for an absent value.
     */
    private void loadInfo() {
        token = sharedPreferences.getString("token", "");
        user_id = sharedPreferences.getString("user_id", "");
        nick_name = sharedPreferences.getString("nick_name", "");
        avatar_address = sharedPreferences.getString("avatar_address", "");
    }

    private String token;
    private String user_id;
    private String nick_name;
    private String avatar_address;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
        editor.putString("nick_name", nick_name).apply();
    }

    public String getAvatar_address() {
        return avatar_address;
    }

    public void setAvatar_address(String avatar_address) {
        this.avatar_address = avatar_address;
        editor.putString("avatar_address", avatar_address).apply();
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
        editor.putString("user_id", user_id).apply();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        editor.putString("token", token).apply();
    }

    /**
     * editor.clear() removes every key in "dance_config", not only the four mirrored here.
     */
    public void clearUserInfo() {
        token = null;
        user_id = null;
        nick_name = null;
        avatar_address = null;

        editor.clear().apply();
    }

    /**
     * Opens the other package's context on each call; if that package is not installed,
     * createPackageContext throws, the trace is printed and "" is returned, the same result as
     * when the key is absent.
     */
    public String getOtherToken() {
        try {
            Context ctx = context.createPackageContext(OTHER_PKG, Context.CONTEXT_IGNORE_SECURITY);
            if (ctx != null) {
                SharedPreferences preferences = ctx.getSharedPreferences(OTHER_PREFERENCE_NAME, MODE);
                return preferences.getString("token", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same lookup as getOtherToken, for the "user_id" key.
     */
    public String getOtherUserId() {
        try {
            Context ctx = context.createPackageContext(OTHER_PKG, Context.CONTEXT_IGNORE_SECURITY);
            if (ctx != null) {
                SharedPreferences preferences = ctx.getSharedPreferences(OTHER_PREFERENCE_NAME, MODE);
                return preferences.getString("user_id", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Same lookup as getOtherToken, for the "nick_name" key.
     */
    public String getOtherNickName() {
        try {
            Context ctx = context.createPackageContext(OTHER_PKG, Context.CONTEXT_IGNORE_SECURITY);
            if (ctx != null) {
                SharedPreferences preferences = ctx.getSharedPreferences(OTHER_PREFERENCE_NAME, MODE);
                return preferences.getString("nick_name", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup as getOtherToken, for the "avatar_address" key.
     */
    public String getOtherAvatarAddress() {
        try {
            Context ctx = context.createPackageContext(OTHER_PKG, Context.CONTEXT_IGNORE_SECURITY);
            if (ctx != null) {
                SharedPreferences preferences = ctx.getSharedPreferences(OTHER_PREFERENCE_NAME, MODE);
                return preferences.getString("avatar_address", "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
