/*
 * Loading dialog that applies a library style when constructed and inflates its layout in
 * onCreate; touches outside the dialog do not close it.
 */
package com.eldedex.ksdk.internal.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.eldedex.ksdk.R;

/**
 * 加载对话框
 */
public class LoadingView extends AlertDialog {

    public LoadingView(Context context) {
        super(context, R.style.ksdk_style_loading_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ksdk_doilog_loading);
        setCanceledOnTouchOutside(false);
    }

}
