package com.zaltador.square2.pref;

/**
 * Key names and file names for SharedPreferences storage. The values are the keys already on disk,
 * so changing a value makes previously saved data unreachable.
 */
public class PrefConst {

	public final static String PREFERENCE_PATH = "notes";
	
	public final static String PREFERENCE_COMM_FILE = "common.xml";
	
	/**
	 * Default file used by SharePrefHelper.getInstance(Context).
	 */
	public final static String PREFERENCE_NAME = "common";

	public final static String IMG_AUTO_QUANITY = "img_auto_quanity";
	
	public final static String IMG_HIGHT_QUANITY = "img_hight_quanity";
	
	/**
	 * SquareService counts any stored value under this key as being logged in.
	 */
	public static final String ACCESSTOKEN = "accesstoken";

	public static final String USER_ID = "userId";
	
	public static final String SESSION_ID = "sessionId";
	
	public static final String NICK_NAME = "nickName";
	
	public static final String EMAIL_ACCOUNT = "email";
	
	public static final String AREA_NAME = "area";
	
	public static final String AREA_ID = "areaid";
	
	public static final String INTRODUCE = "introduce";
	
	public static final String GENDER = "gender";
	
	public static final String ACCOUNT_TYPE = "accountType";
	
	public static final String SOUND_CONTROL = "Sound_control";
	
	public static final String Qry_Frequency = "QryFrequency";
	
	public static final String LocateAreaName = "locate_area_name";
	
	public static final String LocateAreaId = "locate_area_id";
	
	public static final String LocateTime = "locate_time";
	
	
	/**
	 * 定位程序运行次数
	 */
	public static final String RUN_TIMES = "run_times";
	
	/**
	 * 程序版本号
	 */
	public static final String APP_VER = "APP_VER";	
	
	/**
	 * 程序更新日期
	 */
	public static final String UP_DATATIME = "UP_DATATIME";
	
	/**
	 * 之前最后登录的时间,预留
	 */
	public static final String LOGIN_TIME = "LOGIN_TIME";
	
	

	
}
