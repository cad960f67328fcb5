/*
 * Builds a MediaRecorder set for microphone input, a 3GP container and AAC audio, writing to the
 * audio folder as name + ".m4a". The constructor creates the base and audio folders first if they
 * are missing. The caller gets the recorder and path through the getters and does prepare, start,
 * stop and release itself.
 */
package im.wode.wode.util;

import android.media.MediaRecorder;

import im.wode.wode.conf.INI;

/*
 * 录音具体的工具类，将文件名传入便创建一个工具。
 * 用RecordUtil = new RecordUtil(fileName);创建
 * getOutputPath()获取路径
 * getRecorder()获取录音器
 */
public class RecordUtil {
    private MediaRecorder recorder;
    private String outputPath;

    public RecordUtil(String name) {
        recorder = new MediaRecorder();
        // Source, then format, then encoder: MediaRecorder needs this order before setOutputFile
        // and prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (!FileUtils.checkFilePathExists(INI.FILE_PATH.BASE)) {
            FileUtils.createDirectory(INI.FILE_PATH.BASE);
        }
        if (!FileUtils.checkFilePathExists(INI.FILE_PATH.AUDIO)) {
            FileUtils.createDirectory(INI.FILE_PATH.AUDIO);
        }
        if (!FileUtils.checkFileExists(INI.FILE_PATH.AUDIO
                + name)) {
            FileUtils.createFile(INI.FILE_PATH.AUDIO,
                    name);
        }
        StringBuffer sb = new StringBuffer(INI.FILE_PATH.AUDIO);
        sb.append(name);
        sb.append(".m4a");
        recorder.setOutputFile(sb.toString());
        outputPath = sb.toString();
        LogWrapper.e("--RecordUtil--", sb.toString());
    }

    // 获取文件路径
    public String getOutputPath() {
        return this.outputPath;
    }

    // 获取录音器
    public MediaRecorder getRecorder() {
        return this.recorder;
    }
}
