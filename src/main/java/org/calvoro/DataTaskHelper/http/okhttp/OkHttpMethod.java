/*
 * Builds and runs one OkHttp request from a configured AbsHttpMethod. newCall adds the shared
 * headers and reads the signed parameters once. The subclass's body then decides whether the
 * parameters travel as a body or as query parameters. executeAsync enqueues the call on
 * HttpUtils.client and tracks running. The ResponseSender overload wraps it so that a
 * ResponseParser turns the response into data for sendData, and any failure goes to sendError. The
 * last built call is kept so that cancle can stop it.
 */
package org.calvoro.DataTaskHelper.http.okhttp;

import java.io.IOException;
import java.util.Map;

import org.calvoro.DataTaskHelper.http.AbsHttpMethod;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.HttpUtils;
import org.calvoro.DataTaskHelper.http.ResponseSender;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The part GetMethod, PostMethod and PostFileMethod share: headers, parameters (signed once per
 * request), and the call on the one client of HttpUtils.
 */
abstract class OkHttpMethod<METHOD extends AbsHttpMethod> extends AbsHttpMethod<METHOD, Callback> {

    /**
     * The most recent call from newCall. Each build replaces it, so cancle only reaches the latest
     * request.
     */
    private volatile Call call;
    private volatile boolean running;

    OkHttpMethod(String url) {
        super(url);
    }

    /**
     * @return the body carrying the parameters, or null to send them in the query
     */
    abstract RequestBody body(Map<String, Object> params);

    Call newCall() {
        // Runs before getHeaders is copied below, so the headers it adds are part of this request.
        HttpParamUtil.addHeaders(this);
        // getParams signs again on every call, so it is called once here.
        Map<String, Object> params = getParams();
        HttpUrl url = HttpUrl.get(getUrl());
        RequestBody body = body(params);
        if (body == null) {
            HttpUrl.Builder builder = url.newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                // Null values are dropped and the rest are sent by toString: {page=2, q=null} adds
                // only page=2 to the query.
                if (e.getValue() != null) builder.addQueryParameter(e.getKey(), e.getValue().toString());
            }
            url = builder.build();
        }
        Request.Builder request = new Request.Builder().url(url);
        for (Map.Entry<String, String> e : getHeaders().entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        if (body != null) request.post(body);
        call = HttpUtils.client.newCall(request.build());
        return call;
    }

    public <T> void executeAsync(final ResponseSender<T> sender, final ResponseParser<T> parser) {
        executeAsync(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sender.sendError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The parser runs on OkHttp's callback thread. If it throws, the error goes to
                    // sendError instead of data, and the finally block closes the response whether
                    // parsing succeeded or not.
                    sender.sendData(parser.parse(response));
                } catch (Exception e) {
                    sender.sendError(e);
                } finally {
                    response.close();
                }
            }
        });
    }

    @Override
    public void executeAsync(final Callback callback) {
        Call call = newCall();
        // Set before enqueue and cleared in both outcomes before the caller's callback runs, so
        // isRunning is already false inside that callback.
        running = true;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                running = false;
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                running = false;
                callback.onResponse(call, response);
            }
        });
    }

    @Override
    public void cancle() {
        // Does nothing before newCall has run. OkHttp reports a cancelled call through onFailure,
        // which reaches sender.sendError.
        if (call != null) call.cancel();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
