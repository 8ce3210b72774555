/*
 * Posts the stored btToken to the getAccessToken endpoint and reports a ResultBean through the
 * sender. The task takes no constructor arguments. The token is taken from the static
 * HttpParamUtil.btToken when execute runs, so it must be set beforehand. A successful body is
 * decoded without being logged, and a non-success status yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class GetAccessTokenTask implements IAsyncTask<ResultBean> {
    private static final String url = "/w/getAccessToken";

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        // Read at execute time, so whatever the static holds at that moment is sent.
        stringObjectMap.put("btToken",
                            HttpParamUtil.btToken);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<ResultBean>() {
                                @Override
                                public ResultBean parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        // Unlike the sibling tasks, this one does not pass the
                                        // body to KLog before parsing.
                                        String json = response.body().string();
                                        ResultBean resultBean = JSON.parseObject(json,
                                                                                 ResultBean.class);
                                        return resultBean;
                                    } else {
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
