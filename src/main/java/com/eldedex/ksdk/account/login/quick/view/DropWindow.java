/*
 * Popup that drops below an anchor view and lists users in a vertical RecyclerView through
 * DropWindowAdapter. The constructor sizes the popup from the user count, makes it focusable and
 * closable by an outside touch, and wires the adapter's delete and item clicks to onDeleteClick
 * and onItemClick. Those handlers forward to the onDropWindowListener. Choosing an account or the
 * other-account row closes the popup, while a delete leaves it open. The listener must be set
 * before the first tap, because the handlers call it directly.
 */
package com.eldedex.ksdk.account.login.quick.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.account.login.quick.adapter.DropWindowAdapter;
import com.eldedex.ksdk.models.User;

import java.util.List;

public class DropWindow extends PopupWindow {
    private Context context;
    private List<User> users;
    private RecyclerView recyclerView;

    public DropWindow(Context context, List<User> users) {
        super(context);
        this.context = context;
        this.users = users;
        initView();
    }

    /**
     * The adapter set in initView receives the new list, so the rows show it after a refresh.
     */
    public void setUsers(List<User> users) {
        this.users = users;
        ((DropWindowAdapter) recyclerView.getAdapter()).setItems(users);
    }

    private void initView() {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // users must be non-null here. With two or more users the height is fixed, and with fewer
        // the popup wraps its content; the width is the same in both cases.
        if (users.size() >= 2) {
            setWidth((int) context.getResources().getDimension(R.dimen.ksdk_pop_width));
            height = (int) context.getResources().getDimension(R.dimen.ksdk_pop_height);
            setHeight(height);
        } else {
            setWidth((int) context.getResources().getDimension(R.dimen.ksdk_pop_width));
            setHeight(height);
        }
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_pop_background));

        // The view is inflated without a parent, so the popup's size comes from setWidth and
        // setHeight above.
        View view = LayoutInflater.from(context).inflate(R.layout.ksdk_pop_drop, null);
        setContentView(view);
        recyclerView = view.findViewById(R.id.pop_drop_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DropWindowAdapter adapter = new DropWindowAdapter(context, users);
        recyclerView.setAdapter(adapter);
        // Both adapter listeners are set here, so rows respond to taps from the first display.
        adapter.setOnItemDeleteClickListener(this::onDeleteClick);
        adapter.setOnItemClickListener(this::onItemClick);
    }

    private void onDeleteClick(int position) {
        onDropWindowListener.onDelete(position);
    }

    /**
     * A LinearLayout is an account row container, and its position indexes users. Any other view
     * is the other-account row.
     */
    private void onItemClick(View view, int position) {
        if (view instanceof LinearLayout) {
            onDropWindowListener.onAccount(position);
        } else {
            onDropWindowListener.onOther();
        }
        dismissDropWindow();
    }

    private DropWindow.onDropWindowListener onDropWindowListener;

    public void setOnDropWindowListener(onDropWindowListener onDropWindowListener) {
        this.onDropWindowListener = onDropWindowListener;
    }

    public interface onDropWindowListener {
        //删除
        void onDelete(int position);

        //点击item事件
        void onAccount(int position);

        //其他账号
        void onOther();
    }

    /**
     * 显示popupwindow
     */
    public void showDropWindow(View v) {
        // The check keeps a second show call from acting while the popup is already on screen.
        if (!isShowing()) {
            // The popup sits 5 pixels below the anchor's bottom edge, aligned with its left edge.
            showAsDropDown(v, 0, 5);
        }
    }

    /**
     * 隐藏popupwindow
     */
    public void dismissDropWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * 通知adapter改变
     */
    public void notifyDataSetChanged() {
        // recyclerView is set in initView during construction, so this check only matters if that
        // step failed.
        if (recyclerView != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 滑动到第一个
     */
    public void scroll() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
