/*
 * Shows a message in a popup 200 dp wide placed above an anchor view, using the app layout
 * "bluep_error_tips". Each showTips call toggles it: the popup shows when hidden and is dismissed
 * when already shown.
 */
package com.lanrevan.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrevan.base.util.DeviceInfo;

/**
 * 错误提示的PopupWindow
 */
public class ErrorTips extends PopupWindow {
    private Context context;
    private View contentView;
    private TextView messageText;

    public ErrorTips(final Activity context) {
        super();
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(DeviceInfo.getResId(context, "layout", "bluep_error_tips"), null);

        setContentView(contentView);
        setWidth(DeviceInfo.dp2px(context, 200.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A background drawable, here fully transparent, is set so touches outside the focusable
        // popup dismiss it.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);

        bindViews();
    }

    /**
     * 查找控件
     */
    private void bindViews() {
        // Has to run after the content view is inflated; showTips writes the message into this
        // view.
        messageText = (TextView) contentView.findViewById(DeviceInfo.getResId(context, "id", "tv_error_msg"));
    }

    /**
     * 显示错误信息
     *
     * @param view
     */
    public void showTips(final View view, String message) {
        if (!isShowing()) {
            messageText.setText(message);

            // Measures the text with no size limit, since it is not laid out yet, to know its
            // height before the popup is placed.
            int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            messageText.measure(width, height);

            int msgHeight = messageText.getMeasuredHeight() + DeviceInfo.dp2px(context, 35.0F);
            // Offsets start from the anchor's bottom-left corner: x lines up the popup's right
            // edge with the anchor's (anchor 300 px, popup 400 px gives -100), and y moves up by
            // the anchor height plus the text height plus 35 dp so the popup sits above the
            // anchor.
            showAsDropDown(view, view.getMeasuredWidth() - getWidth(), -view.getMeasuredHeight() - msgHeight);
        } else {
            dismiss();
        }
    }
}
