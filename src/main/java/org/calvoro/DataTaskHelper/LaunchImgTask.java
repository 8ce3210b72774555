/*
 * Requests the launch-screen image data by POST in the user's language and parses the reply into a
 * CommonListBean of CommonBean for the sender. The language code is derived the same way as in
 * InvitePosterTask.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

/**
 * 启动页面 图片地址
 */
public class LaunchImgTask implements IAsyncTask<CommonListBean<CommonBean>> {

    private final static String url = "/splashscreen";

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<CommonBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        // The setting falls back to zh when unset, so with no saved setting language 1 is sent;
        // any non-zh value such as en sends 2.
        String string = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if("zh".equals(string)){
            params.put("language", 1);
        }else {
            params.put("language", 2);
        }
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<CommonListBean<CommonBean>>() {
            @Override
            public CommonListBean<CommonBean> parse(Response response) throws Exception {
                CommonListBean<CommonBean> bean = null;
                // A non-2xx status leaves the bean null instead of throwing.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    // KLog.json logs the raw body, which has to be kept in a string because it can
                    // be read only once.
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<CommonListBean<CommonBean>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
