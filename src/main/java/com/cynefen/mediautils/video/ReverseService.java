/*
 * Runs a foreground service that takes a ReverseParam from its start intent, splits the requested
 * time range into pieces of about 3000 ms and runs ReverseUtils on each piece in turn on a worker
 * thread. The pieces are then joined last-first into the requested output file through
 * Mp4ParseUtil, and the piece files are removed. Progress and outcome go out as broadcasts on
 * ACTION_INTENT_RECEIVER with a "state" code and, while working, a "step" percentage. Each outcome
 * method posts to mHanler, sends its state, sets isStopService and stops the service. isRunning is
 * shared by the main thread, the worker and the binder, and clearing it ends the piece loop before
 * its next piece.
 */
package com.cynefen.mediautils.video;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cyvirix.mediautils.video.jninative.ReverseParam;
import org.cyvirix.mediautils.video.jninative.ReverseUtils;
import org.galmerix.lib.sysutillib.BMLogUtils;

public class ReverseService extends Service{
    private static final String TAG = "ReverseService";
    private static final boolean isShowDebug =  true ;

    int curProc = 0 ;
    /**
     * Created when the service object is built, so it uses the main looper; only startThread uses
     * it.
     */
    Handler handler = new Handler();
    boolean isRunning = false;
    boolean isStopService = false;
    /**
     * Main-thread handler that the worker thread and every outcome method post to, so result
     * broadcasts and stopSelf run on the main thread.
     */
    Handler mHanler = new Handler();
    //视频处理的广播的响应
    public static String ACTION_INTENT_RECEIVER = "org.cynefen.mediautils.video.reverseservice";
    /**
     * Action used only by startThread for its repeated broadcasts; progress and results go out on
     * ACTION_INTENT_RECEIVER instead.
     */
    public static String ACTION_INTENT_RECEIVER_ACTION = "ReverseService.ACTION";

    /**
     * 定义 多次尝试的辅助参数
     */
    int reStartCnt = 0 ;


    /**
     * Values sent in the "state" extra; 0 comes with a "step" percentage, and 7 is sent only from
     * onDestroy when no other final state was sent first.
     */
    public static int INTENT_RECEIVER_STATE_FINISHED = 1;// 完成
    public static int INTENT_RECEIVER_STATE_STOPED = 2;// 停止
    public static int INTENT_RECEIVER_STATE_DOING = 0 ;//正在处理
    public static int INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY = 3;//停止_视频不可用
    public static int INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY = 4;//停止_音频不可用
    public static int INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC = 5;//停止_不支持的视频编码
    public static int INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC = 6;//停止_不支持的音频编码
    public static int INTENT_RECEIVER_STATE_SERVER_FINISH = 7;//Service 服务结束
    /**
     * Id of the notification channel created in onCreate on Android O and later; also used as the
     * channel's visible name.
     */
    public static String REVERSE_CHANNEL_ID = "reverse";

    /**
     * 服务 初始化
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Before Android O this bare notification is used as is; from O on it is replaced by one
        // built for the channel.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the foreground notification needs a channel, created here, and
            // an icon.
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(REVERSE_CHANNEL_ID, REVERSE_CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, REVERSE_CHANNEL_ID).setSmallIcon(getApplicationInfo().icon).build();
        }
        // The flags mark it as ongoing and not clearable while the service stays in the foreground
        // under id 1.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        startForeground(1, notification);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * One intent reused for broadcasts, so each put overwrites "state", and a "step" written by
     * processing stays in later broadcasts of the same run.
     */
    Intent bcIntent ;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there is no ReverseParam to work on; the first three such calls return
        // at once (counts 1, 2, 3), and the fourth broadcasts state 2 and stops the service.
        if (intent == null){
            reStartCnt ++ ;
            Log.e( "Service" ,"onStartCommand intent is null !!!!!!!!!!!!!!");
            if ( reStartCnt < 4 ){
                return super.onStartCommand( intent,3 ,startId );
            }
            Intent bcIntent = new Intent( ACTION_INTENT_RECEIVER );
            bcIntent.putExtra( "state" , INTENT_RECEIVER_STATE_STOPED);
            this.sendBroadcast( bcIntent );
            // Set before stopSelf so onDestroy does not add a state 7 broadcast.
            isStopService = true ;
            stopSelf();
            return  START_STICKY ;
        }
        isRunning = true ;
        Log.e("ReverseService","onStartCommand intent is not null !!!!!!!!!!!!!!");
        isStopService = false;
        // A new intent for each start, so extras from an earlier run are not carried over.
        bcIntent = new Intent( ACTION_INTENT_RECEIVER );
        // The object is kept in the field param and also passed on, so the overload below, which
        // checks the field, and its worker, which edits mParam but passes param, work on one
        // instance.
        param =  intent.getParcelableExtra("param");
        if (param == null){
            bcIntent.putExtra( "state" , INTENT_RECEIVER_STATE_STOPED);
            this.sendBroadcast( bcIntent );
            isStopService = true ;
            stopSelf();
            return super.onStartCommand( intent,START_NOT_STICKY ,startId );
        }
        setartDeal( param );
        return super.onStartCommand( intent,START_NOT_STICKY ,startId );
    }

    /**
     * Runs all of param in one startProc call on a new thread and maps its result code on the main
     * thread the same way as the split version; progress is forwarded as is unless the service is
     * stopping.
     */
    private void setartDeal(){
        if( param != null ){
            mReverseUtils = new ReverseUtils( new ReverseUtils.OnReverseUtilsListener() {
                @Override
                public void onReverseUtilsProcessing( int proc ) {
                    if ( isStopService == false )
                        processing( proc );
                }
            } );

            // If the configuration cannot be set up, no thread starts and state 2 is broadcast.
            boolean r = mReverseUtils.initConfig( getApplicationContext() );
            if ( r != false ){
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        final int res = mReverseUtils.startProc( param );
                        mHanler.post( new Runnable() {
                            @Override
                            public void run() {
                                if ( res == 0 ) {
                                    procFinish();
                                }else if( res == 254 ){
                                    inputFileIsInvaild();
                                }else if( res == 253 ){
                                    notSupportAudioFormat();
                                }else if( res == 252 ){
                                    notSupportVideoFormat();
                                }else{
                                    procStop();
                                }
                                isRunning = false ;
                                BMLogUtils.e( "SlideShow", String.valueOf( res ) );
                            }
                        } );
                    }
                } ).start();
            }else{
                procStop();
            }
        }else{
            procStop();
        }
    }

    ReverseUtils mReverseUtils = null;
    ReverseParam param = null;
    /**
     * Splits the range into pieces, runs them one by one on a worker thread and joins them;
     * onStartCommand passes the field itself, so the field check at the top also covers the
     * argument.
     */
    private void setartDeal( final ReverseParam mParam ){
        if( param != null ){
            // reverseTimes is the index of the piece in work; res stays -111 until a piece has
            // run.
            reverseTimes = 0;
            res = -111;

            int tCutMsMax = 3000 ; // 最大处理分割时间

            final int  initTotalMisec = mParam.totalCutMs;
            // Pieces are 3000 ms long, and a remainder over 1500 ms adds one more piece: 7000 ms
            // gives 2, with the extra 1000 ms going to the last piece; 8000 ms gives 3; 1500 ms or
            // less gives 0, so the loop below does not run.
            int cutCount = mParam.totalCutMs / tCutMsMax;
            int cpyM = mParam.totalCutMs % tCutMsMax ;

            if ( cpyM > 0  ){
                if ( cpyM > tCutMsMax / 2 ){
                    cutCount ++;
                }
            }
            final int  finalCutS = cutCount;
            mReverseUtils = new ReverseUtils( new ReverseUtils.OnReverseUtilsListener() {
                @Override
                public void onReverseUtilsProcessing( int proc ) {
                    Log.d(TAG,"onReverseUtilsProcessing:proc  "+proc);
                    // proc is the percent of the current piece, mParam.totalCutMs holds that
                    // piece's length as set in the loop, and reverseTimes counts the pieces
                    // already done; for 7000 ms split as 3000 and 4000, proc 50 on the second
                    // piece gives (4000 × 0.5 + 1 × 3000) / 7000, which is 71 percent.
                    float tIndex = (float)proc/ 100f;
                    int pvsProc = reverseTimes ;
                    int cutBYms = 3000 ;
                    // 已完成片段的时长加上当前片段的进度，换算为总进度
                    float cpPro = (mParam.totalCutMs * tIndex + pvsProc * cutBYms) / initTotalMisec;
                    int procVisi = (int)(cpPro * 100);
                    Log.d(TAG,"onReverseUtilsProcessing:cutBYms  "+cutBYms );
                    Log.d(TAG,"onReverseUtilsProcessing:procVisi  "+procVisi );
                    // Values of 100 or more are held back, so "step" stays below 100 until a final
                    // state is sent.
                    if ( procVisi < 100 ){
                        processing( procVisi );
                    }

                }
            } );

            boolean r = mReverseUtils.initConfig( getApplicationContext() );
            if ( r != false ){
                new Thread( new Runnable() {
                    @Override
                    public void run() {
                        // The original range and name are kept here because mParam's fields are
                        // overwritten for each piece.
                        int startMis = mParam.startMiSec;
                        int endMis = mParam.endMiSec ;
                        String fname = mParam.outputFileName ;
                        List<String> strLst = new  ArrayList<>();
                        for (int i = 0 ; i < finalCutS ; i ++ ){
                            // Checked before each piece; once stopReverse or onDestroy clears
                            // isRunning, the thread returns without joining, deleting or posting a
                            // result.
                            if ( isRunning == false ){
                                return;
                            }
                            // Piece i starts i × 3000 ms after the original start, and the last
                            // piece runs to the original end. With start 0 and end 7000 in two
                            // pieces, this gives 0–3000 and 3000–7000; the clamp below keeps any
                            // piece from passing the end.
                            mParam.startMiSec = startMis + i * 3000 ;
                            if ( i == finalCutS - 1 ){
                                mParam.endMiSec = endMis ;
                            }else{
                                mParam.endMiSec = mParam.startMiSec + 3000 ;
                            }

                            if ( mParam.endMiSec > endMis ){
                                mParam.endMiSec = endMis ;
                            }
                            // A single piece is written straight to the requested file; otherwise
                            // the index and ".mp4" are appended to that name, so out.mp4 becomes
                            // out.mp40.mp4.
                            if ( finalCutS == 1 ){
                                mParam.outputFileName = fname ;
                            }else{
                                mParam.outputFileName = fname + i + ".mp4" ;
                            }
                            // Any earlier file at that path is removed before the piece is
                            // written.
                            File file = new File( mParam.outputFileName );
                            if ( file.exists() ) {
                                file.delete();
                            }
                            strLst.add( mParam.outputFileName );
                            mParam.totalCutMs = mParam.endMiSec - mParam.startMiSec ;
                            mParam.isCut = true ;
                            // Set before startProc so the progress callback counts i pieces as
                            // already done.
                            reverseTimes = i;
                            // Blocks until the piece ends; res is overwritten for each piece, so
                            // only the last piece's code chooses the broadcast state.
                            res = mReverseUtils.startProc( param );
                        }
                        if ( isRunning ) {
                            // Reversed so that the piece cut from the latest part of the range
                            // comes first in the joined file.
                            Collections.reverse( strLst );
                            Mp4ParseUtil.appendMp4List( strLst,fname );
                            // With one piece the list holds the output file itself, so only the
                            // multi-piece case deletes the entries.
                            if ( strLst.size() > 1 ) {
                                for (String filePath : strLst) {
                                    File file = new File(filePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }

                            // Moves result handling to the main thread.
                            mHanler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mHanler.post( new Runnable() {
                                        @Override
                                        public void run() {
                                            // res selects the outcome: 0 finished, 254 damaged
                                            // input, 253 unsupported audio, 252 unsupported video,
                                            // and any other value stopped; each of these methods
                                            // posts again to send its state.
                                            if ( res == 0 ) {
                                                procFinish();
                                            }else if( res == 254 ){
                                                inputFileIsInvaild();
                                            }else if( res == 253 ){
                                                notSupportAudioFormat();
                                            }else if( res == 252 ){
                                                notSupportVideoFormat();
                                            }else{
                                                procStop();
                                            }
                                            isRunning = false ;
                                            BMLogUtils.e( "SlideShow", String.valueOf( res ) );
                                        }
                                    } );
                                    isRunning = false ;
                                    BMLogUtils.e( "SlideShow", String.valueOf( res ) );
                                }
                            });

                        }
                    }
                } ).start();
            }else{
                procStop();
            }
        }else{
            procStop();
        }
    }



    /**
     * Written by the worker thread and read by the progress callback and by the main-thread result
     * runnables.
     */
    public int reverseTimes = 0 ;
    public int res = -111;

    /**
     * 处理 视频不支持
     */
    public void notSupportVideoFormat(){

        Log.i( "ReverseService" ,"-----------onMyRecorderNotSupportVideoFormat---------------");
        // As in the other outcome methods, sending is posted to mHanler, and isStopService is set
        // before stopSelf so that onDestroy adds no state 7.
        mHanler.post( new Runnable() {
            @Override
            public void run() {
                // bcIntent is still null only if no start intent with content has been handled,
                // for example when the service is only bound.
                if ( bcIntent == null ){
                    bcIntent = new Intent( ACTION_INTENT_RECEIVER );
                }
                if( bcIntent != null ){

                    bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC );
                    ReverseService.this.sendBroadcast( bcIntent );
                    isStopService = true ;
                    stopSelf();

                }
            }
        } );
    }

    /**
     * 处理 数据损坏，文件错误
     */
    public void inputFileIsInvaild() {
        mHanler.post( new Runnable() {
            @Override
            public void run() {
                if ( bcIntent == null ){
                    bcIntent = new Intent( ACTION_INTENT_RECEIVER );
                }
                if( bcIntent != null ){
                    bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY);
                    ReverseService.this.sendBroadcast( bcIntent );
                    isStopService = true ;
                    stopSelf();
                }
            }
        } );
    }

    /**
     * 处理 不支持音频格式
     */
    public void notSupportAudioFormat() {
        mHanler.post( new Runnable() {
            @Override
            public void run() {
                if ( bcIntent == null ){
                    bcIntent = new Intent( ACTION_INTENT_RECEIVER );
                }
                if( bcIntent != null ){
                    bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC );
                    ReverseService.this.sendBroadcast( bcIntent );
                    isStopService = true ;
                    stopSelf();
                }
            }
        } );
    }

    /**
     * 广播 处理中状态
     * @param proc  ： 当前进度
     */
    public void processing( int proc ){
        // Sends directly on the calling thread without posting to mHanler, with the percentage in
        // "step" and state 0.
        if ( bcIntent == null ){
            bcIntent = new Intent( ACTION_INTENT_RECEIVER );
        }
        if( bcIntent != null ){
            bcIntent.putExtra( "step",proc );
            bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_DOING );
            this.sendBroadcast( bcIntent );
        }
    }

    /**
     * 广播 处理完毕状态 ，之后也应该停止服务的
     */
    public void procFinish(){
        // Broadcasts state 1 on the main thread, then stops the service.
        mHanler.post( new Runnable() {
            @Override
            public void run() {
                if ( bcIntent == null ){
                    bcIntent = new Intent( ACTION_INTENT_RECEIVER );
                }
                if( bcIntent != null ){
                    Log.e( TAG ,"Save video onProcFinish !!!" );


                    bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_FINISHED );
                    ReverseService.this.sendBroadcast( bcIntent );
                    isStopService = true ;
                    stopSelf();
                }
            }
        } );

    }

    /**
     * 广播 停止状态
     */
    public void procStop(){
        // Reached for any non-zero result not mapped to its own state and whenever setup fails;
        // broadcasts state 2.
        mHanler.post( new Runnable() {
            @Override
            public void run() {
                if ( bcIntent == null ){
                    bcIntent = new Intent( ACTION_INTENT_RECEIVER );
                }
                if( bcIntent != null ){
                    Log.e( TAG ,"Save video onProcStop !!!" );
                    bcIntent.putExtra( "state" ,INTENT_RECEIVER_STATE_STOPED );
                    ReverseService.this.sendBroadcast( bcIntent );
                    isStopService = true ;
                    stopSelf();
                }
            }
        } );
    }


    /**
     * Returned to bound clients. stopReverse clears isRunning so the piece loop ends before its
     * next piece, and calls stopProc(0) on the ReverseUtils in use; it leaves isStopService unset,
     * so a later onDestroy sends state 7 if no outcome was sent.
     */
    public class ServiceBinder extends Binder{
        public ReverseService getService(){

            return ReverseService.this ;
        }
        public void stopReverse(){
            isRunning = false;
            Log.i( "ReverseService" ,"-----------ConvertService-onDestroy--------------");
            if ( mReverseUtils != null ){
                mReverseUtils.setNullL();
                mReverseUtils.stopProc( 0 );
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.i( "ReverseService" ,"-----------ConvertService-onDestroy--------------");
        // Stops any ReverseUtils work and the piece loop; if no final state was sent yet, state 7
        // still tells receivers that the service ended.
        if ( mReverseUtils != null ){
            mReverseUtils.stopProc( 0 );
        }
        isRunning = false;
        this.stopForeground( true );
        if (isStopService == false){
            if ( bcIntent == null ){
                bcIntent = new Intent( ACTION_INTENT_RECEIVER );
            }
            bcIntent.putExtra( "state" , INTENT_RECEIVER_STATE_SERVER_FINISH );
            this.sendBroadcast( bcIntent );
        }
        this.stopForeground( true );
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new binder, and all of them act on this one service instance.
        return new ServiceBinder() ;
    }

    public void startThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop sends every 500 ms until the result runnable, stopReverse or onDestroy
                // clears isRunning; exceptions from sending or sleeping are ignored and the loop
                // goes on.
                while ( isRunning ){
                    try{
                        Intent intent = new Intent( ACTION_INTENT_RECEIVER_ACTION );
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.addFlags( Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
                        sendBroadcast( intent );
                        Thread.sleep( 500 );
                        Log.i( TAG , isRunning + "" );
                    }catch ( Exception e ){

                    }
                }

            }
        } ).start();
        // Runs on the main looper after 500 ms: if the service is not stopping, it broadcasts
        // once, waits 500 ms in place and calls startThread again, which starts another sending
        // thread and schedules this check anew.
        handler.postDelayed( new Runnable() {
            @Override
            public void run() {
                if ( isStopService == false ){
                    try{
                        Intent intent = new Intent( ACTION_INTENT_RECEIVER_ACTION );
                        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        intent.addFlags( Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
                        sendBroadcast( intent );
                        Thread.sleep( 500 );
                    }catch ( Exception e ){

                    }
                    startThread();
                }
            }
        } , 500 );
    }
}
