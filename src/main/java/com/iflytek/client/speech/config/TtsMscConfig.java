/*
 * Singleton MscConfig for speech synthesis that builds the engine's init and session parameter
 * strings. The init string is put together from the APN type, the IMEI and uid from AppConfig, the
 * app id, the server address and the timeout. The session string depends on the role and engine
 * set through setTtsRole and setTtsEngine. createInstance must run before getInstance.
 */
package com.iflytek.client.speech.config;

import android.content.Context;
import android.util.Log;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

public class TtsMscConfig extends MscConfig {

    private static final String MSC_URL = "http://speech.example:1028/index.htm";

    /**
     * The role "catherine" selects the fixed English parameters, and any other role produces
     * Chinese parameters that carry this role and mEngine.
     */
    private String mRole = "vixy";
    private String mEngine = "vivi21";

    String params = DEF_EN_PARAMS;

    // 中文参数
    private static final String DEF_CN_PARAMS = "net_enabled=true,aue=speex,auf=audio/L16;rate=16000";

    // 英文参数
    private static final String DEF_EN_PARAMS = "net_enabled=true,ent=intp65_en,aue=speex,auf=audio/L16;rate=16000,vcn=catherine";

    private TtsMscConfig(Context context) {
        super(context);
        mAppConfig = new AppConfig(context);
    }

    private static TtsMscConfig mInstance;

    /**
     * Later calls return the first instance and ignore the context they are given.
     */
    public static TtsMscConfig createInstance(Context context) {
        if (mInstance == null)
            mInstance = new TtsMscConfig(context);
        return mInstance;
    }

    public static TtsMscConfig getInstance() {
        if (mInstance == null) {
            // Calling getInstance before createInstance throws a NullPointerException.
            throw new NullPointerException();
        }
        return mInstance;
    }

    @Override
    public String getInitParam(String appid, int launchTimeout) {
        // AppConfig is rebuilt from mContext if it is missing, because every value below reads
        // from it.
        if (mAppConfig == null)
            mAppConfig = new AppConfig(mContext);
        String ret = "wap_proxy=" + mAppConfig.getApnType().toString();
        ret += ",vad_enable=false";
        ret += ",auth=1";
        ret += ",usr=" + mAppConfig.getIMEI() + "|"
                + mAppConfig.getUid();
        ret += ",appid=" + appid;
        ret += ",server_url=" + getServerUrl()
                + ",timeout=" + launchTimeout;
        return ret;
    }

    @Override
    public String getSessionParam(String scene, int sampleRate) {
        String param;
        // With the default fields, the result is the Chinese parameters followed by
        // ",ent=vivi21,vcn=vixy". The scene and sampleRate arguments are not used.
        if ("catherine".equals(mRole)) {
            param = DEF_EN_PARAMS;

        } else {
            param = DEF_CN_PARAMS + "," + "ent=" + mEngine + "," + "vcn="
                    + mRole;
            Log.i("ttsdev", "DEF_CN_PARAMS : " + param);

        }

        return param;
    }

    public void setTtsRole(String role) {
        mRole = role;
    }

    public void setTtsEngine(String engine) {
        mEngine = engine;
    }

    // 服务器地址
    @Override
    public String getServerUrl() {
        return MSC_URL;
    }
}
