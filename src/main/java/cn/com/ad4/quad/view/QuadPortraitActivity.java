/*
 * Plays ads[0].video_url in a black full-screen frame, with the ad label at bottom left and a 32
 * dp close button at top right. The first prepare sends the start reports, a 500 ms poll sends the
 * half-way report, and completion sends the end report. The started, middleReported and completed
 * flags keep each of these to one send across pauses and repeated prepares. onPause and onResume
 * stop and restart both playback and the poll.
 */
package cn.com.ad4.quad.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ad4.quad.base.QuadEventDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays the in-house reward video (extras "adjson": the whole response, "ua": the user agent)
 * full screen, in portrait; QuadLandscapeActivity is the same in landscape. It sends show_report
 * and play_start_report when the video starts, play_middle_report at half way and
 * play_end_report at the end, and reports to the ad through QuadEventDispatcher: start
 * (notifyStart), reward earned and video completed at the end (notifyReward,
 * notifyVideoComplete), click (notifyClick), close (notifyClose) and errors (notifyError).
 * A tap on the video sends click_report and opens the landing page or the download; the close
 * button and back close it.
 */
public class QuadPortraitActivity extends Activity {
    private FullSizeVideoView videoView;
    private AdViewHelper adHelper;
    /**
     * Created with the activity on the main thread, so progressCheck runs there and shares the
     * flags without locking.
     */
    private Handler handler = new Handler();
    private boolean started = false;
    private boolean middleReported = false;
    private boolean completed = false;

    /**
     * Re-posts itself every 500 ms until the position reaches half the duration. For example,
     * 15000 ms of 30000 gives 30000 >= 30000 and reports. A duration of 0 or less, not yet known,
     * just keeps the poll going. The poll stops for good once the report is sent or the video has
     * completed.
     */
    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            if (middleReported || completed) {
                return;
            }
            int duration = videoView.getDuration();
            if (duration > 0 && videoView.getCurrentPosition() * 2 >= duration) {
                middleReported = true;
                adHelper.report(adHelper.ad.optJSONArray("play_middle_report"), null);
            } else {
                handler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject ad;
        try {
            // Any JSON or null failure while reading ads[0] reports error 404 and finishes before
            // any view or listener exists.
            ad = new JSONObject(getIntent().getStringExtra("adjson")).getJSONArray("ads").getJSONObject(0);
        } catch (JSONException | NullPointerException e) {
            QuadEventDispatcher.notifyError(404, "广告数据错误");
            finish();
            return;
        }
        // Taps reach adHelper as the video's touch listener; this runnable only forwards the click
        // to QuadEventDispatcher.
        adHelper = new AdViewHelper(this, ad, getIntent().getStringExtra("ua"), new Runnable() {
            @Override
            public void run() {
                QuadEventDispatcher.notifyClick();
            }
        });

        FrameLayout layout = new FrameLayout(this);
        layout.setBackgroundColor(0xFF000000);
        videoView = new FullSizeVideoView(this);
        layout.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layout.addView(adHelper.createLabel(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        float density = getResources().getDisplayMetrics().density;
        TextView close = new TextView(this);
        close.setText("×");
        close.setTextSize(18.0f);
        close.setTextColor(0xFFFFFFFF);
        close.setBackgroundColor(0x80000000);
        close.setGravity(Gravity.CENTER);
        close.setContentDescription("关闭");
        // At density 2.0 this is 64 px square with 32 px margins.
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams((int) (32 * density), (int) (32 * density), Gravity.TOP | Gravity.RIGHT);
        closeParams.setMargins(0, (int) (16 * density), (int) (16 * density), 0);
        layout.addView(close, closeParams);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the button and the back key close the same way.
                onBackPressed();
            }
        });
        setContentView(layout);

        videoView.setOnTouchListener(adHelper);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts on every prepare, but the started flag limits show, play-start
                // and notifyStart to the first one.
                videoView.start();
                if (!started) {
                    started = true;
                    adHelper.reportShow();
                    adHelper.report(adHelper.ad.optJSONArray("play_start_report"), null);
                    QuadEventDispatcher.notifyStart();
                }
                // Removing before posting keeps a single polling loop when prepare runs again.
                handler.removeCallbacks(progressCheck);
                handler.post(progressCheck);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Guards against a second completion so the end report, reward and completion
                // notice go out once.
                if (completed) {
                    return;
                }
                completed = true;
                adHelper.report(adHelper.ad.optJSONArray("play_end_report"), null);
                QuadEventDispatcher.notifyReward();
                QuadEventDispatcher.notifyVideoComplete();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                QuadEventDispatcher.notifyError(what, "视频播放失败");
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(ad.optString("video_url")));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the activity is paused, so the half-way check does not run against a
        // paused video.
        handler.removeCallbacks(progressCheck);
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first prepare, onPrepared starts playback itself, and after completion there
        // is nothing left to play, so both cases are skipped.
        if (videoView != null && started && !completed) {
            videoView.start();
            handler.removeCallbacks(progressCheck);
            handler.post(progressCheck);
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; notifyClose followed by finish is the close path.
        QuadEventDispatcher.notifyClose();
        finish();
    }
}
