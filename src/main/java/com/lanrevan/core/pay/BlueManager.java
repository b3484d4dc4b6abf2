/*
 * Runs a payment flow in which every step is dispatched through the shared PayExecuteCallback by
 * an action code. Action 0 goes to checkPreState, which maps the operator to a pay type and queues
 * a Billing in BillingList; action 5 then passes the work to BillingRunner. A card order without a
 * card number first opens showCardDialog to collect its card and serial fields. Results arrive as
 * action 14, or as action 2 or 3, and end in onPayResult, which builds a BlueMessage and merges
 * the pending-order price; notifyFinished then shows it and calls the registered IPayCallback on
 * the UI thread. The static isProcessing flag, pendingOrders and serialNotRequired are shared
 * across these calls, and saveConfig/loadConfig keep the service URLs in preferences with a time
 * stamp.
 */
package com.lanrevan.core.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.helper.DeviceInfo;
import com.lanrevan.common.util.Logger2;
import com.lanrevan.common.util.PrefsHelper;
import com.lanrevan.data.Billing;
import com.lanrevan.data.Billing2;
import com.lanrevan.data.Config;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.SafeClickListener;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.ClientHelper;
import com.lanrevan.pay.IPayCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlueManager {
	/**
	 * Returned by extractBluecoinsNo when nothing matches, and compared against the publisher in
	 * shouldShowResult.
	 */
	private static final String EMPTY_STRING = "";

	private static final String API_URL_KEY = "LanreVan_apiUrl";

	/**
	 * Key for the time stamp that saveConfig writes and loadConfig uses to decide whether the
	 * stored URLs are still used.
	 */
	private static final String VERSION_TIME_KEY = "LanreVan_verionTime";

	public static boolean g_bIsShowSecondDialog = false;

	public static boolean isPayByUI = false;

	public static String queryTransUrl;

	public static String statUrl;

	public static String apiUrl;

	public static String spliteFlag;

	public static String smsUrl;

	public static String userCentreUrl;

	public static Map<String, String> apiUrlMap;

	/**
	 * Set from ClientHelper.generateSystemTime by saveConfig, read back by loadConfig, and reset
	 * to 0 there when the stored stamp is too far from the current one.
	 */
	public static int versionTime = 0;

	/**
	 * Set to true by checkPreState and by the card dialog's confirm handler. It is cleared by
	 * actions 2 and 3 and by the callback's exception path. Actions 2, 3 and 5 only act while it
	 * is true, so only the first of action 2 or 3 handles a given run.
	 */
	private static boolean isProcessing = false;

	/**
	 * Billings are appended here by checkPreState and by the card dialog's confirm handler, each
	 * time just before action 5 is dispatched.
	 */
	public static Vector<Billing> BillingList = new Vector<Billing>();

	/**
	 * Orders keyed by order id. addPendingOrder keeps the first entry for an id,
	 * getPendingOrderPrice reads it, and onPayResult removes it by the billing's order TID.
	 */
	static HashMap<String, Billing2> pendingOrders = new HashMap<String, Billing2>();

	/**
	 * May stay null, in which case notifyFinished only shows the result dialog.
	 */
	private static IPayCallback payCallback;

	public static int[] chargeArray = null;

	public static int succefulNum = 0;

	/**
	 * Written by showCardDialog according to the pay type and read by that dialog's confirm
	 * handler. Because it is static, the dialog set up most recently decides its value.
	 */
	static boolean serialNotRequired = false;

	public static void setPayCallback(IPayCallback payCallback) {
		BlueManager.payCallback = payCallback;
	}

	public static IPayCallback getPayCallback() {
		return payCallback;
	}

	public static boolean isProcessing() {
		return isProcessing;
	}

	/**
	 * Fails with a RuntimeException when activity is null, before anything is posted. On the UI
	 * thread it shows the result dialog first, but only when LanreVan's show-result switch is on
	 * and shouldShowResult agrees, and then calls payCallback if one is set.
	 */
	private static void notifyFinished(final Activity activity,
			final BlueMessage message, boolean showCard) {
		if (activity == null) {
			Logger2.info("activity null");
			throw new RuntimeException("run on ui error,activity == null");
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (LanreVan.getShowResult()
						&& BlueManager.shouldShowResult(message)) {
					BlueManager.showResultDialog(activity, message);
				}
				if (payCallback != null) {
					payCallback.onFinished(message);
				}
			}
		});

	}

	/**
	 * Returns false for a user cancel, for the publishers atm_permata and atm_mandiri, and for
	 * publisher line with code 201; publishers are compared ignoring case. For example, publisher
	 * "LINE" with code 201 gives false, while "LINE" with code 200 gives true.
	 */
	private static boolean shouldShowResult(BlueMessage message) {
		if (message.getCode() == Client.C_USER_CANCEL) {
			return false;
		} else {
			return !message.getPublisher().equalsIgnoreCase(EMPTY_STRING)
					&& !message.getPublisher().equalsIgnoreCase("atm_permata")
					&& !message.getPublisher().equalsIgnoreCase("atm_mandiri")
					&& !message.getPublisher().equalsIgnoreCase("")
					&& (!message.getPublisher().equalsIgnoreCase("line") || message
							.getCode() != 201);
		}
	}

	/**
	 * Wraps the order in a Billing, maps operator to a pay type, queues the billing and dispatches
	 * action 5. The mapping is 5→6, 6→7, 7→9, 8→11, 9→12 and 3→5. Operator 0 gives 1 when the
	 * order's own operator is 3 and 0 otherwise. Any other operator queues nothing but still
	 * dispatches action 5. Exceptions are only printed: the PayException is thrown and caught
	 * right here, so no result reaches payCallback.
	 */
	public static void checkPreState(int operator, int extra,
			final Billing2 order) {
		Logger2.info("checkPreState");
		try {
			final Billing billing = new Billing(order);
			billing.setOrderTID(order.getTransactionId());
			// Must be set before the action 5 dispatch at the end, because PayExecuteCallback
			// ignores action 5 while isProcessing is false.
			isProcessing = true;
			if (order.getShowUI()) {
				DeviceInfo.showLoading(order.getActivity(), "",
						ErrorMessage.get((byte) 3));
			}
			switch (operator) {
			case 5:
				billing.setPaytype(6);
				BillingList.add(billing);
				break;
			case 6:
				billing.setPaytype(7);
				BillingList.add(billing);
				break;
			case 7:
				billing.setPaytype(9);
				BillingList.add(billing);
				break;
			case 8:
				billing.setPaytype(11);
				BillingList.add(billing);
				break;
			case 9:
				billing.setPaytype(12);
				BillingList.add(billing);
				break;
			case 3:
				billing.setPaytype(5);
				final String cardNo = order.getCard();
				// A blank or whitespace-only card number means the card must first be collected in
				// the dialog on the UI thread. The return skips the action 5 dispatch below; the
				// dialog's confirm handler queues its own billing and dispatches itself.
				// isProcessing stays true meanwhile.
				if (cardNo == null || cardNo.trim().length() < 1) {
					order.getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showCardDialog(order);
						}
					});
					return;
				}
				// A second loading view for card payments, shown in addition to the one above when
				// the order has UI.
				if (LanreVan.getShowCardLoading()) {
					DeviceInfo.showLoading(order.getActivity(), "",
							ErrorMessage.get((byte) 3));
				}

				BillingList.add(billing);
				break;
			case 0:
				if (order.getOperator() == 3) {
					billing.setPaytype(1);
				} else {
					billing.setPaytype(0);
				}
				// Checked after the operator choice, so a bankcharge order gets pay type 8
				// whatever the order's operator is.
				if (order.getCPPayType()
						.equals("bankcharge")) {
					billing.setPaytype(8);
				}
				BillingList.add(billing);
				break;
			default:
				break;
			}
			// Routes to PayExecuteCallback case 5, which calls BillingRunner.runNextBilling
			// because isProcessing was set above.
			mExecuteCallback.onExecuted(5,
					operator, 0, billing);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("error:checkPreState():");
			try {
				throw new PayException(ErrorCode.CHECK_STATE_ERROR, "", e);
			} catch (PayException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * The first registration for an id wins. A duplicate id returns false and leaves the stored
	 * order unchanged.
	 */
	public static boolean addPendingOrder(String orderId, Billing2 order) {
		if (!pendingOrders.containsKey(orderId)) {
			pendingOrders.put(orderId, order);
			return true;
		} else {
			return false;
		}
	}

	// moves the focus to the next field once the current one holds enough characters
	static class SerialTextWatcher implements TextWatcher {
		/**
		 * Reset to false at the end of every onTextChanged call, so each change is judged on its
		 * own.
		 */
		boolean changed = false;
		EditText editText;
		TextView nextView;
		Context context;

		public SerialTextWatcher(EditText editText, TextView next,
				Context context) {
			super();
			this.editText = editText;
			this.nextView = next;
			this.context = context;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (editText == null) {
				return;
			}
			// Focus moves only when the text length equals the field's exact target: 4 for the
			// first three serial fields, 8 for the fourth, 1 for et_unipin_first_input and 15 for
			// et_unipin_second_input. For example, typing the fourth character into et_Seral_first
			// moves focus to et_Seral_second, while a paste that jumps from 3 to 6 characters does
			// not.
			if (editText.getId() == DeviceInfo.getResId(context, "", "et_Seral_first")
					&& s.length() == 4 && editText != null) {
				changed = true;
			} else if (editText.getId() == DeviceInfo.getResId(context, "",
					"et_Seral_second") && s.length() == 4 && editText != null) {
				changed = true;
			} else if (editText.getId() == DeviceInfo.getResId(context, "",
					"et_Seral_third") && s.length() == 4 && editText != null) {
				changed = true;
			} else if (editText.getId() == DeviceInfo.getResId(context, "",
					"et_Seral_fourth") && s.length() == 8 && editText != null) {
				changed = true;
			} else if (editText.getId() == DeviceInfo.getResId(context, "",
					"et_unipin_first_input") && s.length() == 1
					&& editText != null) {
				changed = true;
			} else if (editText.getId() == DeviceInfo.getResId(context, "",
					"et_unipin_second_input") && s.length() == 15
					&& editText != null) {
				changed = true;
			}

			// nextView must be non-null here; the dialog always passes a field or the confirm
			// button.
			if (changed) {
				editText.clearFocus();
				nextView.requestFocus();
			}

			changed = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	// cuts a pasted message down to the bluecoins number it contains
	static class PayEditWatcher implements TextWatcher {
		/**
		 * The watched field; only the view with id payEdit is rewritten.
		 */
		EditText editText;

		Context context;

		public PayEditWatcher(EditText editText, Context context) {
			super();
			this.editText = editText;
			this.context = context;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (editText == null) {
				return;
			}
			// Only text longer than 30 characters, such as a pasted message, is replaced by the
			// extracted number. setText fires this watcher again with the new text, which is
			// rewritten again only if it is also over 30 characters.
			if (editText.getId() == DeviceInfo
					.getResId(context, "", "payEdit") && s.length()>30
					&& editText != null) {
				editText.setText(extractBluecoinsNo(s.toString()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Builds the card-entry dialog and configures its fields per pay type, then wires three exits.
	 * Confirm validates the input, queues a pay type 5 billing and dispatches action 5. Cancel,
	 * and the home or recent-apps keys, report USER_CANCEL as action 14. Any exception during
	 * setup is reported as action 14 with PAY_EXCEPTION.
	 */
	private static void showCardDialog(final Billing2 order) {
		try {
			// The order is marked as having UI, so later loading views and getShowUI checks treat
			// it as shown to the user.
			order.setShowUI(true);
			final Context context = order.getActivity();
			final AlertDialog cardDialog = new AlertDialog.Builder(context).create();
			// The dialog is shown before its window content is set, so the custom layout replaces
			// the default alert layout.
			cardDialog.show();
			// The receiver lives only as long as the dialog: it is registered here and
			// unregistered by the dismiss listener, which also runs after cancel().
			final CloseDialogReceiver closeDialogReceiver = new CloseDialogReceiver(
					order.getActivity(), cardDialog, order);
			closeDialogReceiver.register();
			cardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					closeDialogReceiver.unregister();
				}
			});
			// The layout depends on orientation and on whether the pay type is dtac, which gives
			// four possible layouts.
			if (LanreVan.getLandscape()) {
				if (order.getCPPayType().equals("dtac")) {
					cardDialog.getWindow().setContentView(DeviceInfo.getResId(context, "layout", "bluep_by_otc_landscape_happy"));
				}else {
					cardDialog.getWindow().setContentView(DeviceInfo.getResId(context, "layout", "bluep_by_otc_landscape"));
				}
			} else {
				if (order.getCPPayType().equals("dtac")) {
					cardDialog.getWindow().setContentView(DeviceInfo.getResId(context, "layout", "bluep_pay_otc_portrait_happy"));
				}else {
					cardDialog.getWindow().setContentView(DeviceInfo.getResId(context, "layout", "bluep_by_otc_portrait"));
				}

			}


			final EditText payEdit = (EditText) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "payEdit"));
			final TextView payGuideView = (TextView) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", ""));
			final Button confirmBtn = (Button) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "paybyYes"));
			ImageView cancelBtn = (ImageView) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "paybyNo"));
			final ImageView ivTip = (ImageView) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", ""));
			final TextView SerialTip = (TextView) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "Bluep_paySerialNoTip"));
			final EditText paySerialEdit = (EditText) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "Bluep_paySerialNoEdit"));
		  final LinearLayout rl_CardNo = (LinearLayout) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "rl_CardNo_for_unipin"));
			final LinearLayout rl_serial_Unipin = (LinearLayout) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "rl_serialNo_for_unipin"));
			final EditText et_unipin_first_input = (EditText) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "et_unipin_first_input"));
			final EditText et_unipin_last_input = (EditText) cardDialog.getWindow().findViewById(DeviceInfo.getResId(context, "", "et_unipin_last_input"));


			final EditText et_Seral_first = (EditText) cardDialog
					.getWindow().findViewById(
							DeviceInfo.getResId(context, "",
									"et_Seral_first"));
			final EditText et_Seral_second = (EditText) cardDialog
					.getWindow().findViewById(
							DeviceInfo.getResId(context, "",
									"et_Seral_second"));
			final EditText et_Seral_third = (EditText) cardDialog
					.getWindow().findViewById(
							DeviceInfo.getResId(context, "",
									"et_Seral_third"));
			final EditText et_Seral_fourth = (EditText) cardDialog
					.getWindow().findViewById(
							DeviceInfo.getResId(context, "",
									"et_Seral_fourth"));

			// Focus chain: serial fields one to four, then the first unipin field, then the last
			// unipin field, then the confirm button.
			et_unipin_first_input.addTextChangedListener(new SerialTextWatcher(et_unipin_first_input,et_unipin_last_input,order.getActivity()));
			et_unipin_last_input.addTextChangedListener(new SerialTextWatcher(et_unipin_last_input, confirmBtn,order.getActivity()));
			et_Seral_first.addTextChangedListener(new SerialTextWatcher(et_Seral_first, et_Seral_second,order.getActivity()));
			et_Seral_second.addTextChangedListener(new SerialTextWatcher(et_Seral_second, et_Seral_third,order.getActivity()));
			et_Seral_third.addTextChangedListener(new SerialTextWatcher(et_Seral_third, et_Seral_fourth,order.getActivity()));
			et_Seral_fourth.addTextChangedListener(new SerialTextWatcher(et_Seral_fourth, et_unipin_first_input,order.getActivity()));

			confirmBtn.setText(ErrorMessage.get((byte) 0));
			// The logo drawable is looked up by name as "bluep_logo_" plus the lowercased pay
			// type, so "TrueMoney" resolves to bluep_logo_truemoney.
			ivTip.setImageResource(DeviceInfo
					.getResId(context,
							"drawable",
							"bluep_logo_"
									+ order.getCPPayType()
									.toLowerCase()));
			// Voucher types need only the card number: the serial field and its tip are hidden,
			// and serialNotRequired is set.
			if (order.getCPPayType().equals(
					"truemoney")
					|| order.getCPPayType().equals("indomog")
					|| order.getCPPayType().equals("lytocard")
					|| order.getCPPayType().equals(
					"")) {
				SerialTip.setVisibility(View.GONE);
				serialNotRequired = true;
				payEdit.setHint(ErrorMessage
						.get((byte) 40));
				paySerialEdit.setVisibility(View.GONE);
				payGuideView.setTextSize(13);
				payGuideView.setSingleLine(false);
				payGuideView.setTextColor(Color.BLACK);
				if (order.getCPPayType().equals(
						"indomog")) {
					payGuideView.setVisibility(View.VISIBLE);
					payGuideView.setText("Note : Kamu dapat membeli voucher MOGPLAY di Alfamart dan 7-11 (Seven Eleven)");
				}
				if (order.getCPPayType().equals(
						"lytocard")) {
					payGuideView.setVisibility(View.VISIBLE);
					payGuideView.setText("Note : Kamu dapat membeli voucher game on melalui warnet dan indomaret terdekat");
				}
			} else if (order.getCPPayType().equals(
					"bluecoins")) {
				SerialTip.setVisibility(View.GONE);
				serialNotRequired = true;
				payEdit.setHint(ErrorMessage
						.get((byte) 40));
				payEdit.addTextChangedListener(new PayEditWatcher(payEdit, context));
				paySerialEdit.setVisibility(View.GONE);
				if(Client.m_BlueWallet.guideMode == 1){
					payGuideView.setVisibility(View.VISIBLE);
					payGuideView.setTextColor(Color.BLUE);
					payGuideView.setGravity(Gravity.RIGHT);
					payGuideView.setText(ErrorMessage
							.get((byte) 52));
					payGuideView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The confirm handler may overwrite this view with error text, so a
							// click opens the guide only while the view still shows the guide
							// message.
							if (payGuideView
									.getText()
									.toString()
									.equals(ErrorMessage
											.get((byte) 52))) {
								DeviceInfo.openGuide(order
										.getActivity());
							}
						}
					});
				}else{
					payGuideView.setVisibility(View.GONE);
				}

			} else if (order.getCPPayType().equals(
					"unipin")) {
				payEdit.setVisibility(View.GONE);
				paySerialEdit.setVisibility(View.GONE);
				serialNotRequired = false;
				rl_CardNo.setVisibility(View.VISIBLE);
				rl_serial_Unipin.setVisibility(View.VISIBLE);
			}else if (order.getCPPayType().equals(
					"dtac")) {
				serialNotRequired = false;
				paySerialEdit.setVisibility(View.VISIBLE);
			} else {
				serialNotRequired = false;
				payEdit.setHint(ErrorMessage
						.get((byte) 40));
				paySerialEdit.setHint(ErrorMessage
						.get((byte) 41));
				SerialTip.setVisibility(View.VISIBLE);
				paySerialEdit.setVisibility(View.VISIBLE);
			}
			cardDialog.getWindow().clearFlags(131080);
			// The dialog cannot be cancelled with back, so it only closes through confirm, cancel
			// or the home and recent-apps receiver, each of which dispatches a result or a
			// billing.
			cardDialog.setCancelable(false);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				cardDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			confirmBtn.setOnClickListener(new SafeClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					try {
						String cardNo = "";
						String unipinCardNo ="";
						// For unipin the card number is the four serial fields joined: parts of 4,
						// 4, 4 and 8 characters give a 20-character value.
						if (order.getCPPayType().equals(
								"unipin")) {
							if(et_Seral_first != null && et_Seral_second!=null&& et_Seral_third!=null&& et_Seral_fourth!=null)
							{
								cardNo = et_Seral_first.getText().toString().trim()
										+ et_Seral_second.getText().toString().trim() + et_Seral_third.getText().toString().trim()
										+ et_Seral_fourth.getText().toString().trim();
							}
						}else{
							if (payEdit != null){
								if (order.getCPPayType().equals(
										"dtac")) {
									cardNo = payEdit.getText().toString().trim()+paySerialEdit.getText().toString().trim();
								}else{
									cardNo = payEdit.getText().toString().trim();
								}
							}
						}

						// unipinCardNo holds the second value for every type: the two unipin
						// fields for unipin, and the serial field text otherwise.
						if (order.getCPPayType().equals(
								"unipin")) {
							if(et_unipin_first_input != null&&et_unipin_last_input!=null)
							{
								unipinCardNo = "" + et_unipin_first_input.getText().toString().trim()+""+et_unipin_last_input.getText().toString().trim();
							}
						}else{
							if (paySerialEdit != null) {
								unipinCardNo = paySerialEdit.getText().toString()
										.trim();
							}
						}

						if (order.getCPPayType().equals(
								"unipin")){
							// unipin demands both pin fields and shows message 4 in red when
							// either is empty.
							if(et_unipin_first_input.getText().toString().trim() == null || et_unipin_first_input.getText().toString().trim().length() < 1
										|| et_unipin_last_input.getText().toString().trim() == null || et_unipin_last_input.getText().toString().trim().length() < 1)
							{
								payGuideView.setText(ErrorMessage.get((byte) 4));
								payGuideView.setTextColor(Color.RED);
								payGuideView.setVisibility(View.VISIBLE);
								this.lastClickTime = 0;
								return;
							}
						}

						// A required serial that is empty stops the confirm with an error. When a
						// serial is required, only this check applies to the input.
						if (!serialNotRequired
								&& (unipinCardNo == null || unipinCardNo.trim()
								.length() < 1)) {
							payGuideView.setGravity(Gravity.LEFT);
							payGuideView
									.setText(ErrorMessage.get((byte) 4));
							payGuideView.setVisibility(View.VISIBLE);
							if (order.getCPPayType().equals(
									"")) {
								ivTip.setImageResource(DeviceInfo
										.getResId(context,
												"drawable",
												"bluep_icon_one_calltip"));


							}else {
								ivTip.setImageResource(DeviceInfo
										.getResId(context,
												"drawable",
												"bluep_icon_true_tip"));
							}
							this.lastClickTime = 0;
							return;
						}
						// When no serial is required, the card number alone must be non-empty. The
						// tip icon is chosen by pay type.
						if (serialNotRequired
								&& (cardNo == null || cardNo.trim().length() < 1)) {
							payGuideView.setGravity(Gravity.LEFT);
							payGuideView
									.setText(ErrorMessage.get((byte) 4));
							payGuideView.setTextColor(Color.RED);
							payGuideView.setVisibility(View.VISIBLE);
							if (order.getCPPayType().equals(
									"")) {
								ivTip.setImageResource(DeviceInfo
										.getResId(context,
												"drawable",
												"bluep_icon_one_calltip"));
							}else if(order.getCPPayType().equals(
								"dtac")){
								ivTip.setImageResource(DeviceInfo
										.getResId(context,
												"drawable",
												"bluep_icon_happy_tip"));
							}else if(order.getCPPayType().equals(
								"truemoney")){
								ivTip.setImageResource(DeviceInfo
										.getResId(context,
												"drawable",
												"bluep_icon_true_tip"));
							}
							this.lastClickTime = 0;
							return;
						}
						// The dialog is cancelled before queuing; cancel also triggers the dismiss
						// listener that unregisters the receiver.
						cardDialog.cancel();
						if (LanreVan.getShowCardLoading()) {
							DeviceInfo.showLoading(order.getActivity(), "",
									ErrorMessage.get((byte) 3));
						}
						Billing billing = new Billing(order);
						billing.setCard(cardNo);
						// A serial is stored only when one is required and the type is not dtac,
						// because dtac already folded the serial into the card.
						if (cardNo != null && !serialNotRequired) {
							if (order.getCPPayType().equals(
									"dtac")) {
								billing.setSerialNo("");
							}else{
								billing.setSerialNo(unipinCardNo);
							}

						} else {
							billing.setSerialNo("");
						}
						// Pay type 5 matches what checkPreState assigns to operator 3.
						billing.setPaytype(5);
						Logger2.info("confirm to pay");
						BillingList.add(billing);
						// Needed so that action 5 passes the isProcessing gate in
						// PayExecuteCallback.
						BlueManager.isProcessing = true;
						BlueManager.mExecuteCallback
								.onExecuted(
										5,
										0, 0, billing);
					} catch (Exception e) {
						e.printStackTrace();
						// The desc set here is copied by onPayResult into the message, because
						// PAY_EXCEPTION takes its description from the billing.
						final Billing billing = new Billing(order);
						billing.desc = "showCardDialog error";
						BlueManager.mExecuteCallback
								.onExecuted(
										14,
										ErrorCode.PAY_EXCEPTION, 0, billing);
					}
				}

			});

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The cancel result is dispatched before the dialog is dismissed; the dismiss
					// then unregisters the receiver.
					BlueManager.mExecuteCallback
							.onExecuted(
									14,
									ErrorCode.USER_CANCEL,
									0, new Billing(order));
					cardDialog.dismiss();
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			final Billing billing = new Billing(order);
			billing.desc = "showCardDialog error";
			BlueManager.mExecuteCallback
					.onExecuted(
							14,
							ErrorCode.PAY_EXCEPTION, 0, billing);
		}

	}

	/**
	 * The single shared callback instance through which every dispatch in this class is routed.
	 */
	public static PayExecuteCallback mExecuteCallback = new PayExecuteCallback();

	/**
	 * Dispatches by action. 0 runs checkPreState with click as the extra argument. 3 turns the
	 * operator value into the result code. 2 shows a loading view and starts
	 * DeviceInfo.checkPayResult. 5 runs the next queued billing. 14 reports a result without
	 * checking isProcessing. Actions 2, 3 and 5 do nothing while isProcessing is false, and any
	 * other action is ignored.
	 */
	public static class PayExecuteCallback implements ExecuteCallback {
		@Override
		public void onExecuted(int action, int operator, int click,
				Billing2 billing2) {
			try {
				// billing2 must be a Billing. Otherwise the ClassCastException goes to the catch,
				// which wraps it in a new Billing and reports PAY_EXCEPTION.
				final Billing billing = (Billing) billing2;
				switch (action) {
					case 0:
						Logger2.info("onExecuted:SHOW_SEND_CHECK_SAFE");
						checkPreState(operator, click, billing);
						break;
					case 3:
						// Check and clear together, so whichever of action 2 or 3 arrives first
						// handles the billing and the other is dropped.
						if (isProcessing()) {
							Logger2.info("onExecuted:SHOW_SMS_SEND_SUCCESS");
							isProcessing = false;
							BlueManager.onPayResult(operator, billing);
						}
						break;
					case 2:
						if (isProcessing()) {
							Logger2.info("onExecuted:SHOW_SMS_SEND_FINISH");
							isProcessing = false;
							if (billing2.getShowUI()) {
								DeviceInfo.showLoading(billing2.getActivity(), "",
										ErrorMessage
												.format((byte) 5,
														new Object[]{4}));
							}
							DeviceInfo.checkPayResult(billing,
									billing.getTransactionId(),
									billing.getCheckNum());
						}
						break;
					case 5:
						Logger2.info("onExecuted:SHOW_LOGIC");
						if (isProcessing()) {
						  BillingRunner.runNextBilling(BlueManager.mExecuteCallback);
						}
						break;
					case 14:
						BlueManager.onPayResult(operator, billing);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isProcessing = false;
				final Billing billing = new Billing(billing2);
				BlueManager
						.onPayResult(ErrorCode.PAY_EXCEPTION, billing);
			}

		}

	}

	// closes the card dialog when the home or recent-apps key is pressed
	static class CloseDialogReceiver extends BroadcastReceiver {
		/**
		 * The dialog's activity, used both to register and to unregister this receiver.
		 */
		private Context context;
		private AlertDialog dialog;
		private Billing2 order;

		public CloseDialogReceiver(Context context, AlertDialog dialog, Billing2 order) {
			this.context = context;
			this.dialog = dialog;
			this.order = order;
		}

		public void register() {
			try {
				// CLOSE_SYSTEM_DIALOGS is the broadcast sent when the home or recent-apps key
				// closes system dialogs. Registration failures are ignored.
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
				this.context.registerReceiver(this, intentFilter);
			} catch (Exception e) {
			}
		}

		public void unregister() {
			try {
				// Exceptions are swallowed, including the IllegalArgumentException thrown when the
				// receiver is not registered.
				this.context.unregisterReceiver(this);
			} catch (Exception e) {
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("android.intent.action.CLOSE_SYSTEM_DIALOGS".equals(intent
					.getAction())) {
				String reason = intent.getStringExtra("reason");
				// homekey and recentapps are handled the same way: the loading view is dismissed,
				// USER_CANCEL is reported and the dialog is dismissed. Any other reason is
				// ignored.
				if ("homekey".equals(reason)) {
					Log.i("LanreVan", "home key");
					DeviceInfo.dismissLoading();
					BlueManager.mExecuteCallback.onExecuted(14,
							ErrorCode.USER_CANCEL, 0, new Billing(this.order));
					this.dialog.dismiss();
				} else if ("recentapps".equals(reason)) {
					DeviceInfo.dismissLoading();
					BlueManager.mExecuteCallback.onExecuted(14,
							ErrorCode.USER_CANCEL, 0, new Billing(this.order));
					this.dialog.dismiss();
					Log.i("LanreVan", "home key long press");
				}
			}
		}
	}

	/**
	 * Does nothing when statValue is null or shorter than 3 characters; apiValue is stored without
	 * a check. The write runs on the UI thread and stamps the current system time, which
	 * loadConfig later compares.
	 */
	public static void saveConfig(final Activity activity,
			final String statValue, final String apiValue) {
		if (statValue != null && statValue.length() >= 3) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					PrefsHelper.init(activity, "LanreVan");
					PrefsHelper.putInt("version", 100040000);
					PrefsHelper.putString("LanreVan_statUrl", statValue);
					PrefsHelper.putString(API_URL_KEY, apiValue);
					versionTime = ClientHelper.generateSystemTime();
					PrefsHelper.putInt(VERSION_TIME_KEY, versionTime);
					PrefsHelper.commit();
				}
			});

		}
	}

	/**
	 * Falls back to DefaultUrls and Config when keys are missing. Stored URLs are also dropped
	 * when the saved stamp differs from generateSystemTime by more than 500, so versionTime 0 is
	 * used with the defaults. Any exception leaves both URLs null.
	 */
	public static void loadConfig(Activity activity) {
		try {
			PrefsHelper.init(activity, "LanreVan");
			statUrl = PrefsHelper.getString(
					"LanreVan_statUrl", DefaultUrls.getStatUrl());
			apiUrl = PrefsHelper.getString(API_URL_KEY,
					Config.getCacheIp());
			versionTime = PrefsHelper.getInt(VERSION_TIME_KEY, 0);
			int systemTime = ClientHelper.generateSystemTime();
			if (Math.abs(versionTime - systemTime) > 500) {
				versionTime = 0;
				statUrl = DefaultUrls.getStatUrl();
				apiUrl = Config.getCacheIp();
			}
		} catch (Exception e) {
			e.printStackTrace();
			statUrl = null;
			apiUrl = null;
		}
	}

	/**
	 * Returns defaultPrice when no order is pending under tid.
	 */
	public static int getPendingOrderPrice(String tid, int defaultPrice) {
		if (pendingOrders.containsKey(tid)) {
			return pendingOrders.get(tid).getPrice();
		} else {
			return defaultPrice;
		}
	}

	/**
	 * Turns a code and billing into a BlueMessage. It dismisses the loading view on the UI thread,
	 * prefers the pending order's price and picks a description by code. Codes listed in
	 * Client.m_uploadErrorCode are uploaded, and notifyFinished delivers the message.
	 */
	public static void onPayResult(int code, Billing billing) {
		Logger2.info("handlerCallback");
		billing.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DeviceInfo.dismissLoading();
			}
		});
		BlueMessage result = new BlueMessage(code,
				billing.getTransactionId(), billing.getPropsName(),
				billing.getPrice() + "", billing.getCPPayType());

		result.setOfflinePaymentCode(billing.getPaymentCode());
		if (billing.getCPPayType().equals("")) {
			result.setPublisher("SMS");
		}
		// Removing the entry means a second result for the same order falls back to the billing's
		// price.
		Billing2 order = pendingOrders.remove(billing.getOrderTID());
		if (order != null) {
			// A pending price of 500 with a billing price of 300 gives "500", while a pending
			// price of 0 gives "300".
			result.setPrice(((order.getPrice() == 0) ? billing.getPrice()
					: order.getPrice()) + "");
		} else {
			result.setPrice(billing.getPrice() + "");
		}
		// Billing-supplied descriptions are used for the exception, request and response error
		// codes, and for PAY_FAILED only when that description is non-empty. OFFLINE_TIP uses
		// message 23 and also shows the offline dialog when the billing has UI. Any other code
		// uses ErrorCode.getDesc.
		if (code == ErrorCode.PAY_EXCEPTION) {
			result.setDesc(billing.desc);
		} else if (code == ErrorCode.REQUEST_ERROR) {
			result.setDesc(billing.desc);
		} else if (code == ErrorCode.RESPONSE_ERROR) {
			result.setDesc(billing.desc);
		} else if (code == ErrorCode.PAY_FAILED && !TextUtils.isEmpty(billing.desc)) {
			result.setDesc(billing.desc);
		} else if (code == ErrorCode.OFFLINE_TIP) {
			billing.desc = ErrorMessage.get((byte) 23) + "";
			result.setDesc(billing.desc);
			if (billing.getShowUI()) {
				BlueManager.showOfflineTips(billing
						.getActivity());
			}
		} else {
			result.setDesc(ErrorCode.getDesc(code));
		}

		// A blank description from the branches above still falls back to the code's standard
		// text.
		if (TextUtils.isEmpty(result.getDesc())) {
			result.setDesc(ErrorCode.getDesc(code));
		}

		// report errors whose codes are listed for upload
		if (Client.m_uploadErrorCode.contains(code)) {

			// Built as the code, a bar, then the billing's desc, or the message desc when that is
			// empty.
			String describ = "" + result.getCode() + "|"
					+ (TextUtils.isEmpty(billing.desc) ? result.getDesc() : billing.desc);

			String flag;
			String send_IMSI;
			// Only the flag differs between SIM modes; both branches build the same string of the
			// two IMSIs plus the sending IMSI.
			if (!DeviceInfo.isSingleSim()) {
				flag = "double sim|";
				send_IMSI = Client.m_iIMSI;
				send_IMSI = "imsi1:" + Client.m_iIMSI1 + "|imsi2:" + Client.m_iIMSI2 + "|send_imsi:"+Client.m_iIMSI;
			} else {
				flag = "single sim|";
				send_IMSI = Client.m_iIMSI;
				send_IMSI = "imsi1:" + Client.m_iIMSI1 + "|imsi2:" + Client.m_iIMSI2 + "|send_imsi:"+Client.m_iIMSI;
			}
			// The extra field joins the SIM flag, the IMSI string, the telco name and the
			// publisher with bars.
			DeviceInfo.uploadError(billing.getActivity(),
					billing.getTransactionId(), describ,
					flag + send_IMSI + "|" + Client.telcoName
							+ "|" + result.getPublisher(),
					13);

		}
		Log.i("LanreVan", billing.getOperator() + " result:code" + code
				+ ", msg:" + billing.desc + " price :" + billing.getPrice());
		notifyFinished(billing.getActivity(), result, billing.getShowUI());
	}

	/**
	 * Sizes the dialog to 60% of the display width in landscape and 80% in portrait, so a width of
	 * 1080 gives 648 or 864. The layout is applied after show() so its attributes take effect. The
	 * title and icon depend on the code, the price on the publisher and country, and the channel
	 * on the publisher.
	 */
	private static void showResultDialog(final Activity activity,
			final BlueMessage message) {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		if (LanreVan.getLandscape()) {
			lp.width = (int) (display.getWidth() * 0.60D);
		} else {
			lp.width = (int) (display.getWidth() * 0.80D);
		}
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		dialog.getWindow().setAttributes(lp);

		View view = LayoutInflater.from(activity).inflate(
				DeviceInfo.getResId(activity, "layout", "bluep_pay_result"),
				null);
		ImageView payResult = (ImageView) view.findViewById(DeviceInfo
				.getResId(activity, "", "iv_pay_result"));
		TextView title = (TextView) view.findViewById(DeviceInfo.getResId(
				activity, "", "tv_title"));

		TextView paymentTip = (TextView) view.findViewById(DeviceInfo
				.getResId(activity, "", "textView1"));
		TextView desTip = (TextView) view.findViewById(DeviceInfo.getResId(
				activity, "", "textView2"));

		TextView paymentPrice = (TextView) view.findViewById(DeviceInfo
				.getResId(activity, "", "tv_payment_price"));
		TextView paymentChannel = (TextView) view.findViewById(DeviceInfo
				.getResId(activity, "", "tv_payment_channel"));
		TextView paymentDesc = (TextView) view.findViewById(DeviceInfo
				.getResId(activity, "", "tv_payment_desc"));
		Button btnOK = (Button) view.findViewById(DeviceInfo.getResId(activity,
				"", "btn_ok"));
		String tipText = null;
		// 200 and 201 both show the success icon, with different title messages. A user cancel and
		// every other code show the fail icon.
		if (message.getCode() == 200) {
			tipText = ErrorMessage
					.get((byte) 30);
			payResult.setImageResource(DeviceInfo
					.getResId(activity, "drawable", "bluep_icon_success"));
			title.setTextColor(Color.parseColor(""));
		} else if (message.getCode() == 201) {
			tipText = ErrorMessage
					.get((byte) 31);
			payResult.setImageResource(DeviceInfo
					.getResId(activity, "drawable", "bluep_icon_success"));
			title.setTextColor(Color.parseColor(""));
		} else if (message.getCode() == Client.C_USER_CANCEL) {
			tipText = ErrorMessage
					.get((byte) 10);
			payResult.setImageResource(DeviceInfo
					.getResId(activity, "drawable", "bluep_icon_fail"));
			title.setTextColor(Color.parseColor(""));
		} else {
			tipText = ErrorMessage.get((byte) 32);
			payResult.setImageResource(DeviceInfo
					.getResId(activity, "drawable", "bluep_icon_fail"));
			title.setTextColor(Color.parseColor(""));
		}
		title.setText(tipText);

		paymentTip
				.setText(ErrorMessage.get((byte) 54));
		desTip.setText(ErrorMessage.get((byte) 55));

		int price;

		String publisher = message.getPublisher();

		// Publishers are sorted into groups 66, 62 and 84; any other publisher gets 86. The group
		// only matters together with Client.CONTRY_CODE below.
		if ("".equals(publisher)
				|| "truemoney".equals(publisher)
				|| "dtac".equals(publisher)
				|| "bluecoins".equals(publisher)
				|| "line".equals(publisher)
				|| "bankcharge".equals(publisher)) {

			price = 66;

		} else if ("indomog".equals(publisher)
				|| "lytocard".equals(publisher)
				|| "".equals(publisher)
				|| "atm_permata".equals(publisher)
				|| "atm_mandiri".equals(publisher)
				|| "".equals(publisher)
				|| "idbank".equals(publisher)) {

			price = 62;



		}else if ("mobifone".equals(publisher)
				||"vinaphone".equals(publisher)
				||"viettel".equals(publisher)
				|| "".equals(publisher)
				|| "".equals(publisher)) {

			price = 84;



		}else{

			price = 86;

	    }

		String productPrice = message.getPrice();
		// The first branch wins whenever the group or the country is 66, or the country is 86, so
		// "1500" is shown as "15", even for a 62 publisher in country 66. Groups and countries 62
		// and 84 show the raw string. Any other case also divides by 100, and an empty price
		// becomes 0.
		if (price == 66
				||	Client.CONTRY_CODE == 66
				||	Client.CONTRY_CODE == 86) {
			paymentPrice.setText(Integer.parseInt(TextUtils.isEmpty(productPrice) ? "0"
					: productPrice) / 100 + "");
		}else if (price == 62
				||	Client.CONTRY_CODE == 62) {
			paymentPrice.setText(productPrice + "");
		}else if (price == 84
				||	Client.CONTRY_CODE == 84) {
			paymentPrice.setText(productPrice + "");
		}else{
			paymentPrice.setText(Integer.parseInt(TextUtils.isEmpty(productPrice) ? "0"
					: productPrice) / 100 + "");
		}
		// Underscores become spaces, so atm_permata is shown as "atm permata".
		if (publisher.contains("_")) {
			paymentChannel.setText(publisher.replace("_", " "));
		}else{
			paymentChannel.setText(publisher);
		}
		paymentDesc.setText(message.getDesc());

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		btnOK.setText(ErrorMessage.get((byte) 0));
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Builds and shows the offline dialog on the UI thread and hides linear3 and linear4. OK fires
	 * an ACTION_VIEW intent for the URI parsed here and then dismisses the dialog; cancel only
	 * dismisses.
	 */
	private static void showOfflineTips(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				final AlertDialog dialog = new AlertDialog.Builder(activity).create();
				dialog.show();
				View layout = LayoutInflater.from(activity).inflate(
						DeviceInfo.getResId(activity, "layout", "bluep_tips_offline"), null);

				LinearLayout linear3 = (LinearLayout) layout.findViewById(DeviceInfo
						.getResId(activity, "", "linear3"));
				LinearLayout linear4 = (LinearLayout) layout.findViewById(DeviceInfo
						.getResId(activity, "", "linear4"));
				linear3.setVisibility(View.GONE);
				linear4.setVisibility(View.GONE);

				TextView urlLabel = (TextView) layout.findViewById(DeviceInfo
						.getResId(activity, "", "textView1"));
				TextView errorLabel = (TextView) layout.findViewById(DeviceInfo
						.getResId(activity, "", "textView2"));
				TextView textUrl = (TextView) layout.findViewById(DeviceInfo.getResId(activity, "", ""));
				TextView paymentCodeText = (TextView) layout.findViewById(DeviceInfo
						.getResId(activity, "", "tv_offline_paymentcode"));
				Button btnOK = (Button) layout.findViewById(DeviceInfo.getResId(activity, "",
						"btn_offline_goto_tips"));
				Button btnCancel = (Button) layout.findViewById(DeviceInfo
						.getResId(activity, "", "btn_offline_concel"));

				errorLabel.setText("Error:");
				urlLabel.setText("Url:");
				paymentCodeText.setText(ErrorMessage
						.get((byte) 23));
				textUrl.setText("");
				dialog.setContentView(layout);
				btnOK.setText(ErrorMessage
						.get((byte) 24));
				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent it = new Intent();
						it.setAction("android.intent.action.VIEW");
						it.setData(Uri.parse(""));
						activity.startActivity(it);
						dialog.dismiss();
					}
				});
				btnCancel.setText(ErrorMessage.get((byte) 1));
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * The regex is the wallet's numberPattern followed by a closing brace, compiled on each call.
	 * The whole first match is returned; with no match the miss is logged and EMPTY_STRING is
	 * returned, which PayEditWatcher then writes into the field.
	 */
	private static String extractBluecoinsNo(String message) {
		Pattern pattern = Pattern.compile("" + Client.m_BlueWallet.numberPattern + "}");
		Matcher matcher = pattern.matcher(message);
		if (matcher.find()) {
			return matcher.group();
		} else {
			Logger2.error("message did not contains the bluecoins no");
			return EMPTY_STRING;
		}
	}
}
