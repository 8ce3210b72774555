/*
 * Posts a reply to the user's message-board thread, either as text or as a Base64-encoded image,
 * depending on which constructor built the task. The type field records the choice: 1 for text, 2
 * for image. execute sends only the matching fields, together with uid and phone from the shared
 * HttpParamUtil statics. The response is decoded into a CommonListBean of CommonBean, or is null
 * when the status is not successful.
 */
package org.calvoro.DataTaskHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.socks.library.KLog;

import java.io.File;
import java.util.HashMap;

import org.calvoro.DataTaskHelper.TaskHelper.IAsyncTask;
import org.calvoro.DataTaskHelper.beans.CommonBean;
import org.calvoro.DataTaskHelper.beans.CommonListBean;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;
import org.calvoro.DataTaskHelper.http.RequestHandle;
import org.calvoro.DataTaskHelper.http.ResponseSender;
import org.calvoro.DataTaskHelper.http.okhttp.PostMethod;
import org.calvoro.DataTaskHelper.http.okhttp.ResponseParser;
import okhttp3.Response;
import org.calvoro.common.ImageUtils;

public class FeedbackReplyTask implements IAsyncTask<CommonListBean<CommonBean>> {
    private static final String url = "/app/msgboard/single/reply";
    int type;
    String content;
    String imgName;
    String imgBase64;

    /**
     * Text reply: sets type 1. The image fields stay null and are not sent.
     */
    public FeedbackReplyTask(String content) {
        this.type =  1;
        this.content = content;
    }

    /**
     * Image reply: the file is converted to Base64 in the constructor, so the conversion runs on
     * the thread that creates the task, before execute.
     */
    public FeedbackReplyTask(File imgFile) {
        type = 2;
        imgName = imgFile.getName();
        imgBase64 = ImageUtils.imageToBase64(imgFile);
    }

    @Override
    public RequestHandle execute(ResponseSender<CommonListBean<CommonBean>> sender) throws Exception {
        PostMethod method = new PostMethod("https://api.app.example" + url);
        HashMap<String, Object> objectHashMap = new HashMap<>();
        // userId and newLoginPhone are read from static state at execute time, not at
        // construction.
        objectHashMap.put("uid",
                          HttpParamUtil.userId);
        objectHashMap.put("phone",
                          HttpParamUtil.newLoginPhone);
        objectHashMap.put("type",
                          type);
        // Any type other than 1 takes the image branch; with the shown constructors that is only
        // 2.
        if (type == 1) {
            objectHashMap.put("content",
                              content);
        } else {
            objectHashMap.put("imgName",
                              imgName);
            objectHashMap.put("imgBase64",
                              imgBase64);
        }
        method.addParams(objectHashMap);
        method.executeAsync(sender,
                            new ResponseParser<CommonListBean<CommonBean>>() {
                                @Override
                                public CommonListBean<CommonBean> parse(Response response) throws Exception {
                                    if (response.isSuccessful()) {
                                        String result = response.body()
                                              .string();
                                        KLog.json(result);

                                        // The parsed object is returned directly, and the
                                        // TypeReference keeps the CommonBean type argument.
                                        return JSON.parseObject(
                                              result,
                                              new TypeReference<CommonListBean<CommonBean>>() {});
                                    } else {
                                        KLog.e(response.headers());
                                        return null;
                                    }
                                }
                            });
        return method;
    }
}
