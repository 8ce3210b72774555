/*
 * Requests the invite poster data by POST and parses the reply into a CommonListBean of
 * InvitePosterBean. execute builds the request and passes it, with a parser, to executeAsync. It
 * returns the method as the RequestHandle for the pending call.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InvitePosterBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.messenger.MessagesController;

/**
 * 邀请海报
 */
public class InvitePosterTask implements IAsyncTask<CommonListBean<InvitePosterBean>> {

    private final static String url = "/app/member/getPosterInfo";

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<InvitePosterBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        // The saved language setting defaults to zh; zh is sent as language 1 and any other value,
        // such as en, as 2.
        String string = MessagesController.getGlobalMainSettings().getString("language", "zh");
        if("zh".equals(string)){
            params.put("language", 1);
        }else {
            params.put("language", 2);
        }
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<CommonListBean<InvitePosterBean>>() {
            @Override
            public CommonListBean<InvitePosterBean> parse(Response response) throws Exception {
                CommonListBean<InvitePosterBean> bean = null;
                // Only a 2xx reply is read; any other status yields a null bean for the sender.
                if (response.isSuccessful()) {
                    // The body can be read only once, so the same string is both logged and
                    // parsed.
                    String string = response.body().string();
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<CommonListBean<InvitePosterBean>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
