/*
 * Builds an HTTP request from a URL, headers and parameters, using chainable add methods that
 * return the concrete subclass; subclasses supply executeAsync. Reading the parameters through
 * getParams signs them in place. Post-type requests that have a token get a timestamp, the token
 * and a random nonce, and their keys are then sorted into a query-style string and signed. The
 * token and secret are removed before the map is returned. The url must be set before getParams is
 * called, because the signing step checks how it ends.
 */
package org.calvoro.DataTaskHelper.http;

import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.calvoro.DataTaskHelper.http.okhttp.PostFileMethod;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.common.AesEncryptUtil;
import org.calvoro.common.CheckVersionUtil;
import org.calvoro.messenger.ApplicationLoader;

/**
 * 抽象http方法
 *
 * @param <METHOD>   子类方法
 * @param <CALLBACK> 回调方法
 */
public abstract class AbsHttpMethod<METHOD extends AbsHttpMethod, CALLBACK> implements RequestHandle {
    /**
     * 签名名称字段命名
     */
    private static String SIGNATURE_MD5 = "sign";
    private static String SIGNATURE_DES = "names";

    private String url;
    /**
     * Holds the request parameters; getParams signs and returns this same map, so the values it
     * adds, such as timeStamp, nonce and sign, stay in it afterward.
     */
    private Map<String, Object> params = new HashMap<>();
    private Map<String, String> headers = new HashMap<>();

    public AbsHttpMethod() {
    }

    public AbsHttpMethod(String url) {
        this.url = url;
    }

    public String getUrl() {
        KLog.d("url " + url);
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return 不为 null
     */
    public Map<String, Object> getParams() {
        return getSignParams(params);
    }

    private Map<String, Object> getSignParams(Map<String, Object> params) {

        if (params == null)
            params = new HashMap<>();
        // No copy is made: signing edits the stored map, and a second call replaces nonce and sign
        // with new values.
        Map<String, Object> signParams = params;
        String token = HttpParamUtil.btToken;
        // The token normally comes from the shared login token, but the token request uses the
        // mobilePhone param, which must then be present, and the server-time request is not signed
        // at all.
        if (this.url.endsWith("getToken")) {
            token = params.get("mobilePhone").toString();
        } else if (this.url.endsWith("queryServerTime")) {
            token = null;
        }
        // Only PostMethod and PostFileMethod requests are signed; other requests pass through with
        // just secret and btToken stripped.
        if (token != null && (this instanceof PostMethod || this instanceof PostFileMethod)) {
            signParams.put("timeStamp", HttpParamUtil.timeStamp);
            signParams.put("btToken", token);
            signParams.put("nonce", UUID.randomUUID().toString().substring(0, 6));

            // The collect endpoint drops btToken before sorting and signs through the client's
            // doSign; every other endpoint adds the secret to the sorted string and signs it with
            // HmacSHA1 in lower case.
            if (this.url.endsWith("/v1/gather/collect")) {
                signParams.remove("btToken");
                String sortStr = "";
                try {
                    sortStr = getSortStr(signParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sign = ApplicationLoader.ttClient.doSign(CheckVersionUtil.getSignStr(), sortStr);
                signParams.put("sign", sign);
            } else {
                signParams.put("secret", "YOUR_SIGN_SECRET");
                String sortStr = "";
                try {
                    sortStr = getSortStr(signParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String sign = AesEncryptUtil.HmacSHA1(sortStr).toLowerCase();
                signParams.put("sign", sign);
            }
        }
        // Removed after signing so that neither value is sent, although both were part of the sort
        // string on the HmacSHA1 path.
        signParams.remove("secret");
        signParams.remove("btToken");
        KLog.d("signParams");
        KLog.d(signParams);
        return signParams;
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, or null if the digest or the
     * charset is unavailable.
     */
    public static String getMD5Str(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (byte aDigest : digest) {
            int b = aDigest & 0xFF;
            // Pads bytes below 16 to two digits, so 0x0a gives "0a" rather than "a".
            if (b < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b));
        }
        return hexString.toString();
    }

    /**
     * Joins entries as key=value in ascending key order, separated by '&', e.g. {b=2, a=1} gives
     * "a=1&b=2"; an empty map gives "", and a null value throws, which leaves the caller's sort
     * string empty.
     */
    public static String getSortStr(Map<String, Object> params) throws Exception {
        Set<String> set = params.keySet();
        List<String> keyList = new ArrayList<String>(set);
        Collections.sort(keyList);
        StringBuffer sb = new StringBuffer();
        for (String k : keyList) {
            Object v = params.get(k);
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(k).append("=").append(v.toString());
        }
        return sb.toString();
    }

    public abstract void executeAsync(CALLBACK callback);

    public Map<String, String> getHeaders() {
        return headers;
    }

    public METHOD addHeader(String key, String value) {
        // A null header value is stored as an empty string.
        if (value == null) {
            value = "";
        }
        headers.put(key, value);
        return (METHOD) this;
    }

    /**
     * Numeric and boolean params are stored as their String.valueOf text, e.g. 2.5f becomes "2.5".
     */
    public METHOD addParam(String key, int value) {
        params.put(key, String.valueOf(value));
        return (METHOD) this;
    }

    public METHOD addParam(String key, boolean value) {
        params.put(key, String.valueOf(value));
        return (METHOD) this;
    }

    public METHOD addParam(String key, double value) {
        params.put(key, String.valueOf(value));
        return (METHOD) this;
    }

    public METHOD addParam(String key, float value) {
        params.put(key, String.valueOf(value));
        return (METHOD) this;
    }

    public METHOD addParam(String key, long value) {
        params.put(key, String.valueOf(value));
        return (METHOD) this;
    }

    public METHOD addParam(String key, String value) {
        params.put(key, value);
        return (METHOD) this;
    }

    public METHOD addParams(Map<String, ?> params) {
        this.params.putAll(params);
        return (METHOD) this;
    }

}
