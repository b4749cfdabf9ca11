/*
 * Runs a camera screen that, while scanning is switched on, grabs one preview frame every two
 * seconds and saves it as a rotated JPEG. It passes the file to PaperRecNative for recognition,
 * turns the returned digit arrays into answer strings, uploads them with HopeCall and shows the
 * reply in a custom toast. onCreate opens the camera on a worker thread, and CameraInterface then
 * calls cameraHasOpened, which starts the preview. ScanThread requests frames that reach
 * onPreviewFrame, and each frame starts a RecTask whose outcome reaches MessageHandler on the main
 * thread. The volatile flags ScanState (set by the shutter button) and isRecing (set while a frame
 * is being processed, cleared on every exit path) decide when ScanThread may ask for another
 * frame.
 */
package com.example.testrec;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerex.dateoperate.Answer;
import com.ixlerex.dateoperate.JsonOperate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.renvanix.camera.CameraInterface;
import org.renvanix.camera.preview.CameraSurfaceView;
import org.renvanix.util.DisplayUtil;
import org.renvanix.util.FileUtil;
import org.renvanix.util.ImageUtil;
import org.renvanix.util.UserUtil;

public class ScanActivity extends Activity implements CameraInterface.CamOpenOverCallback,
        Camera.PreviewCallback {

    private static final String TAG = "ixlerex";
    /**
     * Vibration length in milliseconds after a successful read.
     */
    private final static long VIBRATE_DURATION = 200L;
    /**
     * Left and right channel volume for the beep, on MediaPlayer's 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.50f;
    /**
     * Set false in initUI when the ringer is silent or vibrate-only, so the beep is then neither
     * loaded nor played.
     */
    private boolean playBeep;
    private boolean vibrate;
    private MediaPlayer mediaPlayer;

    CameraSurfaceView surfaceView = null;
    ImageButton shutterBtn;
    /**
     * Stays -1 until initViewParams reads the screen rate, which cameraHasOpened later passes to
     * doStartPreview.
     */
    float previewRate = -1f;
    String imagePath;
    /**
     * Assigned on a worker thread by the camera-open threads and read by ScanThread and RecTask,
     * which both wait until it is non-null.
     */
    Camera mCamera;
    RecTask mRecTask;
    /**
     * Written on the UI thread by the shutter button and onBackPressed, and read every cycle by
     * ScanThread; true means frames should be requested.
     */
    volatile Boolean ScanState = false;
    /**
     * True from onPreviewFrame until the result is shown or the frame is rejected; while it is
     * true ScanThread requests no new frame.
     */
    volatile Boolean isRecing = false;

    ImageView mQrLineView;
    ScaleAnimation animation;

    LayoutInflater inflater;
    View layout;
    Toast toast;
    TextView text;

    String filepath;
    String filename;

    /**
     * Bracketed answer arrays, plus the codes below, built by RecTask just before the upload;
     * stcode is also read by MessageHandler for the success text.
     */
    String pjson;
    String tsjson;
    String zgjson;
    Answer tempAnswer;

    String ppcode;
    String stcode;
    String classid;
    String schoolid;
    String gradeid;

    Thread myScanThread;

    /**
     * Field initialisers run on the thread that builds the activity, which is the main thread, so
     * this handler's messages run there and may touch the toast views.
     */
    Looper loop = Looper.myLooper();
    final MessageHandler messageHandler = new MessageHandler(loop);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam);
        initUI();
        initViewParams();
        InitModel();

        // The camera is opened without a callback, stopped, and opened again with this activity as
        // callback, with 100 ms pauses in between; only the second open sets mCamera and leads to
        // cameraHasOpened starting the preview.
        Thread openThread = new Thread() {
            @Override
            public void run() {
                CameraInterface.getInstance().doOpenCamera(null);

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                CameraInterface.getInstance().doStopCamera();

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                mCamera = CameraInterface.getInstance().doOpenCamera(
                        ScanActivity.this);
            }
        };
        openThread.start();

        shutterBtn.setOnClickListener(new BtnListeners());
        // The scan thread starts at once but stays idle until mCamera is set, the preview is
        // running and the shutter has turned scanning on.
        myScanThread = new Thread(new ScanThread());
        myScanThread.start();

    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stopping runs off the UI thread; onRestart opens the camera again with this activity as
        // callback, so the preview comes back through cameraHasOpened.
        Thread closeThread = new Thread() {
            @Override
            public void run() {

                Log.d("0729", "onStop");
                CameraInterface.getInstance().doStopCamera();
            }
        };
        closeThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan thread and the beep player end with the screen.
        myScanThread.interrupt();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Thread openThread = new Thread() {
            @Override
            public void run() {
                mCamera = CameraInterface.getInstance().doOpenCamera(
                        ScanActivity.this);

            }
        };
        openThread.start();
    }

    public void onBackPressed() {

        mQrLineView.clearAnimation();

        // Clearing the flag first makes ScanThread stop asking for frames before the camera is
        // stopped and the activity finishes on the worker thread.
        ScanState = false;
        Thread closeThread = new Thread() {
            @Override
            public void run() {

                CameraInterface.getInstance().doStopCamera();
                ScanActivity.this.finish();
            }
        };
        closeThread.start();
    }

    private void InitModel() {
        // The native reader gets the path of mb.txt inside the HopeRec folder at the root of
        // external storage; it must be loaded before any frame is analysed.
        filepath = Environment.getExternalStorageDirectory().getPath()
                + "/HopeRec";
        filename = filepath + "/mb.txt";
        PaperRecNative.nativeReadExamPaperModel(filename);
        Log.d("0722", "modle  filename: " + filename);

    }

    private void initUI() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);
        shutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
        // playBeep must be decided before initBeepSound runs, because that method builds the
        // player only when playBeep is true.
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

        mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
        // The scan line stays hidden until the shutter button turns scanning on and attaches the
        // animation built below.
        mQrLineView.setVisibility(View.INVISIBLE);
        // The scan line grows vertically from 0 to full height every 3000 ms, repeating forever.
        animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(3000);

    }

    private void initViewParams() {
        // The preview surface is stretched to the full screen size in pixels.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y;
        previewRate = DisplayUtil.getScreenRate(this);
        surfaceView.setLayoutParams(params);

        // 手动设置拍照Button的大小为80dip×80dip
        ViewGroup.LayoutParams p2 = shutterBtn.getLayoutParams();
        p2.width = DisplayUtil.dip2px(this, 80);
        p2.height = DisplayUtil.dip2px(this, 80);
        shutterBtn.setLayoutParams(p2);

        // One toast and its inflated layout are built here and reused; MessageHandler only changes
        // the text and shows it again.
        inflater = getLayoutInflater();
        layout = inflater.inflate(R.layout.layout_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        text = (TextView) layout.findViewById(R.id.text);

        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);

        // schoolid comes from a static in UserUtil, and gradeid and classid from the launching
        // intent; getStringExtra yields null when an extra is absent, and the values are passed as
        // they are to the upload.
        schoolid = UserUtil.schoolid;
        Intent intent = getIntent();
        gradeid = intent.getStringExtra("gradeid");
        classid = intent.getStringExtra("classid");

    }

    @Override
    public void cameraHasOpened() {

        // Callback from CameraInterface once the camera opened with this activity as listener; it
        // starts the preview on the surface holder using the rate from initViewParams.
        Log.d("0729", "cameraHasOpened 1");
        SurfaceHolder holder = surfaceView.getSurfaceHolder();
        Log.d("0729", "cameraHasOpened 2");
        CameraInterface.getInstance().doStartPreview(holder, previewRate);
        Log.d("0729", "cameraHasOpened 3");

    }


    /**
     * Polls every 2 seconds and never handles a frame itself; it only registers a one-shot
     * callback, so at most one frame per cycle reaches onPreviewFrame.
     */
    class ScanThread implements Runnable {

        @Override
        public void run() {
            Log.d("0729", "ScanThread");

            while (!Thread.currentThread().isInterrupted()) {

                try {

                    if (mCamera != null
                            && CameraInterface.getInstance().getPreviewingState()) {
                        if (ScanState) {
                            // isRecing keeps a new frame from being requested while the last one
                            // is still being analysed or uploaded.
                            if (!isRecing) {
                                mCamera.setOneShotPreviewCallback(ScanActivity.this);
                            }
                        }

                    }

                    Thread.sleep(2000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // sleep clears the interrupt flag when it throws, so it is set again here;
                    // otherwise the interrupt from onDestroy would be lost and the loop would
                    // never end.
                    Thread.currentThread().interrupt();
                }

            }

        }

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        Log.d("cw_rec", "onPreviewFrame");

        // A running task means the frame is dropped; a pending one is cancelled and replaced; a
        // finished one matches no case and is replaced.
        if (mRecTask != null) {
            switch (mRecTask.getStatus()) {
                case RUNNING:
                    return;
                case PENDING:
                    mRecTask.cancel(true);
                    break;
            }

        }

        // The flag is raised before the task starts, so a ScanThread cycle during task startup
        // cannot request another frame.
        isRecing = true;
        mRecTask = new RecTask(data);
        mRecTask.execute((Void) null);
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String myResult = (String) msg.obj;

                    // The upload reply is stripped of the `"[` and `]"` pairs; for example
                    // `"[fs:85]"` becomes fs:85, contains fs, and shows 85 as the score.
                    myResult = myResult.replace("\"[", "").replace("]\"", "");
                    if (myResult.contains("fs")) {
                        myResult = myResult.replace("fs:", "");
                        text.setText("学号: " + stcode + " 识别成功,分数:  " + myResult);
                    } else if (myResult.equals("1")) {
                        text.setText("没有此学号!");
                    } else {
                        text.setText("异常:  " + myResult);
                    }
                    toast.setView(layout);
                    toast.show();
                    // Both message kinds clear isRecing, which lets ScanThread request the next
                    // frame.
                    isRecing = false;
                    break;
                case 2:
                    // Sent by RecTask when the student or pp code array holds a -1 digit.
                    text.setText(" 答题卡填涂不完整! ");
                    toast.setView(layout);
                    toast.show();
                    isRecing = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles one preview frame: saves it as an image, runs native analysis, builds pjson, tsjson
     * and zgjson, uploads them and reports back through messageHandler.
     */
    private class RecTask extends AsyncTask<Void, Void, Void> {
        private byte[] mData;

        RecTask(byte[] data) {
            mData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {

            int w;
            int h;
            int localPaperState;

            isRecing = true;

            // The NV21 frame is read with the camera's current preview size; the output buffer
            // starts at the frame's byte length.
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            w = size.width;
            h = size.height;
            YuvImage image = new YuvImage(mData, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream os = new ByteArrayOutputStream(mData.length);

            if (!image.compressToJpeg(new Rect(0, 0, w, h), 100, os)) {

                // lets ScanThread ask for the next frame
                isRecing = false;
                return null;
            }

            // The JPEG is decoded, turned 90 degrees and saved; the analysis below reads the path
            // left in FileUtil.jpegName by that save, so the two calls must stay in this order.
            byte[] tmp = os.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);
            Bitmap rotaBitmap = ImageUtil.getRotateBitmap(bmp, 90.0f);
            FileUtil.saveBitmap(rotaBitmap);

            // 及时回收内存：由于是java语言在虚拟机中的内存的回收属于自动回收，
            // 所以一般情况下系统会自动地回收内存，而不必程序员太过担心内存回收的问题，
            // 但在android中为了更好的效率，建议对于不用的资源及时回收
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            if (rotaBitmap != null && !rotaBitmap.isRecycled()) {
                rotaBitmap.recycle();
            }

            System.gc();

            imagePath = FileUtil.jpegName;

            try {
                Log.d("0329", "before annlysis paper");
                localPaperState = PaperRecNative
                        .nativeAnalysisPaperImage(imagePath);
                Log.d("0329", "答题卡: " + localPaperState);
            } catch (Exception e) {
                // An exception is treated like a negative state, so isRecing is cleared in the
                // else branch at the end.
                localPaperState = -1;
                // a toast is shown from the main thread; this worker has no looper
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "答题卡异常",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            if (localPaperState >= 0) {

                tempAnswer = new Answer();
                int plength = 0;
                int tslength = 0;
                Log.d("0729", "k: " + localPaperState);
                // States 0 to 4 each choose how many slots are read as pjson and tsjson answers;
                // for example state 1 gives 100 and 5. Any other non-negative state leaves both
                // counts at 0.
                if (localPaperState == 0) {
                    plength = 90;
                    tslength = 10;
                }
                if (localPaperState == 1) {
                    plength = 100;
                    tslength = 5;
                }
                if (localPaperState == 2) {
                    plength = 80;
                    tslength = 0;
                }
                if (localPaperState == 3) {
                    plength = 60;
                    tslength = 5;
                }
                if (localPaperState == 4) {
                    plength = 80;
                    tslength = 10;
                }

                int[] tempStdId;
                int[] temppNum;
                int[] tempAnswerArr;
                String answer = "";
                String answer1;
                String answer2;
                String temp;
                String tempPpId;
                boolean ppstate = true;
                String tempStudentId;
                boolean ststate = true;
                Log.d("0329", "debug 1");
                tempStdId = PaperRecNative.nativeGetSNumber();
                Log.d("0329", "debug 2");
                tempStudentId = "";
                // Digits are joined in order, for example {2,0,1} gives 201; a -1 anywhere empties
                // the code and marks it unreadable, while an empty array gives an empty code that
                // still counts as read.
                for (int i = 0; i < tempStdId.length; i++) {
                    if (tempStdId[i] == -1) {
                        tempStudentId = "";
                        ststate = false;
                        break;
                    }
                    tempStudentId = tempStudentId + String.valueOf(tempStdId[i]);
                }
                Log.d("0329", "debug 3");
                temppNum = PaperRecNative.nativeGetPNumber();
                Log.d("0329", "debug 4");
                tempPpId = "";
                for (int i = 0; i < temppNum.length; i++) {
                    if (temppNum[i] == -1) {
                        ppstate = false;
                        tempPpId = "";
                        break;
                    }
                    tempPpId = tempPpId + String.valueOf(temppNum[i]);
                }

                // If either code is unreadable, nothing is uploaded; message 2 shows the
                // incomplete-fill toast and clears isRecing.
                if (!ppstate) {

                    Message msg = Message.obtain();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                } else {

                    if (!ststate) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    } else {

                        Log.d("0729", "tempStudentId: " + tempStudentId);
                        Log.d("0729", "tempPpId " + tempPpId);

                        // The beep and vibration come before the upload, as soon as both codes are
                        // read.
                        playBeepSoundAndVibrate();

                        tempAnswer.setStcode(tempStudentId);
                        tempAnswer.setPpcode(tempPpId);

                        int i = 1;
                        int j;
                        // Slots 1 to plength are numbered 1 to plength; each slot's digits become
                        // letters, so {1,3} gives AC, and a slot with no marks becomes Z.
                        for (i = 1; i < plength + 1; i++) {
                            answer = "";
                            tempAnswerArr = PaperRecNative.nativeGetAnswer(i);
                            for (j = 0; j < tempAnswerArr.length; j++) {
                                temp = transferAnswer(String
                                        .valueOf(tempAnswerArr[j]));
                                answer = answer + temp;
                            }

                            if (answer.equals("")) {
                                answer = "Z";
                            }
                            answer = JsonOperate.strToJsonUnit(i, answer);
                            // Braces are percent-encoded as %7b and %7d, and each unit is followed
                            // by a comma that the substring after the loop removes from the end.
                            answer = answer.replace("{", "%7b").replace("}",
                                    "%7d");
                            tempAnswer.bpjson = tempAnswer.bpjson + answer
                                    + ",";

                        }

                        tempAnswer.bpjson = tempAnswer.bpjson.substring(0,
                                tempAnswer.bpjson.length() - 1);
                        Log.d("0729", "bpjson: " + tempAnswer.bpjson);

                        if (tslength > 0) {

                            // tsjson uses the slots after the pjson slots but numbers them from 1;
                            // with state 0, slots 91 to 100 become units 1 to 10.
                            for (i = plength + 1; i < plength + tslength + 1; i++) {

                                answer = "";

                                tempAnswerArr = PaperRecNative.nativeGetAnswer(i);

                                for (j = 0; j < tempAnswerArr.length; j++) {

                                    temp = transferAnswer(String
                                            .valueOf(tempAnswerArr[j]));
                                    answer = answer + temp;
                                }

                                if (answer.equals("")) {
                                    answer = "Z";
                                }

                                answer = JsonOperate.strToJsonUnit(
                                        i - plength,
                                        answer);
                                answer = answer.replace("{", "%7b").replace("}",
                                        "%7d");
                                tempAnswer.tsjson = tempAnswer.tsjson + answer
                                        + ",";

                            }

                            tempAnswer.tsjson = tempAnswer.tsjson.substring(0,
                                    tempAnswer.tsjson.length() - 1);
                            Log.d("0729", "tsjson: " + tempAnswer.tsjson);
                        }

                        Log.d("0329", "debug 5");
                        tempAnswerArr = PaperRecNative.nativeGetAnswer(plength
                                + tslength + 1);
                        int[] tempAnswerArr_zg = PaperRecNative
                                .nativeGetAnswer(plength + tslength + 2);
                        Log.d("0329", "debug 6");

                        {

                            // The two slots after the tsjson slots each give their first value
                            // minus one, and a raw 0 becomes empty; raw 3 and 6 give 25, raw 0 and
                            // 5 give 4, and two raw zeros give 0.
                            answer1 = String.valueOf(tempAnswerArr[0] - 1);
                            answer2 = String.valueOf(tempAnswerArr_zg[0] - 1);
                            if (answer1.equals("-1")) {
                                answer1 = "";
                            }
                            if (answer2.equals("-1")) {
                                answer2 = "";
                            }

                            answer = answer1 + answer2;

                            if (answer.equals("")) {
                                answer = "0";
                            }

                            // The joined value becomes the only zgjson unit, always numbered 1.
                            answer = JsonOperate.strToJsonUnit(1, answer);
                            answer = answer.replace("{", "%7b")
                                    .replace("}", "%7d");
                            tempAnswer.zgjson = tempAnswer.zgjson + answer + ",";
                        }

                        tempAnswer.zgjson = tempAnswer.zgjson.substring(0,
                                tempAnswer.zgjson.length() - 1);

                        ppcode = tempPpId;
                        stcode = tempStudentId;
                        // Each list is wrapped in brackets here, after the trailing commas were
                        // removed.
                        pjson = "[" + tempAnswer.bpjson + "]";
                        tsjson = "[" + tempAnswer.tsjson + "]";
                        zgjson = "[" + tempAnswer.zgjson + "]";

                        HopeCall uploadCall = new HopeCall();
                        // The upload runs on this worker thread, and its reply is handed to
                        // MessageHandler as message 1 for display.
                        String result = uploadCall.uploadAnswer(ppcode,
                                gradeid, classid, schoolid, stcode, pjson,
                                tsjson, zgjson);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = result;
                        messageHandler.sendMessage(msg);

                    }

                }

            } else {

                // A negative state sends no message, so the flag is cleared here to let scanning
                // go on.
                isRecing = false;

            }

            return null;
        }
    }

    /**
     * Maps one recognised digit string to a letter: 1 to 10 give A to J, while 0 and any other
     * string give an empty string, so that mark adds nothing.
     */
    public static String transferAnswer(String numAnswer) {

        String stringAnswer = "";

        switch (numAnswer) {
            case "0":
                stringAnswer = "";// 识别到0说明是空白
                break;
            case "1":
                stringAnswer = "A";// 识别到1说明是A
                break;
            case "2":
                stringAnswer = "B";
                break;
            case "3":
                stringAnswer = "C";
                break;
            case "4":
                stringAnswer = "D";
                break;
            case "5":
                stringAnswer = "E";
                break;
            case "6":
                stringAnswer = "F";
                break;
            case "7":
                stringAnswer = "G";
                break;
            case "8":
                stringAnswer = "H";
                break;
            case "9":
                stringAnswer = "I";
                break;
            case "10":
                stringAnswer = "J";
                break;
        }

        return stringAnswer;
    }

    private class BtnListeners implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_shutter:

                    // The button toggles scanning: turning it off hides the line, stops its
                    // animation and clears ScanState; turning it on shows the animated line and
                    // sets ScanState last.
                    if (ScanState) {
                        mQrLineView.setVisibility(View.INVISIBLE);
                        mQrLineView.clearAnimation();
                        ScanState = false;
                        shutterBtn
                                .setImageDrawable(getResources().getDrawable(
                                        R.drawable.btn_camera_all_click));
                    } else {
                        mQrLineView.setVisibility(View.VISIBLE);
                        mQrLineView.setAnimation(animation);

                        shutterBtn.setImageDrawable(getResources().getDrawable(
                                R.drawable.btn_camera_all));
                        ScanState = true;
                    }

                break;
            }

        }
    }

    // When the beep has finished playing, rewind to queue up another one.
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound() {

        // The player is built at most once. If loading the sound fails it is released, and
        // playBeepSoundAndVibrate then only vibrates.
        if (playBeep && mediaPlayer == null) {
            // Makes the hardware volume keys control the music stream, the same stream the beep
            // plays on, while this screen is shown.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                // The descriptor is closed after setDataSource, and prepare runs synchronously so
                // that start can later play without waiting.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {

        // Called from RecTask's worker thread after both codes are read; the sound plays only if
        // the player was loaded, and vibrate is always true as set in initUI.
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

}
