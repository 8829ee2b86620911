/*
 * Detects when a RecyclerView has been scrolled to its end and asks the subclass to fetch the next
 * page. On every scroll callback it reads visible and total item counts from the layout manager
 * given at construction and reports the first visible position. It then calls loadMoreItems once
 * the last item is on screen, provided the subclass says no load is running, more data exists, and
 * the list already holds at least one full page.
 */
package com.galriren.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
	
    private boolean isLoading = false;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView recyclerView;

    public EndlessRecyclerViewScrollListener(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        this.recyclerView = recyclerView;
        int visibleItemCount = mLayoutManager.getChildCount();
        int totalItemCount = mLayoutManager.getItemCount();
        // Stays 0 for layout managers that are neither linear nor grid, so the end check then
        // rests on the visible count alone.
        int firstVisibleItemPosition = 0;	
        if(mLayoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager)mLayoutManager).findFirstVisibleItemPosition();

        }else if(mLayoutManager instanceof GridLayoutManager) {
            firstVisibleItemPosition = ((GridLayoutManager)mLayoutManager).findFirstVisibleItemPosition();
        }		        
        
        // Bloque que comprueba que esta cargando
        setActualPos(firstVisibleItemPosition);
        if (!isLoading() && !isLastPage()) {
            // Example: 5 visible items starting at position 15 with 20 items in total gives 5 + 15
            // >= 20, so a load fires if the page size is 20 or less; findFirstVisibleItemPosition
            // returns -1 when nothing is laid out, which the >= 0 test rejects.
            if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0 && totalItemCount >= getPageSize()) {
                // El usuario ha llegado al final de la lista, cargar más elementos
                loadMoreItems();
            }
        }		
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public abstract void loadMoreItems();

    public abstract boolean isLastPage();

    public abstract boolean isLoading();	
    
    public abstract int  getPageSize();
    
    public abstract void setActualPos(int pos);

}
