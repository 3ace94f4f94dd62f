/*
 * Queries and changes device network state through Android's ConnectivityManager and the system
 * settings provider. The constructor stores the active NetworkInfo once, so getNetworkExtraInfo,
 * getNetworkSubtypeName and isNetworkAvailable report that snapshot rather than later changes.
 * getCurrentNetworkType and isNetworkConnected read the full network list again on every call.
 * Airplane mode and Wi-Fi flags are read and written through the stored ContentResolver.
 */
package com.iflytek.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

/** 连接管理工具类 */
public class ConnectionManager {

	static final String TAG = "ConnectionMgr";

	/** APN 类型 */
	public static final String FEATURE_ENABLE_INTERNET = "internet";   
	public static final String FEATURE_ENABLE_MMS = "mms";
	public static final String FEATURE_ENABLE_WAP = "wap";  

	/** 系统连接管理器 */
	private ConnectivityManager mConMgr;  
    private NetworkInfo mNetworkInfo;
    
    private Context mContext;
    
    /** 系统 Content 接口 */
    private ContentResolver mContentResolver;
    
    
    public ConnectionManager( Context context ) {
    	mConMgr = (ConnectivityManager)context.getSystemService(
    			Context.CONNECTIVITY_SERVICE);
    	// May be null when no network is active; the getters that use it then return null or
    	// false.
    	mNetworkInfo = mConMgr.getActiveNetworkInfo();
    	mContentResolver = context.getContentResolver();
    	mContext = context;
    }
    
//  连接
    public synchronized int Connect(){
    	// The int result of startUsingNetworkFeature is returned to the caller as is.
    	return mConMgr.startUsingNetworkFeature(
    			ConnectivityManager.TYPE_MOBILE, FEATURE_ENABLE_INTERNET );
    }

    /** 获取当前网络类型 */
	public int getCurrentNetworkType() {
		// Stays -1 when the list is null or empty or no entry is connected.
		int networkType = -1; 		
		NetworkInfo[] infos = mConMgr.getAllNetworkInfo();
		if ((infos != null) && (infos.length > 0)){
			for (NetworkInfo info : infos) {
				if (info.isConnected()){
					// 如果已记录为WIFI，直接返回WIFI, 否则返回最后一个已连接的网络类型
					if (networkType == ConnectivityManager.TYPE_WIFI) {						
						return networkType;
					}
					// Example: connected entries MOBILE then WIFI give WIFI as the last one seen;
					// WIFI then MOBILE also give WIFI, because the check above returns before
					// MOBILE can overwrite it.
					networkType = info.getType();
				}
			}
		}
		return networkType;
    }
    
	/** 获取扩展网络信息 */
	public String getNetworkExtraInfo(){
		String info = null;
		if ( null != mNetworkInfo){
			info = mNetworkInfo.getExtraInfo();
		}
		return info;
	}

	// 获取当前网络子类型名
	// 用于获取当前网络类型为 TYPE_MOBILE 时的具体子类型
	// 可能的返回值 EDGE, GPRS, HSUPA, UMTS, HSPA，其中 EDGE 、 GPRS
	// 是用户设置对网络类型选择为“2G”时的返回值，未来还可能有“CDMA”。
	public String getNetworkSubtypeName(){
		String name = null;
		if ( null != mNetworkInfo){
			name = mNetworkInfo.getSubtypeName();
		}
		return name;
	}
	
    // 如果网络处于飞行模式，返回true,否则返回false
    public boolean isAirPlaneModeOn(){
        boolean mode = false;
        try {
            // Only a stored value of exactly 1 means on; a missing setting is logged and treated
            // as off.
            mode = (android.provider.Settings.System.getInt(
                    mContentResolver, Settings.System.AIRPLANE_MODE_ON) == 1);
        } catch (Settings.SettingNotFoundException e) {
        	Log.e(TAG, "isAirPlaneModeOn error", e);
			mode = false;
		}
        return mode;
    }
    
	public boolean isNetworkAvailable(){
		boolean result = false;
		if (null != mNetworkInfo){
			result = mNetworkInfo.isAvailable();
		}		
		return result;
	}

	/**  
	 * 判断网络连接是否已开
	 *  true: 已联网; false: 未联网
	 */
	public boolean isNetworkConnected() {  
		boolean result = false;
		NetworkInfo[] network = mConMgr.getAllNetworkInfo();
		if (network != null) {
			for (int i = 0; i < network.length; i++) {
				// Only the CONNECTED state counts, and the loop stops at the first match.
				if (network[i].getState() == NetworkInfo.State.CONNECTED) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/** WIFI是否打开 */
	public boolean isWiFiOn(){
        boolean mode = false;
        try {
            // Same rule as airplane mode: only 1 means on, and a missing setting reads as off.
            mode = (android.provider.Settings.Secure.getInt(
                    mContentResolver, Settings.Secure.WIFI_ON) == 1);
        } catch (Settings.SettingNotFoundException e) {
        	Log.e(TAG, "isWiFiOn error", e);
			mode = false;
		}
        return mode;
	}

    /**
     * 设置飞行模式。
     */
    public boolean setAirPlaneMode( boolean mode ){
		// The change broadcast, carrying the new mode under "state", is sent only if the settings
		// write succeeded, so listeners are never told of a value that was not stored.
		boolean result = Settings.System.putInt( 
				mContentResolver, Settings.System.AIRPLANE_MODE_ON, mode ? 1 : 0 );				
		if (result) {
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", mode);
            mContext.sendBroadcast(intent);		
			result = true;
		}else{
			result = false;
		}
		return result;
    }

    /** 设置 WIFI 模式 */
    public boolean setWiFiMode( boolean mode ){
		// No broadcast here; the result is just whether the settings write succeeded.
		boolean result = Settings.Secure.putInt( 
				mContentResolver, Settings.Secure.WIFI_ON, mode ? 1 : 0 );	
		if (result) {					
			result = true;
		}else{
			result = false;
		}
		return result;    	
    }
}
