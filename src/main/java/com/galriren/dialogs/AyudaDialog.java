/*
 * Shows a help popup as an activity. The "KEY_AYUDA" intent extra selects the title and HTML body:
 * values 1 to 6 choose a topic, and any other value, including a missing extra (0), shows the
 * general help. Topics 5 and 6 resolve the image sources named in their HTML through imageGetter
 * into bundled icons. Any touch that no view consumes closes the popup.
 */
package com.galriren.dialogs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.TextView;

import com.galriren.erp.R;

public class AyudaDialog extends Activity {
	TextView titulo;
	TextView texto;
	/**
	 * Maps the five listed image file names to drawable resources. Html needs the bounds set to
	 * the intrinsic size, or the image takes no space.
	 */
	Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = 0;
			if (source.equals("orden_facturada.png"))
				id=R.drawable.ic_book_black_18dp;
			else if (source.equals("orden_finalizada.png"))
				id=R.drawable.ic_flag_black_18dp;
			else if (source.equals("orden_validada.png"))
				id=R.drawable.ic_check_circle_black_18dp;
			else if (source.equals("orden_albaranada.png"))
				id=R.drawable.ic_bookmark_added_18;
			else if (source.equals("orden_presupuestada.png"))
				id=R.drawable.ic_bookmark_border_18;

			Drawable d = getResources().getDrawable(id);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_ayuda);
		int ayuda = getIntent().getIntExtra("KEY_AYUDA", 0);

		titulo = (TextView)findViewById(R.id.popup_ayuda_titulo);
		texto = (TextView)findViewById(R.id.popup_ayuda_texto);

		switch (ayuda) {
			case 1:
				titulo.setText(R.string.ayuda_documentos_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda_documentos)), TextView.BufferType.SPANNABLE);
				break;
			case 2:
				titulo.setText(R.string.ayuda_acciones_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda_acciones)), TextView.BufferType.SPANNABLE);
				break;
			case 3:
				titulo.setText(R.string.ayuda_clientes_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda_clientes)), TextView.BufferType.SPANNABLE);
				break;
			case 4:
				titulo.setText(R.string.ayuda_cobros_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda_cobros)), TextView.BufferType.SPANNABLE);
				break;
			case 5:
				titulo.setText(R.string.ayuda_ordenes_tit);
				// Only this topic and the next pass imageGetter, so other texts render no inline
				// icons.
				texto.setText(Html.fromHtml(getString(R.string.ayuda_ordenes), imageGetter, null), TextView.BufferType.SPANNABLE);
				break;
			case 6:
				titulo.setText(R.string.ayuda_fabricacion_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda_fabricacion), imageGetter, null), TextView.BufferType.SPANNABLE);
				break;
			default:
				titulo.setText(R.string.ayuda_tit);
				texto.setText(Html.fromHtml(getString(R.string.ayuda)), TextView.BufferType.SPANNABLE);
				break;
		}
	}

	/**
	 * Called only for touches that no child view consumed, which in practice means the background.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Si tocan el fondo cerramos la ventana
		finish();
		return super.onTouchEvent(event);
	}
}
