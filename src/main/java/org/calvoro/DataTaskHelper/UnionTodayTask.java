/*
 * Posts the user id and login phone to fetch today's mission data and parses the reply into a
 * UnionTodayBean. Both values are copied from HttpParamUtil when the task is built, so execute
 * sends what was current then. execute registers a parser with executeAsync and returns the
 * request object as the handle. On a non-successful status the parser returns null without
 * logging.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.UnionTodayBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionTodayTask implements IAsyncTask<UnionTodayBean> {
    private final String url = "/mission/todayMission";
    private int userId;
    private String phone;

    public UnionTodayTask() {
        this.userId = HttpParamUtil.userId;
        // Captured once here, so a phone changed after construction is not sent by this instance.
        this.phone = HttpParamUtil.newLoginPhone;
    }

    @Override
    public RequestHandle execute(ResponseSender<UnionTodayBean> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        params.put("phone", phone);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<UnionTodayBean>() {
            @Override
            public UnionTodayBean parse(Response response) throws Exception {

                UnionTodayBean data = null;
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    KLog.json(res);
                    // For a non-generic type such as UnionTodayBean, the TypeReference yields the
                    // same result as passing the class directly.
                    data = JSON.parseObject(res, new TypeReference<UnionTodayBean>() {
                    });
                }
                return data;
            }
        });
        return method;
    }
}
