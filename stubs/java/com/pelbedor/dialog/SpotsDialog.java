// Stand-in for SpotsDialog of the progress-dialog library that the first commit keeps, renamed, as
// com.pelbedor.dialog (only its HesitateInterpolator is in the tree); no registry serves it. An
// android.app.AlertDialog with the constructor the callers use (context, message, theme) and the
// layout spots_dialog: the message, and a row of spots that cross the dialog with the library's
// HesitateInterpolator while it shows. setMessage changes the text of a dialog already shown.
package com.pelbedor.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galriren.erp.R;

import java.util.ArrayList;
import java.util.List;

public class SpotsDialog extends AlertDialog {

	private static final int SPOTS = 5;
	private static final long DURATION = 1500;
	private static final long DELAY = 150;

	private CharSequence message;
	private TextView tvMensaje;
	private FrameLayout flProgreso;
	private AnimatorSet animator;

	public SpotsDialog(Context context, String message, int theme) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spots_dialog);
		setCanceledOnTouchOutside(false);
		tvMensaje = (TextView) findViewById(R.id.spots_dialog_mensaje);
		tvMensaje.setText(message);
		flProgreso = (FrameLayout) findViewById(R.id.spots_dialog_progreso);
		int size = getContext().getResources().getDimensionPixelSize(R.dimen.spots_dialog_spot);
		for (int i = 0; i < SPOTS; i++) {
			android.view.View spot = new android.view.View(getContext());
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			// The spot colour and count are fixed here; the library reads them from the dialog's
			// theme.
			circle.setColor(getContext().getResources().getColor(R.color.azul));
			spot.setBackground(circle);
			spot.setTranslationX(-size);
			flProgreso.addView(spot, new FrameLayout.LayoutParams(size, size));
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		this.message = message;
		if (tvMensaje != null) tvMensaje.setText(message);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the spots cross the row once it has its width
		flProgreso.post(new Runnable() {
			@Override
			public void run() {
				if (!isShowing()) return;
				List<Animator> animators = new ArrayList<>();
				for (int i = 0; i < flProgreso.getChildCount(); i++) {
					android.view.View spot = flProgreso.getChildAt(i);
					ObjectAnimator move = ObjectAnimator.ofFloat(spot, "translationX", -spot.getWidth(), flProgreso.getWidth());
					move.setDuration(DURATION);
					move.setStartDelay(i * DELAY);
					move.setInterpolator(new HesitateInterpolator());
					move.setRepeatCount(ValueAnimator.INFINITE);
					animators.add(move);
				}
				animator = new AnimatorSet();
				animator.playTogether(animators);
				animator.start();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (animator != null) animator.cancel();
		animator = null;
	}
}
