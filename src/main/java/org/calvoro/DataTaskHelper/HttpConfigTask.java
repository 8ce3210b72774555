/*
 * Runs a periodic server-time query for the logged-in mobile number on a java.util.Timer with
 * period MAX_TIME, and keeps one static instance per number. start creates or reuses that
 * instance. reStart clears the success timestamp so the next query runs at once. logout sends a
 * logout request, stops the timer and clears the shared state in HttpParamUtil. getNext reads
 * HttpParamUtil.localTimeStamp, which a successful query sets, to delay the first run after a
 * restart.
 */
package org.calvoro.DataTaskHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.calvoro.DataTaskHelper.TaskHelper.Code;
import org.calvoro.DataTaskHelper.TaskHelper.ICallback;
import org.calvoro.DataTaskHelper.TaskHelper.TaskHelper;
import org.calvoro.DataTaskHelper.beans.BtAccountResult;
import org.calvoro.DataTaskHelper.http.HttpParamUtil;

public class HttpConfigTask {

    private static HttpConfigTask httpConfigTask;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * 18 * 60 * 1000 = 1,080,000 ms, used both as the timer period and as the age limit in
     * getNext.
     */
    private final long MAX_TIME = 18 * 60 * 1000;
    private String mobile;

    private HttpConfigTask(String mobile) {
        this.mobile = mobile;
    }

    private static synchronized HttpConfigTask get(String mobile) {
        if (httpConfigTask == null) {
            httpConfigTask = new HttpConfigTask(mobile);
        } else if (!mobile.equals(httpConfigTask.mobile)) {
            // Cancel the old number's timer first, or it keeps querying under that number after
            // the instance is replaced.
            httpConfigTask.stopTask();
            httpConfigTask = new HttpConfigTask(mobile);
        }
        return httpConfigTask;
    }

    private static HttpConfigTask get() {
        return httpConfigTask;
    }

    public synchronized void startTask() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    queryServerTime();
                }
            };
            // The first run comes one period after the last success. getNext() is 0 when no
            // success has been recorded, so a fresh start queries at once.
            long next = getNext();
            // Example: a success 5 minutes ago gives next = 300,000, so the first run waits
            // 1,080,000 - 300,000 = 780,000 ms.
            timer.schedule(timerTask, next == 0 ? 0 : MAX_TIME - next, MAX_TIME);
        } else {
            // A running timer only gets an extra immediate query when getNext reports no recent
            // success.
            if (getNext() == 0) queryServerTime();
        }
    }

    private void queryServerTime() {
        new TaskHelper<>().execute(new QueryServerTimeTask(mobile), new ICallback<BtAccountResult>() {
            @Override
            public void onPostExecute(Object tag, Code code, Exception error, BtAccountResult result) {
                super.onPostExecute(tag, code, error, result);
                if (result != null && result.success()) {
                    // Without a token, request one instead of recording the success time, so
                    // localTimeStamp keeps its old value.
                    if(HttpParamUtil.btToken == null || HttpParamUtil.btToken.trim().length() == 0){
                        new TaskHelper<>().execute(new BUTokenTask(mobile),null);
                    }else {
                        HttpParamUtil.localTimeStamp = System.currentTimeMillis();
                    }
                }
            }
        });
    }

    /**
     * Returns the ms elapsed since the last success, or 0 when none is recorded, when more than
     * MAX_TIME has passed, or when the clock reads earlier than the stored time.
     */
    private long getNext() {
        long next = 0;
        if (HttpParamUtil.localTimeStamp != 0) {
            next = System.currentTimeMillis() - HttpParamUtil.localTimeStamp;
            if (next > MAX_TIME) {
                next = 0;
            }
            if (next < 0) {
                next = 0;
            }
        }
        return next;
    }

    private void stopTask() {
        try {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulling both lets startTask build a fresh Timer, since a cancelled Timer rejects new
        // schedules.
        timerTask = null;
        timer = null;
    }

    public static void start(String mobile){
        if(mobile != null && mobile.length() > 0){
            get(mobile).startTask();
        }
    }

    public static void reStart(){
        // Makes getNext return 0, so the rescheduled timer fires at once.
        HttpParamUtil.localTimeStamp = 0;
        if(get() != null){
            get().stopTask();
            get().startTask();
        }else {
            start(HttpParamUtil.newLoginPhone);
        }
    }

    public static void stop(){
        if(httpConfigTask != null){
            get().stopTask();
        }
    }

    public static void logout(){
        if(httpConfigTask == null){
            return;
        }
        // Reads mobile before the instance is cleared below; the logout request is sent with no
        // callback.
        new TaskHelper<>().execute(new LoginOutTask(HttpConfigTask.get().mobile), null);
        HttpConfigTask.stop();
        HttpConfigTask.httpConfigTask = null;
        HttpParamUtil.btToken = null;
        HttpParamUtil.timeStamp = 0;
        HttpParamUtil.localTimeStamp = 0;
    }
}
