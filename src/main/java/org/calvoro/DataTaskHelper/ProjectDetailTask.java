/*
 * Fetches the details of one project by its numeric id with a GET request and parses a successful
 * reply into a ProjectDetailBean. The id is fixed at construction, and execute sends it as the
 * only query parameter.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.socks.library.KLog;

import java.util.HashMap;
import java.util.Map;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.ProjectDetailBean;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.GetMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;

public class ProjectDetailTask implements IAsyncTask<ProjectDetailBean> {
    private final String url="/v2/project/info";
    private int id;

    public ProjectDetailTask(int id) {
        this.id = id;
    }

    @Override
    public RequestHandle execute(ResponseSender<ProjectDetailBean> responseSender) throws Exception {
        GetMethod get_method = new GetMethod("https://service.example" +url);
        Map<String, Object> map = new HashMap<>();
        // The id goes out as given; zero or negative values are not checked here and are left to
        // the server.
        map.put("id",id);
        get_method.addParams(map);
        get_method.executeAsync(responseSender,new ResponseParser<ProjectDetailBean>() {
            @Override
            public ProjectDetailBean parse(Response response) throws Exception {
                // Returned as null when the response status is not successful.
                ProjectDetailBean result = null;
                if (response.isSuccessful()) {
                    String s = response.body().string();
                    KLog.json(s);
                    result = JSON.parseObject(s,ProjectDetailBean.class);
                }
                return result;
            }
        });

        return get_method;
    }
}
