/*
 * Singleton MscConfig for the voice-assistant service that builds its login, init and session
 * parameter strings. The session string always carries the user, extid, audio and engine entries.
 * It switches on the scene: "sms" asks for JSON dictation output, and every other scene adds the
 * location, custom and user fields set through the setters, along with the current date and time.
 * createInstance must run before getInstance, because the instance is stored by the constructor.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.impl.MscConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VaMscConfig extends MscConfig {

    private static final String MSC_URL = "http://speech.example/VocAsit.htm";

    public static final String SCENE_SMS = "sms";

    public static final String SCENE_ALL = "all";

    private String mVaCity;

    private String mVaStreet;

    private String mVaPos;

    // 经纬度
    private String mVaLongtitude;
    private String mVaLatitude;

    // 自定义参数
    private String mVaCustom;

    private String mVaUserId;

    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;
    private Date mDate;

    private static VaMscConfig mSelf;

    private VaMscConfig(Context context) {
        super(context);
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mTimeFormat = new SimpleDateFormat("HH:mm:ss");
        mDate = new Date();
        // The constructor stores the instance itself, so the first createInstance call is what
        // makes getInstance work.
        mSelf = this;

        mContext = context;
        mAppConfig = new AppConfig(mContext);

    }

    public static VaMscConfig getInstance() {
        if (mSelf == null) {
            throw new NullPointerException();
        }
        return mSelf;
    }

    public static VaMscConfig createInstance(Context context) {
        if (mSelf != null)
            return mSelf;
        // Once an instance exists, the context passed here is ignored.
        return new VaMscConfig(context);
    }

    @Override
    public String getLoginParam(String appid) {
        return "appid=" + appid
                + ",server_url=" + getServerUrl();
    }

    @Override
    public String getInitParam(String appid, int launchTimeout) {
        String ret = "wap_proxy=" + mAppConfig.getApnType().toString()
                + ",";
        ret += "vad_enable=false";
        ret += ",auth=1";
        ret += ",usr=" + getUserId(); // IMEI
        ret += ",appid=" + appid;
        ret += ",server_url=" + getServerUrl()
                + ",timeout=" + launchTimeout + ",search_best_url=false" + "\0";
        return ret;
    }

    @Override
    public String getUserId() {
        // The user id is the IMEI followed by "|". With this implementation the usr entry in the
        // session string is never empty.
        return mAppConfig.getIMEI() + "|";
    }

    /** {@inheritDoc} */
    @Override
    public String getSessionParam(String scene, int sampleRate) {
        String ret = "wap_proxy=" + mAppConfig.getApnType().toString();
        String userName = getUserId();

        String mSid = mAppConfig.getSid();
        // An empty sid is turned into null, so it is written as extid=null, the same way as a
        // missing sid.
        if (mSid != null && mSid.length() == 0) {
            mSid = null;
        }
        if (userName != null && userName.length() > 0) {
            ret += ",usr=" + userName;
        }
        ret += ",extid=" + mSid;
        ret += ",aue=speex-wb";
        ret += ",ssm=1";
        ret += ",auf=audio/L16;rate=" + sampleRate;

        ret += ",sub=iat";
        // The sample rate is used twice. For example, 16000 gives ",auf=audio/L16;rate=16000" and
        // ",ent=sms16k", by integer division by 1000.
        ret += ",ent=sms" + sampleRate / 1000 + "k";

        // The sms scene stops here with sch=0 and JSON output. Any other scene, including null,
        // continues with sch=1 and the va fields.
        if (SCENE_SMS.equals(scene)) {
            ret += ",sch=0";
            ret += ",rst=json";
        } else {
            ret += ",sch=1";

            ret += ",vaver=1.0";
            ret += ",vascn=" + scene;
            if (mVaCity != null && mVaCity.length() > 0) {
                ret += ",vacity=" + mVaCity;
            }
            if (mVaStreet != null && mVaStreet.length() > 0) {
                ret += ",vastreet=" + mVaStreet;
            }
            if (mVaPos != null && mVaPos.length() > 0)
                ret += ",vapos=" + mVaPos;
            if (mVaLongtitude != null && mVaLongtitude.length() > 0) {
                ret += ",valong=" + mVaLongtitude;
            }

            if (mVaLatitude != null && mVaLatitude.length() > 0) {
                ret += ",valat=" + mVaLatitude;
            }

            // date,time
            mDate.setTime(System.currentTimeMillis());
            // The single mDate object is reset to the current time on each call and then formatted
            // as yyyy-MM-dd and HH:mm:ss.
            ret += ",date=" + mDateFormat.format(mDate)
                    + ",time=" + mTimeFormat.format(mDate);

            if (mAppConfig.getIMEI() != null && mAppConfig.getIMEI().length() > 0) {
                ret += ",vaimei=" + mAppConfig.getIMEI();
            }

            // Unlike the other va fields, mVaCustom is appended even when it is empty, and it is
            // left out only when it is null.
            if (mVaCustom != null) {
                ret += ",vacustom=" + mVaCustom;
            }
            if (mVaUserId != null && mVaUserId.length() > 0) {
                ret += ",USRID=" + mVaUserId;
            }
        }

        return ret;
    }

    public void setVaCity(String mVaCity) {
        this.mVaCity = mVaCity;
    }

    public void setVaStreet(String mVaStreet) {
        this.mVaStreet = mVaStreet;
    }

    public void setVaPos(String mVaPos) {
        this.mVaPos = mVaPos;
    }

    public void setVaLongtitude(String mVaLongtitude) {
        this.mVaLongtitude = mVaLongtitude;
    }

    public void setVaLatitude(String mVaLatitude) {
        this.mVaLatitude = mVaLatitude;
    }

    public void setVaCustom(String mVaCustom) {
        this.mVaCustom = mVaCustom;
    }

    public void setVaUserId(String userId) {
        this.mVaUserId = userId;
    }

    @Override
    public String getSessionGrammar(String scene) {
        // Every scene gets the same grammar string, a single NUL character.
        return "\0";
    }

    // 服务器地址
    @Override
    public String getServerUrl() {
        return MSC_URL;
    }

    @Override
    public String getUserPasswd() {
        return null;
    }

}
