/*
 * Submits real-name verification details (name, country, ID type and ID number) to
 * /user/realname/submit as a POST form, and parses the reply into a BaseResultBean. The
 * constructor stores the four values unchanged. execute copies them into the form under the same
 * names, starts the asynchronous call and returns the PostMethod as its handle.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 提交实名认证
 */
public class SubmitRealNameTask implements IAsyncTask<BaseResultBean> {
    private String name;
    private String country;
    /**
     * This is a primitive int, so it is always sent, as 0 when the caller passes 0. The string
     * fields are put into the map as given, even when they are null.
     */
    private int idType;
    private String idNo;

    @Override
    public RequestHandle execute(final ResponseSender<BaseResultBean> responseSender) throws Exception {
        // url is the static constant declared after the constructor. It is set at class
        // initialisation, before execute can run.
        PostMethod method = new PostMethod("https://backend.example"+url);

        Map<String, Object> params =new HashMap<>();

        params.put("name", name);
        params.put("country", country);
        params.put("idType", idType);
        params.put("idNo", idNo);

        method.addParams(params);

        // Returns null on a non-2xx status and otherwise returns the BaseResultBean that fastjson
        // parsed from the body.
        method.executeAsync(responseSender, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {
                BaseResultBean baseResultBean = null;
                if (response.isSuccessful()) {
                    String serverData = response.body().string();
                    KLog.json(serverData);

                    baseResultBean = JSON.parseObject(serverData, BaseResultBean.class);
                }

                return baseResultBean;
            }
        });
        return  method;
    }
    public SubmitRealNameTask(String name, String country, int idType, String idNo) {
        this.name = name;
        this.country = country;
        this.idType = idType;
        this.idNo = idNo;
    }
    private static final String url = "/user/realname/submit";
}
