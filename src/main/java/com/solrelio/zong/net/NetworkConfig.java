/*
 * Stores and reads server endpoint settings through SharedPrefUtil: an M host setting, a P host,
 * and a W IP with two ports. The M setting is one string of the form host:port,name, and getMHost,
 * getMIP, getMPort and getMName split it again on every call. Saving the M or P host also calls
 * SoapClient.reset() or HttpClient.reset(); the W setters only write storage.
 */
package com.solrelio.zong.net;

import com.qiao.util.SharedPrefUtil;
import com.qiao.util.TextUtil;
import com.solrelio.zong.net.http.HttpClient;
import com.solrelio.zong.net.soap.SoapClient;

/**
 * 网络配置,使用 {@link SharedPrefUtil} 保存数据
 */
public class NetworkConfig {

	/** M_Host，SOAP 接口地址 */
	private static final String URL_M_FORMAT = "http://%s/Interface.asmx";
	private static final String KEY_M_HOST = "KEY_M_HOST";
	/**
	 * A null default means that before any save, getMHostConfig returns null, so getMHost, getMIP
	 * and getMName return null and getMPort returns 0.
	 */
	private static final String DEFAULT_M_HOST = null;

	/** P_Host，HTTP 接口地址 */
	private static final String URL_P_FORMAT = "http://%s/bjzst/";
	private static final String KEY_P_HOST = "KEY_P_HOST";
	private static final String DEFAULT_P_HOST = "203.0.113.10:8020";

	/** W 地址及推送端口 */
	private static final String KEY_W_IP = "KEY_W_IP";
	private static final String DEFAULT_W_IP = "";

	private static final String KEY_W_PORT = "KEY_W_PORT";
	private static final int DEFAULT_W_PORT = 0;

	private static final String KEY_W_PUSH_PORT = "KEY_W_PUSH_PORT";
	private static final int DEFAULT_W_PUSH_PORT = 0;

	public static final String SOAP_NAMESPACE = "http://tempuri.org/";

	public static void saveMHostConfig(String host) {
		SharedPrefUtil.putString(KEY_M_HOST, host);
		// Runs after the new value is written, so the reset happens once the preferences already
		// hold the new host.
		SoapClient.reset();
	}

	public static String getMHostConfig() {
		return SharedPrefUtil.getString(KEY_M_HOST, DEFAULT_M_HOST);
	}

	public static String getMHost() {
		String hostSet = getMHostConfig();
		// Reads the value as host:port,name: for "node:8080,Main" this returns "node:8080", and a
		// value without a comma gives null.
		if (!TextUtil.isEmpty(hostSet) && hostSet.contains(",")) {
			return hostSet.substring(0, hostSet.indexOf(','));
		} else {
			return null;
		}
	}

	public static String getMIP() {
		String host = getMHost();
		if (host == null) {
			return null;
		}
		// Takes everything before the first colon, so the host part must contain one: "node:8080"
		// yields "node".
		return host.substring(0, host.indexOf(':'));
	}

	public static int getMPort() {
		String host = getMHost();
		if (host == null) {
			return 0;
		}
		// Parses the text after the last colon, so "node:8080" gives 8080; text there that is not
		// a number makes parseInt throw NumberFormatException.
		return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
	}

	public static String getMBaseUrl() {
		return String.format(URL_M_FORMAT, getMHost());
	}

	public static String getMName() {
		String hostSet = getMHostConfig();
		if (!TextUtil.isEmpty(hostSet) && hostSet.contains(",")) {
			return hostSet.substring(hostSet.indexOf(',') + 1);
		} else {
			return null;
		}
	}

	public static void savePHost(String host) {
		SharedPrefUtil.putString(KEY_P_HOST, host);
		HttpClient.reset();
	}

	public static String getPHost() {
		return SharedPrefUtil.getString(KEY_P_HOST, DEFAULT_P_HOST);
	}

	public static String getPBaseUrl() {
		return String.format(URL_P_FORMAT, getPHost());
	}

	public static void saveWIP(String ip) {
		SharedPrefUtil.putString(KEY_W_IP, ip);
	}

	public static String getWIP() {
		return SharedPrefUtil.getString(KEY_W_IP, DEFAULT_W_IP);
	}

	public static void saveWPort(int port) {
		SharedPrefUtil.putInt(KEY_W_PORT, port);
	}

	public static int getWPort() {
		return SharedPrefUtil.getInt(KEY_W_PORT, DEFAULT_W_PORT);
	}

	public static void saveWPushPort(int port) {
		SharedPrefUtil.putInt(KEY_W_PUSH_PORT, port);
	}

	public static int getWPushPort() {
		return SharedPrefUtil.getInt(KEY_W_PUSH_PORT, DEFAULT_W_PUSH_PORT);
	}
}
