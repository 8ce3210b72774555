/*
 * Uploads three ID-document image files to /user/realname/images through a PostFileMethod, and
 * parses the reply into a BaseResultBean. The constructor keeps the three File references. execute
 * attaches each file under its own name, starts the asynchronous upload and returns the
 * PostFileMethod as its handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostFileMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 上传证件照
 */
public class SubmitCerImagesTask implements IAsyncTask<BaseResultBean> {
    /**
     * The upload uses the field names as part names: positive, back and holding.
     */
    private File positive;
    private File back;
    private File holding;

    @Override
    public RequestHandle execute(final ResponseSender<BaseResultBean> responseSender) throws Exception {
        // url is the static constant declared at the bottom of the class. Static initialisation
        // sets it before any instance exists, so its position in the file does not matter.
        PostFileMethod method = new PostFileMethod("https://backend.example"+url);

        Map<String, Object> params =new HashMap<>();

        method.addParam("positive",positive);
        method.addParam("back",back);
        method.addParam("holding",holding);

        // The map receives no entries, so the three files are the only fields this method is
        // given.
        method.addParams(params);

        // A non-2xx status yields null; a body that fastjson cannot map onto BaseResultBean makes
        // parse throw.
        method.executeAsync(responseSender, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {
                BaseResultBean baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);

                    baseResultBean = JSON.parseObject(serverData, BaseResultBean.class);
                }

                return baseResultBean;
            }
        });
        return  method;
    }
    public SubmitCerImagesTask(File positive, File back, File holding) {
        this.positive = positive;
        this.back = back;
        this.holding = holding;
    }
    private static final String url = "/user/realname/images";
}
