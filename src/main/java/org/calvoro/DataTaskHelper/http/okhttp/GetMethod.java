package org.calvoro.DataTaskHelper.http.okhttp;

import java.util.Map;

import okhttp3.RequestBody;

/**
 * GET, with the parameters in the query; not signed
 */
public class GetMethod extends OkHttpMethod<GetMethod> {

    public GetMethod(String url) {
        super(url);
    }

    @Override
    RequestBody body(Map<String, Object> params) {
        return null;
    }
}
