/*
 * Posts a request to receive a mission for the user and parses the reply into a BaseResultBean.
 * The constructor captures the user id and login phone from HttpParamUtil along with the mission
 * id. execute sends all three, registers a parser with executeAsync and returns the request as its
 * handle. A non-successful response logs its headers and yields null.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.BaseResultBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionTaskReceive implements IAsyncTask<BaseResultBean> {
    private final String url = "/mission/receiveMission";
    private int missionId = 0;
    private int userId;
    /**
     * This field is public and read only when execute runs, so a value assigned after construction
     * but before execute is the one sent.
     */
    public String phone;

    public UnionTaskReceive(int missionId) {

        this.userId = HttpParamUtil.userId;
        // The phone is copied from the static field at construction, like the user id above.
        this.phone = HttpParamUtil.newLoginPhone;
        this.missionId = missionId;
    }

    @Override
    public RequestHandle execute(ResponseSender<BaseResultBean> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        params.put("phone", phone);
        params.put("missionId", missionId);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<BaseResultBean>() {
            @Override
            public BaseResultBean parse(Response response) throws Exception {

                BaseResultBean data = null;
                if (response.isSuccessful()) {
                    String res = response.body().string();
                    KLog.json(res);
                    data = JSON.parseObject(res, new TypeReference<BaseResultBean>() {
                    });
                } else {
                    // Only headers are logged on failure; the body is not read.
                    KLog.e(response.headers().toString());
                }
                return data;
            }
        });
        return method;
    }
}
