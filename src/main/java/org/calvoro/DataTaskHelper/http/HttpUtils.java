package org.calvoro.DataTaskHelper.http;

import com.socks.library.KLog;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient of the app. When the system property calvoro.server names a server
 * (for example http://127.0.0.1:1234), every request goes there, keeping its path and query.
 */
public class HttpUtils {

    public static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        String server = System.getProperty("calvoro.server");
        if (server != null && server.length() > 0) {
            HttpUrl to = HttpUrl.get(server);
            HttpUrl url = request.url().newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }).build();

    /**
     * Blocking GET; the body, or null on failure.
     */
    public static String requestGet(String url) {
        return request(new Request.Builder().url(url).build());
    }

    /**
     * Blocking POST of a JSON string; the body, or null on failure.
     */
    public static String requestPost(String url, String body) {
        return request(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build());
    }

    private static String request(Request request) {
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (Exception e) {
            KLog.e(e);
            return null;
        }
    }
}
