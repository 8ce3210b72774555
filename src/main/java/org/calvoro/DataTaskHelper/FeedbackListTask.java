/*
 * Loads the message-board thread identified by singleId for the current user. It posts uid,
 * singleId and order to the feedback list endpoint. The uid is read from the shared static
 * HttpParamUtil.userId when execute runs, so it must be set before then. A successful body is
 * decoded into a CommonListBean of FeedbackMsgBean items; a failure logs the response headers and
 * yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.FeedbackMsgBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class FeedbackListTask implements IAsyncTask<CommonListBean<List<FeedbackMsgBean>>> {
    private static final String url = "/app/msgboard/single/list";
    /**
     * Package-private fields, set only by the constructor here.
     */
    int singleId;
    String order;

    public FeedbackListTask(int singleId, String order) {
        this.singleId = singleId;
        this.order = order;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<List<FeedbackMsgBean>>> sender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // Read from shared static state when the request is built, not when the task is
        // constructed.
        objectHashMap.put("uid",
                          HttpParamUtil.userId);
        objectHashMap.put("singleId",
                          singleId);
        // order is forwarded as the caller gave it; this class does not check its value.
        objectHashMap.put("order",
                          order);
        method.addParams(objectHashMap);
        method.executeAsync(sender,
                            new ResponseParser<CommonListBean<List<FeedbackMsgBean>>>() {
                                @Override
                                public CommonListBean<List<FeedbackMsgBean>> parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String result = response.body()
                                              .string();
                                        KLog.json(result);

                                        // The nested TypeReference keeps both generic levels, so
                                        // fastjson creates FeedbackMsgBean elements inside the
                                        // list.
                                        CommonListBean<List<FeedbackMsgBean>> feedbackMsgBeanCommonListBean = JSON.parseObject(
                                              result,
                                              new TypeReference<CommonListBean<List<FeedbackMsgBean>>>() {});
                                        return feedbackMsgBeanCommonListBean;
                                    } else {
                                        // On failure only the headers are logged, and the body is
                                        // left unread.
                                        KLog.e(response.headers());
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
