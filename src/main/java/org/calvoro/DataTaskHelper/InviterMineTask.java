/*
 * Fetches the current user's invite info by POST with no parameters of its own and parses the
 * reply into a CommonListBean of InviterMineBean. The PostMethod is returned as the handle, while
 * executeAsync delivers the parsed bean to the sender.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InviterMineBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 获取邀请信息
 *
 */
public class InviterMineTask implements IAsyncTask<CommonListBean<InviterMineBean>> {

    private final String url = "/user/inviter/info";

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<InviterMineBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);
        // An empty map is still passed, so the request carries no task-specific fields.
        Map<String, Object> params = new HashMap<>();
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<CommonListBean<InviterMineBean>>() {
            @Override
            public CommonListBean<InviterMineBean> parse(Response response) throws Exception {
                CommonListBean<InviterMineBean> bean = null;
                // Non-2xx statuses skip parsing and deliver null.
                if (response.isSuccessful()) {
                    // Read once; the string is both logged and parsed.
                    String string = response.body().string();
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<CommonListBean<InviterMineBean>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
