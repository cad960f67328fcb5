/*
 * Callbacks for when playback starts and when the component stops playing.
 */
package im.wode.wode.abastrct;

public interface SoundListener {
    /**开始播放
     *
     */
    void onStart();
    /**
     * 当前组件停止播放
     */
    void onStop();
}
