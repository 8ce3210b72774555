/*
 * Posts the caller's read value for the current user's message-board replies to the reply status
 * endpoint. The server's answer comes back as a CommonListBean of String. The uid comes from the
 * static HttpParamUtil.userId when execute runs, and read is the only caller-supplied value. The
 * body is parsed only on success; otherwise the headers are logged and null is returned.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class FeedbackStateTask implements IAsyncTask<CommonListBean<String>> {
    private static final String url = "/app/msgboard/reply/status";
    /**
     * Sent as given; this class does not check which values are accepted.
     */
    int read;

    public FeedbackStateTask(int read) {
        this.read = read;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<String>> sender) throws Exception {
        PostMethod method = new PostMethod("https://api.app.example" + url);
        HashMap<String, Object> objectHashMap = new HashMap<>();
        objectHashMap.put("uid",
                          HttpParamUtil.userId);
        objectHashMap.put("read",
                          read);
        method.addParams(objectHashMap);
        method.executeAsync(sender,
                            new ResponseParser<CommonListBean<String>>() {
                                @Override
                                public CommonListBean<String> parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String result = response.body()
                                              .string();
                                        KLog.json(result);
                                        // The TypeReference lets fastjson fill the String type
                                        // argument of CommonListBean.
                                        CommonListBean<String> stringCommonListBean = JSON.parseObject(
                                              result,
                                              new TypeReference<CommonListBean<String>>() {});
                                        return stringCommonListBean;
                                    } else {
                                        // The headers are logged to help diagnose a failed status,
                                        // and the body is not read.
                                        KLog.e(response.headers());
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
