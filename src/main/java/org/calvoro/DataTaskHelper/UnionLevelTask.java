/*
 * Posts to the member level endpoint and parses the reply into a CommonListBean that wraps a
 * single UnionCommunityBean rather than a list. execute adds an empty parameter map, registers a
 * parser with executeAsync and returns the request object as its handle. On success the parser
 * reads and logs the body; otherwise it logs the response headers and returns null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.UnionCommunityBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionLevelTask implements IAsyncTask<CommonListBean<UnionCommunityBean>> {
    private final String url = "/union/app/member/level";
    private int userId;

    public UnionLevelTask() {
        // Copies the static user id at construction time.
        this.userId = HttpParamUtil.userId;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<UnionCommunityBean>> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        // An empty map is passed, so this class adds no parameters to the request.
        method.addParams(new HashMap<>());

        method.executeAsync(responseSender, new ResponseParser<CommonListBean<UnionCommunityBean>>() {
            @Override
            public CommonListBean<UnionCommunityBean> parse(Response response) throws Exception {

                CommonListBean<UnionCommunityBean> list = null;
                if (response.isSuccessful()) {

                    String res = response.body().string();

                    KLog.json(res);
                    // TypeReference keeps the generic argument, so the inner value is built as a
                    // UnionCommunityBean.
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
