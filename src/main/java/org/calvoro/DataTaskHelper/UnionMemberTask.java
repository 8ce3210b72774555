/*
 * Posts the user id to the member info endpoint and parses the reply into a CommonListBean
 * wrapping one UnionCommunityBean. The uid is read from HttpParamUtil at construction. execute
 * sends it, registers the parser with executeAsync and returns the request as its handle. On
 * success the body is read once, logged and parsed through a TypeReference so the inner value is
 * typed; on failure only the headers are logged and null is returned.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.UnionCommunityBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionMemberTask implements IAsyncTask<CommonListBean<UnionCommunityBean>> {
    private final String url = "/union/app/member/info";
    private int userId;

    public UnionMemberTask() {
        // This snapshot of the static id is what execute sends, even if HttpParamUtil.userId
        // changes later.
        this.userId = HttpParamUtil.userId;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<UnionCommunityBean>> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<CommonListBean<UnionCommunityBean>>() {
            @Override
            public CommonListBean<UnionCommunityBean> parse(Response response) throws Exception {

                CommonListBean<UnionCommunityBean> list = null;
                if (response.isSuccessful()) {

                    String res = response.body().string();

                    KLog.json(res);
                    list = JSON.parseObject(res, new TypeReference<CommonListBean<UnionCommunityBean>>() {
                    });
                } else {
                    KLog.e(response.headers().toString());
                }
                return list;
            }
        });
        return method;
    }
}
