/*
 * Calls the checkLoginType endpoint by POST with no parameters and parses the reply into a
 * ResultBean2 wrapping a LoginResultBean. The bean is handed to the sender through executeAsync.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.LoginResultBean;
import org.calvoro.DataTaskHelper.beans.ResultBean2;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 登录方式
 *
 */
public class LoginTypeTask implements IAsyncTask<ResultBean2<LoginResultBean>> {

    private final String url = "/checkLoginType";

    /**
     * There is no state to set, so every instance sends the same request.
     */
    public LoginTypeTask() {
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean2<LoginResultBean>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        // An empty map is added, so no task-specific fields are sent.
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<ResultBean2<LoginResultBean>>() {
            @Override
            public ResultBean2<LoginResultBean> parse(Response response) throws Exception {
                ResultBean2<LoginResultBean> bean = null;
                // A non-2xx status skips the body and yields a null bean.
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // TypeReference keeps the generic LoginResultBean argument, so fastjson fills
                    // the wrapper's inner value with that type.
                    bean = JSON.parseObject(result, new TypeReference<ResultBean2<LoginResultBean>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
