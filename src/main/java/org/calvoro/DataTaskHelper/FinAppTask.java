/*
 * Looks up one dApp by numeric id by posting dappId and phone to the findDappById endpoint
 * asynchronously. The parser decodes a successful body into a plain ResultBean and returns null
 * for a non-success status. The PostMethod is returned as the handle.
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
 * 根据Id获取应用(dApp)的信息
 */
public class FinAppTask implements IAsyncTask<ResultBean> {
    private static final String url = "/findDappById";
    private String phone;
    private int appId;

    /**
     * appId is sent under the key "dappId", and phone is passed through unchecked.
     */
    public FinAppTask(int appId, String phone) {
        this.appId = appId;
        this.phone = phone;
    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> sender) throws Exception {
        PostMethod method = new PostMethod("https://service.app.example" + url);
        Map<String, Object> stringObjectMap = new HashMap<String, Object>();
        stringObjectMap.put("dappId",
                            appId);
        stringObjectMap.put("phone",
                            phone);
        method.addParams(stringObjectMap);
        method.executeAsync(sender,
                            new ResponseParser<ResultBean>() {
                                @Override
                                public ResultBean parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String json = response.body().string();
                                        KLog.json(json);
                                        // Decoded with the raw ResultBean class, so fastjson is
                                        // given no generic element type.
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
