/*
 * Shows a list of goods labels in a RecyclerView, one TextView per row, and reports row taps to
 * the inherited onItemClickListener with that row's position. Each label is rewritten before
 * display if it contains a space.
 */
package com.eldedex.ksdk.pay.pay.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BaseRecyclerViewApatper;

import java.util.List;

public class MyCardPayGoodsAdapter extends BaseRecyclerViewApatper<String> {
    public MyCardPayGoodsAdapter(Context context, List<String> mItems) {
        super(context, mItems);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.ksdk_item_good, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String label = mItems.get(position);
        if (label.indexOf(" ") != -1) {
            // Swaps the first two space-separated parts and drops any after them: "100 TWD"
            // becomes "TWD 100", and "a b c" becomes "b a".
            label = label.split(" ", -1)[1] + " " + label.split(" ", -1)[0];
        }
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.mTextView.setText(label);
        viewHolder.mTextView.setOnClickListener(view -> {
            click(view);
        });
        // click reads this tag back as the row position.
        viewHolder.mTextView.setTag(position);
    }

    private void click(View view) {
        // Taps are ignored until a listener is set.
        if (onItemClickListener == null) return;
        onItemClickListener.onItemClick(view, (Integer) view.getTag());
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return mItems == null ? 0 : mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.item_good);
        }
    }
}
