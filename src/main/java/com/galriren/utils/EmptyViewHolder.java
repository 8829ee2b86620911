package com.galriren.utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.erp.R;

/**
 * Holder of the row that a list shows when it has no data (layout item_empty). The adapter keeps
 * it, so the text can change after the row is built.
 */
public class EmptyViewHolder extends RecyclerView.ViewHolder {

	private final TextView tvEmpty;

	public EmptyViewHolder(View itemView) {
		super(itemView);
		// tvEmpty is null if the layout lacks item_empty_tv; setTextoVacio then does nothing.
		tvEmpty = (TextView) itemView.findViewById(R.id.item_empty_tv);
	}

	public void setTextoVacio(String sTextoVacio) {
		if (tvEmpty != null) tvEmpty.setText(sTextoVacio);
	}
}
