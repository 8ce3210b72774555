package org.calvoro.DataTaskHelper.http.okhttp;

import okhttp3.Response;

/**
 * 解析响应; runs on the network thread
 */
public interface ResponseParser<DATA> {

    DATA parse(Response response) throws Exception;
}
