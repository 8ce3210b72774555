/*
 * Posts an empty parameter map to the mission gift entrance path on the api host and parses the
 * reply into a CommonListBean of BtInviteBean. The other tasks use the service host. A
 * non-successful status yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BtInviteBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class BtInviteStateTask implements IAsyncTask<CommonListBean<BtInviteBean>> {

    private final String url = "/mission/gift/showEntrance";

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<BtInviteBean>> handler) throws Exception {
        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map<String, Object> params = new HashMap<>();
        // An empty map is still added, so the request goes out with no parameters.
        method.addParams(params);
        method.executeAsync(handler, new ResponseParser<CommonListBean<BtInviteBean>>() {
            @Override
            public CommonListBean<BtInviteBean> parse(Response response) throws Exception {
                CommonListBean<BtInviteBean> commonListBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // The anonymous TypeReference keeps the generic argument, so list entries are
                    // built as BtInviteBean rather than left as plain JSON objects.
                    commonListBean = JSON.parseObject(result, new TypeReference<CommonListBean<BtInviteBean>>() {
                    });
                }
                return commonListBean;
            }
        });
        return method;
    }
}
