/*
 * Plays one video file from a path passed in the intent, in the screen's VideoView.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;

/**
 * Plays the local video file named in extra PATH_PICTURE_KEY, with the standard media controls.
 */
public class VideoPlayer extends Activity {

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.videoplayer);

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		// The controller is tied to the VideoView, so its play, pause and seek act on this video.
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(getIntent().getStringExtra(Common.PATH_PICTURE_KEY_K));
		videoView.requestFocus();
		// Called before the file is prepared; VideoView starts playback once it is ready.
		videoView.start();
	}
}
