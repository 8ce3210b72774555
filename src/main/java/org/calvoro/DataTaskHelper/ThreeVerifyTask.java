/*
 * Posts a phone number, a user id and a user name to /threeVerify and parses the reply into a
 * ResultBean. The constructor fixes the path and stores the three values. execute builds the form,
 * starts the asynchronous request and returns the PostMethod as its handle.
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

/**
 *  验证手机号，ID，姓名匹配情况方法POST
 */
public class ThreeVerifyTask implements IAsyncTask<ResultBean> {

    private String  phone;
    private String userId;
    private String userName;
    /**
     * This is an instance field rather than a static constant, but it is final and assigned only
     * in the constructor, so every instance uses /threeVerify.
     */
    private final String url;
    public ThreeVerifyTask(String phone ,String userId,String userName){
        url ="/threeVerify";
        this.phone = phone;
        this.userId = userId;
        this.userName = userName;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> responseSender) throws Exception {
        String requestUrl = "https://backend.example" + url;
        PostMethod method = new PostMethod(requestUrl);
        Map<String, Object> params = new HashMap<>();
        // The three values are sent under their field names exactly as stored; nothing here checks
        // them for null or empty before sending.
        params.put("phone", phone);
        params.put("userId", userId);
        params.put("userName", userName);
        method.addParams(params);
        // Returns null for a non-2xx status; otherwise fastjson maps the body onto ResultBean,
        // throwing if the JSON is malformed.
        method.executeAsync(responseSender, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);
                    baseResultBean = JSON.parseObject(serverData, ResultBean.class);
                }
                return baseResultBean;
            }
        });
        return method;
    }
}
