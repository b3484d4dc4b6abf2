/*
 * Dispatches queued Billing requests to a payment executor chosen by pay type and runs each one on
 * an AsyncTask background thread. runNextBilling takes the head of BlueManager.BillingList and
 * starts one PayTask2 for it. The task picks an executor, checks which network is connected, and
 * calls the executor's mobile or Wi-Fi entry point. Failures are reported through the
 * ExecuteCallback from the background thread. A separate static slot tracks a single current task,
 * which can be replaced, cancelled or cleared.
 */
package com.lanrevan.core.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.NetworkUtil;
import com.lanrevan.data.Billing;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;

public class PayManager2 {
    public static int timeoutMillis = 500;
    public static boolean enabled = true;
    /**
     * Holds at most one task. A cancelled task is treated as absent by getCurrentTask.
     */
    private static AsyncTask<?, ?, ?> currentTask;

    /**
     * Clears the slot only when task is the stored, non-cancelled task. It returns false for any
     * other task or for a cancelled one.
     */
    protected static boolean clearIfCurrent(AsyncTask<?, ?, ?> task) {
        if (isCurrentTask(task)) {
            currentTask = null;
            return true;
        }
        return false;
    }

    protected static boolean isCurrentTask(AsyncTask<?, ?, ?> task) {
        return task == getCurrentTask();
    }

    protected static AsyncTask<?, ?, ?> getCurrentTask() {
        return ((currentTask != null) && (!currentTask.isCancelled())) ? currentTask : null;
    }

    /**
     * The previous task is cancelled with interruption before the new one is stored, so two
     * tracked tasks never run side by side.
     */
    protected static void setCurrentTask(AsyncTask<?, ?, ?> task) {
        cancelCurrentTask();
        PayManager2.currentTask = task;
    }

    protected static void cancelCurrentTask() {
        if (currentTask != null) {
            if (!currentTask.isCancelled()) {
                currentTask.cancel(true);
            }
            currentTask = null;
        }
    }

    /**
     * Processes only one billing per call: the head of the list is started and then removed. An
     * empty list does nothing. The caller must call again for each later entry.
     */
    public static void runNextBilling(ExecuteCallback callback) {
        if(BlueManager.BillingList.size()!=0){
            AsyncTask asyncTask = PayTask2.startPay(BlueManager.BillingList.firstElement(), "", callback);
            if(asyncTask == null){
                Logger2.error("Sdk error");
            }
            BlueManager.BillingList.remove(0);
        }
    }

    private static class PayTask2 extends AsyncTask<Object, Object, String> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(Object... params) {
            return payInBackground(params);
        }

        @Override
        protected void onPostExecute(String data) {
            onResult(data);
        }

        /**
         * Maps pay type to executor: 0, 8 and 12 go to SMS pay; 11 to telco SMS; 1 to SMS billing;
         * 5 to card; 6 to DCB; 7 to wallet; 9 to offline. Every other value uses
         * UndownPayExecutor.
         */
        protected static AsyncTask<?, ?, ?> startPay(Billing billing, String key, ExecuteCallback callback) {
            PayTask2 task = new PayTask2();
            ClientExecutor executor;
            switch (billing.getPayType()) {
                case 8:
                case 12:
                case 0:
                    executor = new SmsPayExecutor(callback);
                    break;
                case 11:
                    executor = new TelcoSmsPayHandler(callback);
                    break;
                case 1:
                    executor = new SmsBillingExecutor(callback);
                    break;
                case 5:
                    executor = new CardBillingExecutor(callback);
                    break;
                case 6:
                    executor = new DcbPayExecutor(callback);
                    break;
                case 7:
                    executor = new WalletPayExecutor(callback);
                    break;
                case 9:
                    executor = new OfflinePayExecutor(callback);
                    break;
                default:
                    executor = new UndownPayExecutor(callback);
                    break;
            }
            // The argument order (executor, billing, callback) must match the index-based
            // unpacking in payInBackground.
            task.execute(executor, billing, callback);
            return task;
        }

        protected String payInBackground(Object... params) {
            ClientExecutor executor = (ClientExecutor) params[0];
            Billing billing = (Billing) params[1];
            Logger2.debug("doPay:" + billing.getPrice() + "");
            ExecuteCallback callback = (ExecuteCallback) params[2];
            int type = billing.getPayType();
            try {
                Activity activity = billing.getActivity();
                // Mobile data is checked first, so when both mobile and Wi-Fi report connected,
                // onMobileActive runs.
                if (NetworkUtil.isMobileConnected(activity)) {// 当前使用的是流量连接
                    executor.onMobileActive(billing);
                } else if(NetworkUtil.isWifiConnected(activity)){
                    executor.onWifiActive(billing);
                } else {// 当前网络没有打开
                    billing.desc = ErrorMessage.get((byte) 9);
                    callback.onResult(14, ErrorCode.NETWORK_ERROR, 0, billing);
                    Logger2.error("");
                }
            } catch (PayException e) {
                billing.desc=e.getLocalizedMessage();
                callback.onResult(14, ErrorCode.ERROR, 0, billing);
                Logger2.error(e.getMessage());
            }catch (Exception e) {
                billing.desc=e.getLocalizedMessage();
				callback.onResult(14, ErrorCode.ERROR, 0, billing);
                e.printStackTrace();
			}
            // Always returns null, so onPostExecute passes null to the empty onResult and delivers
            // no result. Outcomes arrive only through the callback.
            return null;
        }

        protected void onResult(String result) {}
    }
}
