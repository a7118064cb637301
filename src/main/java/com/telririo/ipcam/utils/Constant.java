/*
 * Holds shared string keys, scene identifiers, a request code and timing values as constants, plus
 * two mutable static flags about unhandled visitors.
 */
package com.telririo.ipcam.utils;

public class Constant {
	public static final String XIEYI = "xieyi";

	public static final int CUSTOMROOMREQUESTCODE = 3;

	/**
	 * The string values are the keys; renaming a constant is harmless, but changing a value
	 * changes what gets stored or matched.
	 */
	public static final String SCENE_LEAVE = "leave";
	public static final String SCENE_WELCOME = "welcome";
	public static final String SCENE_THETECEPTION = "theteception";
	public static final String SCENE_CINEMA = "cinema";
	public static final String SCENE_EATING = "eating";
	public static final String SCENE_STUDY = "study";
	public static final String SCENE_ENTERTAINMENT = "entertainment";
	public static final String SCENE_SLEEP = "sleep";
	public static final String devices = "devices";
	public static final String NOWCOMMUNITY = "nowcommunity";//当前单元/小区员
	public static final String ALLCOMMUNITY = "allcommunity";//当前单元/小区员
	public static final String NOWDEVICES = "nowdevices";//当前用户的设备数据关键字
	public static final String DEVICESMANAGER = "devicemanager";//设备管理key
	public static final String NOWEQUIPMENT = "nowequipment";//网关数据
	public static final String ABOUT = "about";//消息中心返回标记
	public static final String ADD = "add";//新增
	public static final String AIRBOX_HELP = "airbox_help";//框问题
	public static final String CAMERA_HELP = "camera_help";
	public static final String MODIFY = "modify";//修改
	public static final String LIST = "list";//列表
	public static final String first = "first";//首次点击某个设备
	public static final String NOWSHINEIJI = "nowshineiji";//当前室内机绑定的摄像头数据
	public static final String UNHANDLEVILLAGE = "unhandleviliage";  //未处理的访客
	public static final String UNHANDLESHINEIJIFLAG = "unhandleshineiji";//当前室内机是否有未处理或未处理完的访客


	public static final String ALLSHINEIJI = "allshineiji";//所有的室内机

		/**连续点击判断的间隔*/
	public static final int clickDelay = 500;
	public static final String type = "type";//视频或语音类型标记

	public static final String disarm = "disarm";//撤防
	/**
	 * clickDelay and dismissDelay are bare ints; their unit is whatever the code that receives
	 * them expects.
	 */
	public static final int dismissDelay = 5000;
	/**
	 * 首页下方未处理访客的展示时,true为展示箭头 落下,false为收起箭头落上
	 */
	public static boolean villageUnHandleFlag = false;  //首页未处理的访客显示标志,
	/**
	 * Unlike everything above, this and villageUnHandleFlag are plain static fields, so one value
	 * is shared by the whole process and any class may change it.
	 */
	public static boolean shineijiUnHandleFlag = false; //单元会获取到小区时,会判断是否有会话中的访客所有显示小箭头

}
