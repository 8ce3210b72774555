/*
 * Fetches one page of invited users by POST, sending the caller's lastId and a page size, and
 * parses the reply into a CommonListBean wrapping a List of InviterBean. The parsed bean goes to
 * the sender through executeAsync, and is null on a non-2xx status.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.beans.InviterBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

/**
 * 获取被邀请用户列表
 *
 */
public class InviterListTask implements IAsyncTask<CommonListBean<List<InviterBean>>> {

    private final String url = "/user/inviter/invitedList";

    public InviterListTask(int lastId){
        this.lastId = lastId;
    }

    /**
     * Passed through unchanged as lastId; the class does no paging arithmetic of its own.
     */
    public int lastId;
    /**
     * Sent under the key limit; public, so a caller can change it before execute, e.g. setting 20
     * sends limit=20.
     */
    public int pageSize = 10;

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<List<InviterBean>>> sender) throws Exception {
        PostMethod postMethod = new PostMethod("https://service.appserver.example" + url);

        Map<String, Object> params = new HashMap<>();
        params.put("lastId", lastId);
        params.put("limit", pageSize);
        postMethod.addParams(params);
        postMethod.executeAsync(sender, new ResponseParser<CommonListBean<List<InviterBean>>>() {
            @Override
            public CommonListBean<List<InviterBean>> parse(Response response) throws Exception {
                CommonListBean<List<InviterBean>> bean = null;
                // Only a 2xx reply is read and parsed.
                if (response.isSuccessful()) {
                    String string = response.body().string();
                    KLog.json(string);
                    bean = JSON.parseObject(string, new TypeReference<CommonListBean<List<InviterBean>>>() {
                    });
                }
                return bean;
            }
        });
        return postMethod;
    }
}
