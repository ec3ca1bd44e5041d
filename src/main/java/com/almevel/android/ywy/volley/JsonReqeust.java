/*
 * Builds Volley requests to the API and turns their JSON replies into BaseVO objects, using a Gson
 * instance that can also read Date fields. The POST constructors target SERVER_URL plus a method
 * name. getParams wraps the caller's body with the fixed protocol fields and a signature, and
 * getCacheKey builds a key from the method name and the body pairs. On a reply,
 * parseNetworkResponse decodes the bytes, parses them into the caller's Type, and builds the cache
 * entry, which is written to the cache only for methods in HttpConst.interfaceCachelist.
 * deliverResponse passes the result to the listener and logs the request and result on another
 * thread.
 */
package com.almevel.android.ywy.volley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.songda.signgenerator.SignGenerator;
import com.almevel.android.ywy.pojo.BaseVO;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * Title: JsonReqeust
 * </p>
 * Description:自定义Request
 */
public class JsonReqeust extends Request<BaseVO> {

    private static final String TAG = "JsonReqeust";

    /**
     * One Gson instance is shared by all requests. Its adapter accepts a Date either as digits of
     * epoch milliseconds or as "yyyy-MM-dd HH:mm:ss" text.
     */
    private static final Gson mGson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
    /**
     * Printed as isCache in the interface log.
     */
    private boolean isHitCache;
    // 是否从缓存中取数据
    private boolean isGetDataFromCache;

    // 客户端缓存过期时间(毫秒)
    private int defaultClientCacheExpiry = 0;
    // 客户端超时断开时间 (毫秒)
    private int defaultHttpTimeOut = 10000;

    private Response.Listener<BaseVO> listener;
    private String serverUrl = "";
    private String methodName = "";
    /**
     * Holds the caller's API parameters. It is null for the GET constructor, and then getParams
     * falls back to Volley's default.
     */
    private Map<String, String> methodBoby;
    private Type type;

    /**
     * GET 请求，url 为完整地址
     * @param url
     * @param type
     * @param listener
     * @param errorListener
     */
    public JsonReqeust(String url, Type type, Response.Listener<BaseVO> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        // Every request gets the same tag, so cancelling by CANCEL_TAG stops all of them together.
        setTag(HttpConst.CANCEL_TAG);
        this.listener = listener;
        this.type = type;
        // Volley's header-based caching is turned off. Caching is done by hand in
        // parseIgnoreCacheHeaders.
        setShouldCache(false);
        // The first attempt has a 10000 ms timeout and there is one retry. Volley adds timeout
        // times the 1.0 multiplier, so the retry waits up to 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut, 1, 1.0F));
        // isGetDataFromCache still holds its default false here, so nothing is read yet. The
        // lookup happens when setIsGetDataFromCache(true) is called.
        parseCacheResponse();
    }

    /**
     * POST 请求，地址为服务器地址加接口方法名
     * @param methodName
     * @param methodBoby
     * @param type
     * @param listener
     * @param errorListener
     * @param isOnline
     */
    public JsonReqeust(String methodName, Map<String, String> methodBoby, Type type, Response.Listener<BaseVO> listener,
            Response.ErrorListener errorListener,
            boolean isOnline) {
        // For example, methodName "ScoreInfo" posts to SERVER_URL + "ScoreInfo".
        super(Request.Method.POST, HttpConst.SERVER_URL + methodName, errorListener);
        setTag(HttpConst.CANCEL_TAG);
        this.methodName = methodName;
        this.methodBoby = methodBoby;
        this.listener = listener;
        this.type = type;
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut, 1, 1.0F));
        parseCacheResponse();
    }

    /**
     * Same as the full POST constructor, with isOnline passed as true.
     */
    public JsonReqeust(String methodName, Map<String, String> methodBoby, Type type, Response.Listener<BaseVO> listener, Response.ErrorListener errorListener) {
        this(methodName, methodBoby, type, listener, errorListener, true);
    }

    /**
     * Looks up the entry stored under getCacheKey. If it has data, the network request is
     * cancelled, and the cached JSON is parsed with the caller's Type and handed to the listener
     * on the calling thread.
     */
    private void parseCacheResponse() {
        if (isGetDataFromCache) {
            Cache.Entry entry = MyVolley.getRequestQueue().getCache().get(getCacheKey());
            if (entry != null && entry.data != null) {
                // Cancelling first keeps Volley from also delivering a network reply for this
                // request.
                cancel();
                Log.d("JsonReqeust", "Cache data:   " + new String(entry.data));
                BaseVO baseVO = mGson.fromJson(new String(entry.data), this.type);
                listener.onResponse(baseVO);
            }
        }
    }

    /**
     * 设置是否从缓存中取数据
     * @param isGetDataFromCache
     */
    public void setIsGetDataFromCache(boolean isGetDataFromCache) {
        this.isGetDataFromCache = isGetDataFromCache;
        // Passing true runs the cache lookup right away, so a cached result can reach the listener
        // before this method returns.
        parseCacheResponse();
    }

    /**
     * 设置客户端缓存过期时间
     * @param defaultClientCacheExpiry
     */
    public void setDefaultClientCacheExpiry(int defaultClientCacheExpiry) {
        // parseIgnoreCacheHeaders adds this value to the current time to get the entry's ttl. With
        // 0, the ttl equals the time the entry was written.
        this.defaultClientCacheExpiry = defaultClientCacheExpiry;
    }

    /**
     * 设置超时时间
     * @param defaultHttpTimeOut
     */
    public void setDefaultHttpTimeOut(int defaultHttpTimeOut) {
        this.defaultHttpTimeOut = defaultHttpTimeOut;
        // The policy is rebuilt because DefaultRetryPolicy takes its timeout only in its
        // constructor.
        setRetryPolicy(new DefaultRetryPolicy(defaultHttpTimeOut, 1, 1.0F));
    }

    @Override
    protected void deliverResponse(final BaseVO baseVO) {
        // Formatting and logging run on their own thread, and the listener is called without
        // waiting for them.
        Thread thread = new Thread() {
            @Override
            public void run() {
                printInterfaceLog(baseVO);
            }
        };
        thread.start();
        listener.onResponse(baseVO);
    }

    @Override
    protected Response<BaseVO> parseNetworkResponse(NetworkResponse response) {
        Response<BaseVO> baseVOResponse;
        try {
            // The charset comes from the Content-Type header. Volley's HttpHeaderParser falls back
            // to ISO-8859-1 when none is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The cache entry passed to success comes from parseIgnoreCacheHeaders, which also
            // writes it to the cache for listed methods.
            baseVOResponse = Response.success(parseNetworkResponseDelegate(jsonString), parseIgnoreCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            baseVOResponse = Response.error(new ParseError(e));
        }
        return baseVOResponse;
    }

    @Override
    public String getCacheKey() {
        // POST requests are keyed on the base URL, the method name and the body pairs. GET
        // requests use Volley's default key.
        if (!"".equals(methodName)) {
            StringBuilder urlBuilder = new StringBuilder(HttpConst.SERVER_URL);
            urlBuilder.append(methodName);
            Iterator<Map.Entry<String, String>> iter = methodBoby.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                // With method ScoreInfo and a body iterated as id=5 then page=2, the key is
                // SERVER_URL + "ScoreInfoid=5&page=2&" until the last character is trimmed. No
                // separator goes between the method name and the first key.
                urlBuilder.append(key);
                urlBuilder.append("=");
                urlBuilder.append(val);
                urlBuilder.append("&");
            }
            if (!methodBoby.isEmpty()) {
                // Removes the trailing "&". With an empty body, the key is just SERVER_URL +
                // methodName.
                urlBuilder.deleteCharAt(urlBuilder.length() - 1);
            }
            return urlBuilder.toString();
        }
        else {
            return super.getCacheKey();
        }
    }
    /**
     * Builds the cache entry without reading HTTP cache headers. The ETag is copied from the
     * reply, softTtl is 0, and ttl is now plus defaultClientCacheExpiry.
     */
    private Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        long serverDate;
        String serverEtag = null;
        serverDate = 0;
        serverEtag = headers.get("ETag");
        long ttl = now + defaultClientCacheExpiry;
        Cache.Entry cacheEntry = null;
        String cacheKey = getCacheKey();
        boolean isClearCache = false;
        // The added "&" lets a trailing "page=1" match, and it keeps "page=10" from matching
        // because "page=10&" does not contain "page=1&". A first-page request discards any stored
        // entry.
        if ((cacheKey + "&").contains("page=1&")) {
            isClearCache = true;
        }
        // 分页请求统一按第一页的缓存键存取
        int index = cacheKey.indexOf("page=");
        // For a key ending "id=5&page=3&size=20", page is "3&size=20" and pageNo is "3", so the
        // key becomes "id=5&page=1&size=20".
        if (index != -1) {
            String page = cacheKey.substring(index + 5);
            String pageNo = page.split("&")[0];
            cacheKey = cacheKey.replace("page=" + pageNo, "page=1");
        }

        Cache.Entry entry = MyVolley.getRequestQueue().getCache().get(cacheKey);
        if (isClearCache) {
            entry = null;
        }
        // For an unlisted method, nothing is written and the existing entry, possibly null, is
        // returned. Volley does not store it because shouldCache is false.
        if (!HttpConst.interfaceCachelist.contains(methodName)) {
            return entry;
        }
        // Both branches create a new entry that holds only the new response body, so the stored
        // data is replaced, not merged.
        if (entry != null && entry.data != null) {
            String localDataStr = new String(entry.data);
            entry = new Cache.Entry();
            entry.data = response.data;
        }
        else {
            entry = new Cache.Entry();
            entry.data = response.data;
        }
        cacheEntry = entry;
        cacheEntry.etag = serverEtag;
        cacheEntry.softTtl = 0;
        cacheEntry.ttl = ttl;
        cacheEntry.serverDate = serverDate;
        cacheEntry.responseHeaders = headers;
        // The entry is stored under the page-1 key, so each page of a paged method overwrites the
        // same entry.
        MyVolley.getRequestQueue().getCache().put(cacheKey, cacheEntry);
        Log.d(TAG, "cacheKey data: " + new String(cacheEntry.data));

        return cacheEntry;
    }

    /**
     * The Type given to the constructor must describe BaseVO or a subclass, because the result is
     * returned as BaseVO.
     */
    private BaseVO parseNetworkResponseDelegate(String jsonString) {

        Log.d("debug", jsonString);
        // 解析数据
        BaseVO baseVO = mGson.fromJson(jsonString, this.type);

        return baseVO;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        if (methodBoby != null) {
            // LinkedHashMap keeps insertion order: the five protocol fields first, then the
            // caller's pairs. A caller key with the same name replaces the protocol value in
            // place.
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("method", methodName);
            params.put("appKey", HttpConst.APPKEY);
            params.put("v", HttpConst.VERSION);
            params.put("locale", HttpConst.LOCALE);
            params.put("messageFormat", HttpConst.MESSAGE_FORMAT);

            Iterator<Map.Entry<String, String>> iter = methodBoby.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String val = entry.getValue();
                params.put(key, val);
            }

            // The signature is computed over all the params collected so far and added last, so
            // "sign" is not part of its own input.
            String sign = SignGenerator.getSign(params, HttpConst.SIGN);
            params.put("sign", sign);

            Log.d(TAG, sign);
            return params;
        }
        else {
            return super.getParams();
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        return super.getBody();
    }

    /**
     * Pretty-prints a non-String result and the body. A String result is logged as it is, and the
     * body then stays as compact JSON.
     */
    private void printInterfaceLog(Object methodResult) {
        String jsonmethodBody = mGson.toJson(methodBoby);
        String result = "Null";
        if (methodResult != null) {
            if (!(methodResult instanceof String)) {
                result = JsonPrinter.formatJson(mGson.toJson(methodResult), "  ");
                jsonmethodBody = JsonPrinter.formatJson(jsonmethodBody, "  ");
            }
            else {
                result = ((String) methodResult);
            }
        }
        StringBuilder logString = new StringBuilder();
        Log.w(TAG, " \n★★★★★★★★★★★★★ Begin " + methodName + "  ebag ★★★★★★★★★★★★★");
        Log.w(TAG, "★SERVER ADDR★" + "\n");
        Log.i(TAG, this.getUrl() + "\n");
        Log.w(TAG, "★isCache：" + isHitCache + "★" + "\n");
        logString.append("★METHODNAME★" + "\n");
        logString.append(methodName + "\n");
        logString.append("★METHODBODY★" + "\n");
        logString.append(jsonmethodBody + "\n");
        logString.append("★METHODRESULT★" + "\n");
        logString.append(result);

        // 分段输出，避免单条日志过长被截断
        while (logString.length() > 0) {
            // The text is logged in chunks of 2000 characters. For example, 4500 characters are
            // printed as 2000, 2000 and 500.
            Log.i(TAG, logString.substring(0, Math.min(2000, logString.length())));
            logString.delete(0, 2000);
        }
        Log.w(TAG, "★★★★★★★★★★★★★ End " + methodName + " ★★★★★★★★★★★★★" + "\n ");

    }

    private static class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            Date date = null;
            // A value made only of digits is read as epoch milliseconds. Any other text is parsed
            // with the pattern in the default time zone, and a parse failure returns null.
            if (!TextUtils.isDigitsOnly(json.getAsString())) {
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateStr = json.getAsString();
                try {
                    date = format.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else {
                date = new Date(json.getAsLong());
            }
            return date;
        }
    }

}
