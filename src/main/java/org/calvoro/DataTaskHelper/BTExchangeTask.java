/*
 * Submits an exchange of a BT amount for a phone number by POSTing the phone, the amount and a
 * transformed password, and parses the JSON reply into a ResultBean. The constructor
 * Base64-encodes the password and passes that text through AesEncryptUtil.encrypt. execute then
 * sends the result under the passWord key, starts the asynchronous call with an inline parser and
 * returns the PostMethod as the handle.
 */
package org.calvoro.DataTaskHelper;

import android.util.Base64;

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
import org.calvoro.common.AesEncryptUtil;

/**
 * BT 兑换
 */

public class BTExchangeTask implements IAsyncTask<ResultBean> {
    private String phone;
    private String btAmount;
    /**
     * Holds the encrypted form, or null if the constructor's transformation threw.
     */
    private String btPassword;
    private final String url = "/btToOlo";

    public BTExchangeTask(String phone, String btAmount, String btPassword) {
        this.phone = phone;
        this.btAmount = btAmount;

        try {
            // The AES step receives the Base64 text, not the raw password bytes. The Base64 uses
            // the default charset and the DEFAULT flag, so it carries a trailing newline.
            this.btPassword = AesEncryptUtil.encrypt(Base64.encodeToString(btPassword.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            // The exception is only printed. btPassword then remains null, and execute puts null
            // under passWord.
            e.printStackTrace();
        }

    }

    @Override
    public RequestHandle execute(ResponseSender<ResultBean> handler) throws Exception {
        PostMethod postMethod = new PostMethod("https://api.example" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("btAmount", btAmount);
        // The key is spelled passWord, with a capital W.
        params.put("passWord", btPassword);
        postMethod.addParams(params);
        postMethod.executeAsync(handler, new ResponseParser<ResultBean>() {
            @Override
            public ResultBean parse(Response response) throws Exception {
                ResultBean resultBean = null;
                if (response.isSuccessful()) {
                    String result = response.body().string();
                    KLog.json(result);
                    // ResultBean is parsed by plain class; the result is null when the HTTP status
                    // is not successful.
                    resultBean = JSON.parseObject(result, ResultBean.class);
                }
                return resultBean;
            }
        });
        return postMethod;
    }
}
