// Stand-in for UniversalVideoView of the video-player library (com.universalvideoview); no registry
// serves it. A VideoView (the platform player) that is driven by a UniversalMediaController and
// tells its VideoViewCallback when playback starts or pauses and when buffering starts or ends.
package com.universalvideoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class UniversalVideoView extends VideoView {

	/**
	 * This stub never calls onScaleChange, since it has no fullscreen toggle; the library calls it
	 * when its controller switches fullscreen.
	 */
	public interface VideoViewCallback {
		void onScaleChange(boolean isFullscreen);

		void onPause(MediaPlayer mediaPlayer);

		void onStart(MediaPlayer mediaPlayer);

		void onBufferingStart(MediaPlayer mediaPlayer);

		void onBufferingEnd(MediaPlayer mediaPlayer);
	}

	private Context mContext;
	private MediaPlayer mediaPlayer;
	private VideoViewCallback callback;
	private UniversalMediaController controller;

	public UniversalVideoView(Context context) {
		this(context, null);
	}

	public UniversalVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mediaPlayer = mp;
			}
		});
		setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) callback.onBufferingStart(mp);
				if (callback != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) callback.onBufferingEnd(mp);
				return false;
			}
		});
	}

	/** La pantalla (actividad) en la que se reproduce el vídeo. */
	public void setContext(Context context) {
		mContext = context;
	}

	public void setMediaController(UniversalMediaController controller) {
		this.controller = controller;
		controller.setVideoView(this);
	}

	public void setVideoViewCallback(VideoViewCallback callback) {
		this.callback = callback;
	}

	@Override
	public void start() {
		super.start();
		if (controller != null) controller.actualizar();
		if (callback != null) callback.onStart(mediaPlayer);
	}

	@Override
	public void pause() {
		super.pause();
		if (controller != null) controller.actualizar();
		if (callback != null) callback.onPause(mediaPlayer);
	}
}
