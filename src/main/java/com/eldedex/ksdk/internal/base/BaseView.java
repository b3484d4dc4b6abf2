/*
 * Defines what a screen offers its presenter: a loading indicator, toasts by resource ID, and its
 * Context.
 */
package com.eldedex.ksdk.internal.base;

import android.content.Context;

public interface BaseView<T extends BasePresent> {

    //用来显示加载进度条
    void setLoadingIndicator(boolean active);

    void showToasts(int resourceId);

    Context getContext();
}
