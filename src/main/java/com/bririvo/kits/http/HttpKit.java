/*
 * Sends one HTTP GET or POST per call on an AsyncTask and hands the reply, as a PathMap, to an
 * HttpPathMapResp callback on the UI thread. Settings are chained on an instance from create; get
 * or post then goes through startHttp, which merges the arguments into baseArgs, stores the url,
 * callback and method, and starts BackRunThread. doInBackground builds a new client, sends the
 * request and returns the body text, or an HttpError as JSON text when anything throws.
 * onPostExecute hides any progress display, parses that text and chooses success or fail. PLATFORM
 * decides both the URL shape and how the app key is added.
 */
package com.bririvo.kits.http;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.bririvo.AppConfig;
import com.bririvo.activity.intf.ProcessBarIntf;
import com.bririvo.kits.Apps;
import com.bririvo.util.PathMap;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.nutz.json.Json;
import org.nutz.lang.Streams;
import org.nutz.lang.Strings;

public class HttpKit {
    /**
     * PHP unless create(PLATFORM) or setPlatForm picks OTHER.
     */
    private PLATFORM platform = HttpKit.PLATFORM.PHP;
    private HttpPathMapResp respAct;
    private HTTP_TYPE type;
    /**
     * When true, success receives every parsed reply and the status check is skipped.
     */
    private boolean fullBack;

    /**
     * Static counter shared by all instances; each create takes the next value as its queryId.
     */
    private static int queryTag = 0;
    private Context processShowIn;
    /**
     * Merged into the arguments of every request this instance sends, replacing values for the
     * same keys.
     */
    private Map<String, Object> extraArgs;
    /**
     * When false the body is not parsed: it is wrapped as "value" with status "200".
     */
    private boolean jsonResp = true;
    /**
     * Pairs the startLoading or startSubmit call with the later stopLoadAndHide on the same
     * display.
     */
    private int queryId;
    private Map<String, String> httpHeader;

    /**
     * Every argument sent; startHttp only adds to it and nothing in this class removes entries, so
     * keys from an earlier call on the same instance are sent again.
     */
    private Map<String, Object> baseArgs;
    private String apiExtUrl;

    /**
     * Timeouts in milliseconds; being static, a change applies to every later request of every
     * instance.
     */
    public static int ConnectTimeout = 30000;
    public static int ReadTimeout = 30000;

    public enum HTTP_TYPE {
        HTTP_POST,
        HTTP_GET
    }

    public enum PLATFORM {
        OTHER,
        PHP
    }

    /**
     * Private so that every instance comes from create and gets its own queryId.
     */
    private HttpKit() {
        baseArgs = new HashMap<String, Object>();
    }

    public static HttpKit create() {
        HttpKit kit = new HttpKit();
        // Post-increment: the first kit gets 0, the next 1, and so on.
        kit.queryId = queryTag++;
        return kit;
    }

    public static HttpKit create(PLATFORM p) {
        HttpKit kit = new HttpKit();
        kit.platform = p;
        kit.queryId = queryTag++;
        return kit;
    }

    public HttpKit setPlatForm(PLATFORM platform) {
        this.platform = platform;
        return this;
    }

    public HttpKit setHeader(Map<String, String> header) {
        this.httpHeader = header;
        return this;
    }

    public HttpKit setFullBack(boolean fullBack) {
        this.fullBack = fullBack;
        return this;
    }

    public boolean isJsonResp() {
        return jsonResp;
    }

    public HttpKit setJsonResp(boolean jsonResp) {
        this.jsonResp = jsonResp;
        return this;
    }

    public HttpKit setExtraValue(Map<String, Object> extra) {
        extraArgs = extra;
        return this;
    }

    public void get(String url, Map<String, Object> args, HttpPathMapResp resp) {
        startHttp(url, args, null, resp, HTTP_TYPE.HTTP_GET);
    }

    public void get(String url, Map<String, Object> args) {
        startHttp(url, args, null, DoNothing.one(), HTTP_TYPE.HTTP_GET);
    }

    /**
     * The progress display starts only when the context implements ProcessBarIntf. It is stopped
     * with the same queryId in onPostExecute.
     */
    public void get(Context context, String url, Map<String, Object> args, HttpPathMapResp resp) {
        if (context != null && context instanceof ProcessBarIntf) {
            ((ProcessBarIntf) context).startLoading(queryId);
            processShowIn = context;
        }
        get(url, args, resp);
    }

    @Deprecated
    public void getInView(Context context, String url, Map<String, Object> args, HttpPathMapResp resp) {
        get(context, url, args, resp);
    }

    public void post(String url, Map<String, Object> args, HttpPathMapResp resp) {
        startHttp(url, args, null, resp, HTTP_TYPE.HTTP_POST);
    }

    public void post(String url, Map<String, Object> args) {
        startHttp(url, args, null, DoNothing.one(), HTTP_TYPE.HTTP_POST);
    }

    public void post(Context context, String url, Map<String, Object> args, HttpPathMapResp resp) {
        // POST shows progress through startSubmit rather than startLoading; both are ended by
        // stopLoadAndHide in onPostExecute.
        if (context != null && context instanceof ProcessBarIntf) {
            ((ProcessBarIntf) context).startSubmit(queryId);
            processShowIn = context;
        }
        post(url, args, resp);
    }

    @Deprecated
    public void postInView(Context context, String url, Map<String, Object> args, HttpPathMapResp resp) {
        post(context, url, args, resp);
    }

    private void startHttp(String url, Map<String, Object> args, Object owner, HttpPathMapResp resp, HTTP_TYPE type) {
        // A null map is replaced so the merges below work; a caller's non-null map is changed in
        // place and gains the extra values.
        if (args == null) {
            args = new HashMap<String, Object>();
        }
        if (extraArgs != null && !extraArgs.isEmpty()) {
            args.putAll(extraArgs);
        }
        baseArgs.putAll(args);
        this.apiExtUrl = url;
        this.respAct = resp;
        this.type = type;
        // The string argument is not read by doInBackground.
        new BackRunThread().execute("");
    }

    private class BackRunThread extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                // No active network ends here with NetworkErrorException, which maps to error
                // "102" below.
                if (!isConnectInternet(AppConfig.getStaticContext()))
                    throw new NetworkErrorException();

                // A new client and connection manager are built for each request: plain http on
                // port 80, https on 443 with the default SSL factory and the browser-compatible
                // host name check.
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
                sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                HttpParams baseparams = new BasicHttpParams();
                HttpProtocolParams.setVersion(baseparams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(baseparams, HTTP.UTF_8);
                HttpProtocolParams.setUseExpectContinue(baseparams, true);
                SchemeRegistry schReg = new SchemeRegistry();
                schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schReg.register(new Scheme("https", sf, 443));
                ClientConnectionManager conMgr = new ThreadSafeClientConnManager(baseparams, schReg);
                if ((type == HTTP_TYPE.HTTP_POST)) {
                    // baseparams is the same object given to the client below, so turning off
                    // expect-continue here still takes effect for POST.
                    HttpProtocolParams.setUseExpectContinue(baseparams, false);
                }
                DefaultHttpClient client = new DefaultHttpClient(conMgr, baseparams);
                client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, ConnectTimeout /* 请求超时 */);
                client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, ReadTimeout /* 读取超时 */);
                if ((type == HTTP_TYPE.HTTP_POST)) {
                    // Only POST turns on TCP_NODELAY.
                    client.getParams().setParameter(CoreConnectionPNames.TCP_NODELAY, true);
                }
                if (type == HTTP_TYPE.HTTP_GET) {
                    if (AppConfig.OpenLog)
                        Log.d("HttpKit", "GET URL:" + concatUrl());
                    // GET sends all arguments in the URL built by concatUrl.
                    HttpGet httpGet = new HttpGet(concatUrl());

                    // 设置一些基本参数
                    httpGet.setHeader(HTTP.CONN_DIRECTIVE, "keep-alive");
                    httpGet.setHeader(HTTP.USER_AGENT, "Mozilla/5.0 (HttpKit.class)");
                    httpGet.setHeader("Cache-Control", "max-age=0");
                    httpGet.setHeader("Accept-Encoding", "gzip, deflate");
                    // These are set after the defaults, and setHeader replaces a header of the
                    // same name, so caller headers override keep-alive, User-Agent and
                    // Cache-Control.
                    Map<String, String> headers = httpHeader;
                    if (headers != null && !headers.isEmpty()) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            httpGet.setHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    // The body is unpacked as its Content-Encoding says (gzip and deflate are asked
                    // for above), then read as UTF-8 whatever the response charset is.
                    HttpEntity reply = client.execute(httpGet).getEntity();
                    InputStream is = reply.getContent();
                    Header encoding = reply.getContentEncoding();
                    if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue()))
                        is = new GZIPInputStream(is);
                    else if (encoding != null && "deflate".equalsIgnoreCase(encoding.getValue()))
                        is = new InflaterInputStream(is);
                    result = Streams.readAndClose(new BufferedReader(new InputStreamReader(is, HTTP.UTF_8)));
                    if (AppConfig.OpenLog)
                        Log.d("HttpKit", "RESP DATA:" + result);
                } else if (type == HTTP_TYPE.HTTP_POST) {
                    if (AppConfig.OpenLog) {
                        Log.d("HttpKit", "POST URL:" + baseUrl());
                        Log.d("HttpKit", "POST DATA:" + baseArgs.toString());
                    }

                    // One HttpFile or Bitmap value switches the whole body to multipart; with none
                    // it is a URL-encoded form.
                    boolean isMediaData = false;
                    for (Object value : baseArgs.values()) {
                        if (isImage(value)) {
                            isMediaData = true;
                            break;
                        }
                    }
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                    if (isMediaData) {
                        for (Map.Entry<String, Object> e : baseArgs.entrySet()) {
                            if (isImage(e.getValue())) {
                                if (e.getValue() instanceof HttpFile) {
                                    HttpFile tmpFile = (HttpFile) e.getValue();
                                    multipartEntity.addPart(e.getKey(), tmpFile.getFileBody());
                                }
                                if (e.getValue() instanceof Bitmap) {
                                    // A Bitmap is turned into an HttpFile through the static app
                                    // context before its file body is added.
                                    HttpFile file = HttpFile.getInstance((Bitmap) e.getValue(), AppConfig.getStaticContext());
                                    multipartEntity.addPart(e.getKey(), file.getFileBody());
                                }
                            } else {
                                if (e.getValue() != null) {
                                    /* ...注意这里编码为UTF-8... */
                                    multipartEntity.addPart(e.getKey(), new StringBody(e.getValue().toString(), Charset.forName("UTF-8")));
                                } else {
                                    // A null value is sent as an empty string, as in the form
                                    // branch below.
                                    multipartEntity.addPart(e.getKey(), new StringBody("", Charset.forName("UTF-8")));
                                }
                            }
                        }
                    } else {
                        for (Map.Entry<String, Object> e : baseArgs.entrySet()) {
                            // Example: {name=null, age=3} is sent as name=&age=3, in HashMap
                            // order.
                            nameValuePairs.add(new BasicNameValuePair(e.getKey(), e.getValue() == null ? "" : e.getValue().toString()));
                        }
                    }

                    HttpPost httpPost = new HttpPost(baseUrl());
                    // 设置一些基本参数
                    httpPost.setHeader(HTTP.CONN_DIRECTIVE, "keep-alive");
                    httpPost.setHeader(HTTP.USER_AGENT, "Mozilla/5.0 (HttpKit.class)");
                    httpPost.setHeader("Cache-Control", "max-age=0");
                    Map<String, String> headers = httpHeader;
                    if (headers != null && !headers.isEmpty()) {
                        for (Map.Entry<String, String> entry : headers.entrySet()) {
                            httpPost.setHeader(entry.getKey(), entry.getValue());
                        }
                    }
                    if (isMediaData) {
                        httpPost.setEntity(multipartEntity);
                    } else {
                        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8);
                        httpPost.setEntity(entity);
                    }
                    // POST sends no Accept-Encoding and reads the body as UTF-8 without any
                    // unpacking.
                    InputStream is = client.execute(httpPost).getEntity().getContent();
                    result = Streams.readAndClose(new BufferedReader(new InputStreamReader(is, HTTP.UTF_8)));
                    if (AppConfig.OpenLog)
                        Log.d("HttpKit", "HTTP RESP:" + result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Socket or connect timeouts give "101", no network "102", anything else "103";
                // the error goes to onPostExecute as JSON text, like a reply body.
                if (e instanceof SocketTimeoutException) {
                    result = Json.toJson(HttpError.error("101", e));
                } else if (e instanceof ConnectTimeoutException) {
                    result = Json.toJson(HttpError.error("101", e));
                } else if (e instanceof NetworkErrorException) {
                    result = Json.toJson(HttpError.error("102", e));

                } else {
                    result = Json.toJson(HttpError.error("103", e));
                }
            }
            return result;
        }

        private boolean isImage(Object value) {
            return value instanceof HttpFile || value instanceof Bitmap;
        }

        /**
         * 封裝完整的請求url
         */
        private String concatUrl() {
            StringBuilder builder = new StringBuilder();
            String s;
            if (platform == PLATFORM.PHP) {
                for (Map.Entry<String, Object> entry : baseArgs.entrySet()) {
                    // PHP mode skips null and empty values and does not URL-encode keys or values.
                    if (entry.getValue() == null || entry.getValue().toString().equals(""))
                        continue;
                    builder.append(String.format("/%s/%s", entry.getKey(), entry.getValue()));
                }
                // The "//" collapse covers only the appended pairs, so the scheme in baseUrl stays
                // intact. Example: {id=5} with base B gives B/id/5.
                s = String.format("%s%s", baseUrl(), builder.toString().replace("//", "/"));
            } else {
                for (Map.Entry<String, Object> entry : baseArgs.entrySet()) {
                    // OTHER mode skips null keys or values but keeps empty values, and encodes
                    // values but not keys.
                    if (entry.getValue() == null || entry.getKey() == null)
                        continue;
                    builder.append(String.format("&%s=%s", entry.getKey(), encode(entry.getValue().toString())));
                }
                // With no "?" in the base, the leading "&" is dropped: base B with {a=1} gives
                // B?a=1, and with no args B?. A base that already has "?" (the app key) gets
                // B?app_key=k&a=1.
                s = baseUrl().indexOf("?") == -1
                        ? String.format("%s?%s", baseUrl(), builder.length() == 0 ? "" : builder.substring(1))
                        : String.format("%s%s", baseUrl(), builder.toString());
            }
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Exceptions from hiding the progress display are printed and ignored so the
                // callback still runs.
                if (processShowIn != null && processShowIn instanceof ProcessBarIntf) {
                    ((ProcessBarIntf) processShowIn).stopLoadAndHide(queryId);
                }
            } catch (Exception e) {
                System.out.println("隐藏掉对应的进度跳异常：" + e.getMessage());
            }
            // Reached only when doInBackground produced no text, since any exception there already
            // became error JSON.
            if (result == null) {
                respAct.fail(HttpError.error("201", "Response Data is Empty"));
            } else {
                try {
                    PathMap comeback;
                    if (!isJsonResp()) {
                        comeback = new PathMap();
                        comeback.put("status", "200");
                        comeback.put("value", result);
                    } else {
                        // A body that fails to parse ends in the catch below as error "203".
                        comeback = new PathMap(result);
                    }
                    if (fullBack) {
                        respAct.success(comeback);
                    } else {
                        // The status is read from "status", then "Status", and compared as text:
                        // "" + status makes 200 and "200" match, and a missing status becomes
                        // "null".
                        Object status = comeback.get("status");
                        if (status == null) {
                            status = comeback.get("Status");
                        }
                        if (("" + status).equals(Apps.sucStatus())) {
                            respAct.success(comeback);
                        } else {
                            // The failure carries the reply's "message" (empty if absent) and the
                            // full body text.
                            respAct.fail(HttpError.error("210", comeback.getString("message", ""), result));
                        }
                    }
                } catch (Exception e) {
                    respAct.fail(HttpError.error("203", e));
                }
            }
        }

        /**
         * A relative path gets Apps.apiUrl() in front, then the app key, if set, is added as a
         * path segment for PHP or as a query string for OTHER. Example: "user/info" with key k
         * under PHP gives the API root followed by user/info/app_key/k.
         */
        public String baseUrl() {
            String allurl = apiExtUrl;
            if (!isHttpProtocol(apiExtUrl))
                allurl = String.format("%s%s", Apps.apiUrl(), apiExtUrl);
            String appKey = Apps.appKey();
            if (platform == HttpKit.PLATFORM.PHP && !Strings.isEmpty(appKey))
                allurl = String.format("%s/app_key/%s", allurl, appKey);
            if (platform == HttpKit.PLATFORM.OTHER && !Strings.isEmpty(appKey))
                allurl = String.format("%s?app_key=%s", allurl, appKey);
            return allurl;
        }
    }

    public static boolean isConnectInternet(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return networkInfo != null ? networkInfo.isAvailable() : false;
    }

    // url encode
    public static String encode(String encode) {
        // An encoding failure gives an empty string instead of an exception.
        String s = "";
        try {
            s = URLEncoder.encode(encode, "UTF-8");
        } catch (Exception e) {
        }
        return s;
    }

    public static boolean isHttpProtocol(String _url) {
        return _url.startsWith("http://") || _url.startsWith("https://");
    }
}
