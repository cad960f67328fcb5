/*
 * Callbacks for a finished recording, given its file path and duration, and for deleting it.
 */
package im.wode.wode.abastrct;

public interface RecordListener {
    /**
     * 当前录音结束
     */
    void recordFinish(String path, int duringTime);

    /**
     * 删除当前录音
     */
    void onDeleteRecord();
}
