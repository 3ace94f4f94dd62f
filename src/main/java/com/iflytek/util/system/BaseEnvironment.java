/*
 * Caches device and runtime state for the app: screen size and orientation, density, app version,
 * a channel id and name read from an XML resource, network availability, and an HTTP proxy with
 * credentials taken from the default APN. onConfigurationChanged fills the display and version
 * fields, so the screen getters return zero until it has run once. networkConnectionChange records
 * connectivity and either clears or sets the proxy, which is written into JVM-wide system
 * properties as well as the mHttpHost, mCreds and mBasicLogin fields read through the HttpContext
 * getters. Channel values are parsed from XML only when first requested.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.support.runtime.error.trace.crash.report.CrashReporter;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.util.log.Logging;
import com.iflytek.util.security.Base64;

import java.io.IOException;
import java.util.Properties;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BaseEnvironment implements HttpContext
{
private static final String TAG = "BaseEnvironment";
  public static final String PLATFORM = "android";
  public static final int HDPI_720 = 720;
  public static final int HDPI_640 = 640;
  public static final int HDPI_540 = 540;
  public static final int HDPI_480 = 480;
  public static final int MDPI_320 = 320;
  public static final int LDPI_240 = 240;
  private Configuration mConfig = new Configuration();
  private boolean mIsLandscape;
  private int mDisplayMetricsWidth;
  private int mScreenWidth;
  private int mScreenHeight;
  private int mSdkVersion;
  private float mDensity;
  /**
   * Density is captured on the first onConfigurationChanged only; later calls keep that first
   * value.
   */
  private boolean mDensityFetched = false;
  private boolean mNetworkAvailable;
  private String mVersionName;
  private int mVersionCode;
  /**
   * Base64 of "user:password" from the APN, or null when the APN has no user.
   */
  private String mBasicLogin = null;
  private HttpHost mHttpHost = null;
  private UsernamePasswordCredentials mCreds = null;
  private String mChannelId;
  private String mChannelName;
  private Context mContext;

  private void readChannelConfig(Context ctx, int xmlId)
  {
    // Resource id comes from the caller; the parser is closed in the finally block even when
    // parsing fails.
    XmlResourceParser xp = ctx.getResources().getXml(xmlId);
    int eventType = 0;

    // 1 while inside an <id> element, 2 while inside a <name> element
    int tagCode = 0;
    try
    {
      // Any end tag resets tagCode, so text that follows </id> or </name> is not taken as a value;
      // text under other elements is ignored.
      eventType = xp.getEventType();
      while (eventType != XmlPullParser.END_DOCUMENT)
      {
        if (eventType == XmlPullParser.START_TAG) {
          String tag = xp.getName();
          if (tag.equalsIgnoreCase("id"))
            tagCode = 1;
          else if (tag.equalsIgnoreCase("name"))
            tagCode = 2;
        }
        else if (eventType == XmlPullParser.END_TAG)
        {
          tagCode = 0;
        } else if (eventType == XmlPullParser.TEXT)
        {
          if (tagCode == 1)
            this.mChannelId = xp.getText();
          else if (tagCode == 2)
            this.mChannelName = xp.getText();
        }
        eventType = xp.next();
      }
    }
    catch (XmlPullParserException e)
    {
      // On a parse error, the fields keep whatever was read before the failure; a field left null
      // makes the next getter call parse again.
      CrashReporter.report(e);
    }
    catch (IOException e)
    {
      CrashReporter.report(e);
    }
    finally
    {
      xp.close();
    }
  }

  /**
   * Clears the process-wide proxy properties together with all three credential fields.
   */
  private void removeNetworkProxy()
  {
    Properties props = System.getProperties();
    props.remove("proxySet");
    props.remove("http.proxyHost");
    props.remove("http.proxyPort");
    this.mBasicLogin = null;
    this.mHttpHost = null;
    this.mCreds = null;
  }

  private void setNetworkProxy(Context ctx, SimInfoManager simInfoMgr) { ApnManager apnMgr = new ApnManager(ctx, simInfoMgr);
    APNEntity apn = apnMgr.getDefaultAPN();

    // The proxy is applied only when both host and port are non-empty; otherwise everything is
    // cleared, though credentials may be set again below.
    if ((apn != null) && (apn.getProxy() != null) && (apn.getProxy().length() > 0) && (apn.getPort() != null) && (apn.getPort().length() > 0))
    {
      Properties props = System.getProperties();
      props.put("proxySet", "true");
      props.setProperty("http.proxyHost", apn.getProxy());
      props.setProperty("http.proxyPort", apn.getPort());
      Logging.i(TAG, "set proxy:" + apn.getProxy() + " / " + apn.getPort());

      // A non-numeric port makes parseInt throw here, after the system properties have already
      // been set.
      this.mHttpHost = new HttpHost(apn.getProxy(), Integer.parseInt(apn.getPort()));
    }
    else {
      removeNetworkProxy();
    }
    // Credentials are handled independently of the proxy; an empty password is accepted, a null
    // one is not. Example: user "a", password "b" gives the Base64 of "a:b".
    if ((apn != null) && (apn.getUser() != null) && (apn.getUser().length() > 0) && (apn.getPassword() != null))
    {
      String userAndPassword = apn.getUser() + ":" + apn.getPassword();
      this.mBasicLogin = Base64.encode(userAndPassword.getBytes());
      this.mCreds = new UsernamePasswordCredentials(apn.getUser(), apn.getPassword());
    }
    else {
      this.mBasicLogin = null;
      this.mCreds = null;
    } } 
  /**
   * mIsLandscape is true when height <= width, so this returns the shorter side: 1280x720 is
   * landscape and gives 720, and 720x1280 is portrait and also gives 720.
   */
  public int getAbsScreenWidth() { if (this.mIsLandscape)
    {
      return this.mScreenHeight;
    }
    return this.mScreenWidth;
  }

  /**
   * Mirror of getAbsScreenWidth: returns the longer side, 1280 for both 1280x720 and 720x1280.
   */
  public int getAbsScreenHeight()
  {
    if (this.mIsLandscape)
    {
      return this.mScreenWidth;
    }
    return this.mScreenHeight;
  }

  public String getBasicLogin() {
    return this.mBasicLogin;
  }

  /**
   * Shares one parse with getChannelName; if the XML has no id element, each call parses the
   * resource again.
   */
  public String getChannelId(Context ctx, int xmlId) {
    if (this.mChannelId == null)
    {
      readChannelConfig(ctx, xmlId);
    }

    return this.mChannelId;
  }

  public String getChannelName(Context ctx, int xmlId)
  {
    if (this.mChannelName == null)
    {
      readChannelConfig(ctx, xmlId);
    }

    return this.mChannelName;
  }

  public Configuration getConfiguration() {
    return this.mConfig;
  }

  public float getDensity() {
    return this.mDensity;
  }

  public int getDisplayMetricsWidth() {
    return this.mDisplayMetricsWidth;
  }

  public Context getContext() {
    return this.mContext;
  }

  public HttpHost getHttpHost() {
    return this.mHttpHost;
  }

  public int getScreenHeight()
  {
    return this.mScreenHeight;
  }

  public int getScreenWidth() {
    return this.mScreenWidth;
  }

  public int getSdkVersion() {
    // Build.VERSION.SDK is a string; the parsed value is cached, with 0 meaning not yet read.
    if (this.mSdkVersion == 0)
    {
      this.mSdkVersion = Integer.parseInt(Build.VERSION.SDK);
    }
    return this.mSdkVersion;
  }

  public String getSysResolution()
  {
    // Same value as getAbsScreenWidth, returned as a string.
    return String.valueOf(isScreenLandscape() ? this.mScreenHeight : this.mScreenWidth);
  }

  public UsernamePasswordCredentials getUserPasswordCred() {
    return this.mCreds;
  }

  public int getVersionCode() {
    return this.mVersionCode;
  }

  public String getVersionName() {
    return this.mVersionName;
  }

  public boolean isNetworkAvailable() {
    return this.mNetworkAvailable;
  }

  public boolean isScreenLandscape() {
    return this.mIsLandscape;
  }

  public void networkConnectionChange(Context ctx, SimInfoManager simInfoMgr) {
    this.mContext = ctx;
    ConnectionManager connMgr = new ConnectionManager(ctx);

    // Availability is stored before the proxy is chosen, and the context is kept for getContext.
    this.mNetworkAvailable = connMgr.isNetworkConnected();
    // WiFi drops the proxy. Any other type applies the proxy of the default APN.
    if (connMgr.getCurrentNetworkType() == ConnectivityManager.TYPE_WIFI)
    {
      removeNetworkProxy();
    }
    else
      setNetworkProxy(ctx, simInfoMgr);
  }

  public void onConfigurationChanged(Configuration newConfig, Context context)
  {
    WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    // The metrics width is refreshed on every call, unlike the screen size below.
    this.mDisplayMetricsWidth = dm.widthPixels;
    // Screen size is re-read only when the orientation differs from the stored configuration or no
    // size is known yet. mConfig is updated last, so this check compares against the
    // previous configuration.
    if ((this.mConfig.orientation != newConfig.orientation) || (this.mScreenWidth <= 0) || (this.mScreenHeight <= 0))
    {
      this.mScreenWidth = display.getWidth();
      this.mScreenHeight = display.getHeight();
    }

    if (!this.mDensityFetched)
    {
      this.mDensity = dm.density;
      this.mDensityFetched = true;
    }
    // A square screen, where height equals width, counts as landscape.
    if (this.mScreenHeight > this.mScreenWidth)
    {
      this.mIsLandscape = false;
    }
    else
    {
      this.mIsLandscape = true;
    }
    try
    {
      // If the package is not found, versionCode keeps its earlier value, which is 0 before the
      // first success, and the name falls back to a fixed string.
      this.mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

      this.mVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      this.mVersionName = "1.1.0";
    }

    // Copies the new values into mConfig so that the next call compares its orientation against
    // this one.
    this.mConfig.updateFrom(newConfig);
  }
}
