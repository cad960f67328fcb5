/*
 * A non-cancelable dialog that records a voice clip of up to two minutes, plays it back, and lets
 * the user keep, redo or discard it. The mode is chosen by isRecordUI. In record mode the start
 * button toggles a MediaRecorder built by RecordUtil; in playback mode a MediaPlayer plays the
 * saved file. One Runnable, runn, reposts itself every 100 ms and drives the progress bar in both
 * modes, and it triggers the Handler that redraws the elapsed and remaining time labels once a
 * second. A kept clip goes to RecordListener.recordFinish with its path and length in seconds.
 * play() opens the dialog on an existing file and turns the use button into a delete button.
 */
package im.wode.wode.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.wode.wode.R;
import im.wode.wode.abastrct.RecordListener;
import im.wode.wode.conf.INI;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class RecordDialog extends Dialog {
    RecordUtil recordUtil;
    /*
     * 录音工具和播放工具
     */
    private MediaRecorder recorder;
    private MediaPlayer player;
    /*
     * 录音的传出路径
     */
    private String curName;// 录音文件的名字
    private String localPath;// 本地路径
    private String resUri;
    /**
     * 录制与播放相关界面
     */
    private Button reRecordBtn, useBtn, startRecordBtn;
    private ImageView recordImageBtn;
    private View btnsLayout;
    private ProgressBar pb;
    private TextView startTimeTv, endTimeTv;// 起始时间
    private Context context;
    private SimpleDateFormat format;// 日期格式
    private Date date;
    private RecordListener recordListener;
    // 配合Progressbar一起使用，最多录制两分钟
    private int MAX = 120000;// 录制的最长时间
    /**
     * True in record mode. The timer, the close button, the play button and the show listener all
     * branch on it to decide whether a recording or only playback is involved.
     */
    private boolean isRecordUI = true;// 默认是显示录音界面录音
    private boolean isRecording = false;// 默认没有在录音
    /*
     * 按下录音与否
     */
    private long startMill, endMill;// 开始与结束时间，毫秒为单位
    /**
     * Elapsed milliseconds shown by the progress bar, advanced by 100 on each tick of runn.
     */
    private int progress;// 这个progress需要赋给Progressbar的

    /**
     * Each message stands for one elapsed second. For example, at progress 3000 with MAX starting
     * at 120000, three messages have run, so the labels read 00:03 and 01:57.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            date.setTime(progress);
            String startTime = format.format(date);
            MAX = MAX - 1000;
            date.setTime(MAX);
            String endTime = format.format(date);
            startTimeTv.setText(startTime);
            endTimeTv.setText(endTime);
        }
    };

    // 录音和播放时定时更新Progressbar的进度
    private Runnable runn = new Runnable() {
        @Override
        public void run() {
            // Stops at the bar's maximum rather than at MAX, because MAX shrinks every second
            // while the bar's maximum stays fixed.
            if (progress < pb.getMax()) {
                pb.setProgress(progress);
                progress += 100;
                // Progress starts at 0 and rises in steps of 100, so this holds every tenth tick
                // and the labels change once per second.
                if (progress % 1000 == 0)
                    handler.sendEmptyMessage(1);
                handler.postDelayed(runn, 100);
            } else {
                // Reaching the limit while recording ends the recording as if the user had pressed
                // stop. In playback the bar is simply filled and the loop ends.
                if (isRecordUI) {
                    startRecordBtn.setBackgroundResource(R.drawable.selector_cd_bottom_gray);
                    endMill = System.currentTimeMillis();
                    isRecording = false;
                    onStopRecord(curName);// 结束录音
                }
                pb.setProgress(pb.getMax());
            }
        }
    };

    private RecordDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Builds the whole UI at once. The listener receives the kept clip or the delete request.
     */
    public RecordDialog(Context context, RecordListener recordListener) {
        this(context, R.style.loading_dialog);
        this.context = context;
        this.recordListener = recordListener;
        init();
    }

    private void init() {
        format = new SimpleDateFormat("mm:ss");
        // The Date is reused as a holder for a duration in milliseconds. UTC keeps a time-zone
        // offset out of mm:ss, so 3000 shows as 00:03.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = new Date();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.record_dialog, null);
        ImageView closeBtn = (ImageView) layout.findViewById(R.id.closeBtn);

        reRecordBtn = (Button) layout.findViewById(R.id.cd_positive);// 这个是重录按钮
        useBtn = (Button) layout.findViewById(R.id.cd_negative);// 这个是使用录音按钮
        startRecordBtn = (Button) layout.findViewById(R.id.cd_neutral);// 这个是按着录音的按钮
        btnsLayout = layout.findViewById(R.id.btnLayout); // 包括了重录和使用的布局
        recordImageBtn = (ImageView) layout.findViewById(R.id.recordImageBtn);// 播放录音的按钮
        pb = (ProgressBar) layout.findViewById(R.id.recordProgressBar);
        startTimeTv = (TextView) layout.findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) layout.findViewById(R.id.endTimeTv);

        /*
         * 设置Progressbar的最大值，即最长录制时间
         */
        pb.setMax(MAX);

        reRecordBtn.setText(context.getString(R.string.reRecord));
        useBtn.setText(context.getString(R.string.useRecord));

        setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        /*
         * 设置不能取消
         */
        setCancelable(false);

        /*
         * 设置监听事件
         */
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    case R.id.cd_positive:// 重录
                        // play() may have turned the use button into a delete button with its own
                        // listener, so re-recording restores its text and the shared listener.
                        resetRecorder();
                        useBtn.setText(R.string.useRecord);
                        useBtn.setOnClickListener(this);
                        break;
                    case R.id.cd_negative:// 使用
                        dismiss();
                        stopPlay();
                        // Whole seconds by integer division: 5300 ms between start and stop
                        // reports 5.
                        recordListener.recordFinish(localPath,
                                (int) ((endMill - startMill) / 1000));
                        break;
                    case R.id.closeBtn:// 直接退出Dialog
                        if (isRecordUI) {
                            endAinm();
                        }
                        // Removing runn first keeps the timer from auto-stopping a recorder that
                        // is about to be released.
                        handler.removeCallbacks(runn);
                        if (isRecording) {
                            isRecording = false;
                            releaseRecorder();
                        }
                        stopPlay();
                        dismiss();
                        break;
                    case R.id.recordImageBtn:// 播放或暂停录音
                        recordBtnOnClick();
                        break;
                }
            }
        };

        // 按着录音的按钮监听
        startRecordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button starts and stops. The first click records; the next one stops
                // and switches to playback. The background swap marks the active state.
                if (isRecording) {
                    startRecordBtn.setBackgroundResource(R.drawable.selector_cd_bottom_gray);
                    endMill = System.currentTimeMillis();
                    onStopRecord(FileUtils.getFileNameNoFormat(localPath));
                    isRecording = false;
                } else {
                    startRecordBtn.setBackgroundResource(R.drawable.selector_cd_bottom_dark_gray);
                    startMill = System.currentTimeMillis();
                    isRecording = true;
                    onStartRecord(v);
                }
            }
        });

        reRecordBtn.setOnClickListener(listener);// 重录按钮的监听
        recordImageBtn.setOnClickListener(listener);// 停止和播放按钮的监听
        useBtn.setOnClickListener(listener);// 使用录音按钮
        closeBtn.setOnClickListener(listener);// 关闭按钮
        /*
         * 显示时停止录音动画
         */
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (isRecordUI)
                    endAinm();
            }
        });
    }

    // 重置
    private void resetRecorder() {
        // Returns to record mode with a fresh two-minute budget. It is called for re-record, for a
        // clip that is too short, and when the recorder fails to start. The 02:00 label matches
        // the 120000 ms restored below.
        if (player != null)
            player.release();
        isRecordUI = true;
        resUri = null;
        // 不断取消Progressbar的执行
        handler.removeCallbacks(runn);
        // 重制播放按钮,因为很可能是重录，就让他从开始直接录制
        recordImageBtn.setImageResource(R.drawable.anim_recording);
        endAinm();
        // 将时间重置
        startTimeTv.setText("00:00");
        endTimeTv.setText("02:00");
        // 重置Progressbar最大值
        progress = 0;
        pb.setProgress(progress);
        MAX = 120000;
        pb.setMax(MAX);

        btnsLayout.setVisibility(View.INVISIBLE);
        startRecordBtn.setVisibility(View.VISIBLE);

        startRecordBtn.setTextColor(context.getResources().getColor(R.color.orange_text));
        startRecordBtn.setText(context.getString(R.string.pressToRecord));
    }

    // 开始动画
    private void startAnim() {
        // The cast assumes the image is an AnimationDrawable, such as anim_recording set by
        // onStartRecord and resetRecorder.
        AnimationDrawable ad = (AnimationDrawable) recordImageBtn
                .getDrawable();
        if (ad != null) {
            ad.start();
        }
    }

    // 停止动画
    private void endAinm() {
        AnimationDrawable ad = (AnimationDrawable) recordImageBtn
                .getDrawable();
        if (ad != null) {
            ad.stop();
        }

    }

    // 开始录音
    private void onStartRecord(View v) {
        // Deletes the previous take's file before a re-record, so only the newest clip stays on
        // disk.
        if (resUri != null)
            FileUtils.deleteFileByAbsolutelyPath(resUri);
        startRecordBtn.setText(context.getString(R.string.recording));
        startRecordBtn.setTextColor(context.getResources().getColor(R.color.white));
        recordImageBtn.setImageResource(R.drawable.anim_recording);
        startAnim();
        // 录制
        curName = String.valueOf(System.currentTimeMillis());
        if (recorder != null) {
            recorder.release();
        }

        // RecordUtil configures the recorder and its output file; localPath is that file's path.
        recordUtil = new RecordUtil(curName);

        localPath = recordUtil.getOutputPath();
        recorder = recordUtil.getRecorder();
        // On failure the dialog goes back to its start state and the timer does not start.
        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            isRecording = false;
            startRecordBtn.setBackgroundResource(R.drawable.selector_cd_bottom_gray);
            resetRecorder();
            return;
        }

        // The timer starts only once the recorder is running.
        handler.post(runn);
    }

    /**
     * Stops the recorder, logging a stop that fails, and releases it.
     */
    private void releaseRecorder() {
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        // Clearing the field lets the recorder != null checks skip a recorder that is already
        // released.
        recorder = null;
    }

    /**
     * 停止录音按钮按事件
     */
    public void onStopRecord(String name) {
        // Clips under one second are thrown away: the recorder is released, the file is deleted,
        // the dialog resets and a notice is shown. Resetting also removes runn, which would
        // otherwise keep counting.
        if (endMill - startMill < 1000) {
            if (recorder != null) {
                releaseRecorder();
            }
            FileUtils.deleteFileByAbsolutelyPath(localPath);
            resetRecorder(); //  因为会开启定时器，会继续加时间，所以需要重置，所以一定要在保存上面）
            UIHelper.showCustomDialog(context, context.getString(R.string.saidNothing), null);
        } else {
            // Points resUri and localPath at the saved file, so the player and the listener both
            // use it.
            updateUri(name);

            // 改变了Dialog的界面，重置Progrssbar的进度，在播放时候按照录音时方式播放
            handler.removeCallbacks(runn);
            endAinm();
            recordImageBtn.setBackgroundDrawable(null);

            try {
                recorder.stop();
                recorder.release();

                btnsLayout.setVisibility(View.VISIBLE);
                startRecordBtn.setVisibility(View.INVISIBLE);

                recordImageBtn.setImageResource(R.drawable.icon_pause);
                // Loads the file, sets the bar and end label to the clip duration, and zeroes
                // progress before playback starts.
                setANewPlayer(curName);
                startToPlay();// 开始播放
                isRecordUI = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 传入文件名，从本地读取文件播放音频
     *
     * @param c
     * @param name
     */
    public void play(Context c, String name) {
        // 更新播放路径
        updateUri(name);

        // 改变了Dialog的界面，重置Progrssbar的进度，在播放时候按照录音时方式播放
        btnsLayout.setVisibility(View.VISIBLE);
        startRecordBtn.setVisibility(View.INVISIBLE);

        recordImageBtn.setImageResource(R.drawable.icon_pause);
        setANewPlayer(curName);
        startToPlay();// 开始播放
        isRecordUI = false;
        // Unlike the record flow, the use button becomes delete. It asks the listener to remove
        // the clip, then stops playback and closes. Re-record puts the use action back.
        useBtn.setText(c.getResources().getString(R.string.delete));
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordListener.onDeleteRecord();
                stopPlay();
                dismiss();
            }
        });
    }

    /*
     * 播放按钮中事件
     */
    private void recordBtnOnClick() {
        // Acts only in playback mode. Pausing removes runn so the bar freezes at progress;
        // resuming posts runn again and counting continues from there.
        if (!isRecordUI) {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    handler.removeCallbacks(runn);
                    recordImageBtn.setImageResource(R.drawable.icon_play);
                } else {
                    startToPlay();
                    recordImageBtn.setImageResource(R.drawable.icon_pause);
                }
            }
        }
    }

    /**
     * Builds AUDIO + name + ".m4a", the same form RecordUtil uses, so passing curName points at
     * the file just recorded. resUri feeds the player and the next delete; localPath goes to the
     * listener.
     */
    private void updateUri(String name) {
        LogWrapper.e("Record", "updateUri");
        StringBuffer sb = new StringBuffer(
                INI.FILE_PATH.AUDIO);
        sb.append(name);
        sb.append(".m4a");
        resUri = sb.toString();
        localPath = sb.toString();
    }

    /**
     * 利用生成的音频文件创建一个MediaPlayer
     */
    private void setANewPlayer(String name) {
        if (player != null) {
            player.release();
        }
        // prepare() is synchronous, so getDuration is known before the labels and bar are set.
        player = new MediaPlayer();
        try {
            player.setDataSource(resUri);
            player.prepare();
            // 把音频时间设为Progressbar的最大值并且让Dialog显示出来
            MAX = player.getDuration();
            date.setTime(MAX);
            endTimeTv.setText(format.format(date));
            startTimeTv.setText("00:00");
            pb.setMax(MAX);
            pb.setProgress(0);
            progress = 0;
        } catch (Exception e) {
        }

        /*
         * 添加监听
         */
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pb.setProgress(0);
                progress = 0;
                // MAX was reduced each second during playback. Restoring it and zeroing progress
                // lets the next play count from the start; removing runn halts the timer at the
                // end.
                MAX = player.getDuration();
                pb.setMax(MAX);
                date.setTime(MAX);
                endTimeTv.setText(format.format(date));
                handler.removeCallbacks(runn);
                recordImageBtn.setImageResource(R.drawable.icon_play);
            }
        });
    }

    /**
     * 开始播放
     */
    private void startToPlay() {
        // Each start posts one runn chain, and every caller has removed the previous chain before
        // starting again.
        player.start();
        handler.post(runn);
    }

    /**
     * 结束播放
     */
    private void stopPlay() {
        if (player != null) {
            player.release();
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 按着录音的监听事件
     */
    private class RecordOnTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    startMill = System.currentTimeMillis();
                    onStartRecord(v);
                    break;
                case MotionEvent.ACTION_UP:
                    endMill = System.currentTimeMillis();
                    onStopRecord(FileUtils.getFileNameNoFormat(localPath));
                    break;
            }
            return false;
        }
    }
}
