package org.calvoro.DataTaskHelper.http.okhttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POST with the (signed) parameters as form fields
 */
public class PostMethod extends OkHttpMethod<PostMethod> {

    public PostMethod(String url) {
        super(url);
    }

    @Override
    RequestBody body(Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (e.getValue() != null) form.add(e.getKey(), e.getValue().toString());
        }
        return form.build();
    }

    /**
     * Blocks until the response arrives; the caller reads and closes it.
     */
    public Response executeSync() throws IOException {
        return newCall().execute();
    }
}
