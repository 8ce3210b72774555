/*
 * Posts a dictionary lookup with the fixed type code "app_agent_info" to the getDic endpoint and
 * parses a successful reply into a ResultBean. The task holds no state, so every instance sends
 * the same request.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class ProxyTask implements IAsyncTask<ResultBean> {
    private static final String url="/getDic";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        // The request is a POST, whatever the variable name says.
        PostMethod get_method = new PostMethod("https://service.example" +url);
        Map<String, Object> params = new HashMap<>();
        // The only parameter, and it is constant; changing this string selects a different
        // dictionary entry on the server.
        params.put("type_code", "app_agent_info");
        get_method.addParams(params);
        get_method.executeAsync(sender,new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                // Remains null for a status that is not successful.
                ResultBean result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s, ResultBean.class);
                }
                return result;
            }
        });
        return get_method;
    }
}
