// Stand-in for com.geetest.sdk.GT3Listener (Geetest captcha SDK): the events the captcha reports to the app.
package com.geetest.sdk;

public abstract class GT3Listener {

    public void onApi1Result(String result) {
    }

    public void onDialogReady(String duration) {
    }

    public void onDialogResult(String result) {
    }

    public void onApi2Result(String result) {
    }

    public void onStatistics(String result) {
    }

    public void onClosed(int num) {
    }

    public void onSuccess(String result) {
    }

    public void onFailed(GT3ErrorBean errorBean) {
    }

    public void onButtonClick() {
    }
}
