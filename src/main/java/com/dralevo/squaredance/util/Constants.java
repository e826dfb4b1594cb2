/*
 * Holds two groups of string values as nested static classes: short uppercase codes in EventCodes,
 * grouped by screen and action, and Chinese user-facing labels in UiLabels. Nothing here runs
 * logic; other code reads the fields directly by class name, so the outer class never needs an
 * instance. Every field is public static but not final, so each is a shared mutable value rather
 * than a compile-time constant. A reassignment anywhere is seen by every later reader, and none of
 * the fields can serve as a switch case label.
 */
package com.dralevo.squaredance.util;

public class Constants {

    // 埋点ID
    public static class EventCodes {
        /**
         * Field name prefixes group the codes by area: main tab, home, login, live, video, my,
         * circle and coach. Readers get the value string, not the field name, so renaming a field
         * keeps behaviour while editing a value changes it for every user of that field.
         */
        public static String mainTab = "TAB";

        public static String homeVideo = "SYSS";

        public static String login = "LOGIN";
        public static String userLogin = "YHDL";
        public static String loginRegisterSuccess = "DLZCCG";

        public static String homeBanner = "SYBANNER";
        public static String homeQq = "SYQQ";
        public static String homeHot = "SYRM";
        public static String homeTransfer = "SYZR";
        public static String homePublish = "SYFB";
        public static String homePublishDownload = "SYFBXZ";
        public static String homeMusic = "SYSYS";
        public static String homeUploadVideo = "SYSCSP";
        public static String homeRecommend = "SYTJ";
        public static String homeRank = "SYPH";
        public static String homeNews = "SYZX";

        public static String liveVideo = "ZBSS";

        public static String liveBanner = "ZBBANNER";
        public static String liveFollow = "ZBGZ";
        public static String liveBroadcast = "ZBZZZB";
        /**
         * Several codes are prefixes of others: liveReply of liveReplyFollow and liveReplyIntro,
         * videoShare of videoShareSina, and videoPlayBos of videoPlayBosCollect. A startsWith test
         * on the shorter code would also match the longer ones, so only exact equals keeps them
         * apart.
         */
        public static String liveReply = "ZBHF";
        public static String liveComment = "ZBPL";
        public static String liveShare = "ZBFX";
        public static String liveTopic = "ZBSL";
        public static String liveRewardFollow = "ZBDJGZ";
        public static String liveReplyFollow = "ZBHFGZ";
        public static String liveReplyIntro = "ZBHFZY";

        public static String videoPlayBos = "SPBOS";
        public static String videoPlayBosCollect = "SPBOSC";
        public static String videoShare = "SPFX";
        public static String videoShareSina = "SPFXS";
        public static String videoInfo = "SPXX";
        public static String videoUserHome = "SPYHZY";
        public static String videoComment = "SPPL";
        public static String videoCommentList = "SPPLS";
        public static String videoCollectList = "SPSCS";
        public static String videoDownloadList = "SPXZS";

        public static String circlePublish = "WYQFB";
        public static String myPublish = "WDFB";
        public static String myTitleSubscribe = "WDTTDY";
        public static String myAnnouncement = "WDGGSL";
        public static String myChat = "WDLTXI";
        public static String myRecommend = "WDTJ";
        public static String myJoinSearch = "WDFJ";
        public static String myContacts = "WDTXL";
        public static String myQq = "WDQQ";
        public static String myTime = "WDSJ";
        public static String mySearch = "WDSS";
        public static String myJoinHome = "WDJRSS";

        /**
         * circle's value is the leading part of circlePublish, circlePicture, circleLike and
         * circleCommentList, so the same exact-comparison rule applies to it.
         */
        public static String circle = "WYQ";

        public static String circlePicture = "WYQTP";
        public static String circleLike = "WYQDZ";
        public static String circleCommentList = "WYQPLS";

        public static String myJoinedSpecial = "WDJRSYS";

        /**
         * videoCover and videoCover2 hold different values, so the suffix does not make the second
         * an alias of the first.
         */
        public static String videoCover = "ZZXXSPS";
        public static String videoDescription = "SPMS";
        public static String videoCover2 = "SPJM";

        public static String mySettings = "WDSZ";
        public static String myProfile = "WDGRXX";
        public static String myFollow = "WDGZ";
        public static String myFans = "WDFS";
        public static String myArticle = "WDWDDY";
        public static String myPhotos = "WDWP";
        public static String myLiveReply = "WDZBHF";
        public static String myVideos = "WDWDSP";
        public static String myLevel = "WDJB";
        public static String mySignIn = "WDQD";
        public static String myGetLevel = "WDHQJB";
        public static String myGiftCollect = "WDLPSC";
        public static String myGiftShare = "WDLPSCFX";
        public static String myInviteFriends = "WDYQHY";

        public static String myDownload = "WDXZ";
        public static String myCollect = "WDSC";
        public static String myOpenRecord = "WDGKJL";

        public static String myRecordCert = "WDJLRZ";
        public static String myFaq = "WDCJWT";
        public static String myFeedback = "WDYJFK";

        public static String coachFollowList = "ZYJGZ";
        public static String coachFans = "ZYGZ";

        public static String coachMyHonor = "ZYFS";
        public static String coachReply = "ZYWDRY";
        public static String coachCircle = "ZYHF";
        public static String coachMyVideos = "ZYWDSP";
        public static String videoRanking = "ZYWYQ";

        public static String coachFollow = "SPCW";
    }

    // 提示语
    public static class UiLabels {

        /**
         * Labels are grouped by the screen element they name: login options, upload sources, team
         * actions, home lists, share targets, account types, bottom tabs, invite channels and
         * coach certification.
         */
        public static String wechatLogin = "微信登录";
        public static String qqLogin = "QQ登录";
        public static String guestTrial = "游客试用";

        public static String phoneLogin = "手机号登录";
        public static String phoneRegister = "手机号注册";
        public static String phoneRecord = "手机录制";
        public static String uploadFromLocal = "从本地上传";
        public static String uploadFromDrafts = "从草稿箱上传";

        /**
         * viewTeamVideos and teamViewVideos hold the same text. Java interns equal string
         * literals, so both fields start out as the same String object, and neither equals nor ==
         * can tell which field a value came from.
         */
        public static String viewTeamVideos = "查看舞队视频";
        public static String scanJoinTeam = "扫一扫加舞队";
        public static String createTeam = "创建舞队";
        public static String uploadVideo = "上传视频";
        public static String teamViewVideos = "查看舞队视频";

        public static String hotRecommend = "热门推荐";
        public static String hottestRank = "最热排行";
        public static String newestVideos = "最新视频";
        public static String myDownloads = "我的下载";
        public static String danceCircle = "舞友圈";

        /**
         * The four share targets here have the same texts as the four invite targets further down,
         * for example shareQzone and inviteQzone. Because of the same interning, a label alone
         * does not show whether it came from the share list or the invite list.
         */
        public static String shareWechatMoments = "微信朋友圈";
        public static String shareWechatFriends = "微信好友";
        public static String shareQzone = "QQ空间";
        public static String shareQqFriends = "QQ好友";
        public static String listSwipeLeft = "列表左滑";
        public static String chatTopRight = "聊天页面右上角";
        public static String myTeamAddButton = "我的舞队加号";
        public static String teamMembersBottomButton = "查看舞队成员底部按钮";


        /**
         * accountPhone equals invitePhone, and tabCircle equals danceCircle, by the same literal
         * interning. Changing one field's value leaves its twin unchanged, so after such an edit
         * the pair no longer match.
         */
        public static String accountPhone = "手机号";
        public static String accountWechat = "微信";
        public static String accountQq = "QQ";


        public static String tabHome = "首页";
        public static String tabLive = "直播";
        public static String tabTeam = "舞队";
        public static String tabCircle = "舞友圈";
        public static String tabMine = "我的";
        public static String addNearbyFriends = "添加附近舞友";
        public static String phoneContacts = "手机联系人";
        public static String inviteWechatQq = "微信qq";
        public static String invitePhone = "手机号";
        public static String inviteWechatMoments = "微信朋友圈";
        public static String inviteWechatFriends = "微信好友";
        public static String inviteQzone = "QQ空间";
        public static String inviteQqFriends = "QQ好友";
        public static String inviteSms = "手机短信";

        public static String lineDanceCoachCert = "排舞教练认证";
        public static String squareDanceCoachCert = "广场舞教练认证";
        public static String becomeCoach = "我想成为教练";
    }
}
