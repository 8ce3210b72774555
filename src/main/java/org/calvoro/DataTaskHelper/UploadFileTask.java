/*
 * Uploads one file. execute attaches it under the parameter name file on a PostFileMethod request
 * and starts the request asynchronously. A successful JSON reply is parsed into a FileUploadBean
 * for the caller's ResponseSender.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.File;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.FileUploadBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostFileMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UploadFileTask implements IAsyncTask<FileUploadBean> {

    private final String url = "/upload";
    private File file;

    public UploadFileTask(File file) {
        this.file = file;
    }

    @Override
    public RequestHandle execute(ResponseSender<FileUploadBean> res) throws Exception {
        PostFileMethod postFileMethod = new PostFileMethod("https://service.appvendor.example" + url);
        postFileMethod.addParam("file", file);
        postFileMethod.executeAsync(res, new ResponseParser<FileUploadBean>() {
            @Override
            public FileUploadBean parse(Response response) throws Exception {
                FileUploadBean info=null;
                // A non-2xx status yields null, so the sender receives null rather than an
                // exception. The body stream is consumed by string() and cannot be read a second
                // time.
                if(response.isSuccessful()){
                    String result = response.body().string();
                    KLog.json(result);
                    info= JSON.parseObject(result,FileUploadBean.class);
                }
                return info;
            }
        });
        // The request object is returned so the caller can hold it as the handle for the pending
        // upload.
        return postFileMethod;
    }
}
