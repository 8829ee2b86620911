/*
 * A plain RecyclerView view holder that only wraps the given item view, with no fields or binding
 * of its own.
 */
package com.galriren.utils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(View itemView) {
        super(itemView);
    }
}
