// Stand-in for Vitamio's media player (Vitamio, a video renderer, is not served): the listener types and the speed setting.
package io.vov.vitamio;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	/**
	 * Speed is ignored.
	 */
	public void setPlaybackSpeed(float speed) {
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}
}
