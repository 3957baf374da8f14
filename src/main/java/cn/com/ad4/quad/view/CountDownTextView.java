/*
 * A text view that counts down once per second and notifies a listener. startCountDown schedules a
 * Timer that sends the remaining seconds to a Handler created with the view, then decrements the
 * counter. The Handler updates the text and calls the listener on its own thread. pause stops
 * further messages by setting a flag, while stopCountDown cancels the timer.
 */
package cn.com.ad4.quad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  @Title: CountDownTextView
 *  
 *  @Description: 倒计时View
 */

public class CountDownTextView extends TextView {
    private int totalSeconds = 5;                             // 倒计时开始值
    private String skipText = "秒后跳过广告";
    private CountDownListener listener;            // 监听器
    private Timer timer = null;                              // 计时器
    private Handler handler;
    private Boolean stopped = false;
    private int remainingSeconds = totalSeconds;                  // 倒计时剩余秒数

    public interface CountDownListener {
        void onCountDownStart();                    // 开始倒计时
        void onCountDownLoading(int second);      // 倒计时过程
        void onCountDownFinish();                   // 倒计时结束
    }

    public CountDownTextView(Context context) {
        super(context);
        this.setText(String.valueOf(this.remainingSeconds + this.skipText));
        final CountDownTextView self = this;
        // The Handler binds to the looper of the thread that constructs the view, so the view must
        // be built on a thread with a looper, normally the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // With the default of 5, ticks carry 5, 4, 3, 2, 1, 0. The first only fires
                // onCountDownStart and leaves the initial text. Ticks 4 to 1 update the text, and
                // 0 fires onCountDownFinish and cancels the timer.
                if (msg.arg1 == self.totalSeconds) {// 倒计时刚开始
                    if (listener != null) {
                        listener.onCountDownStart();
                    }
                } else if (msg.arg1 > 0) { // 倒计时进行中
                    if (listener != null) {
                        listener.onCountDownLoading(msg.arg1);
                    }
                    self.setText(String.valueOf(msg.arg1 + skipText));
                } else { // 倒计时结束
                    if (listener != null) {
                        listener.onCountDownFinish();
                    }
                    self.timer.cancel();
                    self.setText(String.valueOf("0" + skipText));
                }
            }
        };
    }

    /**
     * 开始倒计时
     */
    public final void startCountDown() {
        timer = new Timer();
        final CountDownTextView self = this;
        // The first tick runs at once, then every 1000 ms on the timer's background thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!self.stopped) {
                    Message message = new Message();
                    message.arg1 = self.remainingSeconds;
                    handler.sendMessage(message);
                    self.remainingSeconds--;
                }
            }
        }, 0, 1000);
    }

    /**
     * 停止倒计时
     */
    public final void stopCountDown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 暂停倒计时
     */
    public final void pause() {
        // Nothing in this class clears the flag, so the timer keeps running but sends no more
        // ticks.
        this.stopped = true;
    }


    /**
     * 设置倒计时监听器
     */
    public final void setListener(CountDownListener listener) {
        this.listener = listener;
    }
}
