/*
 * Holds the integer request ids that engines pass as the first argument of HttpManager.post, next
 * to the URL and the response class, plus one shared factory that hands out engines. Callers get
 * the factory through getInstance and then an engine through its getter. Each getter builds its
 * engine on the first call and returns that same object on every later call. The ids are grouped
 * by feature: values below 1000 in the user section, the 1000s and 2000s for social calls, and the
 * 3000s for collections, downloads, learning records, video and group calls.
 */
package com.dralevo.squaredance.paiwu.engine;

/**
 * 请求工厂类(用于获取Engine)
 * 
 * @类名 RequestFactory
 */

public class RequestFactory {

	/***** begin-用户相关接口 */
	/** 获取验证码 */
	public static final int REQID_GET_CODE = 2;
	/** 获取服务器时间 */
	public static final int REQID_GET_TIME = 3;
	/** 验证验证码 是否有效 */
	public static final int REQID_CODE_CHECK = 4;
	/** 注册 */
	public static final int REQID_REGISTER = 5;
	/** 注册后去设置 舞龄 */
	public static final int REQID_SET_IDENTITY = 6;

	/** 登录 **/
	public static final int REQID_LOGIN = 7;

	/** 注销 **/
	public static final int REQID_LOGOUT = 8;

	/** 重置密码 **/
	public static final int REQID_RESETPWD = 9;

	/** 一键登录 **/
	public static final int REQID_ONEKEYLOGIN = 10;

	/** 第三方登录 **/
	public static final int REQID_THIRDLOGIN = 11;

	/** 保存第三方登录资料 **/
	public static final int REQID_SAVETHIRDLOGIN = 12;

	/** 获取七牛上传token **/
	public static final int REQID_GET_UPLOAD_TOKEN = 13;

	/** 绑定第三方登录 */
	public static final int REQID_BINDTHIRDLOGIN = 14;

	/** 进群通知-新增群成员 */
	public static final int REQID_SEETEAMMEMBER = 101;

	/** 修改密码 */
	public static final int REQID_MODIFY_PWD = 20;

	/** 修改个人信息 */
	public static final int REQID_EDIT_INFO = 21;

	/** 获取我的用户信息 **/
	public static final int REQID_GET_MYUSER_INFO = 22;

	/** 设置头像 */
	public static final int REQID_SET_AVATAR = 23;

	/** 检测手机号是否存在 */
	public static final int REQID_CHECKPHONE = 24;

	/** 获取指定用户详情 */
	public static final int REQID_GET_USER_INFO = 26;

	/** 获取多用户详情 */
	public static final int REQID_GET_USERS_INFO = 25;

	/** 获取省市接口 */
	public static final int REQID_GET_AREA = 27;

	/**
	 * 邀请移动通讯录好友加入俱乐部
	 */
	public static final int REQID_INVITE_MOBILE_JOIN_TEAM = 28;

	/** 检查用户id是否可用 */
	public static final int REQID_CHECK_USER_ID = 1;
	/***** end-用户相关接口 */

	/***** begin-社交相关接口 */
	/** 创建舞队 */
	public static final int SOCIAL_CREATE_DANCE_TEAM = 1000;
	/** 查询用户创建的舞队成员 */
	public static final int SOCIAL_QUERY_DANCE_TEAM_MEMBER = 1001;
	/** 发布舞圈动态 */
	public static final int SOCIAL_PUBLISH_DYNAMIC = 1002;
	/** 查询用户能看到的舞圈 */
	public static final int SOCIAL_QUERY_DANCE_CIRCLE = 1003;
	/** 查询用户发布的舞圈动态 */
	public static final int SOCIAL_QUERY_USER_DYNAMIC = 1004;
	/** 评论动态和评论 */
	public static final int SOCIAL_PUBLISH_COMMENT = 1005;
	/** 删除动态 */
	public static final int SOCIAL_DELETE_DYNAMIC = 1006;
	/** 查询动态详情 */
	public static final int SOCIAL_DETAIL_DYNAMIC = 1007;
	/** 删除评论 */
	public static final int SOCIAL_DELETE_COMMENT = 1008;
	/** 搜索用户 */
	public static final int SOCIAL_SEARCH_USER = 1009;
	/** 获取群二维码 */
	public static final int SOCIAL_QRCODE_URL = 1010;
	/** 获取附近的人 */
	public static final int REQID_NEARBY_USER = 2005;
	/** 发群公告 */
	public static final int REQID_PUB_GROUP_NOTICE = 2002;
	/** 获取群成员 */
	public static final int REQID_SEE_TEAM_MEMBER = 2001;
	/** 删除群成员*/
	public static final int REQID_DELETE_TEAM_MEMBER = 2000;
	/** 搜索俱乐部 */
	public static final int REQID_SEARCH_TEAM = 2004;
	/** 根据经纬度查询用户和团队信息接口 */
	public static final int REQID_LONGITUDE_AND_LATITUDE = 2005;
	/** 附近舞友列表 */
	public static final int REQID_PEOPLENEARBY = 2003;
	/** 查询动态通知、学习视频*/
	public static final int REQID_SEENOTICEORSTUDYVIDEO = 2006;
	/** 查询健康、公益类别信息接口*/
	public static final int REQID_NEWSINFO_LIST = 2007;
	/** 主动拉取资讯，活动信息*/
	public static final int REQID_PULL_NEWS_ACTIVITIES = 2008;
	/** 获取系统消息信息 */
	public static final int REQID_SYSTEMMSG = 2009;
	/** 查询申请列表 */
	public static final int REQID_APPLY_LIST = 1009;


	/***** begin-个人舞圈相关接口 */
	/** 创建掌上 */
	public static final int REQID_COLLECT_ADD = 3002;
	/** 删除掌上 */
	public static final int REQID_COLLECT_DEL = 3003;
	/** 查询掌上列表 */
	public static final int REQID_COLLECT_LIST = 3001;

	/** 获取下载的视频列表 */
	public static final int REQID_DOWNLOAD_LIST = 3004;
	/** 添加下载的视频列表 */
	public static final int REQID_DOWNLOAD_ADD = 3005;
	/** 删除下载的视频列表 */
	public static final int REQID_DOWNLOAD_DEL = 3006;
	/** 学习记录查询 */
	public static final int REQID_WATCH_LIST = 3007;
	/** 添加学习记录 */
	public static final int REQID_WATCH_ADD = 3008;
	/** 删除学习记录 */
	public static final int REQID_WATCH_DEL = 3009;

	/***** begin-舞视频相关接口 */
	/** 获取视频分类列表 */
	public static final int REQID_VIDEO_CATE_LIST = 3010;
	/** 视频发布 */
	public static final int REQID_VIDEO_PUB = 3011;
	/** 视频编辑 */
	public static final int REQID_VIDEO_EDIT = 3012;
	/** 视频查询(综合查询、查询点播历史、我的创建、舞队详情查询舞圈视频 */
	public static final int REQID_VIDEO_QUERY = 3013;
	/** 视频详情 */
	public static final int REQID_VIDEO_QUERY_DETAIL = 3014;
	/** 上传图片 */
	public static final int REQID_QINIU_UPLOAD_IMAGE = 3015;
	/** 上传视频 */
	public static final int REQID_QINIU_UPLOAD_VIDEO = 3016;
	/** 添加发布视频信息。 */
	public static final int REQID_VIDEO_PUBLISH = 3017;
	/** 添加/取消赞 */
	public static final int REQID_VIDEO_LIKES = 3018;
	/** 视频搜索 */
	public static final int REQID_VIDEO_SEARCH = 3019;


	/** 我的舞队接口 */
	public static final int REQID_DANCE_GROUP = 3020;

	/** 推荐列表 3021 */
	public static final int REQID_VIDEO_HOME = 3021;

	/** 视频图片点赞 3022 */
	public static final int REQID_LICKS_ADD = 3022;

	/** 上传接口 3023  */
	public static final int REQID_QINIU_UPLOAD = 3023;

	/** 查询评论列表 */
	public static final int REQID_COMMENT_QUERY = 3024;
	/** 添加舞队成员 */
	public static final int REQID_MEMBER_ADD = 3025;
	/** 处理入队申请 */
	public static final int REQID_MEMBER_INVITATION = 3026;
	/** 圈详情 */
	public static final int REQID_GROUP_DETAIL = 3027;
	/** 修改圈详情 */
	public static final int REQID_GROUP_EDIT = 3028;
	/** 圈内学视频 */
	public static final int REQID_STUDY_VIDEO = 3029;
	/** 根据关键字搜索视频 */
	public static final int REQID_VIDEO_KEYWORD = 3030;
	/** 圈内删视频 */
	public static final int REQID_VIDEO_DELETE = 3031;
	/** 获取视频分享图片 */
	public static final int REQID_VIDEO_SHAREINFO = 3032;
	/**
	 * The single factory. It stays null until the first getInstance call and is returned unchanged
	 * from then on.
	 */
	private static RequestFactory requestFactory;
	/**
	 * The engine fields start as null and are filled only by their getters. Code that reads
	 * messageEngine, publicEngine, socialEngine or userEngine directly, before the matching getter
	 * has run, sees null.
	 */
	public MessageEngine messageEngine;

	public PublicEngine publicEngine;
	public SocialEngine socialEngine;
	public UserEngine userEngine;
	/**
	 * Unlike the other four engines this field is private, so getVideoEngine is the only way to
	 * reach it.
	 */
	private VideoEngine videoEngine;

	/**
	 * Private so that the only instance comes from getInstance.
	 */
	private RequestFactory() {
	}

	/**
	 * The outer null test skips the lock once the factory exists. The second test, inside the
	 * class lock, stops two threads that both saw null from each building a factory.
	 */
	public static RequestFactory getInstance() {
		if (requestFactory == null) {
			// Locks on the class object, since no instance exists yet to lock on.
			synchronized (RequestFactory.class) {
				if (requestFactory == null) {
					requestFactory = new RequestFactory();
				}
			}
		}
		return requestFactory;
	}

	/**
	 * Builds a UserEngine on first use and caches it in the public field. This getter and the four
	 * like it run without the class lock that getInstance uses.
	 */
	public UserEngine getUserEngine() {

		if (userEngine == null) {
			userEngine = new UserEngine();
		}
		return userEngine;
	}

	/**
	 * Same create-on-first-call pattern with the null test written the other way round; the engine
	 * is cached in publicEngine.
	 */
	public PublicEngine getPublicEngine() {
		if (null == publicEngine) {
			publicEngine = new PublicEngine();
		}
		return publicEngine;
	}

	/**
	 * Caches the MessageEngine in its public field, so later direct reads of messageEngine see the
	 * same object.
	 */
	public MessageEngine getMessageEngine() {
		if (messageEngine == null) {
			messageEngine = new MessageEngine();
		}
		return messageEngine;
	}

	/**
	 * SocialEngine keeps no state besides its base URL, so the cached instance serves every
	 * caller.
	 */
	public SocialEngine getSocialEngine() {
		if (socialEngine == null) {
			socialEngine = new SocialEngine();
		}
		return socialEngine;
	}

	/**
	 * Builds the VideoEngine on first use; callers must come through here because the field is
	 * private.
	 */
	public VideoEngine getVideoEngine() {
		if (videoEngine == null) {
			videoEngine = new VideoEngine();
		}
		return videoEngine;
	}

}
