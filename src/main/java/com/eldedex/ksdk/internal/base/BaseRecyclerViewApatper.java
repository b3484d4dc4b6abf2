/*
 * Base list adapter that holds the item list, an inflater for item views, and optional click and
 * long-click callbacks. Subclasses supply the view holders and binding.
 */
package com.eldedex.ksdk.internal.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract  class BaseRecyclerViewApatper<T> extends RecyclerView.Adapter {

    public interface onItemClickListener{
        void onItemClick(View view,int postion);
    }
    public interface onItemLongClickListener{
        void onItemLongClick(View view,int postion);
    }

    /**
     * Both listeners stay null until their setters are called.
     */
    protected onItemClickListener onItemClickListener;
    protected onItemLongClickListener onItemLongClickListener;

    protected LayoutInflater mInflater;
    protected List<T> mItems;

    public BaseRecyclerViewApatper(Context mContext,List<T> mItems) {
        this.mItems = mItems;
        // The inflater comes from the given context, for subclasses to inflate item layouts.
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only the list reference is swapped. No redraw is triggered here.
     */
    public void setItems(List<T> mItems) {
        this.mItems = mItems;
    }

    public void setOnItemClickListener(BaseRecyclerViewApatper.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(BaseRecyclerViewApatper.onItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

}
