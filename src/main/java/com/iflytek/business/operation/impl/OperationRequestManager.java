/*
 * Builds XML command requests for a remote operation service, DES-encrypts them and posts them
 * over HTTP, then decrypts and parses the replies and hands them to a single result listener. Each
 * public request method fills a ClientInfo with parameters, renders it through buildRequestXml,
 * and passes it to sendRequest with a numeric request type that comes back with the answer.
 * sendRequest derives a per-request key from the current timestamp and stores it with the request
 * in pendingRequests, keyed by request id. onResult and onError remove that entry, and onResult
 * uses its key to decrypt. File uploads append the file bytes after the XML, with a length prefix
 * in front.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.entity.CallLog;
import com.iflytek.business.operation.entity.StatisticsLog;
import com.iflytek.business.operation.entity.UserLog;
import com.iflytek.business.operation.interfaces.OperationInfo;
import com.iflytek.business.operation.interfaces.OperationManager;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.http.factory.HttpRequestFactory;
import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpSimpleRequest;
import com.iflytek.http.listener.OnHttpRequestListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.security.DESEncrypter;
import com.iflytek.util.xml.XmlDoc;
import com.iflytek.util.xml.XmlElement;
import com.iflytek.util.xml.XmlPacker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class OperationRequestManager
  implements OperationManager, OnHttpRequestListener
{
  private HttpContext httpContext;
  /**
   * Most recently created request. cancel() with no argument acts only on this one, while earlier
   * requests stay reachable only through pendingRequests.
   */
  private HttpSimpleRequest currentRequest;
  private OnOperationResultListener listener;
  /**
   * Requests still awaiting an answer, keyed by request id. onResult accepts a reply only while
   * its entry is here, so removing an entry through cancel makes a late reply get dropped.
   */
  private HashMap<Long, PendingRequest> pendingRequests = new HashMap<Long, PendingRequest>();
  /**
   * Source of the device and client fields written into every request's base element, and of the
   * default sid and access point.
   */
  private AppConfig appConfig;
  /**
   * sendRequest appends "?t=..." to this directly.
   */
  private String serverUrl;

  /**
   * Only stores collaborators; nothing is sent until a request method is called. The listener may
   * be null, and every callback site then skips notification.
   */
  public OperationRequestManager(OnOperationResultListener resultListener, HttpContext context, AppConfig config, String url)
  {
    this.listener = resultListener;
    this.httpContext = context;
    this.appConfig = config;
    this.serverUrl = url;
  }

  /**
   * Creates a fresh request of the given type and registers this object as its listener. It then
   * encrypts the XML, plus any trailing bytes, with a key tied to the current second, records the
   * key under the request id and posts. The entry is stored before post so that a reply reaching
   * onResult can find its key. Returns the request's id, the same id later given to the listener.
   */
  private long sendRequest(int type, String requestXml, byte[] extraData, String command)
  {
    this.currentRequest = HttpRequestFactory.newSimpleRequestInstance(type, 3, 1000, this.httpContext);
    long id = this.currentRequest.getId();
    this.currentRequest.setOnHttpRequestListener(this);
    // A new formatter on each call. The fourteen-character timestamp goes into the URL as t and
    // also feeds the key below, so both come from one clock reading.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String timestamp = dateFormat.format(new Date());
    String url = this.serverUrl + "?t=" + timestamp;
    // Only the file-upload methods pass a command, which is appended as cmd. Other requests carry
    // just t.
    if (command != null)
      url = url + "&cmd=" + command;
    // DES key: five fixed bytes (placeholder values) followed by the last three digits of the timestamp
    byte[] key = new byte[8];
    key[0] = 0;
    key[1] = 0;
    key[2] = 0;
    key[3] = 0;
    key[4] = 0;
    key[5] = 0;
    key[6] = 0;
    key[7] = 0;
    // Bytes 5 to 7 take the character codes of the last three timestamp characters: the final
    // minute digit and both seconds digits. For example, a timestamp ending in "345" gives 51, 52
    // and 53.
    key[5] = ((byte)timestamp.charAt(timestamp.length() - 3));
    key[6] = ((byte)timestamp.charAt(timestamp.length() - 2));
    key[7] = ((byte)timestamp.charAt(timestamp.length() - 1));
    byte[] body = encryptRequest(requestXml, key, extraData);
    PendingRequest pendingRequest = new PendingRequest();
    pendingRequest.request = this.currentRequest;
    pendingRequest.key = key;
    // The key must be kept per request. It changes from one request to the next, and a reply can
    // only be decrypted with the key of the request it answers.
    this.pendingRequests.put(id, pendingRequest);
    Logging.d("UserManager", "startRequest:" + type);
    this.currentRequest.post(url, body);
    return id;
  }

  /**
   * Renders request > cmd, base, param. base holds the client identity from appConfig in a fixed
   * order. param gets one sub-element per ClientInfo entry, named and valued as given, so repeated
   * names such as log produce repeated elements. Any exception while building or packing is
   * swallowed, and null is returned.
   */
  private String buildRequestXml(CommandType command, ClientInfo clientInfo, String apn, String sid)
  {
    try
    {
      XmlDoc doc = new XmlDoc();
      XmlElement root = doc.addRoot("request");
      XmlElement element = root.addSubElement("cmd");
      element.setValue(command.toString());
      XmlElement baseElement = root.addSubElement("base");
      XmlElement paramElement = root.addSubElement("param");
      element = baseElement.addSubElement("aid");
      element.setValue(this.appConfig.getAid());
      element = baseElement.addSubElement("imsi");
      element.setValue(this.appConfig.getIMSI());
      element = baseElement.addSubElement("imei");
      element.setValue(this.appConfig.getIMEI());
      element = baseElement.addSubElement("caller");
      element.setValue(this.appConfig.getCaller());
      element = baseElement.addSubElement("osid");
      element.setValue(this.appConfig.getOSID());
      element = baseElement.addSubElement("ua");
      element.setValue(this.appConfig.getUserAgent());
      element = baseElement.addSubElement("version");
      element.setValue(this.appConfig.getVersion());
      // A null or empty sid falls back to the configured one. Only getFeeInfo and the two CallLog
      // uploads pass their own.
      if ((sid == null) || (sid.equals("")))
      {
        element = baseElement.addSubElement("sid");
        element.setValue(this.appConfig.getSid());
      }
      else
      {
        element = baseElement.addSubElement("sid");
        element.setValue(sid);
      }
      // The access point uses the same fallback. The configured APN type's toString is used unless
      // the caller gives a non-empty value, which only the CallLog uploads do.
      if ((apn == null) || (apn.length() == 0))
      {
        element = baseElement.addSubElement("ap");
        element.setValue(this.appConfig.getApnType().toString());
      }
      else
      {
        element = baseElement.addSubElement("ap");
        element.setValue(apn);
      }
      element = baseElement.addSubElement("uid");
      element.setValue(this.appConfig.getUid());
      element = baseElement.addSubElement("df");
      element.setValue(this.appConfig.getDownloadFromId());
      // Params appear in the XML in list order, that is, in the order the caller added them.
      ArrayList<RequestField> fields = clientInfo.getParams();
      for (int i = 0; i < fields.size(); i++)
      {
        element = paramElement.addSubElement(fields.get(i).name);
        element.setValue(fields.get(i).value);
      }
      return XmlPacker.pack(doc);
    }
    catch (Exception e)
    {
    }
    return null;
  }

  /**
   * Decrypts with the key saved for the request and decodes as UTF-8. The platform default charset
   * is used only if UTF-8 is reported as unsupported.
   */
  private static String decryptResponse(byte[] data, byte[] key)
  {
    byte[] decrypted = DESEncrypter.desDecrypt(data, key);
    try
    {
      return new String(decrypted, "utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
    }
    return new String(decrypted);
  }

  /**
   * Without extra data, the encrypted payload is just the UTF-8 XML. With extra data, it is an
   * eight-digit decimal length of the XML bytes, then the XML, then the extra bytes, so the two
   * can be split apart after decryption. The whole buffer is DES-encrypted as one unit.
   */
  private static byte[] encryptRequest(String requestXml, byte[] key, byte[] extraData)
  {
    byte[] body;
    try
    {
      body = requestXml.getBytes("utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
      body = requestXml.getBytes();
    }
    byte[] header = null;
    if ((extraData != null) && (extraData.length != 0))
    {
      // 8-digit, zero-padded length of the XML part
      String length = "" + body.length;
      // For example, 345 XML bytes give "00000345". A length of more than eight digits makes the
      // substring end negative, and the substring throws StringIndexOutOfBoundsException.
      length = "00000000".substring(0, 8 - length.length()) + length;
      try
      {
        header = length.getBytes("utf-8");
      }
      catch (UnsupportedEncodingException e)
      {
        header = length.getBytes();
      }
    }
    if ((extraData != null) && (extraData.length != 0))
    {
      // For example, 345 XML bytes and a 1000-byte file give 8 + 345 + 1000 = 1353 bytes before
      // encryption.
      byte[] combined = new byte[header.length + body.length + extraData.length];
      System.arraycopy(header, 0, combined, 0, header.length);
      System.arraycopy(body, 0, combined, header.length, body.length);
      System.arraycopy(extraData, 0, combined, header.length + body.length, extraData.length);
      body = combined;
    }
    return DESEncrypter.desEncrypt(body, key);
  }

  @Override
  public final void cancel()
  {
    if (this.currentRequest == null)
      return;
    PendingRequest pendingRequest = this.pendingRequests.get(this.currentRequest.getId());
    if (pendingRequest != null)
      this.pendingRequests.remove(this.currentRequest.getId());
    this.currentRequest.cancel();
  }

  @Override
  public final void cancel(long id)
  {
    PendingRequest pendingRequest = this.pendingRequests.get(id);
    if (pendingRequest != null)
    {
      this.pendingRequests.remove(id);
      pendingRequest.request.cancel();
    }
  }

  @Override
  public final long checkVersion()
  {
    ClientInfo clientInfo = new ClientInfo();
    String requestXml = buildRequestXml(CommandType.version, clientInfo, "", "");
    return sendRequest(4, requestXml, null, null);
  }

  @Override
  public final long feedBack(int type, String info, String contact)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("type", type);
    clientInfo.addParam("info", info);
    clientInfo.addParam("contact", contact);
    String requestXml = buildRequestXml(CommandType.feedback, clientInfo, "", "");
    return sendRequest(5, requestXml, null, null);
  }

  @Override
  public final long feedBackRecord(int type, String info, String contact, String recordPath)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("type", type);
    clientInfo.addParam("info", info);
    clientInfo.addParam("contact", contact);
    clientInfo.addParam("mode", "1");
    String requestXml = buildRequestXml(CommandType.feedback, clientInfo, "", "");
    // Taken from the clock before any check, so every early return reports and returns this same
    // id. It matches no pending request.
    long requestId = System.currentTimeMillis();
    File file = new File(recordPath);
    if (!file.exists())
    {
      if (this.listener != null)
        this.listener.onResult(701, null, requestId, 5);
      return requestId;
    }
    if (file.length() == 0L)
    {
      if (this.listener != null)
        this.listener.onResult(702, null, requestId, 5);
      return requestId;
    }
    byte[] data;
    try
    {
      FileInputStream inputStream = new FileInputStream(file);
      // The buffer is sized from the file length cast to int, and a single read call fills it.
      data = new byte[(int)file.length()];
      try
      {
        inputStream.read(data);
      }
      finally
      {
        inputStream.close();
      }
      Logging.d("UserManager", "feedBackRecord filelen : " + (int)file.length());
    }
    catch (FileNotFoundException e)
    {
      if (this.listener != null)
        this.listener.onResult(701, null, requestId, 5);
      return requestId;
    }
    catch (IOException e)
    {
      if (this.listener != null)
        this.listener.onResult(703, null, requestId, 5);
      return requestId;
    }
    String command = CommandType.feedback.toString();
    long id = sendRequest(5, requestXml, data, command);
    return id;
  }

  @Override
  public final long forwardFriends(String number)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("number", number);
    String requestXml = buildRequestXml(CommandType.forward, clientInfo, "", "");
    return sendRequest(7, requestXml, null, null);
  }

  @Override
  public final long getAboutInfo(String time, String language)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("time", time);
    clientInfo.addParam("language", language);
    String requestXml = buildRequestXml(CommandType.getabout, clientInfo, "", "");
    return sendRequest(15, requestXml, null, null);
  }

  @Override
  public final long getCustomizeInfo(String time, String language)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("time", time);
    clientInfo.addParam("language", language);
    String requestXml = buildRequestXml(CommandType.getcustomize, clientInfo, "", "");
    return sendRequest(14, requestXml, null, null);
  }

  @Override
  public final long getDownRes(int resType)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("restype", resType);
    String requestXml = buildRequestXml(CommandType.downres, clientInfo, "", "");
    return sendRequest(23, requestXml, null, null);
  }

  @Override
  public final long getFeeInfo(String sid)
  {

    String requestXml = buildRequestXml(CommandType.getfeeInfo, new ClientInfo(), "", sid);
    return sendRequest(6, requestXml, null, null);
  }

  @Override
  public final long getHotWordInfo(String time, String version)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("time", time);
    clientInfo.addParam("version", version);
    String requestXml = buildRequestXml(CommandType.gethotword, clientInfo, "", "");
    return sendRequest(19, requestXml, null, null);
  }

  @Override
  public final long getMarkNews(String categoryIds, int showContent, String newsId)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("categoryids", categoryIds);
    clientInfo.addParam("isshowcontent", showContent);
    clientInfo.addParam("newsid", newsId);
    String requestXml = buildRequestXml(CommandType.getmarknews, clientInfo, "", "");
    return sendRequest(21, requestXml, null, null);
  }

  @Override
  public final long getMoreSkinInfo(String skinId)
  {
    ClientInfo clientInfo = new ClientInfo();
    // The resolution param comes from appConfig, not from the caller.
    clientInfo.addParam("resolution", this.appConfig.getSymResolution());
    clientInfo.addParam("skinid", skinId);
    String requestXml = buildRequestXml(CommandType.getskin, clientInfo, "", "");
    return sendRequest(18, requestXml, null, null);
  }

  @Override
  public final long getNews(String categoryIds, int showContent, String newsId)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("categoryids", categoryIds);
    clientInfo.addParam("isshowcontent", showContent);
    clientInfo.addParam("newsid", newsId);
    String requestXml = buildRequestXml(CommandType.getnews, clientInfo, "", "");
    return sendRequest(21, requestXml, null, null);
  }

  @Override
  public final long getNewsSourceOrChannel(String categoryId)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("categoryid", categoryId);
    String requestXml = buildRequestXml(CommandType.getnewscategory, clientInfo, "", "");
    return sendRequest(20, requestXml, null, null);
  }

  @Override
  public final long getRecommendInfo(String time, String language)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("time", time);
    clientInfo.addParam("language", language);
    String requestXml = buildRequestXml(CommandType.getrecommend, clientInfo, "", "");
    return sendRequest(13, requestXml, null, null);
  }

  @Override
  public final long getRunConfig()
  {
    ClientInfo clientInfo = new ClientInfo();
    String requestXml = buildRequestXml(CommandType.config, clientInfo, "", "");
    return sendRequest(1, requestXml, null, null);
  }

  @Override
  public final long getStrokeUrl()
  {
    ClientInfo clientInfo = new ClientInfo();
    String requestXml = buildRequestXml(CommandType.getstroke, clientInfo, "", "");
    return sendRequest(16, requestXml, null, null);
  }

  @Override
  public final long getUserDict(String username, String password)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("username", username);
    clientInfo.addParam("password", password);
    String requestXml = buildRequestXml(CommandType.DownDict, clientInfo, "", "");
    return sendRequest(8, requestXml, null, null);
  }

  @Override
  public final long login(String username, String password)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("username", username);
    clientInfo.addParam("password", password);
    String requestXml = buildRequestXml(CommandType.login, clientInfo, "", "");
    return sendRequest(2, requestXml, null, null);
  }

  @Override
  public final long logout(String username)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("username", username);
    String requestXml = buildRequestXml(CommandType.logoff, clientInfo, "", "");
    return sendRequest(22, requestXml, null, null);
  }

  @Override
  public final void onError(int errorCode, HttpSimpleRequest request)
  {
    PendingRequest pendingRequest = this.pendingRequests.get(request.getId());
    if (pendingRequest != null)
      this.pendingRequests.remove(request.getId());
    Logging.d("UserManager", " onError " + errorCode);
    long id = request.getId();
    int type = request.getType();
    if (this.listener != null)
      this.listener.onResult(errorCode, null, id, type);
  }

  @Override
  public final void onResult(byte[] data, HttpSimpleRequest request)
  {
    PendingRequest pendingRequest = this.pendingRequests.get(request.getId());
    if (pendingRequest == null)
      return;
    this.pendingRequests.remove(request.getId());
    if ((data == null) || (data.length == 0))
    {
      long id = request.getId();
      int type = request.getType();
      if (this.listener != null)
        this.listener.onResult(901, null, id, type);
      return;
    }
    String response = decryptResponse(data, pendingRequest.key);
    Logging.d("UserManager", " onResult " + response);
    OperationInfo operationInfo = OperationResultFactory.parseOperationInfo(request.getType(), response);
    long id = request.getId();
    int type = request.getType();
    if (this.listener != null)
      this.listener.onResult(0, operationInfo, id, type);
  }

  @Override
  public final long register(String username, String password, String email)
  {
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("username", username);
    clientInfo.addParam("password", password);
    // nickname is sent equal to username.
    clientInfo.addParam("nickname", username);
    clientInfo.addParam("email", email);
    String requestXml = buildRequestXml(CommandType.register, clientInfo, "", "");
    return sendRequest(3, requestXml, null, null);
  }

  @Override
  public final long uploadErrorLog(CallLog[] logs)
  {
    ClientInfo clientInfo = new ClientInfo();
    int count = logs.length;
    for (int j = 0; j < count; j++)
    {
      CallLog log = logs[j];
      clientInfo.addParam("log", "<![CDATA[sendsms|" + log.getCreateTime() + "|" + log.getErrorCode() + "|" + log.getErrorDetails() + "]]>");
    }
    clientInfo.addParam("usedapp", logs[0].getTopActivity());
    String requestXml = buildRequestXml(CommandType.errorLog, clientInfo, logs[0].getAp(), logs[0].getSID());
    Logging.d("UserManager", "uploadErrorLog request : " + requestXml);
    return sendRequest(11, requestXml, null, null);
  }

  @Override
  public final long uploadErrorLog(UserLog[] logs)
  {
    ClientInfo clientInfo = new ClientInfo();
    int count = logs.length;
    for (int j = 0; j < count; j++)
      clientInfo.addParam("log", logs[j].toString());
    clientInfo.addParam("usedapp", "");
    String requestXml = buildRequestXml(CommandType.errorLog, clientInfo, "", "");
    return sendRequest(11, requestXml, null, null);
  }

  @Override
  public final long uploadStatisticsLog(StatisticsLog[] logs)
  {
    ClientInfo clientInfo = new ClientInfo();
    int count = logs.length;
    for (int j = 0; j < count; j++)
    {
      StatisticsLog log = logs[j];
      // Twelve pipe-separated fields: the date, then the Asr count, time and word count, then
      // count and word count for Hand9, Py9, Hand26 and Py26.
      String line = log.getDate() + "|" + log.getAsrUseCount() + "|" + log.getAsrUseTime() + "|" + log.getAsrUseWordsCount() + "|" + log.getHand9UseCount() + "|" + log.getHand9UseWordsCount() + "|" + log.getPy9UseCount() + "|" + log.getPy9UseWordsCount() + "|" + log.getHand26UseCount() + "|" + log.getHand26UseWordsCount() + "|" + log.getPy26UseCount() + "|" + log.getPy26UseWordsCount();
      clientInfo.addParam("log", line);
    }
    String requestXml = buildRequestXml(CommandType.imeStatistics, clientInfo, "", "");
    Logging.d("UserManager", "uploadStatisticsLog request : " + requestXml);
    return sendRequest(12, requestXml, null, null);
  }

  @Override
  public final long uploadUserDict(String dictPath, String username, String password)
  {
    long requestId = System.currentTimeMillis();
    File file = new File(dictPath);
    byte[] data;
    if (!file.exists())
    {
      if (this.listener != null)
        this.listener.onResult(701, null, requestId, 9);
      return requestId;
    }
    if (file.length() == 0L)
    {
      if (this.listener != null)
        this.listener.onResult(702, null, requestId, 9);
      return requestId;
    }
    try
    {
      FileInputStream inputStream = new FileInputStream(file);
      data = new byte[(int)file.length()];
      try
      {
        inputStream.read(data);
      }
      finally
      {
        inputStream.close();
      }
    }
    catch (FileNotFoundException e)
    {
      if (this.listener != null)
        this.listener.onResult(701, null, requestId, 9);
      return requestId;
    }
    catch (IOException e)
    {
      if (this.listener != null)
        this.listener.onResult(703, null, requestId, 9);
      return requestId;
    }
    ClientInfo clientInfo = new ClientInfo();
    clientInfo.addParam("username", username);
    clientInfo.addParam("password", password);
    String requestXml = buildRequestXml(CommandType.updict, clientInfo, "", "");
    String command = CommandType.updict.toString();
    long id = sendRequest(9, requestXml, data, command);
    return id;
  }

  @Override
  public final long uploadUserLog(CallLog[] logs)
  {
    ClientInfo clientInfo = new ClientInfo();
    int count = logs.length;
    for (int j = 0; j < count; j++)
    {
      CallLog log = logs[j];
      clientInfo.addParam("log", "sendsms|" + log.getStartTime() + "|" + log.getEndTime() + "|" + log.getRecordTime() + "|" + log.GetCallTime());
    }
    clientInfo.addParam("usedapp", logs[0].getTopActivity());
    String requestXml = buildRequestXml(CommandType.UseLog, clientInfo, logs[0].getAp(), logs[0].getSID());
    Logging.d("UserManager", "updateUserLog request : " + requestXml);
    return sendRequest(10, requestXml, null, null);
  }

  @Override
  public final long uploadUserLogV(UserLog[] logs)
  {
      ClientInfo clientInfo = new ClientInfo();
      int count = logs.length;
      for (int j = 0; j < count; j++)
        clientInfo.addParam("log", logs[j].toString());
      clientInfo.addParam("usedapp", "");
      String requestXml = buildRequestXml(CommandType.UseLogV, clientInfo, "", "");
      return sendRequest(10, requestXml, null, null);
  }
}
