/*
 * Sends the parameters and any added files as one multipart/form-data POST body, built by body
 * when OkHttpMethod prepares the call.
 */
package org.calvoro.DataTaskHelper.http.okhttp;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Multipart POST: the (signed) parameters as fields, the files as file parts
 */
public class PostFileMethod extends OkHttpMethod<PostFileMethod> {

    /**
     * Keeps insertion order, so file parts go out in the order they were added. Adding the same
     * name again replaces the earlier file.
     */
    private final Map<String, File> files = new LinkedHashMap<>();

    public PostFileMethod(String url) {
        super(url);
    }

    public PostFileMethod addParam(String name, File file) {
        files.put(name, file);
        return this;
    }

    @Override
    RequestBody body(Map<String, Object> params) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Parameters come first as plain fields, and null values are skipped.
            if (e.getValue() != null) multipart.addFormDataPart(e.getKey(), e.getValue().toString());
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            File file = e.getValue();
            // Each file part carries the file's own name and a generic octet-stream type. Its
            // contents are read when the request is written.
            multipart.addFormDataPart(e.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return multipart.build();
    }
}
