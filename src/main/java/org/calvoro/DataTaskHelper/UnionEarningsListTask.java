/*
 * Sends a POST for one page of the user's earnings orders and parses the reply into a
 * CommonListBean holding a list of UnionEarningsBean. The constructor converts the millisecond
 * time range to seconds and snapshots the user id from HttpParamUtil, so execute sends the id that
 * was current at construction, not at call time. execute builds the form map, leaving out the time
 * range when the start is zero, and passes a generic TypeReference parser to executeAsync. The
 * headers of every response are logged before the status is checked.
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
import org.calvoro.DataTaskHelper.beans.UnionEarningsBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class UnionEarningsListTask implements IAsyncTask<CommonListBean<List<UnionEarningsBean>>> {

    private final String url = "/union/app/member/order/list";
    private int pageIndex;
    /**
     * Stays 10, since no constructor or setter changes it.
     */
    private int pageSize = 10;
    private long startTime;
    private long endTime;
    private int revenue;
    private int userId;

    public UnionEarningsListTask(int pageIndex, long startTime, long endTime, int revenue) {
        this.pageIndex = pageIndex;
        // 毫秒数转为秒
        this.startTime = startTime  / 1000;
        this.endTime = endTime / 1000;
        this.revenue = revenue;
        // The static id is copied now, so a later change to HttpParamUtil.userId does not affect
        // this instance.
        this.userId = HttpParamUtil.userId;
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<List<UnionEarningsBean>>> responseSender) throws Exception {

        PostMethod method = new PostMethod("https://api.app.example" + url);
        Map params = new HashMap();
        params.put("uid", userId);
        // pageIndex is sent exactly as given, with no one-based shift.
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        // A zero start drops both startTime and endTime, so an end time is never sent alone. When
        // present, both go as decimal strings rather than numbers.
        if (startTime != 0) {
            params.put("startTime",String.valueOf(startTime));
            params.put("endTime",String.valueOf(endTime));
        }
        params.put("revenue", revenue);
        method.addParams(params);

        method.executeAsync(responseSender, new ResponseParser<CommonListBean<List<UnionEarningsBean>>>() {
            @Override
            public CommonListBean<List<UnionEarningsBean>> parse(Response response) throws Exception {

                for (String name : response.headers().names()) {
                    KLog.e(name + " = " + response.header(name));
                }

                CommonListBean<List<UnionEarningsBean>> list = null;
                if (response.isSuccessful()) {

                    String res = response.body().string();
                    KLog.json(res);
                    // The anonymous TypeReference subclass keeps the nested generic type, so
                    // fastjson builds the inner list as UnionEarningsBean items rather than plain
                    // JSON objects.
                    list = JSON.parseObject(res, new TypeReference<CommonListBean<List<UnionEarningsBean>>>() {
                    });
                }
                return list;
            }
        });
        return method;
    }
}
