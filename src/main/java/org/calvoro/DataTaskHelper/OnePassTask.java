/*
 * Posts a phone verification request to the onePass endpoint. The constructor unpacks a JSON text
 * into phone, access code and process id. execute sends those together with the valid code and
 * parses a successful reply into a ResultBean. Parameters are read from the fields at execute
 * time, not at construction.
 */
package org.calvoro.DataTaskHelper;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class OnePassTask implements IAsyncTask<ResultBean> {
    private Context context;
    private final String url="/onePass";
    private String phone;
    private String accessCode;
    private String processId;
    /**
     * Public and not final, so a caller can change it after construction; execute sends whatever
     * value it holds at that moment.
     */
    public String validCode;

    public OnePassTask(String phone,String validCode) {
        // The first argument is JSON object text, not a bare number, and is read for the keys
        // "phone", "accesscode" and "process_id"; a missing key gives null from getString.
        JSONObject jsonObject = JSONObject.parseObject(phone);
        // The phone is stored with a "86-" prefix, so {"phone":"123"} becomes "86-123".
        this.phone = "86-"+jsonObject.getString("phone");
        this.accessCode = jsonObject.getString("accesscode");
        this.processId =  jsonObject.getString("process_id");
        this.validCode=validCode;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> responseSender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.example"+url);
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("accessCode", accessCode);
        params.put("processId", processId);
        params.put("validCode", validCode);
        postMethod.addParams(params);
        postMethod.executeAsync(responseSender, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                // Stays null when the HTTP status is not successful, so the parser hands back null
                // in that case.
                ResultBean result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s, ResultBean.class);
                }
                return result;
            }
        });

        return postMethod;
    }
}
