/*
 * Fetches invite information for the code given at construction by POST, parses the reply into a
 * CommonListBean of InviterBean and hands it to the sender through executeAsync. The returned
 * PostMethod serves as the handle for the pending request.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InviterBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 获取邀请信息
 *
 */
public class InviterInfoTask implements IAsyncTask<CommonListBean<InviterBean>> {

    private final String url = "/app/member/inviterBaseInfo";
    /**
     * Sent to the server under the key id, not code.
     */
    private String code;

    public InviterInfoTask(String code) {
        this.code = code;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<InviterBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.appserver.example" + url);
        Map<String, Object> params = new HashMap<>();
        params.put("id", code);
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<CommonListBean<InviterBean>>() {
            @Override
            public CommonListBean<InviterBean> parse(Response response) throws Exception {
                CommonListBean<InviterBean> bean = null;
                // Non-2xx replies are not read and produce a null bean.
                if (response.isSuccessful()) {
                    // The body is consumed once here; the same string feeds both the log and the
                    // parser.
                    String string = response.body().string();
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<CommonListBean<InviterBean>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
