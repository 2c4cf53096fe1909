/*
 * Holds shared constants: the log tag, intent extra keys, storage names, report endpoints, and
 * nested groups for network types, table name and file name. The fields are public static but not
 * final.
 */
package com.dalrerio.mixsdk.analyse.sdk.config;

/**
 * SDK常量
 */
public class Const {
	// 打Log日志TAG
	public static String TAG = "EagleAnalyse";
	// 安卓系统标志
	public static int Android_OS = 1;
	/**
	 * These two keys are also used as column names when rows are read from the local table, so
	 * changing them breaks those lookups.
	 */
	public static String RecordtimeKey = "recordtime";// 需要上传任务的时间戳
	public static String ContentKey = "content";// 需要上传任务的内容体
	// 数据库名字
	public static String SQLDatabase_name = "eagle_analyse_database";
	// SharedPreferences名字
	public static String sp_name = "eagle_sp";
	// 统计上报接口
	public static String Eagle_Analyse_Host = "http://logging.analytics.example/eagle/api/v1?sign=";
	// SUID上报接口
	public static String Eagle_Analyse_SUID_Host = "http://suid.analytics.example/gen?sign=";

	public static class NetWorkType {
		public static int Unknown_Type = 0, Flow_Type = 1, WIFI_Type = 2;
	}

	public static class SQLConst {
		public static String UniqueIdentifier_table = "unique_identifier";
	}

	public static class AnalyseFile {
		public static String Analyse_file = "analyse_file.txt";
	}
}
