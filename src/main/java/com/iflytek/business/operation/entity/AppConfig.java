/*
 * Collects identity and device data for one app instance: IMSI and IMEI from SimInfoManager, a
 * user-agent built from Build fields, the OS release and the screen size, and the package version
 * name, all read once in the constructor. Later calls return those cached values, with three
 * exceptions: getIMEI and getLocalMacAddress retry when their value is empty, and getApnType asks
 * the connection and APN helpers on every call. Ids such as sid, uid, appId and the channel are
 * filled in by setters. setSimInfoManager replaces the helper that getIMEI and getApnType use from
 * then on.
 */
package com.iflytek.business.operation.entity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.iflytek.util.log.Logging;
import com.iflytek.util.system.ApnAccessorType;
import com.iflytek.util.system.ApnManager;
import com.iflytek.util.system.ConnectionManager;
import com.iflytek.util.system.SimInfoManager;

import java.lang.reflect.Field;

/**
 * 该类中包含配置信息
 */
public class AppConfig {

	private String imsi;
	private String imei;
	private String appId;
	private String osId;
	/**
	 * uid starts null, and getUid reports that as a single space.
	 */
	private String uid; // 注意 这个uid是可以修改的
	private String sid = "";
	private String userAgent;
	private String caller;
	private String macAddress;
	private String symResolution;
	private String downloadFromId;
	private String version;
	private Context context;
	private SimInfoManager simInfoManager;

	public AppConfig(Context context) {

		if (context == null) {
			throw new NullPointerException("the context can not be null");
		}

		appId = "100IME";
		osId = "Android";

		simInfoManager = new SimInfoManager(context);
		imsi = simInfoManager.getIMSINumber();
		imei = simInfoManager.getDeviceId();
		caller = "";
		userAgent = AppConfig.getBuildField("MANUFACTURER") + "|"
				+ AppConfig.getBuildField("MODEL") + "|"
				+ AppConfig.getBuildField("PRODUCT")
				+ "|ANDROID" + android.os.Build.VERSION.RELEASE + "|";
		// When the display reports a non-zero orientation, width and height are swapped back. A
		// 480x800 screen is therefore written as 480*800 in either rotation, after the
		// MANUFACTURER|MODEL|PRODUCT|ANDROID-release| prefix.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		int height, width;
		if (disp.getOrientation() == 0) {
			width = disp.getWidth();
			height = disp.getHeight();
		} else {
			width = disp.getHeight();
			height = disp.getWidth();

		}
		userAgent += width + "*" + height;

		// If MODEL cannot be read it comes back as "", which never matches, so osId stays
		// "Android".
		if (AppConfig.getBuildField("MODEL").toLowerCase().startsWith("oms")) {
			osId = "oms";
		}
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0); // getPackageName()
																			// is
																			// your
																			// current
																			// package
			version = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The version falls back to fixed text when the package manager cannot find this
			// package.
			version = "1.1.1XXX";
		}
		// The context is kept for getApnType and getLocalMacAddress, which query system services
		// on each call.
		this.context = context;
	}

	public void setSimInfoManager(SimInfoManager simInfoManager) {
		this.simInfoManager = simInfoManager;
	}

	/**
	 * Reads a public static Build field by name through reflection and returns its text. A missing
	 * field, a null value or any other exception gives "", so the user-agent can still be built.
	 */
	private static String getBuildField(String field) {
		try {
			Field f = Build.class.getField(field);
			Build b = new Build();
			return f != null ? f.get(b).toString() : "";
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * 当前设备使用的APN
	 */
	public ApnAccessorType getApnType() {
		ConnectionManager cm = new ConnectionManager(context);
		int currentNetworkType = cm.getCurrentNetworkType();
		if (currentNetworkType == ConnectivityManager.TYPE_WIFI) {
			return ApnAccessorType.WIFI;
		} else {
			// Every network type other than WiFi is classed by ApnManager from the preferred APN.
			ApnManager am = new ApnManager(context, simInfoManager);
			return am.getAPNType();
		}
	}

	/**
	 * 获取app id
	 */
	public String getAid() {
		return appId;
	}

	public String getCaller() {
		return caller;
	}

	public String getDownloadFromId() {
		return downloadFromId;
	}

	/**
	 * 获取 imei
	 */
	public String getIMEI() {
		// An IMEI left empty by the constructor is read again here, and the IMSI is refreshed
		// along with it.
		if (imei == null || imei.length() <= 0) {
			imsi = simInfoManager.getIMSINumber();
			imei = simInfoManager.getDeviceId();
		}

		// If the IMEI is still empty, a non-empty Wi-Fi MAC is returned with a "mac:" prefix,
		// without being stored in imei. Otherwise the empty or null imei is returned as it is.
		if (imei == null || imei.length() <= 0) {
			String macAddress = getLocalMacAddress();
			if (macAddress != null && macAddress.length() > 0) {
				Logging.d("AppConfig", "getIMEI null use MAC:" + macAddress);
				return "mac:" + macAddress;
			}
		}

		return imei;
	}

	/**
	 * 获取 imsi
	 */
	public String getIMSI() {
		return imsi;
	}

	/**
	 * 获取 mac address
	 */
	public String getLocalMacAddress() {
		// Only the first non-empty address is cached. A null connection info leaves the field
		// unchanged, so the next call asks again.
		if (macAddress == null || macAddress.length() <= 0) {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				macAddress = info.getMacAddress();
			}
		}

		return macAddress;
	}

	/**
	 * 获取 os id
	 */
	public String getOSID() {
		return osId;
	}

	/**
	 * 获取 session id
	 */
	public String getSid() {
		return sid;
	}

	public String getSymResolution() {
		return symResolution;
	}

	/** 获取 user id **/
	public String getUid() {
		// null becomes a single space, so callers building text never receive null. An empty
		// string set through setUid is returned as it is.
		if (uid == null)
			return " ";
		return uid;
	}

	/**
	 * 获取 user agent
	 */
	public String getUserAgent() {
		return userAgent;
	}

	/**
	 * 获取 版本号
	 */
	public String getVersion() {
		return version;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setChannelId(String channelId) {
		this.downloadFromId = channelId;
	}

	public void setOSId(String oSId) {

		osId = oSId;
	}

	/**
	 * 设置 session id
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSymResolution(String symResolution) {
		this.symResolution = symResolution;
	}

	/** 设置 user id **/
	public void setUid(String Uid) {
		this.uid = Uid;
	}
}
