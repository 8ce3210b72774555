package org.calvoro.ui.Components;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The send-code countdown. While it runs, the send button shows the seconds left and can't be
 * tapped; at the end it gets its text back and can be tapped again.
 */
public class TimeCount extends CountDownTimer {
    private final TextView sendButton;
    private CharSequence sendText;

    public TimeCount(long millisInFuture, long countDownInterval, TextView sendButton, EditText codeInput, String type) {
        super(millisInFuture, countDownInterval);
        this.sendButton = sendButton;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (sendText == null) {
            sendText = sendButton.getText();
        }
        sendButton.setClickable(false);
        sendButton.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        if (sendText != null) {
            sendButton.setText(sendText);
            sendText = null;
        }
        sendButton.setClickable(true);
    }
}
