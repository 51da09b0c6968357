/*
 * Holds the app's process-wide state and the shared constants used across it: database name and
 * version, intent extra keys, broadcast action strings, relative file paths, image size limits,
 * and integer codes for handler messages, screen results and screen requests. When the process
 * starts, onCreate reads stored preferences and the network state into the static Config fields
 * and creates the shared ObjCache. onTerminate closes the database through BaseSQLiteHelper.
 * getErrMsgByCode turns a numeric server error code into display text. Config and ObjCache are
 * static and are only filled by onCreate, so any read before then sees Java defaults: 0, false or
 * null.
 */
package com.zaltador.square2;

import android.app.Application;
import android.content.Context;

import com.zaltador.square2.db.core.BaseSQLiteHelper;
import com.zaltador.square2.pref.SharePrefHelper;
import com.zaltador.square2.utils.NetAccessUtil;

import java.io.Serializable;
import java.util.HashMap;

public class App extends Application {
	protected static final boolean DEBUG = BuildConfig.DEBUG;

	public static final int DataBase_Version = 6;
	public static final String DataBase_Name = "Square.db";

	public static final String NORMAL_ACCOUNT_TYPE = "nomal_account";
	public static final String POST_REPASTE_TYPE = "post_repaste";

	public static final String NoUserFacePngFile = "no.png";
	public static final String defaultAreaName = "广东省-广州市";
	public static final String defaultAreaId = "501";
	

	public static final String AreaType = "5";
	public static final String BusinessType = "6";
	
	public static final String Extra = "extra";
	public static final String Extra_LOAD_DATE = "extra_load_date";
	public static final String Extra_AREA_NAME = "extra_area_name";
	public static final String Extra_AREA_ID = "extra_area_id";
	public static final String Extra_Call_Action = "extra_call_back_action";
	public static final String Extra_Guide_Setting = "extra_guide_setting";
	public static final String Extra_POST_TAG = "extra_post_tag";
	public static final String Extra_Reply_User = "extra_reply_user";
	public static final String Extra_TAG_INFO="extra_tag_info";
	public static final String Extra_AskId="extra_askId";
	public static final String Extra_Deatil="extra_deatil";

	/**
	 * Unlike its neighbours this key is not final, so any code can reassign it at runtime.
	 */
	public static String KeyRecommendTags="RecommendTagsResult";

	/**
	 * All but one of these actions share the "square.intent.action." prefix; ACTION_NO_FOLLOW is a
	 * bare string, so a filter that matches on the prefix will not match it.
	 */
	public static final String ACTION_AFTER_LOGIN = "square.intent.action.AfterLogin";
	public static final String ACTION_SQUARE_MSG_SUMMARY = "square.intent.action.MessageSummary";
	public static final String ACTION_SQUARE_MSG_REFLASH = "square.intent.action.MessageReflash";
	public static final String ACTION_FOLLOW_LIST = "square.intent.action.FollowList";
	public static final String ACTION_FOLLOWER_LIST = "square.intent.action.FollowerList";
	public static final String ACTION_NORMAL_LOGIN = "square.intent.action.normalLogin";
	public static final String ACTION_NOTIFY_ASK_ME = "square.intent.action.NotifyAskMeMsg";
	public static final String ACTION_NOTIFY_REPLY_ME = "square.intent.action.NotifyReplyMeMsg";
	public static final String ACTION_NOTIFY_THANK_ME = "square.intent.action.NotifyThankMeMsg";
	public static final String ACTION_NOTIFY_PRIVATE_MSG = "square.intent.action.NotifyPrivateMsg";
	public static final String ACTION_APP_EXIT = "square.intent.action.AppExit";
	public static final String ACTION_LOGOUT = "square.intent.action.Logout";
	public static final String ACTION_LOGIN_FOR_SHARE = "square.intent.action.LoginForShare";
	public static final String ACTION_BACK_HOME = "square.intent.action.BackHome";
	public static final String ACTION_POST_IMAGE = "square.intent.action.PostImage";
	public static final String ACTION_NO_FOLLOW = "action_no_follow";
	public static final String ACTION_Request_Locate = "square.intent.action.RequestLocate";
	public static final String ACTION_Upload_Locate = "square.intent.action.UploadLocate";
	public static final String ACTION_Result_Locate = "square.intent.action.ResultLocate";


	/**
	 * Each fragment ends with a slash so fragments can be joined by plain concatenation; for
	 * example AppFilePath + TempPath + TempFile gives a path ending in "Temp/temp.png".
	 */
	public static final String UserFacePath = "UserFace/";
	public static final String AppFilePath = "8684Square/";
	public static final String TempPath = "Temp/";
	public static final String UploadPath = "Upload/";
	public static final String CompFilePath = "tianqu/";
	public static final String LastTempFile = "lasttemp.png";
	public static final String TempFile = "temp.png";
	public static final String NoUserFaceFile = "no.jpg";

	/**
	 * Both sizes keep a 3:4 ratio (240x320 and 480x640), and each Max value is exactly twice its
	 * Less value.
	 */
	public static final int SquareImgLessWidth = 240;
	public static final int SquareImgLessHeight = 320;
	public static final int SquareImgMaxWidth = 480;
	public static final int SquareImgMaxHeight = 640;


	public static final String SquareImgThumbnailParam = "-slt1";
	public static final String SquareImgThumbnailParam2 = "-slt2";
	public static final String BigFaceParam = "-4848";
	public static final String SmallFaceParam = "-2424";

	public static final String BigFacePath = "Big/";
	public static final String MiddleFacePath = "Middle/";
	public static final String SmallFacePath = "Small/";
	public static final String SquareImgPath = "SquareImg/";
	/**
	 * SquareImgThumdPath is derived from SquareImgPath and GroupImgThumdPath is written out
	 * literally, so both are "SquareImg/thumb/" now, but editing SquareImgPath changes only the
	 * first.
	 */
	public static final String SquareImgThumdPath = SquareImgPath + "thumb/";
	public static final String GroupImgThumdPath = "SquareImg/thumb/";

	/**
	 * The sizes get smaller from Big to Small, matching the order of BigFacePath, MiddleFacePath
	 * and SmallFacePath.
	 */
	public static final int BigFaceSize = 166;
	public static final int MiddleFaceSize = 100;
	public static final int SmallFaceSize = 60;

	public static final String SqureUploadParamField = "picture";
	public static final String UploadFileParamField = "facefile";

	/**
	 * Stays null until onCreate creates it, and it is not synchronized. Only Serializable values
	 * can be stored. It is rebuilt empty on every process start.
	 */
	public static HashMap<String, Serializable> ObjCache;

	/**
	 * These are strings, not ints, so they are compared against a string code. "30" matches case
	 * 30 in getErrMsgByCode.
	 */
	public static final String ServerRespSucc = "0";
	public static final String ServerNothing = "30";

	//各种通用内部返回标记
	public static final int AddNewReplySucc = 769;
	/**
	 * The numbers in these groups are not in numeric order (FollowFail 835 is declared after
	 * IsFollow 838), so check the whole list before choosing a new value.
	 */
	public static final int NewReplyExist = 770;//发现有新的回复
	public static final int UserError = 771;
	public static final int LoginSucc = 775;
	public static final int LoginFail = 776;
	public static final int SendNewQuestionSucc = 777;
	public static final int IgnoreAskSucc = 800;
	public static final int SendNewQuestionFail = 784;
	public static final int GetUserInfoError = 786;//获取用户信息失败
	public static final int GetUserInfoSucc = 787;//获取用户信息成功
	public static final int GetReplyListErr = 788;
	public static final int GetReplyListSucc = 789;
	public static final int PostReplyFail = 790;
	public static final int PostReplySucc = 791;//回复用户成功
	public static final int GetTagsErr = 792;
	public static final int GetMessageCount = 803;
	public static final int GetAuthFromWebPageSucc = 804;
	public static final int GetAuthFromWebPageFail = 805;
	public static final int GetUserImgFail = 806;
    public static final int FollowSucc = 834;
    public static final int CancleFollowSucc = 836;
    public static final int CancleFollowFail = 837;

    public static final int CheckFollowSucc = 848;
    public static final int IsFollow = 838;
    public static final int NotFollow = 839;
    public static final int FollowFail = 835;
    public static final int IsFriend = 840;

    public static final int AuthorizeError = 772;
	public static final int EditUserInfoFail = 802;
	public static final int EditUserInfoSucc = 801;

	public static final int RegSucc = 773;
	public static final int RegFail = 774;

	public static final int IgnoreAskFail = 793;

	public static final int CheckFollowFail = 841;
   	public static final int CheckFollowUserSucc = 865;

	//界面返回码
	public static final int ResultAppExit = 1;
	/**
	 * Values run from 1 to 19 and 12 is not assigned.
	 */
	public static final int Result_Ask_In_Square=6;
	public static final int Result_Logout = 7;
	public static final int Result_Login_Succ = 8;
	public static final int Result_ReLogin=9;
	public static final int Result_NotLogin=10;
	public static final int Result_Signup_Succ = 11;
	public static final int Result_Post_New_Reply = 2;
	public static final int Result_Edit_User_Info = 3;
	public static final int Result_Get_Sid = 4;
	public static final int Result_Get_Token_From_third = 5;
	public static final int Result_Post_New_Question = 13;
	public static final int Result_Back_Home = 14;
	public static final int Result_Roate_Image=15;
	public static final int Result_Guide_Finish = 16;
	public static final int Result_Change_City = 17;
	public static final int Result_Follow_Succ = 18;
	public static final int Result_Follow_Cancle=19;

	//各种通用内部标记
	public static final int GetDBUserInfoSucc = 817;
	public static final int GetAutoUserTextSucc = 818;
	public static final int GetAutoUserTextFail = 819;
	public static final int GetGroupInfoSucc = 820;//获取广场分组信息成功
	public static final int GetGroupInfoFail = 821;//获取广场分组信息失败
	public static final int CheckThanksSucc = 822;
	public static final int CheckThanksFail = 823;
	public static final int ThanksSucc = 824;
	public static final int ThanksFail = 825;

	public static final int CheckFollowGroupSucc = 866;

	public static final int CancleThanksSucc = 832;
	public static final int CancleThanksFail = 833;

	public static final int PostNewPrivateSucc = 807;
	public static final int ZoomAndCreatePictureSucc = 809;
	
	public static final int PostNewPrivateFail = 808;

	//通用定义
	public static final int NormalRequest = 17;
	/**
	 * NormalRequest and Result_Change_City both hold 17, so a request code and a result code can
	 * share a value.
	 */
	public static final int PostNewQuestionRequest = 34;
	public static final int Request_Change_City = 35;
	public static final int Request_Helper = 36;
	public static final int Request_Tags = 37;
	public static final int Request_Login = 38;
	public static final int Request_Tourist = 39;
	public static final int Request_Follow_Recommend = 40;

	public static final int AddressSucc = 849;
	public static final int AddressFail = 850;
	public static final int BusinessSucc = 851;
	public static final int BusinessFail = 852;
	public static final int DeleteAreaSucc = 853;
	public static final int DeleteAreaFail = 854;
	public static final int GetAreaNathing = 855;
	public static final int GetSquareInfoSucc = 856;
	public static final int GetSquareInfoFail = 857;

	//GetHitTopTags标记
	public static final int GetHitTopTags = 816;
	//列表刷新标记
	public static final int FlushView = 513;
	/**
	 * FlushView through FlushViewNoFollwObj run 513 to 516, while FlushViewEmpty sits apart at
	 * 864.
	 */
	public static final int FlushViewReady = 514;
	public static final int FlushViewError = 515;
	public static final int FlushViewNoFollwObj = 516;
	public static final int FlushViewEmpty = 864;
	//网络异常|服务器错误
	public static final int NetException=257;
	public static final int ServerException=258;
	//网页标记
	public static final int WebPageLoadOver=1025;
	public static final int WebPageLoadStart=1026;
	public static final int WebPageLoadError=1027;
	public static final int WebPageExit=1028;
	//未知异常
	public static final int UnknownError=2457;

	public static final String BusinessLocation = "businessLocation";
	public static final String AreaLocation = "areaLocation";

	//根据服务器返回的错误码取得提示文字
	public static String getErrMsgByCode(int code) {
		// A switch maps each known code to fixed text. Any code not listed falls through to
		// default, which appends the number to a prefix: 99 becomes "错误码：99". The result is never
		// null.
		String s;
		switch (code) {
			// This text points the user to an error_message field, but that field is not read
			// here; only the code is used.
			case -1:
				s = "系统异常，详细错误，见描述error_message";
				break;
			case 1:
				s = "该应用无权使用";
				break;
			case 2:
				s = "该用户不存在";
				break;
			case 3:
				s = "密码不正确";
				break;
			case 4:
				s = "无效 accesstoken 可能是过期了";
				break;
			case 5:
				s = "该用户不存在，可能被删除了";
				break;
			case 6:
				s = "账号状态异常，请重新登录！";
				break;
			case 7:
				s = "content过长";
				break;
			case 8:
				s = "to_user_id无效";
				break;
			case 9:
				s = "tags_id输入无效";
				break;
			case 10:
				s = "无效的提问id";
				break;
			case 11:
				s = "用户名已经存在";
				break;
			case 12:
				s = "此邮箱已被注册";
				break;
			case 13:
				s = "无效的地区id";
				break;
			case 14:
				s = "用户名无效";
				break;
			case 15:
				s = "密码无效";
				break;
			case 16:
				s = "邮箱格式错误";
				break;
			case 17:
				s = "请选择性别";
				break;
			case 18:
				s = "对自己感谢无效";
				break;
			case 19:
				s = "无效的provinceid";
				break;
			case 20:
				s = "没找到合适地区代码";
				break;
			case 21:
				s = "没找到对应的tag";
				break;
			case 22:
				s = "tag已经存在";
				break;
			case 23:
				s = "无效的偏移量";
				break;
			case 24:
				s = "无效的开始id";
				break;
			case 25:
				s = "无效的关注id";
				break;
			case 26:
				s = "已经关注过了";
				break;
			case 27:
				s = "无效的用户id";
				break;
			case 28:
				s = "一次关注了太多用户";
				break;
			case 29:
				s = "无法删除该问答，无权删除";
				break;
			// Same value as ServerNothing, so an empty-result reply that is shown as an error gets
			// this text.
			case 30:
				s = "没有新记录了";
				break;
			case 31:
				s = "无效的收件id";
				break;
			case 47:
				s = "相同内容已经发送过了";
				break;
			case 53:
				s = "发表内容中含有敏感词";
				break;
			case 110:
				s = "您已经感谢过组织了";
				break;
			case 111:
				s = "已经感谢过了...";
				break;
			case 130:
				s = "亲，不能关注自己哦~";
				break;
			case 133:
				s = "你还没关注TA呢";
				break;
			case 1000:
				s = "太多的tag";
				break;
			default:
				s = "错误码：" + code;
				break;
		}
		return s;
	}

	public static void debugLog(String tag, String msg) {}

	/**
	 * Copies persisted settings into the static Config fields once per process start. These reads
	 * must happen before anything reads Config.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Context ctx = getApplicationContext();
		SharePrefHelper pref = SharePrefHelper.getInstance(ctx);
		// Each read passes a typed fallback that matches its Config field: false, 5, true, false.
		Config.SoundEnable = pref.readData("Sound_control", false);
		Config.Frequency = pref.readData("QryFrequency", 5);
		Config.IsImgAutoQuanity = pref.readData("img_auto_quanity", true);
		Config.IsImgHightQuanity = pref.readData("img_hight_quanity", false);
		// Only a state value of exactly 1 clears WifiConnEnable; every other value returned by
		// checkNetworkState sets it.
		Config.WifiConnEnable = NetAccessUtil.getInstance(ctx).checkNetworkState() != 1;
		// Logged-in status depends only on whether the stored accesstoken differs from the empty
		// string; an empty stored token counts as logged out.
		Config.IsLogined = !pref.readData("accesstoken", "").equals("");
		ObjCache = new HashMap<String, Serializable>();
	}

	@Override
	public void onTerminate() {
		// Closes the database through the static helper before the base class teardown runs.
		BaseSQLiteHelper.closeDatabase();
		super.onTerminate();
	}

	//运行时配置
	public static class Config {
		/**
		 * Mutable static settings with no locking. onCreate writes them and other code reads them.
		 * Frequency comes from the QryFrequency key with fallback 5.
		 */
		public static int Frequency;
		public static boolean IsImgAutoQuanity;
		public static boolean IsImgHightQuanity;
		public static boolean IsLogined;
		public static boolean SoundEnable;
		public static boolean WifiConnEnable;
	}
}
