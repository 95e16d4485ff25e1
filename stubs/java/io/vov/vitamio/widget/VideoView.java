// Stand-in for Vitamio's video view (Vitamio, a video renderer, is not served): it renders nothing; it keeps the
// Uri it is given, reports it prepared, plays it at once and reports the end of play through OnPlayFinished.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {

	public interface OnPlayFinished {
		void onfinish();
	}

	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private OnPlayFinished onPlayFinished;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private Uri videoUri;
	private boolean playing;

	private final Runnable prepare = new Runnable() {
		@Override
		public void run() {
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared(mediaPlayer);
			}
			start();
		}
	};

	private final Runnable finish = new Runnable() {
		@Override
		public void run() {
			playing = false;
			if (onPlayFinished != null) {
				onPlayFinished.onfinish();
			}
		}
	};

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoURI(Uri uri) {
		videoUri = uri;
		removeCallbacks(finish);
		playing = false;
		post(prepare);
	}

	public void setOnPlayFinished(OnPlayFinished listener) {
		onPlayFinished = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	/**
	 * The listener is dropped, so no buffering info ever reaches it, unlike Vitamio, which reports
	 * buffering start and end through it.
	 */
	public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
	}

	public void setMediaBufferingIndicator(View view) {
	}

	public void setMediaController(MediaController controller) {
	}

	public void setBufferSize(int size) {
	}

	/**
	 * Play ends on the next main-loop pass, unlike Vitamio, where it lasts the media's length.
	 */
	public void start() {
		if (videoUri != null && !playing) {
			playing = true;
			post(finish);
		}
	}

	public void pause() {
		playing = false;
		removeCallbacks(finish);
	}

	public void resume() {
	}

	public boolean isPlaying() {
		return playing;
	}
}
