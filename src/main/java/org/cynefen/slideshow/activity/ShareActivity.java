/*
 * Runs the screen that finishes a save job handed over by the editor and then offers playback and
 * sharing of the result. With no "uri" extra it saves: an optional reverse pass through
 * ReverseController comes first, then initSave starts ConvertService and ConvertReceiver turns the
 * service's broadcasts into messages for updateBarHandler. That handler updates the percent text
 * and shows the finished video. With a "uri" extra the file is treated as already saved and the
 * screen goes straight to its finished state. The flags isSaving, isBackHome, isBackVideo and
 * stopSaving decide the result code, whether the output file is deleted, and whether CheckRunnable
 * keeps polling the service every two seconds.
 */
package org.cynefen.slideshow.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.cynefen.mediautils.video.ReverseController;
import com.cynefen.videoeditor.resouce.InputRes;
import com.qualano.videoeffect.magicfx.Appdatacllssed;
import com.qualano.videoeffect.magicfx.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.galmerix.lib.activity.BMFragmentActivityTemplate;
import org.galmerix.lib.otherapp.BMOtherApp;
import org.galmerix.lib.packages.BMOtherAppPackages;
import org.galmerix.lib.sysutillib.BMScreenInfoUtil;
import org.cynefen.lib.filter.gpu.utils.VideoUtils;
import org.cynefen.mediautils.utils.AudioDeal;
import org.cynefen.slideshow.application.MVApplication;
import org.cynefen.slideshow.save.ConvertService;
import org.cynefen.slideshow.save.DealVideo;
import org.cynefen.slideshow.utils.ToastUtils;
import org.cynefen.slideshow.utils.UriUtil;

public class ShareActivity extends BMFragmentActivityTemplate {
    /**
     * Static, so every instance of this screen shares it. It starts at -5, so the first reverse
     * starts at once, because now minus -5 is far more than TIMES. A failed reverse sets it to the
     * current time, which makes a new reverse within the next 5000 ms wait. A finished reverse
     * sets it to now minus TIMES, which leaves the next start undelayed.
     */
    public static long LAST_STOP_TIME = -5;
    private static final String TAG = ">>>>SlideShow";
    /**
     * Result code used for every exit except the home button, which uses RETURN_HOME whenever
     * isBackHome is set.
     */
    public static final int SHARE_ACTIVITY_RESULT = 304;
    public static final int RETURN_HOME = 305;
    private static final boolean isShowDebug = false;
    /**
     * Cooldown in milliseconds between a reverse that stopped and the next reverse start. It also
     * serves as the delay when that start is postponed.
     */
    public final long TIMES = 5000;
    public ProgressBar mProgressbar;
    public FrameLayout share_cover;
    public TextView txt_video_save_progress;
    /**
     * Starts as the "uri" extra. initSave replaces it with param.outputFileName. Sharing,
     * playback, deletion on failure and the toasts all read the file name from it.
     */
    public String savePath;
    public VideoConvertParam param;
    public ConvertReceiver mConvertReceiver;
    /**
     * While true, updateBarHandler drops every message. Each save start resets it to false.
     */
    public boolean isCancel;
    /**
     * Label placed before the percent in the progress text of the audio and GPU save paths.
     * procMode 0, 3 and 4 pick the video string, and any other mode picks the audio string.
     */
    public String video_saveing;
    FrameLayout native_ad;
    private LinearLayout adView;
    private View facebookNativeView;
    private NativeAd nativeAd;
    private NativeAdLayout nativeAdLayout;
    private ViewGroup native_layout;
    private int AD_INDEX = 0;
    long start = 0;
    /**
     * Swaps the share targets in the instagram, facebook and email listeners. It is initialised
     * false here.
     */
    public boolean cnFlag = false;
    LinearLayout mGoneView;
    VideoView videoView;
    LinearLayout relvv;
    int curProc = 0;
    TextView curTimeView = null;
    /**
     * Main-thread handler that holds the postponed reverse start, mReverseControllerRunnable, so
     * that onDestroy can cancel it.
     */
    Handler handler = new Handler();
    /**
     * True only while the user drags the seek bar, so the player seeks only on user drags and not
     * on the setProgress calls from PlayRunnable.
     */
    boolean isAdjustTime = false;

    public VideoConvertParam getParam() {
        return param;
    }

    public boolean isMV() {
        return mIsMV;
    }

    /**
     * Restored from the saved state bundle. If it is true and the output file still exists,
     * initSave shows the finished state instead of saving again.
     */
    private boolean isAlreadySaved = false;

    /**
     * The order matters here: initView must run before the extras are read, because
     * initRevserseVideo and afterSaved write to views that initView looks up. All flags are reset
     * before any branch reads them. An empty or missing "uri" extra starts the save pipeline. A
     * non-empty one marks the result as an MV and goes straight to afterSaved.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_share_video);
        setProcessDialogType(1);
        isAlreadySaved = false;
        isBackHome = false;
        isBackVideo = false;
        stopSaving = false;
        if (savedInstanceState != null) {
            isAlreadySaved = savedInstanceState.getBoolean("isAlreadySaved", false);
        }
        initView();
        savePath = getIntent().getStringExtra("uri");
        param = getIntent().getParcelableExtra("param");

        // Logs stack frames 2 to 4 of the current thread to show the calling chain. This needs at
        // least five frames on the stack.
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        for (int thl = 2; thl < 5; thl++) {
            Log.d(">>>>>>>>>>>....thread..", thl+" : "+ste[thl].toString());
        }


       Appdatacllssed.displayAdmobINter(ShareActivity.this,false);
        showAdmobNativeAd();

        // TextUtils.isEmpty treats both null and "" as empty, so a missing extra also starts the
        // save pipeline.
        if (TextUtils.isEmpty(savePath)) {
            initRevserseVideo();
        } else {
            // mIsMV makes the share type, MediaStore table and cover message treat the file as
            // video without reading param.procMode.
            mIsMV = true;
            dismissProcessDialog();
            afterSaved();
        }
    }
    /**
     * Screen height in pixels, set by designScreenSize. The ad sizes below are scaled from a
     * 1280-pixel-high baseline.
     */
    int deviceHeight;
    private UnifiedNativeAd nativeAd_ADMOB;
    private LayoutInflater inflater;
    /**
     * Scales the height of the hybridads frame from the 1280-pixel baseline. Multiplying before
     * dividing keeps integer precision. On a 1920-pixel screen, 1920 * 370 / 1280 gives 555. It
     * must run before any ad is populated, because populateUnifiedNativeAdView reads deviceHeight.
     */
    private void designScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        deviceHeight = dm.heightPixels;
        frameLayout =  findViewById(R.id.hybridads);
        FrameLayout.LayoutParams layoutParams =(FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        layoutParams.height=deviceHeight*nativeAdHeight/1280;
    }
    /**
     * Height of the ad media view in 1280-baseline units. On a 1920-pixel screen, 180 * 1920 /
     * 1280 gives 270 pixels.
     */
    int MediaSize = 180;
    int nativeAdHeight = 370;
    /**
     * Calls designScreenSize first and then builds an AdLoader from the native ad unit id in
     * resources. Each loaded ad is inflated from ad_unified, filled in, and replaces every child
     * of fl_adplaceholder, so only the latest ad is shown. A load failure only logs the error
     * code.
     */
    private void showAdmobNativeAd()
    {
        designScreenSize();
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.admob_native));

        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // Destroys the ad being replaced so that only one ad object is held at a time.
                // onDestroy destroys the last one.
                if (nativeAd_ADMOB != null) {
                    nativeAd_ADMOB.destroy();
                }
                nativeAd_ADMOB = unifiedNativeAd;
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                        .inflate(R.layout.ad_unified, null);
                populateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.d(">>>>>>>_",errorCode+"");
            }
        })
                .build();


        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Registers each asset view on the ad view before setNativeAd binds the ad, so the clicks and
     * impressions are attributed to those views. A missing call-to-action or advertiser becomes
     * INVISIBLE and keeps its space, while a missing icon becomes GONE. The media view height uses
     * the same 1280 baseline as the container.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ViewGroup.LayoutParams layoutParams=mediaView.getLayoutParams();
        layoutParams.height=MediaSize*deviceHeight/1280;
        mediaView.setLayoutParams(layoutParams);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // setNativeAd comes after every asset view is set and filled.
        adView.setNativeAd(nativeAd);
        mediaView.setClickable(false);
        VideoController vc = nativeAd.getVideoController();

        // The video lifecycle callback is attached only when the ad carries video. Its end handler
        // just defers to the default.
        if (vc.hasVideoContent()) {

            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {


                    super.onVideoEnd();
                }
            });
        }
    }
    /**
     * Entry to the save pipeline. The extras reverseQualityValue and reverStyle default to -1 when
     * absent. It resets the progress text to 0%, shows the cover and the progress dialog, and
     * marks isSaving. Any reverseStyle other than -1 runs the reverse pass first, and its
     * completion then calls initSave. Otherwise initSave runs directly.
     */
    private void initRevserseVideo() {
        Intent intent = getIntent();
        int reverseQualityValue = intent.getIntExtra("reverseQualityValue", -1);
        int reverseStyle = intent.getIntExtra("reverStyle", -1);
        isCancel = false;
        // Across this class, procMode 0, 3 and 4 mean video output and every other mode means
        // audio output.
        if(param.procMode!=0&&param.procMode!=3&&param.procMode!=4){
            video_saveing = getResources().getString(R.string.audio_saveing);
        }else{
            video_saveing = getResources().getString(R.string.video_saveing);
        }

        txt_video_save_progress.setText("0%");

        share_cover.setVisibility(View.VISIBLE);
        isSaving = true;
        showProcessDialog();
        if (reverseStyle != -1) {
            reverseVideo(reverseQualityValue);
        } else {
            initSave();
        }
    }
    public boolean mIsMV = false;
    ReverseController mReverseController;
    int procBak = -1;

    /**
     * Reverses the clip between startMiSec and endMiSec into param.outputFileName with
     * "reverse.mp4" appended as a plain string. The controller's stop and finish callbacks are
     * moved onto the UI thread. Progress goes through updateBarHandler, where the reverse pass
     * fills only the first half of the bar.
     */
    private void reverseVideo(final int qualityValue) {
        procBak = -1;
        mReverseController = new ReverseController(ShareActivity.this, param.inputFileName,param.outputFileName+"reverse.mp4",param.startMiSec,param.endMiSec,true,qualityValue);
        mReverseController.setReverseControllerListener(new ReverseController.OnReverseControllerListener() {
            // On failure, type 1 reports a damaged video, types 2 and 3 report an unsupported
            // format, and any other type reports a generic failure. The method clears the saving
            // flags, hides the cover and the dialog, and disposes the controller. It then deletes
            // any file at param.outputFileName. The activity stays open.
            @Override
            public void onReverseControllerProcStop(final int type) {
                ShareActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LAST_STOP_TIME = System.currentTimeMillis();
                        if (type == 1) {
                            ToastUtils.showToast(ShareActivity.this, "The video is destroyed!", Toast.LENGTH_SHORT);
                        }else if(type==2){
                            ToastUtils.showToast(ShareActivity.this, "Not Support Video Format, temporarily!", Toast.LENGTH_SHORT);
                        }else if(type==3){
                            ToastUtils.showToast(ShareActivity.this, "Not Support Video Format, temporarily!", Toast.LENGTH_SHORT);
                        }else {
                            ToastUtils.showToast(ShareActivity.this, "Reverse Failure!", Toast.LENGTH_SHORT);
                        }
                        isConvertSuccess = false;
                        isConverting = false;
                        isSaving = false;
                        share_cover.setVisibility(View.INVISIBLE);
                        dismissProcessDialog();
                        if (mReverseController != null) {
                            mReverseController.dispose();
                            mReverseController = null;
                        }
                        if (!TextUtils.isEmpty(param.outputFileName)) {
                            try {
                                File wrongfile = new File(param.outputFileName);
                                if (wrongfile.exists()) {
                                    wrongfile.delete();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
            // Sets the cooldown stamp back by TIMES so the next reverse check passes: now minus (t
            // - 5000) is at least 5000. It then disposes the controller and continues with
            // initSave, which picks up the reversed file.
            @Override
            public void onReverseControllerProcFinish() {
                ShareActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        LAST_STOP_TIME = System.currentTimeMillis()-TIMES;
                        isConvertSuccess = true;
                        isConverting = false;
                        if (mReverseController != null) {
                            mReverseController.dispose();
                            mReverseController = null;
                        }
                        initSave();
                    }
                });
            }
            // Maps the reverse percent into 0 to 50 of the bar. A value of 60 gives 60 / 100.0 *
            // 50 = 30. The Message is handled on the main looper where updateBarHandler was
            // created.
            @Override
            public void onReverseControllerProcessing(int value) {
                video_saveing = getResources().getString(R.string.video_saveing);
                Message message = new Message();
                message.arg1 = (int) (value / 100.0f * 50);
                updateBarHandler.sendMessage(message);
            }
        });
        // The flags are set before the start, or before the postponed start, so that the postponed
        // runnable sees isStopConvert as false.
        isConvertSuccess = false;
        isConverting = true;
        isStopConvert = false;
        startTimeMs = System.currentTimeMillis();
        // a reverse that stopped within the last TIMES ms delays the next start
        if (System.currentTimeMillis() - LAST_STOP_TIME < TIMES) {
            // Example: a reverse stopped at t=10000 and a new one is requested at t=12000. Because
            // 2000 < 5000, the stamp becomes 12000 and the start runs at 17000. removeCallbacks
            // keeps at most one postponed start pending.
            LAST_STOP_TIME = System.currentTimeMillis();
            handler.removeCallbacks(mReverseControllerRunnable);
            handler.postDelayed(mReverseControllerRunnable, TIMES);
        } else {
            mReverseController.startReverse();
        }
    }

    boolean isConvertSuccess;
    boolean isConverting;
    boolean isStopConvert;
    /**
     * Postponed reverse start. It does nothing once the controller is gone, for example after
     * onDestroy has disposed it.
     */
    private Runnable mReverseControllerRunnable=new Runnable() {
        @Override
        public void run() {
            if (isStopConvert || mReverseController == null) {
                return;
            }
            mReverseController.startReverse();
        }
    };
    long startTimeMs;
    /**
     * Builds a language tag from the default locale. Chinese and Portuguese get a region suffix
     * only for the listed countries. zh with CN gives "zh-CN", pt with BR gives "pt-BR", zh with
     * HK gives "zh", and any other language returns its bare code.
     */
    private String getLanguageEnv()
    {
        String resultLanguage = null;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // The country is lowercased because Locale reports country codes in upper case, for
        // example "CN", while the constants below are lowercase.
        String country = locale.getCountry().toLowerCase();
        if(ISO639_1_ZH.equals(language))
        {
            if(ISO3166_CN.equals(country))
            {
                resultLanguage = ISO639_1_ZH_CN;
            }
            else if(ISO3166_TW.equals(country))
            {
                resultLanguage = ISO639_1_ZH_TW;
            }
            else
            {
                resultLanguage = language;
            }
        }
        else if(ISO639_1_PT.equals(language))
        {
            if(ISO3166_BR.equals(country))
            {
                resultLanguage = ISO639_1_PT_BR;
            }
            else if(ISO3166_PT.equals(country))
            {
                resultLanguage = ISO639_1_PT_PT;
            }
            else
            {
                resultLanguage = language;
            }
        }
        else
        {
            resultLanguage = language;
        }
        return resultLanguage;
    }
    final static String ISO639_1_ZH = "zh";
    final static String ISO639_1_ZH_CN = "zh-CN";
    final static String ISO639_1_ZH_TW = "zh-TW";

    final static String ISO639_1_PT = "pt";
    final static String ISO639_1_PT_BR = "pt-BR";
    final static String ISO639_1_PT_PT = "pt-PT";

    final static String ISO3166_CN = "cn";
    final static String ISO3166_TW = "tw";
    final static String ISO3166_BR = "br";
    final static String ISO3166_PT = "pt";
    /**
     * Wires the back, home and share buttons, looks up the video area and the progress views, and
     * sizes the share separator. The home button uses OnFastClickListener so that a double tap
     * doesn't run the home action twice.
     */
    public void initView() {

        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backImpl();
            }
        });
        findViewById(R.id.ly_video_share_top_home).setOnClickListener(new OnFastClickListener() {
            @Override
            public void onMultiClick(View v) {
                showShareToHomeAd();
            }
        });

        videoView = findViewById(R.id.play_video_view);
        relvv = findViewById(R.id.relvv);
        mGoneView = findViewById(R.id.view_gone);
        {

            findViewById(R.id.share_instagram).setOnClickListener(new instagramOnClickListener());
            findViewById(R.id.share_facebook).setOnClickListener(new facebookOnClickListener());
            findViewById(R.id.share_whatsapp).setOnClickListener(new whatsappOnClickListener());
            findViewById(R.id.share_more).setOnClickListener(new moreOnClickListener());
            native_ad = findViewById(R.id.native_layout);
            View to_bg_line = findViewById(R.id.share_to_bg_line);
            ViewGroup.LayoutParams lp1 = to_bg_line.getLayoutParams();
            // The separator is 85% of the screen width. On a 1080-pixel screen that is (int)(1080
            // * 0.85) = 918.
            lp1.width = (int) (BMScreenInfoUtil.screenWidth(this) * 0.85f);

            native_layout = findViewById(R.id.native_layout);
            changeSize();
        }
        share_cover = findViewById(R.id.share_cover);
        // Tapping the cover while a save is visible shows a saving toast. mIsMV is tested first,
        // so param is read only for saves that are not MVs.
        share_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!mIsMV && param.procMode != 0 && param.procMode != 3 && param.procMode != 4) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_saving), Toast.LENGTH_LONG);
                } else{
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_saving), Toast.LENGTH_LONG);
                }
            }
        });
        mProgressbar = findViewById(R.id.progressBar);
        share_cover.setVisibility(View.INVISIBLE);
        txt_video_save_progress = findViewById(R.id.txt_video_save_progress);
        Log.i("uu1--", "initView--");
        // Starts with the finish text. initRevserseVideo replaces it with 0% when a save begins.
        txt_video_save_progress.setText(getResources().getString(R.string.video_save_finish));

    }

    /**
     * Set when the user leaves through the home button. It picks RETURN_HOME as the result code,
     * stops CheckRunnable, and lets a SERVER_FINISH broadcast finish the screen.
     */
    public boolean isBackHome = false;

    public boolean isBackVideo = false;

    public void showShareToHomeAd() {
        onShareToHomeClick();
    }

    /**
     * Acts only when no save is running. It returns RETURN_HOME with share_home and isSaved both
     * true, then finishes. During a save it only shows a toast.
     */
    public void onShareToHomeClick() {
        if (isSaving == false) {
            isBackHome = true;
            if (isSaving) {
                stopTransCode();
            } else {
                Intent intent = new Intent();
                intent.putExtra("share_home", true);
                intent.putExtra("isSaved", true);
                if (isBackHome) {
                    setResult(RETURN_HOME, intent);
                } else {
                    setResult(SHARE_ACTIVITY_RESULT, intent);
                }
                finish();
            }
        } else {
            Toast.makeText(this, "Please wait video is saving", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Builds an InputRes for the reversed file from its metadata. It returns null if the file is
     * absent or if width, height or duration reads as 0, and missing metadata keys count as 0. The
     * returned resource covers the whole file, from 0 to its duration.
     */
    private InputRes getAfterReverseVideoInfo(String path,int reverseValue) {

        final File file = new File(path);
        if (path == null || !file.exists()) {
            return null;
        }
        String filePath = path;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(filePath);
        String rotationStr = null;
        int width = 0;
        int height = 0;
        int rotation = 0;
        int duration = 0;

        String widthStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        if (!TextUtils.isEmpty(widthStr)) {
            width = Integer.parseInt(widthStr);
        }

        String heightStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

        if (!TextUtils.isEmpty(heightStr)) {
            height = Integer.parseInt(heightStr);
        }

        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (!TextUtils.isEmpty(durationStr)) {
            duration = Integer.parseInt(durationStr);
        }

        rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (!TextUtils.isEmpty(rotationStr)) {
            rotation = Integer.parseInt(rotationStr);
        }
        // Brings the rotation into 0 to 360: -90 becomes 270 and 450 becomes 90. A value of
        // exactly 360 stays 360.
        while (rotation < 0) {
            rotation += 360;
        }
        while (rotation > 360) {
            rotation -= 360;
        }
        // The retriever is released before the validity check, so the early return below does not
        // leave it open.
        try { mmr.release(); } catch (Exception e) { e.printStackTrace(); }
        if (height == 0 || width == 0 || duration == 0) {
            return null;
        }
        InputRes res = new InputRes();
        int finalWidth = width;
        int finalHeight = height;
        // Scaling applies only when either stored side exceeds reverseValue. Either way the sides
        // stay in stored orientation, with the rotation beside them, as the player expects.
        if (width > reverseValue || height > reverseValue) {
            int tempSideLength = reverseValue;
            // scale the longer side down to the quality value, keeping sides even
            if (finalWidth > finalHeight) {
                // Example with reverseValue 720: a 1920x1080 source becomes 720 wide and
                // (int)(1080 * 720 / 1920) = 405 high, which is raised to 406 to be even. A
                // 1080x1920 portrait source becomes 406x720.
                finalHeight = (int) (finalHeight * tempSideLength * 1.0f / finalWidth);
                finalWidth = tempSideLength;
                if (finalHeight % 2 != 0) {
                    finalHeight++;
                }
            } else {
                finalWidth = (int) (finalWidth * tempSideLength * 1.0f / finalHeight);
                finalHeight = tempSideLength;
                if (finalWidth % 2 != 0) {
                    finalWidth++;
                }
            }
            finalWidth = (int) (finalWidth);
            finalHeight = (int) (finalHeight);
            res.videoRotation = rotation;
            res.videoWidth = finalWidth;
            res.videoHeight = finalHeight;
        } else {
            res.videoRotation = rotation;
            res.videoWidth = finalWidth;
            res.videoHeight = finalHeight;
        }
        // The fields are fixed for a reversed clip: resType 0, a cut from 0 to the full duration,
        // mFitState 1, and no forced square.
        res.filePath = filePath;
        res.resType = 0;
        res.cutStartTimeMs = 0;
        res.cutEndTimeMs = duration;
        res.durationMs = duration;
        res.mFitState = 1;
        res.isNeedBeSquare = false;
        return res;
    }
    /**
     * Runs after an optional reverse pass. It sets savePath to the output file, decides whether
     * the file still needs saving, and registers ConvertReceiver in every branch. The reversed
     * clip is added only when the reverseQualityValue extra is present.
     */
    public void initSave() {
        Log.d("SlideShow---", "initSave: timess");

        int reverseValue = getIntent().getIntExtra("reverseQualityValue", -1);
        int reverseStyle = getIntent().getIntExtra("reverStyle", -1);

        // reverStyle 0 replaces the first input with the reversed clip, 1 inserts it in front, and
        // any other value appends it. The entry can be null when getAfterReverseVideoInfo rejects
        // the file.
        if (reverseValue != -1) {
            if (reverseStyle == 0) {
                param.mInputResAar.set(0, getAfterReverseVideoInfo(param.outputFileName + "reverse.mp4", reverseValue));
            } else if (reverseStyle == 1) {
                param.mInputResAar.add(0, getAfterReverseVideoInfo(param.outputFileName + "reverse.mp4", reverseValue));
            } else {
                param.mInputResAar.add(getAfterReverseVideoInfo(param.outputFileName + "reverse.mp4", reverseValue));
            }
        }
        if (param == null) {
            ToastUtils.showToast(ShareActivity.this, "video param is nulll", Toast.LENGTH_LONG);
            finish();
        } else {
            if (param.procMode == 1 || param.procMode == 2) {
                findViewById(R.id.instagram_imageview).setSelected(true);
            }
            savePath = param.outputFileName;
            boolean isSaved = getIntent().getBooleanExtra("isSaved", false);
            if (isAlreadySaved) {
                isSaved = true;
            }
            // An isSaved flag, whether from the extra or from restored state, counts only if the
            // output file still exists. Otherwise the file is saved again.
            if (isSaved) { try { if (!new File(param.outputFileName).exists()) { isSaved = false; } } catch (Exception e) { e.printStackTrace(); isSaved = false; } }
            if (!isSaved) {
                isCancel = false;
                if (param.procMode != 0 && param.procMode != 3 && param.procMode != 4) {
                    video_saveing = getResources().getString(R.string.audio_saveing);
                } else { video_saveing = getResources().getString(R.string.video_saveing); }
                txt_video_save_progress.setText("0%");
                share_cover.setVisibility(View.VISIBLE);
                isSaving = true;
                // Posting to the main looper delays the service start by 100 ms. initReceiver,
                // called just below, has registered the progress receiver before the service is
                // asked to start.
                mHander.postDelayed(new Runnable() {
                    public void run() {
                        startSaveVideo();
                    }
                }, 100);
            } else {
                // Already saved: no service is started and no progress is expected, so the
                // finished state is shown directly.
                isSaving = false;
                isCancel = false;
                dismissProcessDialog();
                afterSaved();
                txt_video_save_progress.setVisibility(View.VISIBLE);
            }
        }
        initReceiver();
    }
    /**
     * Shows the finished state without starting playback. It reveals the video container, hides
     * the placeholder, and shows a toast with the app name and file name. The file is handed to
     * the media scanner only when the "rhythm" extra is true.
     */
    private void afterSaved() {
        Log.i("uu1--", "afterSaved--");
        relvv.setVisibility(View.VISIBLE);
        mGoneView.setVisibility(View.GONE);
        txt_video_save_progress.setText("" + getResources().getString(R.string.video_save_finish));
        String to = getResources().getString(R.string.share_to);
        // The file name is everything after the last '/'. For "/x/y/a.mp4" that gives "a.mp4". A
        // path without '/' gives lastIndexOf -1, so +1 = 0 keeps the whole string.
        ToastUtils.showToast(ShareActivity.this, to + " : "
                + getResources().getString(com.andview.refreshview.R.string.app_name) + "/\n" + savePath.substring(savePath.lastIndexOf('/') + 1), Toast.LENGTH_LONG);

        if (getIntent().getBooleanExtra("rhythm", false)) { scanFileSys(savePath); }
        Log.i("uu1--", "afterSaved-11-");
    }

    /**
     * Loads savePath into the in-page VideoView with a MediaController anchored to it. Playback
     * starts from PreparedListener once the player is prepared. It is called when updateBarHandler
     * receives the finish message.
     */
    private void showVideo() {
        Log.i("uu1--", "afterSaved-11-");

        relvv.setVisibility(View.VISIBLE);
        mGoneView.setVisibility(View.GONE);

        videoView.setVideoURI(Uri.parse(savePath));
        videoView.requestFocus();
        setListeners();
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

    }

    private void setListeners() {
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnCompletionListener(new CompletionListener());
    }

    /**
     * Starts playback as soon as the player is prepared, and registers a size listener that calls
     * start again whenever the video size changes.
     */
    class PreparedListener implements MediaPlayer.OnPreparedListener {
        public void onPrepared(MediaPlayer mp) {
            mp.start();
            mp.setOnVideoSizeChangedListener(new VideoSizeListener());


        }

    }

    class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            mp.start();
        }
    }

    class CompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mp) {


        }
    }

    int scaleType;

    /**
     * When ConvertService is running, the service is stopped and the screen is not finished here.
     * The screen closes when ConvertReceiver handles SERVER_FINISH with isBackHome or isBackVideo
     * set. If stopService throws, or the service isn't running, the screen finishes at once with
     * isSaved false.
     */
    public void stopTransCode() {
        if (isServiceWork()) {
            try {
                stopService(new Intent(ShareActivity.this, ConvertService.class));
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.putExtra("isSaved", false);
                if (isBackHome) {
                    setResult(RETURN_HOME, intent);
                } else {
                    setResult(SHARE_ACTIVITY_RESULT, intent);
                }

                finish();
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("isSaved", false);
            if (isBackHome) {
                setResult(RETURN_HOME, intent);
            } else {
                setResult(SHARE_ACTIVITY_RESULT, intent);
            }
            finish();
        }
    }

    /**
     * The string must equal ConvertService's fully qualified class name. Renaming or moving that
     * class makes this check always return false.
     */
    public boolean isServiceWork() {
        String serviceName = "org.cynefen.slideshow.save.ConvertService";
        return isServiceWork(this, serviceName);
    }

    /**
     * Compares each running service's class name with serviceName, and stops at the first match. A
     * null or empty list returns false. On newer platform releases only the app's own services are
     * listed, which covers this lookup.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        if (myList != null && myList.size() > 0) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
        } else {
            isWork = false;
        }
        return isWork;
    }

    Bitmap thumbBmp = null;

    /**
     * Keeps the screen on through a window flag, not a power-manager wake lock. It applies only
     * while this window is shown and ends at releaseWakeLock.
     */
    private void acquireWakeLock() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void releaseWakeLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Registers a new ConvertReceiver for ConvertService progress broadcasts. updateBarHandler
     * unregisters it when the save finishes, and onDestroy unregisters it otherwise.
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        mConvertReceiver = new ConvertReceiver();
        filter.addAction(ConvertService.ACTION_INTENT_RECEIVER);
        registerReceiver(mConvertReceiver, filter);
    }

    /**
     * Main-thread handler for the save callbacks, the audio player ticks and CheckRunnable.
     * onDestroy removes CheckRunnable from it.
     */
    Handler mHander = new Handler();

    /**
     * True from the start of a save until it finishes or fails. Back, home and playVideo refuse to
     * act while it is set, and it keeps CheckRunnable polling.
     */
    public boolean isSaving;

    /**
     * Schedules the first service check 2 s from now and then starts ConvertService with param.
     * Progress comes back only through the broadcast receiver.
     */
    public void startSaveVideo() {
        mHander.postDelayed(CheckRunnable, 2000);
        Intent intent = new Intent(this.getApplicationContext(), ConvertService.class);
        // Sets the class loader used to read the parcelable extra, so the service can unparcel
        // VideoConvertParam.
        intent.setExtrasClassLoader(VideoConvertParam.class.getClassLoader());
        intent.putExtra("param", param);
        acquireWakeLock();
        // From Android O, a service started in the background has to be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }


    /**
     * Saves in process through DealVideo instead of the service. Every callback is posted to
     * mHander, so UI work runs on the main thread. A finish sends the 111 message. A stop, or a
     * negative return from prepareAndStartDealVideo, deletes the partial file and closes the
     * screen with isSaved false.
     */
    private void startSaveVideo1() {
        acquireWakeLock();
        DealVideo dealVideo = new DealVideo(this.getApplicationContext(), param);
        dealVideo.setDealVideoListener(new DealVideo.DealVideoListener() {
            @Override
            public void onProcFinish(int resultCode) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        scanFileSys(savePath);
                        isSaving = false;
                        MVApplication.isSaveVideo = true;
                        share_cover.setVisibility(View.INVISIBLE);
                        String fileName = savePath.substring(savePath.lastIndexOf('/') + 1);

                        Message message = new Message();
                        message.arg1 = 111;
                        updateBarHandler.sendMessage(message);
                    }
                });
            }

            @Override
            public void onProcStop(int resultCode) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (savePath != null) {
                                File savefile = new File(savePath);
                                if (savefile.exists()) {
                                    savefile.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                        isSaving = false;
                        releaseWakeLock();

                        Intent intent = new Intent();
                        intent.putExtra("isSaved", false);
                        if (isBackHome) {
                            setResult(RETURN_HOME, intent);
                        } else {
                            setResult(SHARE_ACTIVITY_RESULT, intent);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onProcPercent(float percent) {
                // Converts a fraction from 0 to 1 into a whole percent: 0.427 gives 42.
                final int process = (int) (percent * 100);
                if (curProc == process) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_video_save_progress.setText(process + "%");
                        Log.i("----", "process--" + process);
                    }
                });
            }
        });
        int ret = dealVideo.prepareAndStartDealVideo();


        if (ret < 0) {
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (savePath != null) {
                            File savefile = new File(savePath);
                            if (savefile.exists()) {
                                savefile.delete();
                            }
                        }
                    } catch (Exception e) {
                    }
                    isSaving = false;
                    releaseWakeLock();

                    Intent intent = new Intent();
                    intent.putExtra("isSaved", false);
                    if (isBackHome) {
                        setResult(RETURN_HOME, intent);
                    } else {
                        setResult(SHARE_ACTIVITY_RESULT, intent);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Saves audio only, through AudioDeal. The output is MP3 when isSaveAsMp3 is set, otherwise
     * WAV, and the cut range is passed through. Processing runs on a new thread. A false result
     * from startProc takes the same delete-and-finish path as a stop.
     */
    private void startSaveVideo2() {
        AudioDeal.OutPutFormat format = AudioDeal.OutPutFormat.OUT_PUT_WAV;
        if (param.isSaveAsMp3) {
            format = AudioDeal.OutPutFormat.OUT_PUT_MP3;
        }
        // The file name is everything after the last '/'. For "/x/y/a.mp4" that gives "a.mp4". A
        // path without '/' gives lastIndexOf -1, so +1 = 0 keeps the whole string.
        final AudioDeal dealAudio = new AudioDeal(param.inputFileName, param.outputFileName, format, param.cuted, param.startMiSec, param.endMiSec);
        dealAudio.setContext(this.getApplicationContext());
        dealAudio.setAudioDealListener(new AudioDeal.AudioDealListener() {
            @Override
            public void onAudioDealProcess(float percent) {
                final int process = (int) (percent * 100);
                if (curProc == process) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_video_save_progress.setText(video_saveing + " : " + process + "%");
                        Log.i("----", "process-11-" + process);
                    }
                });
            }

            @Override
            public void onAudioDealFinsh() {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {

                        scanFileSys(savePath);
                        isSaving = false;
                        MVApplication.isSaveVideo = true;
                        share_cover.setVisibility(View.INVISIBLE);

                        Message message = new Message();
                        message.arg1 = 111;
                        updateBarHandler.sendMessage(message);
                    }
                });
            }

            @Override
            public void onAudioDealStop() {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (savePath != null) {
                                File savefile = new File(savePath);
                                if (savefile.exists()) {
                                    savefile.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                        isSaving = false;
                        releaseWakeLock();

                        Intent intent = new Intent();
                        intent.putExtra("isSaved", false);
                        if (isBackHome) {
                            setResult(RETURN_HOME, intent);
                        } else {
                            setResult(SHARE_ACTIVITY_RESULT, intent);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onAudioDealNoAudioTrack() {
            }

            @Override
            public void onAudioDealNotSupportFormat() {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (savePath != null) {
                                File savefile = new File(savePath);
                                if (savefile.exists()) {
                                    savefile.delete();
                                }
                            }
                        } catch (Exception e) {
                        }
                        isSaving = false;
                        releaseWakeLock();
                        Intent intent = new Intent();
                        intent.putExtra("isSaved", false);
                        if (isBackHome) {
                            setResult(RETURN_HOME, intent);
                        } else {
                            setResult(SHARE_ACTIVITY_RESULT, intent);
                        }
                        finish();
                    }
                });
            }
        });
        boolean ret = dealAudio.initAudioExtractor();
        if (!ret) {
            return;
        }
        // startProc blocks until processing ends, so it runs off the main thread. The extractor is
        // released whatever the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bRet = dealAudio.startProc();
                dealAudio.release();
                if (!bRet) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (savePath != null) {
                                    File savefile = new File(savePath);
                                    if (savefile.exists()) {
                                        savefile.delete();
                                    }
                                }
                            } catch (Exception e) {
                            }

                            isSaving = false;
                            releaseWakeLock();

                            Intent intent = new Intent();
                            intent.putExtra("isSaved", false);
                            if (isBackHome) {
                                setResult(RETURN_HOME, intent);
                            } else {
                                setResult(SHARE_ACTIVITY_RESULT, intent);
                            }
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    VideoUtils videoUtils = null;

    /**
     * Each new save starts from output scale type 0. The decoder-failure retries below raise it.
     */
    private void startSaveVideo3() {
        scaleType = 0;
        startSaveVideo3(scaleType);
    }

    /**
     * Renders the output through VideoUtils at the given output scale. It starts only if
     * initAndMakeCurrent succeeds.
     */
    public void startSaveVideo3(int type) {

        videoUtils = new VideoUtils(this.getApplicationContext(), param);
        videoUtils.setScaleOutputVideo(type);
        videoUtils.setMyRecorderListener(new VideoUtils.OnMyRecorderListener() {
            @Override
            public void onMyRecorderProcessing(final float process) {
                // Clamps the progress to 0–99, so 100% appears only with the finish message. A
                // process value of 1.0 gives 100, which is shown as 99.
                int stepStart = (int) (process * 100);
                if (stepStart < 0) {
                    stepStart = 0;
                }
                if (stepStart >= 100) {
                    stepStart = 99;
                }
                final int step = stepStart;
                if (step == curProc) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txt_video_save_progress.setText(video_saveing + " : " + step + "%");
                        Log.i("----", "process-22-" + process);
                    }
                });
            }

            @Override
            public void onMyRecorderProcessFinish() {
                if (videoUtils != null) {
                    videoUtils.release();
                }

                Message message = new Message();
                message.arg1 = 111;
                updateBarHandler.sendMessage(message);
            }

            @Override
            public void onMyRecorderProcessStoped() {
                if (videoUtils != null) {
                    videoUtils.release();
                }
            }

            @Override
            public void onMyRecorderNotSupportVideoFormat() {
                if (videoUtils != null) {
                    videoUtils.release();
                }
            }

            @Override
            public void onMyRecorderNotSupportAudioFormat() {
                if (videoUtils != null) {
                    videoUtils.release();
                }
            }

            @Override
            public void onMyRecorderNoVideoTrack() {
                if (videoUtils != null) {
                    videoUtils.release();
                }
            }

            @Override
            public void onMyRecorderNoAudioTrack() {
            }

            // A decoder creation failure retries with the next scale type after 100 ms. Types 0, 1
            // and 2 allow three attempts in total. Other failures only release VideoUtils.
            @Override
            public void onMyRecorderCreateDecoderFailure() {

                if (videoUtils != null) {
                    videoUtils.release();
                    // retry with the next output scale, at most twice
                    if (scaleType < 2) {
                        scaleType++;
                        mHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startSaveVideo3(scaleType);
                            }
                        }, 100);
                    }
                }
            }
        });
        if (videoUtils.initAndMakeCurrent()) {
            videoUtils.startDeal();
        }
    }

    /**
     * Message protocol: arg1 from 0 to 100 is a percent, and any value above 100 (111 is used)
     * means the save finished. It is created on the main thread, so all UI updates here run there,
     * whatever thread sent the message.
     */
    public Handler updateBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isCancel) {
                return;
            }

            // Any arg1 above 100 counts as finished, so 111 can never be confused with a percent.
            boolean isFinished = msg.arg1 > 100 ? true : false;
            // The first message above 0 dismisses the progress dialog. A message of 0 leaves it
            // up.
            if (msg.arg1 > 0) {
                dismissProcessDialog();
            }
            if (msg.arg1 > 100) {
                // Deletes the temporary reverse file once the final output exists. It then shows
                // the toast and the finished views and starts the in-page video.
                File file = new File(param.outputFileName + "reverse.mp4");
                if (file.exists()) {
                    file.delete();
                }
                Log.i("uu1--", "afterSaved-aaa-");
                txt_video_save_progress.setText("" + getResources().getString(R.string.video_save_finish));
                String to = getResources().getString(R.string.share_to);
                ToastUtils.showToast(ShareActivity.this, to + " : "
                        + getResources().getString(com.andview.refreshview.R.string.app_name) + "/\n" + savePath.substring(savePath.lastIndexOf('/') + 1), Toast.LENGTH_LONG);

                txt_video_save_progress.setVisibility(View.VISIBLE);
                mProgressbar.setProgress(0);
                showVideo();
                findViewById(R.id.share_to_bg_line).setVisibility(View.VISIBLE);
            } else {
                txt_video_save_progress.setText(msg.arg1 + "%");
                Log.i("----", "process--" + msg.arg1);
                mProgressbar.setProgress(msg.arg1);
            }

            // On finish the receiver is unregistered and set to null, so onDestroy does not
            // unregister it a second time. A service that is still running is stopped.
            if (isFinished) {
                try {
                    if (mConvertReceiver != null) {
                        unregisterReceiver(mConvertReceiver);
                        mConvertReceiver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isServiceWork()) {
                    try {
                        stopService(new Intent(getApplicationContext(), ConvertService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Acts only when no save is running. It dismisses the dialog and closes with
     * SHARE_ACTIVITY_RESULT, where isSaved is true unless stopSaving is set. During a save it only
     * shows a toast.
     */
    public void backImpl() {
        if (isSaving == false) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissProcessDialog();
                }
            });
            isBackVideo = true;
            if (isSaving) {
                stopSaving = true;
            }
            if (isSaving) {
                stopTransCode();
            } else {
                Intent intent = new Intent();
                if (stopSaving) {
                    intent.putExtra("isSaved", false);
                } else {
                    intent.putExtra("isSaved", true);
                }

                setResult(SHARE_ACTIVITY_RESULT, intent);
                finish();
            }
        } else {
            Toast.makeText(this, "Please wait video is saving", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes the back key to backImpl. super is not called, so the default key handling is not run
     * from here, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backImpl();
        }
        return false;
    }

    /**
     * Asks the media scanner to index the file so other apps can find it. Exceptions from the scan
     * request are swallowed.
     */
    public void scanFileSys(String path) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            if (param != null) {
                                if (param.procMode == 0) {
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Opens the store page through the market scheme. If no app handles that scheme, it falls back
     * to the store's web page.
     */
    public void loadAppStore(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        } catch (Exception e) {
        }
    }

    /**
     * Cleanup: it dismisses the dialog, recycles the thumbnail, and deletes the partial file if
     * saving was stopped. It then releases the audio player, drops the receiver, and stops the
     * service if it still runs. It also cancels a postponed reverse start, disposes the controller
     * and destroys the ad.
     */
    @Override
    public void onDestroy() {
        dismissProcessDialog();
        if (thumbBmp != null) {
            if (!thumbBmp.isRecycled()) {
                thumbBmp.recycle();
            }
            thumbBmp = null;
        }
        if (stopSaving) {
            stopSaving = false;
            if (savePath != null) {
                try {
                    File savefile = new File(savePath);
                    if (savefile.exists()) {
                        savefile.delete();
                    }
                } catch (Exception e) {
                }
            }
        }
        try {
            if (mAudioPlayer != null) {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.pause();
                }
                mAudioPlayer.release();
                mAudioPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Catching Throwable covers unregisterReceiver throwing for a receiver that is no longer
        // registered.
        try {
            if (mConvertReceiver != null) {
                unregisterReceiver(mConvertReceiver);
                mConvertReceiver = null;
            }
            if (isServiceWork()) {
                stopService(new Intent(getApplicationContext(), ConvertService.class));
            }
        } catch (Throwable ex) {

        }
        handler.removeCallbacks(mReverseControllerRunnable);
        if (mReverseController != null) {
            mReverseController.dispose();
            mReverseController = null;
        }
        if (nativeAd_ADMOB != null) {
            nativeAd_ADMOB.destroy();
            nativeAd_ADMOB = null;
        }
        super.onDestroy();
        // Removing CheckRunnable after destruction keeps it from calling finish or reading param
        // on a destroyed screen.
        if (mHander != null) {
            mHander.removeCallbacks(CheckRunnable);
        }
    }

    /**
     * Service watchdog. It polls every 2000 ms from startSaveVideo while a save runs and stops
     * once the user has left or isSaving is false. If ConvertService is no longer running while
     * isSaving is still true, the save is treated as failed: a failure toast, the output deleted,
     * and a finish with isSaved false.
     */
    public Runnable CheckRunnable = new Runnable() {
        public void run() {
            if (isBackHome || isBackVideo) {
                return;
            }
            if (!isSaving) {
                return;
            }
            // A service that disappears before a FINISHED broadcast clears isSaving is treated as
            // a failure. Example: the service is started at t and dies at t+3000, so the check at
            // t+4000 finishes the screen.
            if (!isServiceWork()) {
                isSaving = false;
                if (param.procMode != 0 && param.procMode != 3 && param.procMode != 4) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), Toast.LENGTH_LONG);
                } else { ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), Toast.LENGTH_LONG); }
                if (savePath != null) {
                    try {
                        File savefile = new File(savePath);
                        if (savefile.exists()) {
                            savefile.delete();
                        }
                    } catch (Exception e) { }
                }
                Intent intent = new Intent();
                intent.putExtra("isSaved", false);
                setResult(SHARE_ACTIVITY_RESULT, intent);
                finish();
            } else { mHander.postDelayed(CheckRunnable, 2000); }
        }
    };


    boolean stopSaving = false;



    AlertDialog dialog_go_home_saved;
    AlertDialog dialog_go_home_saving;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog_go_home_saved != null) {
            dialog_go_home_saved.dismiss();
        }
        if (dialog_go_home_saving != null) {
            dialog_go_home_saving.dismiss();
        }

    }

    /**
     * Builds a 300x260 dp dialog to choose ringtone, notification or alarm. The checked option is
     * tinted with the theme colour and the others use the menu colour. isFinishing is checked
     * before building and again before show, because showing a dialog on a finishing activity can
     * fail.
     */
    public void setDefaultRingTone() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.ShareDialogTheme);
        final View view = View.inflate(this, R.layout.dialog_ringtone_setting, null);
        dialog.setContentView(view);

        final RadioGroup rgRingtone = view.findViewById(R.id.rg_ringtone);
        rgRingtone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RadioButton) view.findViewById(R.id.rb_ringtone)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(R.id.rb_notification)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(R.id.rb_alarm)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(checkedId)).setTextColor(getResources().getColor(R.color.theme_assistant_color));
            }
        });

        view.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Maps the checked radio button to a RingtoneManager type. Any id that isn't ringtone or
        // notification, including no selection (-1), becomes TYPE_ALARM.
        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkId = rgRingtone.getCheckedRadioButtonId();
                int ringtoneType = RingtoneManager.TYPE_RINGTONE;
                if (checkId == R.id.rb_ringtone) {
                    ringtoneType = RingtoneManager.TYPE_RINGTONE;
                } else if (checkId == R.id.rb_notification) {
                    ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
                } else {
                    ringtoneType = RingtoneManager.TYPE_ALARM;
                }

                setDefaultRingtoneType(ShareActivity.this, ringtoneType);
                dialog.dismiss();
            }
        });
        if (isFinishing()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_bg2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = BMScreenInfoUtil.dip2px(this, 300);
        layoutParams.height = BMScreenInfoUtil.dip2px(this, 260);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Needs write-settings permission, which the Activity overload checks. It reuses the
     * MediaStore row for savePath when one exists and sets only the flag for the chosen type.
     * Otherwise it inserts a new audio row. A null URI after either path reports failure, and a
     * row found this way sets the system default.
     */
    private void setDefaultRingtoneType(int ringtoneType) {
        Uri uri = UriUtil.getContentUriFromPath(this, savePath);
        ContentValues values = null;
        if (uri != null) {
            values = new ContentValues(1);
            // Each case's break sits outside its braces, so no case falls through into the next.
            switch (ringtoneType) {
                case RingtoneManager.TYPE_RINGTONE: {
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                }
                break;
                case RingtoneManager.TYPE_NOTIFICATION: {
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                }
                break;
                case RingtoneManager.TYPE_ALARM: {
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                }
                break;
                default:
                    break;
            }
            getContentResolver().update(uri, values, null, null);
        } else {
            // The new row uses the app name as artist and endMiSec - startMiSec as duration. A
            // 2000–32000 cut gives 30000 ms. Only the flag for the chosen type is true.
            File file = new File(savePath);
            long len = file.length();
            String title = getResources().getText(com.andview.refreshview.R.string.app_name) + "";
            values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, savePath);
            values.put(MediaStore.MediaColumns.TITLE, file.getName());
            values.put(MediaStore.MediaColumns.SIZE, len);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, title);
            values.put(MediaStore.Audio.AudioColumns.DURATION, (param.endMiSec - param.startMiSec));
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
        }
        if (uri == null) {
            ToastUtils.showToast(this, "Set failed!", Toast.LENGTH_SHORT);
            return;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
        ToastUtils.showToast(this, "Set success!", Toast.LENGTH_SHORT);
    }

    /**
     * Shares the saved file through shareVideo with a fixed target package.
     */
    private class whatsappOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            shareVideo(BMOtherAppPackages.whatsappPackage);
        }
    }


    /**
     * Shows the save path in a long toast.
     */
    private class saveOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            ToastUtils.showToast(ShareActivity.this, "SaveTo:" + savePath, Toast.LENGTH_LONG);
        }
    }


    /**
     * Same route to a content URI as shareVideo: MediaStore insert first, then a media scan when
     * the insert returns null. MoreShare sets no package, so any app that accepts the MIME type
     * can receive the file.
     */
    private class moreOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (savePath != null) {
                File saveFile = new File(savePath);
                if (saveFile.exists()) {
                    try {
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.MediaColumns.DATA, saveFile.getAbsolutePath());
                        Uri uri = getContentResolver().insert(getShareTableUri(), values);
                        Log.e("tag", uri != null ? uri.toString() : "null");
                        if (uri != null) {
                            MoreShare(uri);
                        } else {
                            try {
                                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        if (uri != null) {
                                            Log.e("tag", uri.toString() + "  2");
                                            MoreShare(uri);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    }

    /**
     * For procMode 1 or 2 this button opens the ringtone dialog instead of sharing, and initSave
     * marks its icon selected in those modes. Otherwise cnFlag chooses which package receives the
     * file.
     */
    private class instagramOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (param != null && (param.procMode == 1 || param.procMode == 2)) {
                setDefaultRingTone();
                return;
            }

            if (cnFlag == true) {
                shareVideo(BMOtherAppPackages.qqPackage);
            } else {
                shareVideo(BMOtherAppPackages.instagramPackage);
            }

        }
    }

    private class facebookOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (cnFlag == true) {
                shareVideo(BMOtherAppPackages.instagramPackage);
            } else {
                shareVideo(BMOtherAppPackages.facebookPackage);
            }
        }
    }

    /**
     * With cnFlag set, it sends a generic chooser with a file URI and a subject and text that name
     * video or audio. Otherwise it shares a FileProvider URI to one fixed package, after checking
     * that package is installed.
     */
    private class emailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (cnFlag == true) {
                Intent it = new Intent(Intent.ACTION_SEND);
                if (mIsMV || param.procMode == 0 || param.procMode == 3 || param.procMode == 4) {
                    it.putExtra(Intent.EXTRA_SUBJECT, "Share Video");
                    it.putExtra(Intent.EXTRA_TEXT, "Video create by " + getResources().getString(com.andview.refreshview.R.string.app_name));
                } else {
                    it.putExtra(Intent.EXTRA_SUBJECT, "Share Audio");
                    it.putExtra(Intent.EXTRA_TEXT, "Audio create by " + getResources().getString(com.andview.refreshview.R.string.app_name));
                }
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savePath)));
                it.setType("plain/text");
                startActivityForResult(Intent.createChooser(it, "share"), 10001);
            } else {
                if (!BMOtherApp.isInstalled(ShareActivity.this, BMOtherAppPackages.youtubePackage)) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG);
                } else {
                    File contentFile = new File(savePath);
                    if (contentFile.exists()) {
                        try {
                            shareToYoutube(BMOtherAppPackages.youtubePackage, formatUri(contentFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }


    /**
     * Launches an explicit component with ACTION_VIEW in a new task, using the same request code,
     * 10001, as the share intents.
     */
    public void openBMOtherApp(String packageName, String className) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName cn = new ComponentName(packageName, className);
        intent.setComponent(cn);
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, 10001);
    }


    /**
     * Same store lookup as loadAppStore: the market scheme first, then the web page if no app
     * handles it.
     */
    public void downloadBMOtherApp(String packageName) {
        try {
            String url = "market://details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        } catch (Exception e) {
        }
    }


    /**
     * Sends the file with no target package. Video is sent as video/mp4, and audio as audio/mp3 or
     * audio/wav according to isSaveAsMp3. The text extra carries the app name.
     */
    public void MoreShare(Uri image) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_STREAM, image);
        it.setPackage(null);
        if (mIsMV || param.procMode == 0 || param.procMode == 3 || param.procMode == 4) {
            it.setType("video/mp4");
            it.putExtra(Intent.EXTRA_TITLE, "Share Video");
        } else {
            if (param.isSaveAsMp3) {
                it.setType("audio/mp3");
            } else {
                it.setType("audio/wav");
            }
            it.putExtra(Intent.EXTRA_TITLE, "Share Audio");
        }
        it.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(com.andview.refreshview.R.string.app_name));
        startActivity(it);
    }

    /**
     * Returns silently when the package name is empty, savePath is null or the file is missing,
     * and toasts when the target app isn't installed. A ConvertService that is still running is
     * stopped before the file is shared.
     */
    public void shareVideo(final String packageName) {

        if (packageName == null || packageName.length() <= 0 || savePath == null) {
            return;
        }
        File contentFile = new File(savePath);
        if (!contentFile.exists()) {
            return;
        }
        if (!BMOtherApp.isInstalled(this, packageName)) {
            ToastUtils.showToast(this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG);
            return;
        }
        if (isServiceWork()) {
            try {
                stopService(new Intent(getApplicationContext(), ConvertService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.MediaColumns.DATA, contentFile.getAbsolutePath());
            // Inserting into the media table for the saved type yields a content URI for the file.
            // If the insert returns null, a media scan supplies the URI instead. If it throws,
            // nothing is shared.
            Uri uri = getContentResolver().insert(getShareTableUri(), values);
            if (uri != null) {
                shareToInstagram(packageName, uri);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                if (uri != null) {
                    shareToInstagram(packageName, uri);
                }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Picks the MediaStore table for the insert: video for MVs and procMode 0, 3 or 4, audio for
     * everything else. mIsMV is tested first, so param is read only when it is false.
     */
    private Uri getShareTableUri() {
        if (mIsMV || param.procMode == 0 || param.procMode == 3 || param.procMode == 4) {
            return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    }

    /**
     * A generic targeted share, whatever the package is. onActivityResult acts only on the
     * write-settings round trip, so results for request 10001 are passed to super and nothing
     * else.
     */
    public void shareToInstagram(final String packageName, Uri uri) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setPackage(packageName);
        if (mIsMV || param.procMode == 0 || param.procMode == 3 || param.procMode == 4) {
            it.setType("video/mp4");
            it.putExtra(Intent.EXTRA_TITLE, "Share Video");
        } else {
            if (param.isSaveAsMp3) {
                it.setType("audio/mp3");
            } else {
                it.setType("audio/wav");
            }
            it.putExtra(Intent.EXTRA_TITLE, "Share Audio");
        }
        it.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(com.andview.refreshview.R.string.app_name));
        startActivityForResult(it, 10001);
    }

    /**
     * Builds the same targeted ACTION_SEND as shareToInstagram. Its caller supplies a FileProvider
     * URI instead of a MediaStore one.
     */
    public void shareToYoutube(String packageName, Uri url) {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_SEND);
        it.putExtra(Intent.EXTRA_STREAM, url);
        it.setPackage(packageName);
        if (mIsMV || param.procMode == 0 || param.procMode == 3 || param.procMode == 4) {
            it.setType("video/mp4");
            it.putExtra(Intent.EXTRA_TITLE, "Share Video");
        } else {
            if (param.isSaveAsMp3) {
                it.setType("audio/mp3");
            } else {
                it.setType("audio/wav");
            }
            it.putExtra(Intent.EXTRA_TITLE, "Share Audio");
        }
        it.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(com.andview.refreshview.R.string.app_name));
        startActivityForResult(it, 10001);
    }

    /**
     * Returns a frame from the first sync frame at or after 1 s when the clip is longer than 1000
     * ms, or at or after 0.5 s when it is longer than 500 ms. Shorter clips return null.
     * getFrameAtTime takes microseconds, so 1000 * 1000L is one second.
     */
    public Bitmap getBitmapsFromVideo(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A missing duration makes Integer.valueOf throw. The catch turns that into a null
            // result.
            int duration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (duration > 1000) {
                bitmap = retriever.getFrameAtTime(1000 * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            } else if (duration > 500) {
                bitmap = retriever.getFrameAtTime(500 * 1000L, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
        return bitmap;
    }

    /**
     * Returns the _id of the first video row whose _data contains path, or null when none matches
     * or the query throws. The path is wrapped in % for LIKE, so any % or _ inside it also acts as
     * a wildcard.
     */
    private String getVideoId(String path) {
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data", "datetaken", "bucket_id", "bucket_display_name", "_size", "date_added", "date_modified"},
                    "_data like ? ", new String[]{"%" + path + "%"}, null);
            String videoId = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                videoId = cursor.getString(idIndex);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return videoId;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the thumbnail row for a video id and returns its file path from _data, or null when
     * there is no row or the query fails.
     */
    public String getThumbPath(String videoId) {
        String thumbPath = null;
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    new String[]{"_id", "_data", "video_id", "width", "height", "kind"},
                    "video_id = ?", new String[]{videoId}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                thumbPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbPath;
    }


    /**
     * Receives ConvertService broadcasts. DOING carries a progress step. FINISHED means the output
     * is ready. The STOPED variants mean the service gave up, and each shows a cause before the
     * screen closes with isSaved false. SERVER_FINISH means the service itself ended.
     */
    public class ConvertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", -1);
            int step = 0;

            if (state == ConvertService.INTENT_RECEIVER_STATE_DOING) {

                // Clamps the step to 0–99 so the bar reaches 100 only through the finish message.
                // After a reverse pass the step is mapped into 50–99: 40 becomes 20 + 50 = 70, and
                // 99 becomes 49 + 50 = 99.
                step = intent.getIntExtra("step", 0);
                if (step < 0) {
                    step = 0;
                }
                if (step >= 100) {
                    step = 99;
                }
                int value = step;
                // after a reverse pass the conversion fills the second half of the bar
                if(getIntent().getIntExtra("reverseQualityValue", -1)!=-1){
                    value = (int) (step / 100.0f * 50)+50;
                }
                Message message = new Message();
                message.arg1 = value;
                updateBarHandler.sendMessage(message);
            } else if (state == ConvertService.INTENT_RECEIVER_STATE_FINISHED) {
                Log.i("i1--", "ConvertService.INTENT_RECEIVER_STATE_FINISHED !");

                // The isSaving guard runs the finish work once, even if FINISHED arrives more than
                // once.
                if(isSaving){
                    isSaving = false;
                    scanFileSys(savePath);
                    MVApplication.isSaveVideo = true;
                    share_cover.setVisibility(View.INVISIBLE);
                    Message message = new Message();
                    message.arg1 = 111;
                    updateBarHandler.sendMessage(message);
                    releaseWakeLock();

                }

            } else if (state == ConvertService.INTENT_RECEIVER_STATE_STOPED || state == ConvertService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY || state == ConvertService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY || state == ConvertService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC || state == ConvertService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {

                if (state == ConvertService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_video_destroy), Toast.LENGTH_LONG);
                } else if (state == ConvertService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_destroy), Toast.LENGTH_LONG);
                } else if (state == ConvertService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC) {
                    // The no-video-decoder state reports an unsupported video format.
                    ToastUtils.showToast(ShareActivity.this, "Not Support Video Format, temporarily!", Toast.LENGTH_LONG);
                } else if (state == ConvertService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_no_decodec), Toast.LENGTH_LONG);
                }
                // Every stop variant deletes the partial output before closing the screen.
                if (savePath != null) {
                    try {
                        File savefile = new File(savePath);
                        if (savefile.exists()) {
                            savefile.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isSaving = false;

                releaseWakeLock();
                Intent mIntent = new Intent();
                mIntent.putExtra("isSaved", false);
                if (isBackHome) {
                    ShareActivity.this.setResult(RETURN_HOME, mIntent);
                } else {
                    ShareActivity.this.setResult(SHARE_ACTIVITY_RESULT, mIntent);
                }

                finish();
            } else if (state == ConvertService.INTENT_RECEIVER_STATE_SERVER_FINISH) {
                if ((isBackHome || isBackVideo)) {
                    Intent mintent = new Intent();
                    mintent.putExtra("isSaved", false);
                    if (isBackHome) {
                        ShareActivity.this.setResult(RETURN_HOME, mintent);
                    } else {
                        ShareActivity.this.setResult(SHARE_ACTIVITY_RESULT, mintent);
                    }

                    finish();
                    return;
                }
                if (!isSaving) {
                    return;
                }
                isSaving = false;
                if (param.procMode != 0 && param.procMode != 3 && param.procMode != 4) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), Toast.LENGTH_LONG);
                }

                Intent mintent = new Intent();
                mintent.putExtra("isSaved", false);
                if (isBackHome) {
                    ShareActivity.this.setResult(RETURN_HOME, mintent);
                } else {
                    ShareActivity.this.setResult(SHARE_ACTIVITY_RESULT, mintent);
                }
                finish();

            }
        }
    }


    public void startShowRateDialog() {
    }

    /**
     * Set by showAudioPlayDialog. initAudioPlayer, seekTo and PlayRunnable write to these views,
     * so they must run only after that dialog has assigned them.
     */
    ImageView playView = null;
    SeekBar timeSeekBar;
    int mAudioDuration = 0;
    MediaPlayer mAudioPlayer = null;

    /**
     * Releases any previous player and creates one for the output file. It sets the seek bar range
     * and the time label from the duration. Example: 125000 ms shows as 125 / 60 = 2 and 125 % 60
     * = 5, so "02:05". On completion it resets the bar, the play icon and the position after 100
     * ms.
     */
    public void initAudioPlayer() {
        try {
            if (mAudioPlayer != null) {
                mAudioPlayer.release();
            }
            mAudioPlayer = MediaPlayer.create(this, Uri.parse(param.outputFileName));
            mAudioDuration = mAudioPlayer.getDuration();
            mAudioPlayer.setVolume(1.0f, 1.0f);

            timeSeekBar.setMax(mAudioDuration);
            curTimeView.setText(String.format("%02d:%02d", mAudioDuration / 1000 / 60, mAudioDuration / 1000 % 60));
            mAudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeSeekBar.setProgress(0);
                            playView.setSelected(false);
                            seekTo(0);
                        }
                    }, 100);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (mAudioPlayer != null) {
                    mAudioPlayer.release();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Seeks and updates the label in mm:ss. 61500 ms gives "01:01". It does nothing while no
     * player exists.
     */
    public void seekTo(int timeMs) {
        if (mAudioPlayer != null) {
            try {
                mAudioPlayer.seekTo(timeMs);
                curTimeView.setText(String.format("%02d:%02d", timeMs / 1000 / 60, timeMs / 1000 % 60));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Volume is set back to full because pauseAudio mutes before pausing. A failure releases the
     * player and sets it to null.
     */
    public void playAudio() {
        if (mAudioPlayer != null) {
            try {

                mAudioPlayer.setVolume(1.0f, 1.0f);
                mAudioPlayer.start();
                mAudioPlayer.setLooping(false);

            } catch (Exception e) {
                e.printStackTrace();
                if (mAudioPlayer != null) {
                    mAudioPlayer.release();
                    mAudioPlayer = null;
                }
            }
        }

    }

    /**
     * Mutes, then pauses, and only while the player is playing. If either call throws, the player
     * is released and set to null.
     */
    public void pauseAudio() {
        if (mAudioPlayer != null) {
            try {
                if (mAudioPlayer.isPlaying()) {
                    mAudioPlayer.setVolume(0.0f, 0.0f);
                    mAudioPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mAudioPlayer != null) {
                    mAudioPlayer.release();
                    mAudioPlayer = null;
                }
            }
        }

    }

    /**
     * Marks that the next onActivityResult comes back from the write-settings screen.
     */
    private boolean mIsSetRingtone = false;

    private FrameLayout frameLayout;
    /**
     * From Android M, setting the default ringtone needs the write-settings permission, which is
     * granted on a system settings screen. The chosen ringtone type is passed as the request code,
     * so onActivityResult can finish the job with it. A notification choice, TYPE_NOTIFICATION =
     * 2, comes back as requestCode 2.
     */
    public void setDefaultRingtoneType(Activity context, int ringtoneType) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(context)) { setDefaultRingtoneType(ringtoneType); } else {
                    mIsSetRingtone = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    context.startActivityForResult(intent, ringtoneType);
                }
            } else { setDefaultRingtoneType(ringtoneType); }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Checks the permission again because the user may have left the settings screen without
     * granting it. requestCode is used as the ringtone type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mIsSetRingtone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mIsSetRingtone = false;
            if (Settings.System.canWrite(this)) { setDefaultRingtoneType(requestCode); } else {
                ToastUtils.showToast(this, R.string.permission__never_askagain, Toast.LENGTH_SHORT);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void changeSize() {

    }


    /**
     * Stores the app-wide MVApplication.isSaveVideo flag, as false while this screen is still
     * saving. onCreate reads it back as isAlreadySaved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putBoolean("isAlreadySaved", MVApplication.isSaveVideo && !isSaving);
        }
        super.onSaveInstanceState(outState);
    }

    private void _________________audio_play_______________() {
    }

    private void _________________save_state_______________() {
    }

    private void _________________video_play_______________() {
    }

    /**
     * Builds a 300x170 dp dialog with the file name, a play button, a seek bar and a time label.
     * The view fields are assigned before initAudioPlayer, because that method writes to them.
     * Dismissing the dialog pauses and releases the player.
     */
    public void showAudioPlayDialog() {
        final Dialog dialog = new Dialog(this, R.style.ShareDialogTheme);
        View addressDialogView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_play_dialog, null);
        dialog.setContentView(addressDialogView);
        TextView audioPath = addressDialogView.findViewById(R.id.audioPath);
        String to = getResources().getString(R.string.share_to);
        String fileName = savePath.substring(savePath.lastIndexOf('/') + 1);
        String str = to + " : " + this.getResources().getString(com.andview.refreshview.R.string.app_name) + "/\n" + fileName;
        audioPath.setText(str);
        playView = addressDialogView.findViewById(R.id.audio_paly_img);
        timeSeekBar = addressDialogView.findViewById(R.id.timeSeekBar);
        curTimeView = addressDialogView.findViewById(R.id.curTimeView);
        addressDialogView.findViewById(R.id.audio_paly_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon's selected state tracks playback. Starting playback also starts
                // the 100 ms PlayRunnable ticks.
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playView.isSelected()) {
                            playView.setSelected(false);
                            pauseAudio();
                        } else {
                            playView.setSelected(true);
                            playAudio();
                            mHander.postDelayed(new PlayRunnable(), 100);
                        }
                    }
                });
            }
        });
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isAdjustTime) {
                    seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isAdjustTime = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isAdjustTime = false;
            }
        });

        // Releasing the player on dismiss stops PlayRunnable, which does nothing once mAudioPlayer
        // is null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mAudioPlayer != null) {
                    try {
                        if (mAudioPlayer.isPlaying()) {
                            mAudioPlayer.pause();
                        }
                        mAudioPlayer.release();
                        mAudioPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initAudioPlayer();
        if (isFinishing()) {
            return;
        }
        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_bg2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = BMScreenInfoUtil.dip2px(this, 300);
        layoutParams.height = BMScreenInfoUtil.dip2px(this, 170);
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Each tick schedules the next one while audio plays and more than 100 ms remain. A pause
     * stops the chain, because isPlaying is false at the next tick. Example: with a duration of
     * 30000, a position of 29950 gives 30050, which is not less than 30000, so the icon resets and
     * the player seeks to the end.
     */
    class PlayRunnable implements Runnable {
        @Override
        public void run() {
            if (mAudioPlayer != null) {
                try {
                    if (mAudioPlayer.isPlaying()) {
                        int pos = mAudioPlayer.getCurrentPosition();
                        if (pos + 100 < mAudioDuration) {
                            mHander.postDelayed(new PlayRunnable(), 100);
                            timeSeekBar.setProgress(pos);
                            curTimeView.setText(String.format("%02d:%02d", pos / 1000 / 60, pos / 1000 % 60));
                        } else {
                            playView.setSelected(false);
                            seekTo(mAudioDuration);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing during a save or when the file is missing. Otherwise it opens the saved video
     * in an external player chosen by the user.
     */
    public void playVideo() {
        if (isSaving) {
            return;
        }
        File contentFile = null;
        if (savePath != null) {
            contentFile = new File(savePath);
            Log.i("uu--", "contentFile--" + contentFile);
            Log.i("uu--", "exists--" + contentFile.exists());
            if (contentFile.exists()) {
                try {
                    startPlayVideo(formatUri(contentFile));
                } catch (Exception e) { }
            }
        }
    }

    /**
     * From Android N, passing a file URI to another app throws, so a FileProvider content URI is
     * used there. The authority string must match the provider declared in the manifest.
     */
    public Uri formatUri(File path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "org.origin.musicvideo." + "slideshowtemp" + ".fileprovider", path);
        } else {
            return Uri.fromFile(path);
        }

    }

    /**
     * The read-grant flag lets the chosen player open the content URI without storage permission.
     */
    private void startPlayVideo(Uri uri) {
        if (uri != null) {
            try {
                Log.i("uu--", "ttt--" + uri);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "video/*");
                startActivity(Intent.createChooser(intent, "open video with:"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // ignores clicks that come within a second of the previous one
    abstract static class OnFastClickListener implements View.OnClickListener {
        /**
         * Ties are let through: a gap of exactly 1000 ms counts as a valid click.
         */
        private final int MIN_CLICK_DELAY_TIME = 1000;
        private boolean isFirstEnter = true;
        /**
         * Counted from construction, so a click within a second of initView is also dropped.
         * Example: built at t=0, a click at 500 is ignored, a click at 1200 fires, and a click at
         * 1800 is ignored.
         */
        private long lastClickTime = System.currentTimeMillis();

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (isFirstEnter) {
                if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                    lastClickTime = currentTime;
                    onMultiClick(v);
                }
                isFirstEnter = false;
            } else if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onMultiClick(v);
            }
        }

        public abstract void onMultiClick(View v);
    }
}
