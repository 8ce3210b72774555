/*
 * Assembles a URL from a base, appended path segments and query params, all kept in insertion
 * order; build joins them and URL-encodes the param values.
 */
package org.calvoro.DataTaskHelper.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Url生成工具，便于链式调用
 */
public class UrlBuilder {
    private String url;
    private LinkedList<String> paths = new LinkedList<>();
    private LinkedHashMap<String, Object> params = new LinkedHashMap<>();

    public UrlBuilder(String url) {
        this.url = url;
    }

    public UrlBuilder sp(Object path) {
        this.paths.add(String.valueOf(path));
        return this;
    }

    public UrlBuilder param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, int value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, boolean value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, double value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, float value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, byte value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder param(String key, long value) {
        params.put(key, value);
        return this;
    }

    public UrlBuilder params(Map<String, Object> params) {
        this.params.putAll(params);
        return this;
    }

    public String build() {

        StringBuilder urlBuilder = new StringBuilder(url);
        // Only one trailing slash is dropped, so the base joins the first path segment with a
        // single '/'.
        if (urlBuilder.length() > 0 && urlBuilder.charAt(urlBuilder.length() -1) == '/') {
            urlBuilder.deleteCharAt(urlBuilder.length() -1);
        }
        for (String path : paths) {
            urlBuilder.append("/");
            urlBuilder.append(path);
        }
        if (!params.isEmpty()) {
            // A base that already has a query string keeps it, and the new params follow it with
            // '&'.
            if (urlBuilder.indexOf("?") < 0) {
                urlBuilder.append('?');
            }
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                urlBuilder.append('&');
                urlBuilder.append(entry.getKey());
                urlBuilder.append('=');
                try {
                    // Values are URL-encoded as UTF-8, so "a b" becomes "a+b"; keys and path
                    // segments are appended without encoding.
                    urlBuilder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        return urlBuilder.toString().replace("?&", "?");
    }

}
