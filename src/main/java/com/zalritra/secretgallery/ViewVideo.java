/*
 * Plays one video file full screen in a VideoView with a MediaController, and closes itself when
 * playback completes. The path is taken from the "filename" extra of the starting intent. Nothing
 * is passed back to the caller.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by the extra "filename" full screen, with playback controls, and
 * finishes when it ends. A hidden video keeps its shortened extension; the player reads its
 * content.
 */
public class ViewVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window features must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) { finish(); }
		});
		// A missing extra gives a null path here. Playback starts only after the path is set, so
		// start() follows this line.
		videoView.setVideoPath(getIntent().getStringExtra("filename"));
		videoView.start();
	}
}
