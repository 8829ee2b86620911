// Stand-in for UniversalMediaController of the video-player library (com.universalvideoview); no
// registry serves it. The bar over a UniversalVideoView: the video's title and a button that plays
// or pauses it.
package com.universalvideoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UniversalMediaController extends FrameLayout {

	private final TextView titulo;
	private final Button reproducir;
	private UniversalVideoView videoView;

	public UniversalMediaController(Context context) {
		this(context, null);
	}

	/**
	 * This bar has only play/pause and the title, unlike the library's, which also has a seek bar,
	 * times and a fullscreen button.
	 */
	public UniversalMediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout barra = new LinearLayout(context);
		barra.setGravity(Gravity.CENTER_VERTICAL);
		reproducir = new Button(context);
		reproducir.setText("▶");
		reproducir.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView == null) return;
				if (videoView.isPlaying()) videoView.pause();
				else videoView.start();
			}
		});
		titulo = new TextView(context);
		barra.addView(reproducir);
		barra.addView(titulo);
		addView(barra, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setTitle(String title) {
		titulo.setText(title);
	}

	void setVideoView(UniversalVideoView videoView) {
		this.videoView = videoView;
	}

	void actualizar() {
		reproducir.setText(videoView != null && videoView.isPlaying() ? "❚❚" : "▶");
	}
}
