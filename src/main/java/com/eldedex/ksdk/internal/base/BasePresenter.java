/*
 * Generic presenter base that keeps the view it drives, passed at construction.
 */
package com.eldedex.ksdk.internal.base;

public class BasePresenter<V extends BaseView> {
    protected V mView;

    public BasePresenter(V view) {
        mView = view;
    }
}
