// Stand-in for Tooltip of the tooltip library (com.tooltip), in the fork the callers use: it also
// keeps a type (setTipo/getTipo) that tells the caller what a tap on it means. No registry serves
// it. A PopupWindow below its anchor view with the text in the given style; a tap on it calls the
// click listener and, with setDismissOnClick, closes it; with setCancelable a tap outside closes
// it; each close calls the dismiss listener.
package com.tooltip;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

	private final PopupWindow popup;
	private final TextView texto;
	private OnClickListener onClickListener;
	private OnDismissListener onDismissListener;
	private int tipo;

	private Tooltip(Builder builder) {
		Context context = builder.context;
		texto = new TextView(context, null, 0, builder.estilo);
		texto.setText(builder.texto);
		popup = new PopupWindow(texto, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new ColorDrawable(0));
		popup.setOutsideTouchable(builder.cancelable);
		popup.setFocusable(builder.cancelable);
		final boolean dismissOnClick = builder.dismissOnClick;
		texto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) onClickListener.onClick(Tooltip.this);
				if (dismissOnClick) dismiss();
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (onDismissListener != null) onDismissListener.onDismiss();
			}
		});
		popup.showAsDropDown(builder.anchor);
	}

	public void dismiss() {
		popup.dismiss();
	}

	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		onDismissListener = listener;
	}

	public void setTipo(int tipo) {
		this.tipo = tipo;
	}

	public int getTipo() {
		return tipo;
	}

	public static class Builder {
		private final Context context;
		private final View anchor;
		private final int estilo;
		private CharSequence texto = "";
		private boolean cancelable;
		private boolean dismissOnClick;

		public Builder(View anchor, int estilo) {
			this(anchor.getContext(), anchor, estilo);
		}

		public Builder(Context context, View anchor, int estilo) {
			this.context = context;
			this.anchor = anchor;
			this.estilo = estilo;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setDismissOnClick(boolean dismissOnClick) {
			this.dismissOnClick = dismissOnClick;
			return this;
		}

		public Builder setText(CharSequence texto) {
			this.texto = texto;
			return this;
		}

		public Tooltip show() {
			return new Tooltip(this);
		}
	}
}
