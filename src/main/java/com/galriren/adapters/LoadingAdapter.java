package com.galriren.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galriren.erp.R;
import com.galriren.utils.LoadingViewHolder;

/**
 * Stands in a RecyclerView while its list loads: one row with the progress indicator
 * (item_progress, view type 103 as in the list adapters). The screen swaps in its real adapter
 * when the first page arrives.
 */
public class LoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
		return new LoadingViewHolder(view);
	}

	/**
	 * The progress row has nothing to bind.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	}

	@Override
	public int getItemViewType(int position) {
		// The same type for the only position there is.
		return 103;
	}

	@Override
	public int getItemCount() {
		// Always exactly one row, whatever the data.
		return 1;
	}
}
