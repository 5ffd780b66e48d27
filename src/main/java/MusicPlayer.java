/*
 * Wraps a single MIDP media Player used for MIDI resources. play builds a player for a track and
 * starts it, stop and start pause and continue it, and release closes it. The stopped flag gates
 * every start. That includes the restart playerUpdate makes at END_OF_MEDIA for a looping track,
 * while a track that does not loop is released there instead.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * 音乐播放器类
 * 负责播放MIDI音效和音乐，实现PlayerListener接口以监听播放状态
 */
final class MusicPlayer implements PlayerListener {

	/**
	 * Starts out true, so play makes no sound until start or playWithoutResume clears it.
	 */
	private volatile boolean stopped = true; //true 表示已停止
    private String currentTrack = null; //当前要播放的midi音乐
    private Player player = null;
	private boolean loop = false; // 是否循环
    /**
     * A track differing from the current one replaces the player only when its level is not above
     * this stored level.
     */
    private volatile int priority = 0; // 优先级

	MusicPlayer(THMIDlet midlet) {
	}

	static boolean canPlay() {
		return true;
	}

	static boolean canResume() {
		return true;
	}

    final synchronized void stop() {
		stopped = true;
		try {
            if (player != null && currentTrack != null &&
				player.getState() != Player.CLOSED
				)
				player.stop();
		} catch(Exception ignore) {
        }
    }

    final synchronized void start() {
		try {
			stopped = false;
            // stopped has just been cleared, so playback depends on the sound setting and on there
            // being an open player with a track.
            if (player != null && currentTrack != null &&
				!stopped && canPlay() &&
				 SettingsStore.getSoundFlag() &&
				player.getState() != Player.CLOSED) 
				player.start();
		} catch(Exception ignore) {
			}
		}
		
		final synchronized void release() {
			try {
                if (player != null) {
                    player.stop();
                    player.close();
                    // Clearing currentTrack makes the next play build a fresh player.
                    currentTrack = null;
				}
			} catch(Exception ignore) {
				}
			}
			
    public final synchronized void play(
            String track, boolean loopPlayback, int priorityLevel
    ) {
		try {
			boolean needCreate = false;
            if (player != null && player.getState() == Player.CLOSED) {
                needCreate = true;
			}
            
            // Track identity is compared with != on the String references.
            if (needCreate || player == null || 
                ((currentTrack == null || currentTrack != track) &&
				priorityLevel <= priority)) {
                InputStream stream = getClass().getResourceAsStream(track);
                if (player != null)
                    release(); // 释放旧的播放器
                player = Manager.createPlayer(stream, "audio/midi"); //根据一个流和类型创建一个播放器
                player.realize();
                player.addPlayerListener(this); // 监听PlayerListener接口
            }

			if (!stopped && canPlay() && SettingsStore.getSoundFlag()) 
				player.start();
			
            this.currentTrack = track;
            this.loop = loopPlayback;
            this.priority = priorityLevel;
		} catch(IOException ignore) {
		} catch(MediaException ignore) {
		} catch(SecurityException ignore) {
			}
		}
		
		/**
		 * Lets this one play call start the sound, then sets stopped again, so a looping track is
		 * not restarted at END_OF_MEDIA until start is called.
		 */
		public final void playWithoutResume(String track, boolean loopPlayback, int priorityLevel) {
			stopped = false;
			play(track, loopPlayback, priorityLevel);
			stopped = true;
	}

	/**
	 * 由PlayerListener回调：播放结束时，循环播放则重新开始，否则释放播放器。
	 */
	public final void playerUpdate(Player pl, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) { //播放结束时会触发本事件。
                if (loop) {
                    if (!stopped && canPlay() && SettingsStore.getSoundFlag()) {
                        try {
                                player.start();
                        } catch(Exception ignore) {
                        }
				}
			}
            else {
                release();
			}
	    }
	}
}
