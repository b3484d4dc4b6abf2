/*
 * Adapter for the account drop-down list: one row per saved user, followed by one fixed last row
 * for choosing another account. getItemCount adds one to the list size, and getItemViewType gives
 * the last position type 1 and every earlier position type 0. Binding tags each clickable view
 * with its position and routes it to onClick. onClick sends delete-icon taps to the delete
 * listener and all other taps to the item click listener from the base class.
 */
package com.eldedex.ksdk.account.login.quick.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BaseRecyclerViewApatper;
import com.eldedex.ksdk.models.User;

import java.util.List;

public class DropWindowAdapter extends BaseRecyclerViewApatper<User> {

    public DropWindowAdapter(Context mContext, List<User> mItems) {
        super(mContext, mItems);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1, but getItemViewType only ever returns
        // those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View view = mInflater.inflate(R.layout.ksdk_item_pop_account, parent, false);
                holder = new ViewHolderAccount(view);
                break;
            case 1:
                View otherView = mInflater.inflate(R.layout.ksdk_item_pop_other, parent, false);
                holder = new ViewHolderOther(otherView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String username;
        switch (holder.getItemViewType()) {

            // Both the delete icon and the row container carry the position as their tag, and
            // onClick tells them apart by view class.
            case 0:
                // Type 0 positions are always below the list size, so get(position) stays in
                // range. With three users, positions 0 to 2 are accounts and 3 is the other row.
                username = mItems.get(position).getUsername();
                ((ViewHolderAccount) holder).mUsername.setText(username);
                ((ViewHolderAccount) holder).mImageView.setTag(position);
                ((ViewHolderAccount) holder).mImageView.setOnClickListener(this::onClick);
                ((ViewHolderAccount) holder).mLinearLayout.setTag(position);
                ((ViewHolderAccount) holder).mLinearLayout.setOnClickListener(this::onClick);
                break;
            // The tag here equals the list size, or 0 when the list is null, and it is passed on
            // to the item click listener.
            case 1:
                ((ViewHolderOther) holder).mTextView.setTag(position);
                ((ViewHolderOther) holder).mTextView.setOnClickListener(this::onClick);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the trailing other-account row, so a null or empty list still shows
        // that single row.
        return mItems != null ? mItems.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With four rows in total, only position 3 gets type 1.
        return position == getItemCount() - 1 ? 1 : 0;
    }

    /**
     * Relies on the Integer tag set during binding. An ImageView can only be the delete icon, so
     * the row container and the other-account text both count as item clicks.
     */
    public void onClick(View view) {
        if (view instanceof ImageView) {
            if (onItemDeleteClickListener != null) {
                onItemDeleteClickListener.onItemDeleteClickListener((Integer) view.getTag());
            }
        } else {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(view, (Integer) view.getTag());
            }
        }
    }

    public void setOnItemDeleteClickListener(onItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    /**
     * Holds the username text, the delete icon and the clickable row container of one account row.
     */
    private static class ViewHolderAccount extends RecyclerView.ViewHolder {

        private TextView mUsername;
        private ImageView mImageView;
        private LinearLayout mLinearLayout;

        public ViewHolderAccount(View itemView) {
            super(itemView);
            mUsername = itemView.findViewById(R.id.item_drop_username);
            mImageView = itemView.findViewById(R.id.item_drop_delete);
            mLinearLayout = itemView.findViewById(R.id.item_drop_ll);
        }
    }

    private static class ViewHolderOther extends RecyclerView.ViewHolder {

        private TextView mTextView;

        public ViewHolderOther(View itemView) {
            super(itemView);
            mTextView = itemView.findViewById(R.id.item_drop_other);
        }
    }

    /**
     * Null until setOnItemDeleteClickListener is called; onClick drops delete taps while it is
     * null.
     */
    private DropWindowAdapter.onItemDeleteClickListener onItemDeleteClickListener;

    /**
     * Receives the adapter position of the account whose delete icon was tapped, which is also
     * that user's index in the list.
     */
    public interface onItemDeleteClickListener {
        //删除
        void onItemDeleteClickListener(int position);
    }
}
