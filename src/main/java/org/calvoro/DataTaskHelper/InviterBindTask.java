/*
 * Binds an invite code by POST and parses the reply as a ResultBean. Because parse returns
 * ResultBean where the interface asks for BaseResultBean, ResultBean must be a subtype of
 * BaseResultBean. The code given to the constructor is sent as inviteCode without any check.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 绑定邀请码
 *
 */
public class InviterBindTask implements IAsyncTask<BaseResultBean> {

    private final String url = "/user/inviter/bind";
    /**
     * Public, so a caller may change it after construction and before execute runs.
     */
    public String inviteCode;

    public InviterBindTask(String inviteCode){
        this.inviteCode = inviteCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("inviteCode", inviteCode);
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<BaseResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean bean = null;
                // A non-2xx reply gives the sender a null bean rather than an error from this
                // parser.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.e(result);
                    bean = JSON.parseObject(result, ResultBean.class);
                }
                return bean;
            }
        });
        return postMethod;
    }
}
