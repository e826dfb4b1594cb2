/*
 * Persists app-wide settings and the signed-in user's profile in private SharedPreferences. The
 * single eagerly built instance loads guide flags, token, login and identity-tip flags and splash
 * settings from the "commondata" file into fields once; their getters return the cached field, and
 * their setters update it and write through with apply(). Keyboard height and the quit group id
 * skip the cache and read the file on every call. The nested UserInfo does the same for profile
 * fields in a separate "UserInfo" file and is created on the first getUserInfo(). clearUserInfo()
 * drives logout across this class, UserInfo, DanceCirclePrefs and PublicSpEngine.
 */
package com.dralevo.squaredance.paiwu.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralevo.squaredance.paiwu.MyApplication;

public class SPEngine {

    /**
     * Built when the class is first loaded, and the constructor calls MyApplication.getInstance(),
     * so nothing may touch SPEngine before the application object is available.
     */
    private static SPEngine spEngine = new SPEngine();

    private boolean isGuide1;

    private boolean isGuide2;

    private boolean isGuide3;

    private boolean isGuide4;

    private boolean enterGuide;

    private String token;

    private int bottomKeyBoardH;

    private String quiteGroupId;

    private boolean loginState;

    private boolean firstLogin;

    private boolean tipIdentity;

    private int splashKeepTime;

    private String splashUrl;

    private String splashRedirectUrl;

    private SharedPreferences sharedPreferences;

    /**
     * Shared by the outer class's setters; each apply() writes whatever has been put on it since
     * the previous apply().
     */
    private SharedPreferences.Editor editor;

    /**
     * Static so the static nested UserInfo can open its own prefs file in its field initializers;
     * the constructor sets it, and that constructor always runs before getUserInfo() can build a
     * UserInfo.
     */
    private static Context sContext;

    public static SPEngine getSPEngine() {
        return spEngine;
    }
    /**
     * Reads the stored value on each call and returns 0 while no height has been saved.
     */
    public int getBottomKeyBoardH() {
        return  sharedPreferences.getInt("bottomKeyBoardH", 0);
    }

    public void setBottomKeyBoardH(int bottomKeyBoardH) {
        editor.putInt("bottomKeyBoardH", bottomKeyBoardH).apply();
    }

    /**
     * The key carries the current user id, so each account keeps its own value: user id "42" reads
     * "quiteGroupId42". With no user id the key becomes "quiteGroupIdnull", and a call to setUid
     * changes which value is seen.
     */
    public String getQuiteGroupId() {
        return  sharedPreferences.getString("quiteGroupId"+getUserInfo().user_id, null);
    }

    public void setQuiteGroupId(String quiteGroupId) {
        editor.putString("quiteGroupId"+getUserInfo().user_id, quiteGroupId).apply();
    }

    public boolean isTipIdentity() {
        return tipIdentity;
    }

    public void setTipIdentity(boolean tipIdentity) {
        this.tipIdentity = tipIdentity;
        editor.putBoolean("tipIdentity", tipIdentity).apply();
    }


    /**
     * Logout order: the three setters write null or false into "commondata", then the profile, the
     * circle cache and the public prefs file are wiped. Guide flags, splash settings, keyboard
     * height and per-user quit group ids stay in "commondata", because that file is not cleared
     * here.
     */
    public void clearUserInfo() {
        setToken(null);
        setLoginState(false);
        setTipIdentity(false);
        getUserInfo().clear();
        DanceCirclePrefs.getInstance().putDanceCircleItemList(null);
        PublicSpEngine.getInstance().clearUserInfo();
    }


    public String getToken() {
        return token;
    }

    /**
     * Putting a null value removes the key, so after logout loadInfo() falls back to its null
     * default on the next start.
     */
    public void setToken(String token) {
        this.token = token;
        editor.putString("token", token).apply();
    }

    public boolean isEnterGuide() {
        return enterGuide;
    }

    public void setEnterGuide(boolean enterGuide) {
        this.enterGuide = enterGuide;
        editor.putBoolean("enterGuide", enterGuide).apply();
    }


    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
        editor.putBoolean("loginState", loginState).apply();
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
        editor.putBoolean("firstLogin", firstLogin).apply();
    }

    public int getSplashKeepTime() {
        return splashKeepTime;
    }

    public void setSplashKeepTime(int splashKeepTime) {
        this.splashKeepTime = splashKeepTime;
        editor.putInt("splashKeepTime", splashKeepTime).apply();
    }

    public String getSplashUrl() {
        return splashUrl;
    }

    public void setSplashUrl(String splashUrl) {
        this.splashUrl = splashUrl;
        this.editor.putString("splashUrl",splashUrl);
        this.editor.apply();
    }

    public String getSplashRedirectUrl() {
        return splashRedirectUrl;
    }

    public void setSplashRedirectUrl(String splashRedirectUrl) {
        this.splashRedirectUrl = splashRedirectUrl;
        editor.putString("splashRedirectUrl", splashRedirectUrl).apply();
    }

    public boolean isGuide1() {
        return isGuide1;
    }

    public void setIsGuide1(boolean isGuide1) {
        this.isGuide1 = isGuide1;
        this.editor.putBoolean("isGuide1",isGuide1);
        this.editor.apply();
    }

    public boolean isGuide2() {
        return isGuide2;
    }

    public void setIsGuide2(boolean isGuide2) {
        this.isGuide2 = isGuide2;
        this.editor.putBoolean("isGuide2",isGuide2);
        this.editor.apply();
    }

    public boolean isGuide3() {
        return isGuide3;
    }

    public void setIsGuide3(boolean isGuide3) {
        this.isGuide3 = isGuide3;
        this.editor.putBoolean("isGuide3",isGuide3);
        this.editor.apply();
    }

    public boolean isGuide4() {
        return isGuide4;
    }

    public void setIsGuide4(boolean isGuide4) {
        this.isGuide4 = isGuide4;
        this.editor.putBoolean("isGuide4",isGuide4);
        this.editor.apply();
    }

    /**
     * Defaults for keys never written: isGuide2 starts true while the other guide flags start
     * false, the token starts null, the splash URLs start empty, and splashKeepTime defaults to 3.
     */
    private void loadInfo(){
        isGuide1 = sharedPreferences.getBoolean("isGuide1",false);
        isGuide2 = sharedPreferences.getBoolean("isGuide2",true);
        isGuide3 = sharedPreferences.getBoolean("isGuide3",false);
        isGuide4 = sharedPreferences.getBoolean("isGuide4",false);
        enterGuide = sharedPreferences.getBoolean("enterGuide", false);
        token = sharedPreferences.getString("token", null);
        loginState = sharedPreferences.getBoolean("loginState", false);
        tipIdentity = sharedPreferences.getBoolean("tipIdentity", false);
        splashUrl = sharedPreferences.getString("splashUrl","");
        splashRedirectUrl = sharedPreferences.getString("splashRedirectUrl","");
        splashKeepTime = sharedPreferences.getInt("splashKeepTime", 3);

    }




    /**
     * Order matters: the prefs and editor must exist before loadInfo() reads them, and sContext
     * must be set before any UserInfo is built.
     */
    private SPEngine() {
        sContext = MyApplication.getInstance();
        this.sharedPreferences = sContext.getSharedPreferences("commondata", Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();
        loadInfo();
    }

    private UserInfo userInfo;

    /**
     * Created on first use: it re-checks for null inside a lock on the singleton before creating,
     * so the "UserInfo" file is loaded on first access rather than at startup.
     */
    public UserInfo getUserInfo() {
        if (userInfo == null) {
            synchronized (spEngine) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
            }
        }
        return userInfo;
    }
    /**
     * Profile of the signed-in user. The constructor loads the fields once, each setter writes
     * through to the "UserInfo" file, and some setters refuse values that fail a check.
     */
    public static class UserInfo {
        private String birthday;
        private String nick_name;
        private String name;
        private String password;
        private String avatar_address;
        private String phone_number;
        private String gender;

        private int col_count;

        /*
            * im用户id
             */
        private String im_id;
        /*
        * 视群用户accid
         */
        private String m_user_id;
        /**
         * 视群用户token
         */
        private String m_pwd;
        /**
         * 排舞用户id
         */
        private String user_id;
        /**
         * 用户类型 :1 普通用户 2 申请队长 3 队长
         */
        private String user_type;

        /**
         * 段位
         */
        private int rank;

        private int member_count;

        private int group_count;

        private String province_name;

        private String city_name;

        private String district_name;

        /**
         * Field initializers run before the constructor body, so load() already has this file and
         * its editor.
         */
        private SharedPreferences userInfoSP = sContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        private SharedPreferences.Editor userInfoEditor = userInfoSP.edit();

        private UserInfo() {
            load();
        }

        /**
         * Missing keys fall back to empty strings for names, birthday, gender, phone, avatar,
         * location and the m_ and im ids; to null for user_id; to "1" for user_type; to 1 for
         * rank; and to 0 for the counts.
         */
        private void load() {
            nick_name = userInfoSP.getString("nick_name", "");
            birthday = userInfoSP.getString("birthday", "");
            gender = userInfoSP.getString("gender", "");
            phone_number = userInfoSP.getString("phone_number", "");
            avatar_address = userInfoSP.getString("avatar_address", "");
            password = userInfoSP.getString("password", "123456");
            user_id = userInfoSP.getString("user_id", null);
            user_type = userInfoSP.getString("user_type", "1");

            m_user_id = userInfoSP.getString("m_user_id", "");
            m_pwd = userInfoSP.getString("m_pwd", "");
            im_id = userInfoSP.getString("im_id", "");
            rank = userInfoSP.getInt("rank", 1);
            member_count = userInfoSP.getInt("member_count", 0);
            group_count = userInfoSP.getInt("group_count", 0);
            province_name = userInfoSP.getString("province_name", "");
            city_name = userInfoSP.getString("city_name", "");
            district_name = userInfoSP.getString("district_name", "");
            col_count = userInfoSP.getInt("col_count", 0);
            name = userInfoSP.getString("name", "");
        }

        /**
         * Resets rank, user_type and the counts to the values load() defaults to, while the
         * strings become null instead of empty. The whole file is wiped, then setMobile writes
         * phone_number back, so the phone number survives logout both in memory and on disk.
         */
        public void clear() {
            nick_name = null;
            birthday = null;
            gender = null;
            password = null;

            avatar_address = null;
            user_id = null;
            m_user_id = null;
            m_pwd = null;
            im_id = null;
            rank = 1;
            province_name = null;
            city_name = null;
            district_name = null;
            member_count = 0;
            group_count = 0;
            user_type = "1";
            col_count = 0;
            name = null;
            userInfoEditor.clear().apply();
            setMobile(phone_number);

        }

        /**
         * True only for user_type "3"; the constant is the receiver of equals, so a null user_type
         * gives false rather than an exception.
         */
        public boolean isCoach() {
            return Constants.USER_TYPE_LEADER.equals(user_type);
        }

        public String getImid() {
            return im_id;
        }

        public void setImId(String im_id) {
            this.im_id = im_id;
            userInfoEditor.putString("im_id", im_id).apply();
        }

        public String getMUserId() {
            return m_user_id;
        }

        public void setMUserId(String m_user_id) {
            this.m_user_id = m_user_id;
            userInfoEditor.putString("m_user_id", m_user_id).apply();
        }


        public String getMPwd() {
            return m_pwd;
        }

        public void setMPwd(String m_pwd) {
            this.m_pwd = m_pwd;
            userInfoEditor.putString("m_pwd", m_pwd).apply();
        }

        public String getUid() {
            return user_id;
        }

        /**
         * This also changes the key that getQuiteGroupId and setQuiteGroupId use, since that key
         * is built from user_id.
         */
        public void setUid(String uid) {
            this.user_id = uid;
            userInfoEditor.putString("user_id", uid).apply();
        }

        public String getNickName() {
            return nick_name;
        }

        public void setNickName(String nickName) {
            this.nick_name = nickName;
            userInfoEditor.putString("nick_name", nickName).apply();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
            userInfoEditor.putString("name", name).apply();
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
            userInfoEditor.putString("birthday", birthday).apply();
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
            userInfoEditor.putString("gender", gender).apply();
        }

        public String getMobile() {
            return phone_number;
        }

        /**
         * clear() relies on this to restore the phone number after it wipes the file.
         */
        public void setMobile(String phone_number) {
            this.phone_number = phone_number;
            userInfoEditor.putString("phone_number", phone_number).apply();
        }


        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
            userInfoEditor.putString("password", password);
            userInfoEditor.apply();
        }

        public String getAvatar_address() {
            return avatar_address;
        }

        public void setAvatar_address(String avatar_address) {
            this.avatar_address = avatar_address;
            userInfoEditor.putString("avatar_address", avatar_address).apply();
        }

        public String getUser_type() {
            return user_type;
        }

        /**
         * Null or empty input is ignored, which keeps the previous type both in memory and on
         * disk.
         */
        public void setUser_type(String user_type) {
            if (!TextUtils.isEmpty(user_type)) {
                this.user_type = user_type;
                userInfoEditor.putString("user_type", user_type).apply();
            }
        }

        public int getRank() {
            return rank;
        }

        /**
         * Only positive ranks are stored; 0 or a negative value leaves the current rank unchanged.
         */
        public void setRank(int rank) {
            if (rank > 0) {
                this.rank = rank;
                userInfoEditor.putInt("rank", rank).apply();
            }
        }

        public int getGroup_count() {
            return group_count;
        }

        /**
         * Zero is rejected too: with group_count at 5, setGroup_count(0) leaves it at 5, and only
         * clear() brings it back to 0.
         */
        public void setGroup_count(int group_count) {
            if (group_count > 0) {
                this.group_count = group_count;
                userInfoEditor.putInt("group_count", group_count).apply();
            }
        }

        public int getMember_count() {
            return member_count;
        }

        /**
         * Same positive-only rule as setGroup_count.
         */
        public void setMember_count(int member_count) {
            if (member_count > 0) {
                this.member_count = member_count;
                userInfoEditor.putInt("member_count", member_count).apply();
            }
        }

        public String getProvince_name() {
            return province_name;
        }

        public void setProvince_name(String province_name) {
            this.province_name = province_name;
            userInfoEditor.putString("province_name", province_name).apply();
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
            userInfoEditor.putString("city_name", city_name).apply();
        }

        public String getDistrict_name() {
            return district_name;
        }

        public void setDistrict_name(String district_name) {
            this.district_name = district_name;
            userInfoEditor.putString("district_name", district_name).apply();
        }

        public int getCol_count() {
            return col_count;
        }

        /**
         * Unlike the other counts, any value is stored here, including 0 or a negative one.
         */
        public void setCol_count(int col_count) {
            this.col_count = col_count;
            userInfoEditor.putInt("col_count", col_count).apply();
        }

    }


}
