/*
 * Plays one voice clip at a time for a list. A call for a different row stops the current clip and
 * starts the new one, using a cached file under the audio folder or downloading it first. Progress
 * is simulated by a timer on timerHandler that ticks every 100 ms from onPrepared. The timer
 * reports to the caller's Handler through sendPlayMessage, with the state in what, progress per
 * mille in arg1 and the row in arg2. Completion, stop and failure reset the fields with clear()
 * and report STATE_STOPPED. Adapters call checkState while binding rows, so a recycled row can
 * pick up the playing clip's state on a new Handler.
 */
package im.wode.wode.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import im.wode.wode.bean.Sound;
import im.wode.wode.conf.INI;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 声音播放工具类，本地不存在时先下载再播放
 */
public class SoundPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	private MediaPlayer mp;
	/**
	 * State codes, sent as Message.what to the caller's Handler and kept in mState.
	 */
	public final static int STATE_INIT = 1;
	public final static int STATE_STARTING = 2;
	public final static int STATE_playing = 3;
	public final static int STATE_DOWNLOADING = 4;
	public static final int STATE_DOWNLOADED = 5;
	public static final int STATE_DOWNLOAD_FAILED = 6;
	public static final int STATE_STOPPING = 7;
	public static final int STATE_STOPPED = 8;
	public static final int STATE_FILE_NOTFOUND = 9;

	private Sound mSound;// 当前播放的MSG
	private String mUrl;
	private String mLocalPath;// 文件本地保存路径
	private Handler mHandler;

	private int mState = STATE_INIT;
	private int mProgress = 0;
	private int mPosition = 0;// ListView 在列表的位置
	/**
	 * Clip length from Sound.getLength, compared with mTime. It is -1 when idle, so the timer's
	 * check fails and the loop ends.
	 */
	private int mLength = -1;

	private static SoundPlayer player;
	private final int MSG_COMPLETION = 257;
	private final int MSG_PLAYING = 259;
	private float mTime = 0;// 秒为单位

	/**
	 * 得到单例
	 * 
	 * @return
	 */
	public static SoundPlayer getInstance() {
		if (player == null) {
			player = new SoundPlayer(INI.FILE_PATH.AUDIO);
		}
		return player;
	}

	Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COMPLETION:// 设置自动停止

				// 回收播放资源
				clear();
				sendPlayMessage(STATE_STOPPED);
				break;
			case MSG_PLAYING:
				LogWrapper.e("timer", "msg.what:" + msg.what + "|mState:"
						+ mState);
				// 设置播放时长
				if (mTime < mLength && mState == STATE_playing) {
					mProgress = (int) (mTime / mLength * 1000);// 设置进度
					LogWrapper.e("Progress", "progress:" + mProgress + "|time:"
							+ mTime);
					sendPlayMessage(STATE_playing);
					// Adds a tenth of a second per 100 ms tick, so mTime tracks playback time
					// without asking the player.
					mTime += 0.1f;
					timerHandler.sendEmptyMessageDelayed(MSG_PLAYING, 100);
				}
				break;

			default:
				break;
			}
		};
	};

	private void clear() {
		mProgress = 0;
		mTime = 0;
		mLength = -1;
		mSound = null;
		mTime = 0;
	}

	private SoundPlayer(String localPath) {
		mLocalPath = localPath;
	}

	private SoundPlayer() {
	}

	public void play(final Sound sound, Handler handler, int listPosition) {

		// 播放逻辑控制
		if (mSound == null) {
			// 当前没有播放，则播放播放点击的音频
			mSound = sound;
			mUrl = sound.getUrl();
			mHandler = handler;
			mPosition = listPosition;
			mLength = sound.getLength();
		} else if (mPosition != listPosition) {
			// stop() runs before mHandler is replaced, so the STOPPING and STOPPED messages reach
			// the old handler with the old row's position.
			stop();// 停止播放
			mSound = sound;// 准备播放新的音频
			mUrl = sound.getUrl();
			mHandler = handler;
			mPosition = listPosition;
			mLength = sound.getLength();// 获取长度
		} else if (mPosition == listPosition) {// 同一行再次点击
			LogWrapper.e("VOICE", "同行2次播放");
			return;
		}

		// 下载之前，判断下是否已经本地存在
		final String localPath = mLocalPath + sound.getId() + ".m4a";
		File localFile = new File(localPath);
		if (localFile.exists()) {
			// 存在则直接播放
			LogWrapper.e("--sound--", "本地文件存在，直接播放");
			soundPlay(localPath);
			return;
		} else {
			// 本地文件不存在，先下载网络音频文件
			LogWrapper.e("--sound--", "本地文件不存在，先下载，在播放");
			sendPlayMessage(STATE_DOWNLOADING);
			FinalHttp fh = new FinalHttp();
			fh.download(sound.getUrl(), localPath, false, new AjaxCallBack() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					LogWrapper.e("--Download--", "下载成功!  本地路径" + t);
					// Plays only if no other clip was chosen while the download ran, compared by
					// identity with the Sound passed in.
					if (mSound == sound) {
						soundPlay(localPath);
					}

				}

				@Override
				public void onSuccess(Object t, int errorNo, String strMsg) {
					super.onSuccess(t, errorNo, strMsg);
					LogWrapper.e("--Download--",
							"下载成功!" + strMsg.toString());

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					LogWrapper.e("--Download--", "下载失败!" + strMsg);
					// The failure is reported before clear() drops the current sound, so the next
					// play call starts fresh.
					mHandler.sendEmptyMessage(STATE_DOWNLOAD_FAILED);
					clear();

				}

			});
		}

	}

	private void soundPlay(String localPath) {
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnPreparedListener(this);
		try {
			mp.setDataSource(localPath);
			// Every failure releases the player. An IOException also shows a toast.
			mp.prepare();
			mp.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			playFailed();
		} catch (SecurityException e) {
			e.printStackTrace();
			playFailed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			playFailed();
		} catch (IOException e) {
			MyToast.showText("播放失败,请稍后重试");
			e.printStackTrace();
			playFailed();
		}
	}

	private void playFailed() {
		mp.release();
		clear();
		sendPlayMessage(STATE_STOPPED);
	}

	public boolean isPlaying() {
		return mp.isPlaying();
	}

	public String getPlayingSoundId() {
		return mSound != null ? mSound.getId() : null;
	}

	public void stop() {
		LogWrapper.e("VOICE", "手动停止/切换");
		sendPlayMessage(STATE_STOPPING);
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
			}
			clear();
			sendPlayMessage(STATE_STOPPED);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogWrapper.e("VOICE", "准备继续，开始播放");
		mState = STATE_playing;
		// Removes any pending tick before restarting, so only one progress loop runs.
		timerHandler.removeMessages(MSG_PLAYING);
		timerHandler.sendEmptyMessage(MSG_PLAYING);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// 释放播放资源
		mp.release();
		LogWrapper.e("VOICE", "自然播放完成");
		// Cleanup goes through timerHandler's MSG_COMPLETION branch, which clears the fields and
		// reports STOPPED.
		timerHandler.sendEmptyMessage(MSG_COMPLETION);
	}

	// 便于构建,状态
	private void sendPlayMessage(int state) {
		// Needs mHandler, set by play or checkState. The state stored here is what the timer
		// checks to keep running.
		mState = state;
		Message msg = new Message();
		msg.what = state;
		msg.arg1 = mProgress;
		msg.arg2 = mPosition;
		mHandler.sendMessage(msg);
	}

	/**
	 * 检查状态 在适配器中调用
	 */
	public void checkState(Sound sound, Handler handler) {

		if (sound != null) {
			// Ignores a sound other than the current one. For the current sound, the new Handler
			// replaces the old, so updates follow the row's new view.
			if (!(mSound == null || mSound.getId().equals(sound.getId()))) {
				//不同Sound对象不处理
				return;
			}

			if (mSound != null) {// 声音为正在播放状态
				mHandler = handler;// 更新handler
				sendPlayMessage(mState);// 刷新状态

			}
		}
	}
}
