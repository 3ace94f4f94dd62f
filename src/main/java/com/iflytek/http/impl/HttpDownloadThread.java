/*
 * Runs one HTTP transfer on its own background thread. startRange or startUpload stores the
 * request settings and starts the thread, and run builds an Apache HttpClient and then loops over
 * attempts until the body is read, an error ends the run, or cancel is called. Each attempt builds
 * a fresh request through createRequest, checks the status, follows redirects by rewriting url,
 * and streams the body in bufferSize chunks to the listener's onReceive after onStart. Failures
 * set a numeric error code and go through waitForRetry, which sleeps and counts failures against
 * maxRetries. setProxy and setCredentials must be called before the thread starts, because run
 * reads them only once, when it builds the client.
 */
package com.iflytek.http.impl;

import android.content.Context;
import android.os.PowerManager;
import android.os.Process;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Worker thread that performs one GET, optionally resuming a partial download, or one POST upload,
 * following redirects and retrying a failed attempt while waitForRetry allows, and reports
 * progress and errors through the listener.
 */
final class HttpDownloadThread extends Thread
{
    /**
     * Receives onStart, onReceive, onComplete and onError. The constructor rejects null, so run
     * never checks it.
     */
    private OnHttpTransListener listener;
    /**
     * Sent as If-Match only on a resumed GET, so the server can refuse the range if the resource
     * has changed.
     */
    private String etag;
    private String url;
    /**
     * Size of the read buffer that run allocates once. Both start methods set it to 4096.
     */
    private int bufferSize;
    private int maxRetries;
    private int retryDelayMs;
    private byte[] payload;
    private File file;
    /**
     * 1 means GET (set by startRange) and 2 means a POST of payload (set by startUpload);
     * createRequest treats any other value as a POST of file.
     */
    private int requestMode;
    /**
     * Failures counted by waitForRetry; both start methods reset it to 0.
     */
    private int retryCount;
    private Credentials credentials;
    private HttpHost proxy;
    private Context context;
    /**
     * Set by cancel from another thread. run checks it before sending and before each read, and
     * finally skips onError once it is set.
     */
    private boolean cancelled;
    private HttpClient client;
    /**
     * The current attempt's request, replaced on each pass and kept so that cancel can abort it.
     */
    private HttpRequestBase request;
    /**
     * Bytes the caller already holds. A positive value turns the GET into a resume and is added to
     * the total length reported to onStart.
     */
    private long rangeOffset;

    /**
     * context may be null, in which case run takes no wake lock.
     */
    public HttpDownloadThread(Context context, OnHttpTransListener listener)
    {
        this.context = context;

        this.listener = listener;

        if (this.listener == null)
        {
            throw new NullPointerException("the OnHttpTransListener object can not be null");
        }
    }

    /**
     * Trims and lowercases a Content-Type value and drops any parameters, e.g. " Text/HTML;
     * charset=UTF-8" gives "text/html". A null value throws inside trim, and the method then
     * returns null.
     */
    private static String parseMimeType(String contentType)
    {
        String mimeType;

        try
        {
            mimeType = contentType.trim().toLowerCase(Locale.ENGLISH);

            int index = mimeType.indexOf(';');

            if (index != -1)
            {
                return mimeType.substring(0, index);
            }
        }
        catch (NullPointerException npe)
        {
            mimeType = null;
        }

        return mimeType;
    }

    /**
     * Builds a new request for every attempt, because the previous one has been aborted. With
     * rangeOffset 1000, a GET carries "Range: bytes=1000-".
     */
    private HttpRequestBase createRequest()
    {
        HttpRequestBase request;

        if (this.requestMode == 1)
        {
            HttpGet httpGet = new HttpGet(this.url);
            if (this.rangeOffset > 0L)
            {
                if (this.etag != null)

                    httpGet.addHeader("If-Match", this.etag);

                httpGet.addHeader("Range", "bytes=" + this.rangeOffset + "-");
            }

            request = httpGet;
        }
        else
        {
            HttpPost httpPost = new HttpPost(this.url);
            try
            {
                HttpEntity entity;

                if (this.requestMode == 2)
                {
                    entity = new ByteArrayEntity(this.payload);
                }
                else
                {
                    // The file's length becomes the declared content length and the body is sent
                    // unchunked, so the stream has to deliver exactly that many bytes.
                    entity = new InputStreamEntity(new FileInputStream(this.file), this.file.length());

                    ((InputStreamEntity) entity).setContentType("binary/octet-stream");

                    ((InputStreamEntity) entity).setChunked(false);
                }

                httpPost.setEntity(entity);
            }
            catch (FileNotFoundException e)
            {
                // The request is sent without a body.
            }

            request = httpPost;
        }

        return request;
    }

    /**
     * Counts this failure and tells the caller whether another attempt is allowed, sleeping
     * retryDelayMs first. With maxRetries 3, the first and second failures return true and the
     * third returns false. With maxRetries 0 or 1, no failure leads to another attempt.
     */
    private boolean waitForRetry()
    {
        this.retryCount += 1;
        if (this.retryCount < this.maxRetries)
        {
            try
            {
                sleep(retryDelayMs);
            }
            catch (InterruptedException e)
            {
                // An interrupted sleep is only logged, and the method still returns true.
                e.printStackTrace();
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Meant to be called from another thread. Aborting the request in flight makes a blocked
     * execute or read fail, so run exits, and because cancelled is set, finally reports nothing.
     */
    public final void cancel()
    {
        this.cancelled = true;
        if (this.request != null && !this.request.isAborted())
        {
            this.request.abort();
        }

    }

    /**
     * Stores the GET settings and starts the thread only if it isn't already running. Every field
     * is set before start so that run sees them.
     */
    public final void startRange(String url, long rangeOffset, String etag, int maxRetries, int retryDelayMs)
    {
        this.requestMode = 1;
        this.url = url;
        this.bufferSize = 4096;
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
        this.rangeOffset = rangeOffset;
        this.retryCount = 0;
        this.etag = etag;
        if (!this.isAlive())
        {
            this.start();
        }

    }

    /**
     * Same as startRange, but for a POST of data.
     */
    public final void startUpload(String url, byte[] data, int maxRetries, int retryDelayMs)
    {
        this.requestMode = 2;
        this.url = url;
        this.bufferSize = 4096;
        this.maxRetries = maxRetries;
        this.retryDelayMs = retryDelayMs;
        this.payload = data;
        this.retryCount = 0;
        if (!this.isAlive())
        {
            this.start();
        }

    }

    public final void setProxy(HttpHost proxy)
    {
        this.proxy = proxy;
    }

    public final void setCredentials(Credentials credentials)
    {
        this.credentials = credentials;
    }

    @Override
    public final void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        PowerManager.WakeLock wakeLock = null;
        int errorCode = 0;
        try
        {
            byte[] data = new byte[this.bufferSize];
            long rangeOffset = this.rangeOffset;

            if (this.context != null)
            {
                // A partial wake lock keeps the CPU awake during the transfer; finally releases it
                // on every exit path.
                wakeLock = ((PowerManager) this.context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK, "Android/InputMethod_HTTP");

                wakeLock.acquire();
            }

            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setStaleCheckingEnabled(params, false);
            // Allows 20 seconds to connect and 20 seconds of silence on a read before the attempt
            // fails with an IOException.
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setSoTimeout(params, 20000);

            HttpConnectionParams.setSocketBufferSize(params, 8192);
            // Redirects are followed manually below, each as a new attempt.
            HttpClientParams.setRedirecting(params, false);
            HttpProtocolParams.setUserAgent(params, "Android/InputMethod");

            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            // The client and its connection manager last only for this run; finally shuts the
            // manager down and clears client.
            ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);

            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(manager, params);
            if (this.proxy != null)
            {
                // proxy and credentials are read only here, so changing them after the thread
                // starts has no effect on this run.
                defaultHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, this.proxy);
            }

            if (this.credentials != null)
            {
                defaultHttpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, this.credentials);
            }

            this.client = defaultHttpClient;

            // Each pass is one attempt: a redirect, or a failure before any data was handed on
            // while waitForRetry allows, starts the next.
            attempt:
            while (true)
            {
                // Cleared so that a successful pass does not carry the previous attempt's code
                // into finally.
                errorCode = 0;
                this.request = createRequest();
                // Checked after createRequest, so a cancel that arrives before sending ends the
                // run without a request or an error.
                if (this.cancelled)
                {
                    return;
                }

                HttpResponse response;
                try
                {
                    response = this.client.execute(this.request);
                }
                catch (IllegalArgumentException e)
                {
                    // An IllegalArgumentException from execute maps to 900, while an IOException,
                    // such as a timeout or a refused connection, maps to 803.
                    errorCode = 900;
                    this.request.abort();
                    if (this.waitForRetry())
                    {
                        continue attempt;
                    }
                    return;
                }
                catch (IOException e)
                {
                    errorCode = 803;
                    this.request.abort();
                    if (this.waitForRetry())
                    {
                        continue attempt;
                    }
                    return;
                }

                // A resumed download has to be answered with 206 Partial Content.
                boolean isRange = this.rangeOffset > 0L;

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307)
                {
                    Header location = response.getFirstHeader("Location");
                    if (location != null)
                    {
                        try
                        {
                            this.url = (new URI(this.url))
                                    .resolve(new URI(location.getValue()))
                                    .toString();
                        }
                        catch (URISyntaxException e)
                        {
                            errorCode = 900;
                            this.request.abort();
                            if (this.waitForRetry())
                            {
                                continue attempt;
                            }
                            return;
                        }

                        this.request.abort();
                        continue attempt;
                    }
                }

                // Without a resume only 200 is accepted, and with a resume only 206. A server that
                // ignores Range and answers 200 fails here with 803, and 408 maps to 801.
                if (!isRange && statusCode != 200 || isRange && statusCode != 206)
                {
                    if (statusCode == 408)
                    {
                        errorCode = 801;
                    } else
                    {
                        errorCode = 803;
                    }
                    this.request.abort();
                    if (this.waitForRetry())
                    {
                        continue attempt;
                    }
                    return;
                }

                Header dispositionHeader = response.getFirstHeader("Content-Disposition");

                String contentDisposition = dispositionHeader != null ? dispositionHeader.getValue() : null;

                Header locationHeader = response.getFirstHeader("Content-Location");

                String contentLocation = locationHeader != null ? locationHeader.getValue() : null;

                Header typeHeader = response.getFirstHeader("Content-Type");

                String mimeType = typeHeader != null ?
                        parseMimeType(typeHeader.getValue()) : null;

                Header lengthHeader = response.getFirstHeader("Content-Length");

                String lengthValue = lengthHeader != null ? lengthHeader.getValue() : null;

                Header etagHeader = response.getFirstHeader("ETag");

                String responseEtag = etagHeader != null ? etagHeader.getValue() : null;

                long contentLength;
                if (lengthValue != null)
                {
                    // A malformed Content-Length throws NumberFormatException, which reaches the
                    // outer catch and ends the run with 807 and no retry.
                    contentLength = Long.parseLong(lengthValue);
                } else
                {
                    contentLength = 0L;
                }

                // The total length includes the part that was already downloaded.
                if (rangeOffset > 0L)
                {
                    contentLength += rangeOffset;
                }

                // A missing or zero Content-Length gives a total no larger than rangeOffset, e.g.
                // offset 0 with no header gives 0 ≤ 0. Such a response fails with 903.
                if (contentLength <= rangeOffset)
                {
                    errorCode = 903;
                    this.request.abort();
                    if (this.waitForRetry())
                    {
                        continue attempt;
                    }
                    return;
                }

                // Called once per accepted response, before any data, with the total length
                // including rangeOffset and the URL after any redirects.
                this.listener.onStart(contentLength, mimeType, this.url, responseEtag, contentDisposition, contentLocation);

                InputStream inputStream;
                try
                {
                    inputStream = response.getEntity().getContent();
                }
                catch (IOException e)
                {
                    // Once onStart has been called, a failure ends the run with 803 rather than
                    // starting another attempt.
                    errorCode = 803;
                    this.request.abort();
                    this.waitForRetry();
                    return;
                }

                while (true)
                {
                    if (this.cancelled)
                    {
                        return;
                    }

                    int len;
                    try
                    {
                        len = inputStream.read(data);
                    }
                    catch (IOException e)
                    {
                        errorCode = 803;
                        this.request.abort();
                        this.waitForRetry();
                        return;
                    }

                    if (len == -1)
                    {
                        // The local rangeOffset counts the bytes received. Resuming at 1000 with
                        // Content-Length 500 expects 1500, so a stream that ends at 1400 fails
                        // with 803 instead of calling onComplete.
                        if (rangeOffset != contentLength)
                        {
                            errorCode = 803;
                            this.request.abort();
                            this.waitForRetry();
                            return;
                        }

                        this.listener.onComplete();
                        return;
                    }

                    // The listener gets the shared buffer with len valid bytes, and the next read
                    // overwrites it.
                    int result = this.listener.onReceive(data, len);

                    // A nonzero return stops the transfer and becomes the code passed to onError;
                    // returning 5, for example, ends the run with onError(5) unless the transfer
                    // was cancelled.
                    if (result != 0)
                    {
                        errorCode = result;
                        if (this.request != null)
                        {
                            this.request.abort();
                        }

                        return;
                    }

                    rangeOffset += len;
                }
            }
        }
        catch (Exception e)
        {
            // Any other exception, including one thrown by a listener callback, ends the run with
            // 807 and no retry.
            e.printStackTrace();
            errorCode = 807;
            if (this.request != null)
            {
                this.request.abort();
            }
        }
        finally
        {
            if (wakeLock != null)
            {
                wakeLock.release();
            }

            if (this.client != null)
            {
                // Shutting down the manager closes its pooled connections, and clearing client
                // means a later run builds a new one.
                this.client.getConnectionManager().shutdown();
                this.client = null;
            }

            // Only the last attempt's nonzero code is reported, and never after cancel(); the
            // success path leaves the code at 0, so it never reaches onError.
            if (errorCode != 0 && !this.cancelled)
            {
                this.listener.onError(errorCode);
            }
        }
    }
}
