/*
 * Payment screen in a model-view-presenter split. The activity draws the order name, the amount
 * and one row per pay platform, and forwards clicks, lifecycle calls and activity results to a
 * PayPresenter. The presenter calls back through the PayContract.View methods to toast, show
 * loading, show or close the goods dialog, or finish. Alipay results arrive as Handler messages
 * and go back to the presenter. mPresent is set only in initWidget, so initView and every callback
 * rely on initWidget having run first.
 */
package com.eldedex.ksdk.pay.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldedex.ksdk.R;
import com.eldedex.ksdk.internal.base.BaseActivity;
import com.eldedex.ksdk.models.Platform;
import com.eldedex.ksdk.pay.pay.adapter.MyCardPayGoodsAdapter;
import com.eldedex.ksdk.platform.PlatformConstants;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class PayActivity extends BaseActivity implements PayContract.View {

    private LinearLayout mLL;
    private TextView mName, mMoney;
    private PayContract.Present mPresent;
    private AlertDialog dialog;
    /**
     * Created on the thread that runs initWidget and bound to its looper; exposed through
     * getHandler.
     */
    private PayHandler handler;

    @Override
    protected int getLayoutId() {
        return R.layout.ksdk_activity_pay;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mPresent = new PayPresenter(this);
        handler = new PayHandler(this);
        // The presenter starts only after the handler exists, so work it begins in onCreate can
        // already use getHandler.
        mPresent.onCreate();
    }

    @Override
    protected void initView() {
        super.initView();
        mName = findViewById(R.id.act_pay_name);
        mMoney = findViewById(R.id.act_pay_money);
        mLL = findViewById(R.id.act_pay_platforms);
        mMoney.setText(mPresent.getMoney());
        mName.setText(mPresent.getName());
        findViewById(R.id.act_pay_back).setOnClickListener((__) -> mPresent.back());
        initPlatforms();
    }

    /**
     * Rows appear in the order getPlatforms returns them; each row's tag is the platform name,
     * which onPlatformClick receives through the clicked view.
     */
    private void initPlatforms() {
        List<Platform> list = mPresent.getPlatforms();
        View view;
        for (Platform item : list) {
            view = LayoutInflater.from(this).inflate(R.layout.ksdk_item_pay, null);

            //设置图片
            if (item.getPlatformImg() != 0) {
                ((ImageView) view.findViewById(R.id.item_pay_img)).setImageResource(item.getPlatformImg());
            }

            //设置文字
            if (!TextUtils.isEmpty(item.getPlatformText())) {
                ((TextView) view.findViewById(R.id.item_pay_text)).setText(item.getPlatformText());
            }

            //设置监听
            view.setOnClickListener((v) -> mPresent.onPlatformClick(v));

            //设置标签
            view.setTag(item.getName());
            ///添加至字view至父view
            mLL.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresent.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresent.onDestory();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToasts(int messgae) {
        showToast(messgae);
    }

    @Override
    public void setLoadingIndicator(boolean active) {
        if (active) {
            showLoadingView();
        } else {
            dismissLoadingView();
        }
    }

    @Override
    public void back() {
        finish();
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void showToasts(String messgae) {
        showToast(messgae);
    }

    @Override
    public void showSelectGoodDialog(List<String> list) {
        View view = LayoutInflater.from(this).inflate(R.layout.ksdk_dialog_goods, null);
        RecyclerView recyclerView = view.findViewById(R.id.pop_drop_recyclerview);
        // More than 8 goods caps the list at the ksdk_goods_height dimension so it scrolls, while
        // 8 or fewer wrap their content; with 9 goods, for example, the fixed height applies.
        LinearLayout.LayoutParams params = list.size() > 8 ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.ksdk_goods_height)) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);

        MyCardPayGoodsAdapter adapter = new MyCardPayGoodsAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((v, pos) -> mPresent.onGoodItemClick(v, pos));
        // Each call creates a new dialog and overwrites the field, so dismissSelectGoodDialog
        // closes only the latest one.
        dialog = new AlertDialog.Builder(this).setView(view).create();
        dialog.show();
    }

    @Override
    public void dismissSelectGoodDialog() {
        // Does nothing when no dialog exists or when it is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the presenter unfiltered.
        mPresent.onActivityResult(requestCode, resultCode, data);
    }

    public void onALiPayCallBack(Map<String, String> payResult) {
        mPresent.onALiPayCallBack(payResult);
    }

    /**
     * Static and holding only a weak reference, so pending messages do not keep a finished
     * activity in memory; once the activity is collected, messages are dropped.
     */
    private static class PayHandler extends Handler {
        private WeakReference<PayActivity> mActivity;

        private PayHandler(PayActivity context) {
            mActivity = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PayActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // msg.obj must be a Map<String, String> for this case, or the cast fails;
                    // other what values are ignored.
                    case PlatformConstants.ALIPAY:
                        //支付宝回调
                        @SuppressWarnings("unchecked")
                        Map<String, String> payResult = (Map<String, String>) msg.obj;
                        activity.onALiPayCallBack(payResult);
                        break;

                }
            }
        }
    }
}
