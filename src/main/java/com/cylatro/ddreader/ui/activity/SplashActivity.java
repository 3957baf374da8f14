/*
 * Runs the launch screen of the app. On the first start it shows a privacy dialog. It then asks
 * for phone-state and storage permissions and logs in a device user if nobody is logged in. When a
 * network is present it fetches update and config data. If that data carries a start page with an
 * image, the image is shown with a skip button and a countdown driven by a Handler; otherwise, or
 * when offline, control goes straight to MainActivity. Skipping, the countdown reaching zero, or
 * tapping the image all end the screen, and gotoMainActivity cancels pending ticks before
 * finishing.
 */
package com.cylatro.ddreader.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.ad4.quad.base.AdLoaderFactory;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadSplashAdLoader;
import cn.com.ad4.quad.view.QuadSplashAd;

import com.cylatro.ddreader.R;
import com.cylatro.ddreader.base.BaseFullScreenActivity;
import com.cylatro.ddreader.constant.Constant;
import com.cylatro.ddreader.model.AppUpdate;
import com.cylatro.ddreader.model.PublicIntent;
import com.cylatro.ddreader.net.MainHttpTask;
import com.cylatro.ddreader.ui.bwad.TTAdManagerHolder;
import com.cylatro.ddreader.ui.dialog.GetDialog;
import com.cylatro.ddreader.ui.utils.LoginUtils;
import com.cylatro.ddreader.ui.utils.MyGlide;
import com.cylatro.ddreader.ui.utils.MyShape;
import com.cylatro.ddreader.utils.InternetUtils;
import com.cylatro.ddreader.utils.LanguageUtil;
import com.cylatro.ddreader.utils.ShareUitls;
import com.cylatro.ddreader.utils.UpdateApp;
import com.cylatro.ddreader.utils.UserUtils;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;

import io.reactivex.annotations.NonNull;

public class SplashActivity extends BaseFullScreenActivity {
    @BindView(R.id.splash_ac_ad_rl)
    public RelativeLayout splash_ac_ad_rl;
    @BindView(R.id.splash_ac_back_rl)
    public ViewGroup splash_ac_back_rl;
    @BindView(R.id.activity_splash_im)
    public ImageView activity_splash_im;
    @BindView(R.id.activity_home_viewpager_sex_next)
    public TextView activity_home_viewpager_sex_next;
    /*广告 view*/

    private QuadSplashAdLoader mAdLoader;
    boolean isFirstLaunch;
    String skipText;
    UpdateApp updateApp;
    PublicIntent startPage;
    QuadSplashAd splashAd;
    boolean adLoaded = false;

    @Override
    public int initContentView() {
        return R.layout.activity_splash;
    }

    @Override
    public void initInfo(String info) {
        ShareUitls.putString(activity, "sign_pop", info);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        int flags = getIntent().getFlags();
        // When the launcher brings an existing task to the front, this fresh splash instance is
        // closed so the running task resumes instead of repeating the launch flow.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0){
            finish();
            return;
        }
        // Defaults to true, so a fresh install counts as a first launch; it is cleared only in
        // gotoMainActivity.
        isFirstLaunch = ShareUitls.getBoolean(activity, "isfirst", true);
        skipText = LanguageUtil.getString(activity, R.string.splashactivity_skip);
        activity_home_viewpager_sex_next.setBackground(MyShape.setMyshape(60, "#4D000000"));
        // Only success() clears this flag, so if the dialog is left without accepting, it appears
        // again on the next launch and the flow goes no further.
        if (ShareUitls.getBoolean(activity, "PraviteDialog", true)) {
            // Posting defers the dialog until the view is attached, so it has a window to show in.
            activity_home_viewpager_sex_next.post(new Runnable() {
                @Override
                public void run() {
                    GetDialog.PraviteDialog(activity, new GetDialog.OkCommit() {
                        @Override
                        public void success() {
                            ShareUitls.putBoolean(activity, "PraviteDialog", false);
                            requestReadPhoneState();
                        }
                    });
                }
            });
        } else {
            requestReadPhoneState();
        }

    }


    @Override
    protected void onDestroy() {
        // Drops any queued tick so the handler cannot call gotoMainActivity on a destroyed
        // activity.
        countdownHandler.removeMessages(0);
        super.onDestroy();
    }

    private void initTTAD() {
            TTAdManagerHolder.init(activity);
    }

    @SuppressLint("HandlerLeak")
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (countdown == 0) {
                gotoMainActivity();
            } else {
                activity_home_viewpager_sex_next.setText(--countdown + " " + skipText);
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    /**
     * Never reset, so the countdown can run only once per activity instance; the handler reads it
     * at tick time, so declaring it after the handler is harmless.
     */
    int countdown = 5;

    private void requestReadPhoneState() {

        // The request runs only when one or more of the three permissions is missing. The tip
        // texts come from app strings with the app name formatted into the explanation.
        if (!PermissionsUtil.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
            PermissionsUtil.requestPermission(this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            hasPermission();
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            // Denial ends the splash, so login and loading never run.
                            finish();
                        }
                    },
                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    true, new PermissionsUtil.TipInfo(LanguageUtil.getString(activity, R.string.app_opnen_permission),
                            String.format(LanguageUtil.getString(activity, R.string.app_opnen_permission_need), LanguageUtil.getString(activity, R.string.app_name)),
                            LanguageUtil.getString(activity, R.string.app_cancle),
                            LanguageUtil.getString(activity, R.string.splashactivity_set)));

        } else {
            hasPermission();
        }

    }

    private void hasPermission() {
        initTTAD();
        // Must be set before next(), which uses updateApp on the online path.
        updateApp = new UpdateApp(activity);
        if (!UserUtils.isLogin(activity)) {
            // On this path next() runs only from the login success callback.
            new LoginUtils(activity).deviceUserLogin(true, new LoginUtils.SignSuccess() {
                @Override
                public void success(String info) {
                    next();
                }
            });

        } else {
            next();
        }
        UserUtils.isLogin(activity);
    }

    public void next() {
        // Offline, all network steps are skipped.
        if (!InternetUtils.internet(activity)) {
            gotoMainActivity();
        } else {
            // The two requests are chained: the data request starts inside the switch-check
            // callback whatever status it returns.
            updateApp.getCheck_switch(new UpdateApp.UpdateAppInterface() {
                @Override
                public void Next(String status, AppUpdate appUpdate) {
                    updateApp.getRequestData(new UpdateApp.UpdateAppInterface() {
                        @Override
                        public void Next(String status, AppUpdate appUpdate) {
                            if (appUpdate != null) {
                                if (appUpdate.getUnit_tag() != null) {
                                    // Units go both to Constant for this process and to
                                    // preferences for later launches.
                                    Constant.currencyUnit = appUpdate.getUnit_tag().getCurrencyUnit();
                                    Constant.subUnit = appUpdate.getUnit_tag().getSubUnit();
                                    ShareUitls.putString(activity, "currencyUnit", appUpdate.getUnit_tag().getCurrencyUnit());
                                    ShareUitls.putString(activity, "subUnit", appUpdate.getUnit_tag().getSubUnit());
                                }
                                if (appUpdate.start_page != null) {
                                    showSplashAd(appUpdate);
                                } else {
                                    gotoMainActivity();
                                }
                            } else {
                                gotoMainActivity();
                            }
                        }
                    });
                }
            });
            // Starts right after the chain is started and does not wait for its callbacks.
            MainHttpTask.getInstance().InitHttpData(activity);
        }
    }

    final void showSplashAd(AppUpdate appUpdate) {
        startPage = appUpdate.start_page;
        if (startPage != null) {
            // A null or empty image URL skips the start page entirely.
            if (startPage.image != null && !startPage.image.isEmpty()) {
                MyGlide.GlideImageNoSize(activity, startPage.image, activity_splash_im);
                activity_home_viewpager_sex_next.setVisibility(View.VISIBLE);
                // Delay 0 makes the first tick immediate, so the button shows a number at once.
                countdownHandler.sendEmptyMessageDelayed(0, 0);
            } else {
                gotoMainActivity();
            }

        } else {
            gotoMainActivity();
        }


    }

    /**
     * 初始化聚合开屏广告
     */
    private void initSplashAd() {
        splashAd = new QuadSplashAd(this);
        this.mAdLoader = AdLoaderFactory.getSplashAdLoader(this, "19191901", new QuadSplashAdLoadListener() {
            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdDismissed() {
                requestReadPhoneState();
            }

            @Override
            public void onAdFailed(int errorCode, String error) {
                requestReadPhoneState();
            }

            @Override
            public void onAdReady(QuadSplashAd ad) {
                splash_ac_ad_rl.removeView(ad);
                splash_ac_ad_rl.addView(ad);
            }

            @Override
            public void onAdShowed() {
                splash_ac_back_rl.setVisibility(View.GONE);
            }
        });
        if (mAdLoader != null) {
            mAdLoader.loadAds();
        }
    }

    @OnClick({R.id.activity_home_viewpager_sex_next, R.id.activity_splash_im})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_home_viewpager_sex_next:
                gotoMainActivity();
                break;
            case R.id.activity_splash_im:
                // A skip_type of 0 makes the image inert, so the countdown keeps running.
                if (startPage != null && startPage.skip_type != 0) {
                    countdownHandler.removeMessages(0);
                    startPage.intentTo(activity);
                    finish();
                }
                break;
        }
    }

    final void gotoMainActivity() {
        // Stops the countdown first so a pending tick cannot call this a second time.
        countdownHandler.removeMessages(0);
        if (InternetUtils.internet(activity)) {
            // The first-launch flag is cleared only on this online path, so an offline first run
            // keeps it true for the next start.
            if (isFirstLaunch) {
                ShareUitls.putBoolean(activity, "isfirst", false);
                startActivity(new Intent(activity, MainActivity.class));
            } else {
                startActivity(new Intent(activity, MainActivity.class));
            }
        } else {

            startActivity(new Intent(activity, MainActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }
}
