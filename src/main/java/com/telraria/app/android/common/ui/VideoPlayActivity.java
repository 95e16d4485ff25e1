/*
 * Plays one HLS stream full screen with Vitamio's VideoView, building its address from the videoId
 * extra, and replays it after it ends as many times as the count extra asks. A progress dialog
 * covers loading and buffering: play() shows it, the prepared listener dismisses it, and the info
 * listener shows and hides it around buffering while pausing and restarting playback. The Vitamio
 * library check must pass before play() is first called.
 */
package com.telraria.app.android.common.ui;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telraria.app.android.R;
import com.telraria.app.android.base.BaseActivity;
import com.telraria.app.android.util.UiUtil;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

/**
 * 视频播放
 * 
 * 
 */
public class VideoPlayActivity extends BaseActivity implements VideoView.OnPlayFinished{
	private String videoId = "";
	private ProgressDialog progressDialog;
	private VideoView mVideoView;
	private boolean needResume;
	private boolean fistEnter = false;
	/**
	 * Number of replays wanted after the first showing, taken from the count extra (0 when
	 * absent); playedCount counts the replays already started.
	 */
	private int count = 1;
	private int playedCount = 0;
	MediaController mediaController = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_play_layout);
		videoId = getIntent().getStringExtra("videoId");
		mVideoView = (VideoView) findViewById(R.id.video_view);
        mVideoView.setOnPlayFinished(VideoPlayActivity.this);
		TextView tv = new TextView(this);
		tv.setText("加载中...");
		count = getIntent().getIntExtra("count", 0);
		mVideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mVideoView.start();
			}
		});

		mVideoView.setMediaBufferingIndicator(tv);
		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// Playback is paused while the buffer refills, and needResume records that it was
				// playing so that the end of buffering can resume it.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (mVideoView.isPlaying()) {
						mVideoView.pause();
						needResume = true;
					}
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					if (needResume)
						mVideoView.resume();
					mVideoView.start();
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				}
				return true;
			}
		});
		mediaController=new MediaController(this);
		mVideoView.setMediaController(mediaController);
		// A missing videoId closes the screen at once, and no stream is opened.
		if (videoId == null) {
			UiUtil.showLongToast("视频编号错误.");
			finish();
		} else {
			if (LibsChecker.checkVitamioLibs(this)){
				fistEnter = true;
				play();
			}
		}
	}

	public  void play() {
		
		String strPath = "http://203.0.113.10:8080/hls/"+videoId+".m3u8";
		Log.d("strPath", strPath);
		Uri videoUri = Uri.parse(strPath);
		mVideoView.setVideoURI(videoUri);
		// The dialog is created once and reused for every replay; the user can cancel it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, "提示", "加载中...");
			progressDialog.setCancelable(true);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		mVideoView.requestFocus();
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progressDialog.dismiss();
				fistEnter = false;
			}
		});
		// 60 * 1024 = 61440 bytes.
		mVideoView.setBufferSize(60 * 1024);
	}

	@Override
	public void onfinish() {
		// With count 2, the end of playback starts a replay while playedCount is 0 and again while
		// it is 1, giving three showings in all; with count 0 the video plays once.
		if(playedCount < count){
			play();
			playedCount++;
			}
	}
	public boolean OnKeyDown(int keyCode, KeyEvent event) {   
        // A back press without repeat sends the task to the background through
        // moveTaskToBack(true); false is returned in every case.
        if(keyCode==KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){ 
        	moveTaskToBack(true); 
        }
		return false;    
    }   
}
