/*
 * Runs an in-app carrier payment dialog. startFlow settles Client.telcoName, then showTelcoDialog
 * builds the dialog on the UI thread, wires its listeners and sets telcoState to a value from 1 to
 * 6, which the confirm button switches on. States 3 to 5 post a direct-billing request. State 2
 * posts the same request but leaves the dialog open. State 1 requests an order and then shows a
 * second step holding an SMS keyword; if the order fails, it uses the billing's own SMS content
 * instead. State 6 requests and verifies an OTP before dispatchDcb. Results go to the
 * constructor's callback or to BlueManager.mExecuteCallback, and network calls run on new threads
 * that post UI work back with runOnUiThread.
 */
package com.lanrevan.core.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrevan.common.exception.PayException;
import com.lanrevan.common.http.HttpRequester;
import com.lanrevan.common.log.Logger2;
import com.lanrevan.common.util.DeviceInfo;
import com.lanrevan.common.util.HashUtil;
import com.lanrevan.common.util.OtpCountDownTimer;
import com.lanrevan.common.util.OtpRequester;
import com.lanrevan.common.util.RequestEncoder;
import com.lanrevan.common.util.SmsSender;
import com.lanrevan.data.Billing;
import com.lanrevan.data.DefaultUrls;
import com.lanrevan.data.ErrorCode;
import com.lanrevan.data.ErrorMessage;
import com.lanrevan.interfaceClass.ClientExecutor;
import com.lanrevan.interfaceClass.ExecuteCallback;
import com.lanrevan.interfaceClass.NoDoubleClickListener;
import com.lanrevan.interfaceClass.ServerResponse;
import com.lanrevan.pay.Client;
import com.lanrevan.sms.SmsCodeReader;
import com.lanrevan.sms.SmsReceiver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 电信SMS支付实现类
 */
public class TelcoSmsPayHandler extends ClientExecutor {

	/**
	 * Created fresh on each showTelcoDialog call. It is dismissed from many paths, including the
	 * result handlers in doLogic and applySmsInfo, so those handlers check it for null before use.
	 */
	AlertDialog dialog;

	/**
	 * Views looked up from the inflated layout in showTelcoDialog; they stay null until that
	 * runnable has run on the UI thread.
	 */
	RadioGroup telcoRadioGroup;
	ImageView telcoLogo;
	Button confirmButton;
	RelativeLayout confirmLayout;
	LinearLayout telkomselLayout;
	LinearLayout othersLayout;
	LinearLayout smartfrenLayout;
	EditText phoneInputField;
	CheckBox autoCheckBox;
	TextView tipsText;
	LinearLayout supportLabelLayout;
	ImageView moreIcon;
	TextView supportLabelText;
	TextView supportNumberText;

	// Telkomsel sub-view UI references
	View telkomselStep1View;
	View telkomselStep2View;
	LinearLayout telkomselPhoneInput;
	EditText telkomselPhoneField;
	TextView telkomselTipsText;
	LinearLayout telkomselPhoneSupport;
	LinearLayout telkomselSupportLabelLayout;
	TextView telkomselSupportLabelText;
	ImageView telkomselMoreIcon;
	TextView telkomselSupportNumber;
	TextView telkomselKeywordText;
	LinearLayout sendButtonsLayout;
	Button helpEditButton;
	Button autoSendButton;
	View sendButtonsDivider;

	// Smartfren sub-view UI references
	EditText smartfrenPhoneField;
	EditText smartfrenOptField;
	CheckBox smartfrenAutoCheckBox;
	ProgressBar sendCodeProgress;
	LinearLayout smartfrenOptLayout;
	Button smartfrenGetOptButton;
	TextView smartfrenTipsText;
	LinearLayout smartfrenSupportLabelLayout;
	TextView smartfrenSupportLabelText;
	ImageView smartfrenMoreIcon;
	TextView smartfrenSupportNumber;

	private Billing billing;
	private Activity activity;
	/**
	 * Toggled by autoCheckBox and forced to false by updateTelcoUi. It chooses the optional tail
	 * of the tips text, whether requestDirectBilling registers an SmsReceiver, and which success
	 * branch doLogic takes.
	 */
	private boolean autoSendEnabled = false;

	// Support section expand/collapse state per telco
	boolean supportExpanded = true;
	boolean telkomselSupportExpanded = true;
	boolean smartfrenSupportExpanded = true;

	// Per-telco first-time initialization flags
	boolean telkomselInitialized = false;
	boolean smartfrenInitialized = false;

	/**
	 * Becomes true only after requestOtp gets a successful send result. It turns confirm case 6
	 * from requesting an OTP into verifying the typed code. Nothing in this class sets it back.
	 */
	boolean otpSent = false;
	boolean smartfrenAutoSend = false;
	/**
	 * Starts true and is only ever cleared, inside updateTelcoUi. showSendSmsStep reads it to
	 * decide whether the keyword text carries message 70.
	 */
	boolean sendSmsEnabled = true;
	/**
	 * Holds the confirm button's listener so that background results can set its lastClickTime to
	 * 0 and let the next confirm tap through right away.
	 */
	NoDoubleClickListener noDoubleClickListener;

	/**
	 * Stays -1 until showTelcoDialog or the radio listener picks a telco; with -1 the confirm
	 * switch matches no case and does nothing.
	 */
	int telcoState = -1;

	/**
	 * Set by applyOrderSms, sendSmsFallback or applySmsInfo before showSendSmsStep runs; read by
	 * the keyword text and by both send buttons.
	 */
	String smsBody;

	ExecuteCallback callback;
	/**
	 * Registered by requestDirectBilling only when auto-send applies; unregistered on the error
	 * paths of requestDirectBilling and doLogic.
	 */
	SmsReceiver smsReceiver;
	SmsCodeReader smsCodeReader;
	/**
	 * Built by requestOtp after each successful send, with a 60000 ms span and a 1000 ms tick, and
	 * given the OTP button to drive.
	 */
	OtpCountDownTimer optCountDownTimer;

	/**
	 * The callback receives results from the dialog's buttons and from the request error paths;
	 * doLogic reports through BlueManager.mExecuteCallback instead.
	 */
	public TelcoSmsPayHandler(ExecuteCallback callbackListener) {
		this.callback = callbackListener;
	}

	/**
	 * Needs no setup; all work starts from the network callbacks below.
	 */
	@Override
	public void InitSDK(Billing billing) {
	}

	/**
	 * Mobile-data and Wi-Fi activation take the same path into startFlow.
	 */
	@Override
	public void onMobileActive(Billing billing) throws PayException {
		startFlow(billing);
	}

	@Override
	public void onWifiActive(Billing billing) throws PayException {
		startFlow(billing);
	}

	/**
	 * Stores billing and its activity, which every later listener and request reads, so it must
	 * run before the dialog is built.
	 */
	private void startFlow(Billing billing) throws PayException {
		Logger2.debug("request the createTransaction");
		this.billing = billing;
		this.activity = billing.getActivity();

		// Resolve telco fallback: if invalid telcoName, use telcoName1
		if (!(Client.telcoName.equals("telkomsel"))
				&& !(Client.telcoName.equals(""))
				&& !(Client.telcoName.equals("indosat"))
				&& !(Client.telcoName.equals("hutchison"))
				&& !(Client.telcoName.equals(com.lanrevan.data.Config.TELCO_NAME_SMARTFREN))) {
			Client.telcoName = Client.telcoName1;
		}
		showTelcoDialog();
	}

	/**
	 * All view work happens inside the posted runnable, so this method returns before the dialog
	 * exists; fields such as confirmButton are null until the runnable runs.
	 */
	private void showTelcoDialog() throws PayException {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new AlertDialog.Builder(activity).create();
				// The custom view is set only after show(), so it replaces the content that
				// AlertDialog installs when it is first shown.
				dialog.show();
				View view = LayoutInflater.from(activity).inflate(
					DeviceInfo.getResourceId(
							activity, "layout", "bluep_indonesia_sms_portrait"),
					null);
				view.findViewById(
						DeviceInfo.getResourceId(
								activity, "", "iv_telco_logo"))
						.setVisibility(View.GONE);
				ImageView closeButton = (ImageView) view.findViewById(DeviceInfo.getResourceId(activity, "", "btn_cancel"));
				telcoRadioGroup = (RadioGroup) view.findViewById(DeviceInfo.getResourceId(activity, "", "rg_telco"));
				// Radio ids are resolved once and captured by the checked-change listener below,
				// which compares the checked id against them.
				int telkomselRadioButtonID = DeviceInfo.getResourceId(activity, "", "rb_telkomsel");
				int xlRadioButtonID = DeviceInfo.getResourceId(activity, "", "");
				int indosatRadioButtonID = DeviceInfo.getResourceId(activity, "", "rb_indosat");
				int hutchisonRadioButtonID = DeviceInfo.getResourceId(activity, "", "");
				int smartfrenRadioButtonID = DeviceInfo.getResourceId(activity, "", "rb_smartfren");
				// The telkomsel choice stays visible only when one of the two SIM telco names is
				// "telkomsel"; otherwise its radio button is hidden.
				if (Client.telcoName1.equals("telkomsel")
						|| Client.telcoName2.equals("telkomsel")) {
			} else {
				view.findViewById(
						DeviceInfo.getResourceId(activity, "", "rb_telkomsel"))
						.setVisibility(View.GONE);
			}

			telcoLogo = (ImageView) view.findViewById(DeviceInfo.getResourceId(activity, "", "iv_telco_logo"));
				confirmButton = (Button) view.findViewById(DeviceInfo.getResourceId(activity, "", "btn_lanrevan_opt_confirm"));
				confirmLayout = (RelativeLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "rl_confirm"));
				telkomselLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "view_telkomsel"));
				othersLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "view_others"));
				smartfrenLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "view_smartfren"));
				phoneInputField = (EditText) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "et_bluep_phone"));
				autoCheckBox = (CheckBox) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "cb_auto"));
				tipsText = (TextView) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "tv_tips"));
				supportLabelLayout = (LinearLayout) view
						.findViewById(DeviceInfo.getResourceId(
								activity, "", "ll_support_label"));
				supportLabelText = (TextView) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "tv_support_label"));
				moreIcon = (ImageView) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "iv_more"));
				supportNumberText = (TextView) view
						.findViewById(DeviceInfo.getResourceId(activity, "", "tv_support_number"));

				// === Telkomsel sub-view ===
				telkomselStep1View = view.findViewById(DeviceInfo.getResourceId(activity, "", "telkomsel_step1"));
				telkomselStep2View = view.findViewById(DeviceInfo.getResourceId(activity, "", "telkomsel_step2"));
				telkomselPhoneInput = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_telkomsel_input_phone"));
				telkomselPhoneField = (EditText) view.findViewById(DeviceInfo.getResourceId(activity, "", "et_telkomsel_phone"));
				telkomselTipsText = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_telkomsel_tips"));
				telkomselPhoneSupport = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_telkomsel_phone_support"));
				telkomselSupportLabelLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_telkomsel_support_label"));
				telkomselSupportLabelText = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_telkomsel_support_label"));
				telkomselMoreIcon = (ImageView) view.findViewById(DeviceInfo.getResourceId(activity, "", "iv_telkomsel_more"));
				telkomselSupportNumber = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_telkomsel_support_number"));
				telkomselKeywordText = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_telkomsel_keyword"));
				sendButtonsLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_send_buttons"));
				helpEditButton = (Button) view.findViewById(DeviceInfo.getResourceId(activity, "", "btn_help_edit"));
				autoSendButton = (Button) view.findViewById(DeviceInfo.getResourceId(activity, "", "btn_auto_send"));
				sendButtonsDivider = view.findViewById(DeviceInfo.getResourceId(activity, "", "view_divider"));

				// === Smartfren sub-view ===
				smartfrenPhoneField = (EditText) view.findViewById(DeviceInfo.getResourceId(activity, "", "et_smartfren_phone"));
				smartfrenOptField = (EditText) view.findViewById(DeviceInfo.getResourceId(activity, "", "et_smartfren_opt"));
				smartfrenAutoCheckBox = (CheckBox) view.findViewById(DeviceInfo.getResourceId(activity, "", "cb_smartfren_auto"));
				sendCodeProgress = (ProgressBar) view.findViewById(DeviceInfo.getResourceId(activity, "", "pb_send_code"));
				smartfrenOptLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_smartfren_opt"));
				smartfrenGetOptButton = (Button) view.findViewById(DeviceInfo.getResourceId(activity, "", "btn_smartfren_get_opt"));
				smartfrenTipsText = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_smartfren_tips"));
				smartfrenSupportLabelLayout = (LinearLayout) view.findViewById(DeviceInfo.getResourceId(activity, "", "ll_smartfren_support_label"));
				smartfrenSupportLabelText = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_smartfren_support_label"));
				smartfrenMoreIcon = (ImageView) view.findViewById(DeviceInfo.getResourceId(activity, "", "iv_smartfren_more"));
				smartfrenSupportNumber = (TextView) view.findViewById(DeviceInfo.getResourceId(activity, "", "tv_smartfren_support_number"));

				// Set localized text via ErrorMessage
				confirmButton.setText(ErrorMessage.get((byte) 69));
				autoCheckBox.setText(ErrorMessage.get((byte) 60));
				smartfrenAutoCheckBox.setText(ErrorMessage.get((byte) 58));
				autoSendButton.setText(ErrorMessage.get((byte) 56));
				helpEditButton.setText(ErrorMessage.get((byte) 57));
				supportLabelText.setText(ErrorMessage.get((byte) 59));
				telkomselSupportLabelText.setText(ErrorMessage.get((byte) 59));
				smartfrenSupportLabelText.setText(ErrorMessage.get((byte) 59));

				// Select SIM data and adjust auto-send options for device and permissions
				updateTelcoUi();

				// Initialize UI states based on telcoName
				if (Client.telcoName.equals("telkomsel") && Client.m_DcbInfo.telkomselMode == 0) {
					telcoState = 1;
					telkomselInitialized = true;
					// Each branch marks only its own telco as initialized, so a later radio switch
					// to another telco fills that telco's sub-view the first time.
					smartfrenInitialized = false;
					telkomselLayout.setVisibility(View.VISIBLE);
					othersLayout.setVisibility(View.GONE);
					smartfrenLayout.setVisibility(View.GONE);
					telcoRadioGroup.check(telkomselRadioButtonID);
					telcoLogo.setImageResource(
							DeviceInfo.getResourceId(
									activity, "drawable", "bluep_logo_telkomsel"));
					// Step1 only: hide input and support phone
					telkomselPhoneInput.setVisibility(View.GONE);
					telkomselTipsText.setText(ErrorMessage.get((byte) 62));
					telkomselPhoneSupport.setVisibility(View.GONE);
				}else if (Client.telcoName.equals("telkomsel") && Client.m_DcbInfo.telkomselMode == 1) {
					telcoState = 2;
					telkomselInitialized = true;
					smartfrenInitialized = false;
					telkomselLayout.setVisibility(View.VISIBLE);
					othersLayout.setVisibility(View.GONE);
					smartfrenLayout.setVisibility(View.GONE);
					telcoRadioGroup.check(telkomselRadioButtonID);
					telcoLogo.setImageResource(DeviceInfo.getResourceId(activity, "drawable", "bluep_logo_telkomsel"));
					// Step1 only: show input and support phone
					telkomselPhoneInput.setVisibility(View.VISIBLE);
					// A saved phone number pre-fills the field; only when none is saved does the
					// field get an example hint instead.
					if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
						telkomselPhoneField.setText(DeviceInfo.getSavedPhone(activity));
					} else {
						telkomselPhoneField.setHint("(contoh:0811xxx)" + "masukkan nomor hp anda");
					}
					telkomselTipsText.setText(ErrorMessage.get((byte) 63));
					telkomselPhoneSupport.setVisibility(View.VISIBLE);
					// Each state passes its own index, from 1 to 5, to getSupportNumber to choose
					// the support text shown.
					telkomselSupportNumber.setText(DeviceInfo.getSupportNumber(1));
				} else if (Client.telcoName.equals("")) {
					telcoState = 3;
					telkomselInitialized = false;
					smartfrenInitialized = false;
					telkomselLayout.setVisibility(View.GONE);
					othersLayout.setVisibility(View.VISIBLE);
					smartfrenLayout.setVisibility(View.GONE);
					telcoRadioGroup.check(xlRadioButtonID);
					telcoLogo.setImageResource(
							DeviceInfo.getResourceId(
									activity, "drawable", "bluep_logo_xl"));
					if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
						phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
					} else {
						phoneInputField.setHint("(contoh:0818xxx)" + "masukkan nomor hp anda");
					}
					// Tips message 65 takes three arguments: the charge info for the current
					// telco, then a middle part that is blank in state 3 and message 66 in states
					// 4 and 5, then message 67 only while auto-send is enabled.
					tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), "", autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
					supportNumberText.setText(DeviceInfo.getSupportNumber(2));
				} else if (Client.telcoName.equals("indosat")) {
					telcoState = 4;
					telkomselInitialized = false;
					smartfrenInitialized = false;
					telkomselLayout.setVisibility(View.GONE);
					othersLayout.setVisibility(View.VISIBLE);
					smartfrenLayout.setVisibility(View.GONE);
					telcoRadioGroup.check(indosatRadioButtonID);
					telcoLogo.setImageResource(
							DeviceInfo.getResourceId(
									activity, "drawable", "bluep_logo_indosat"));
					if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
						phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
					} else {
						phoneInputField.setHint("(contoh:0857xxx)" + "masukkan nomor hp anda");
					}
					tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
					supportNumberText.setText(DeviceInfo.getSupportNumber(3));
				} else if (Client.telcoName.equals("hutchison")) {
					telcoState = 5;
					telkomselInitialized = false;
					smartfrenInitialized = false;
					telkomselLayout.setVisibility(View.GONE);
					othersLayout.setVisibility(View.VISIBLE);
					smartfrenLayout.setVisibility(View.GONE);
					telcoRadioGroup.check(hutchisonRadioButtonID);
					telcoLogo.setImageResource(
							DeviceInfo.getResourceId(
									activity, "drawable", "bluep_logo_h3"));
					if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
						phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
					} else {
						phoneInputField.setHint("(contoh:0898xxx)" + "masukkan nomor hp anda");
					}
					tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
					supportNumberText.setText(DeviceInfo.getSupportNumber(4));
				} else if (Client.telcoName.equals(com.lanrevan.data.Config.TELCO_NAME_SMARTFREN)) {
					telcoState = 6;
					telkomselInitialized = false;
					smartfrenInitialized = true;
					telkomselLayout.setVisibility(View.GONE);
					othersLayout.setVisibility(View.GONE);
					smartfrenLayout.setVisibility(View.VISIBLE);
					telcoRadioGroup.check(smartfrenRadioButtonID);
					telcoLogo.setImageResource(DeviceInfo.getResourceId(activity, "drawable", "bluep_logo_smartfren"));
					if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
						smartfrenPhoneField.setText(DeviceInfo.getSavedPhone(activity));
					} else {
						smartfrenPhoneField.setHint("(contoh:0881xxx)" + "masukkan nomor hp anda");
					}
					smartfrenTipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), "", smartfrenAutoSend ? ErrorMessage.get((byte) 68) : ""}));
					smartfrenSupportNumber.setText(DeviceInfo.getSupportNumber(5));
				}

				dialog.setContentView(view);
				// Not cancelable, so the back key or an outside tap cannot end the flow; only the
				// close button or a payment path dismisses it.
				dialog.setCancelable(false);
				// Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText fields inside this dialog bring
				// up the soft keyboard.
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}

				// Remember phone numbers as they are typed
				phoneInputField.addTextChangedListener(phoneTextWatcher);
				telkomselPhoneField.addTextChangedListener(phoneTextWatcher);
				smartfrenPhoneField.addTextChangedListener(phoneTextWatcher);
				// Each branch sets Client.telcoName first, because updateTelcoUi and getChargeInfo
				// read it to pick the SIM data and the price text.
				telcoRadioGroup
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group,
									int state) {
								if (state == telkomselRadioButtonID) {
									Client.telcoName = "telkomsel";
									updateTelcoUi();

									// Determine telcoState from the Telkomsel mode
									if (Client.m_DcbInfo.telkomselMode == 0) {
										telcoState = 1;
									} else {
										telcoState = 2;
									}
									telcoLogo.setImageResource(DeviceInfo.getResourceId(activity, "drawable", "bluep_logo_telkomsel"));
									telkomselLayout.setVisibility(View.VISIBLE);
									othersLayout.setVisibility(View.GONE);
									smartfrenLayout.setVisibility(View.GONE);
									// Step 1 is gone only after showSendSmsStep has shown step 2,
									// so returning to telkomsel keeps the confirm button hidden in
									// that case.
									if (telkomselStep1View.getVisibility() == View.GONE) {
										confirmLayout.setVisibility(View.GONE);
									} else {
										confirmLayout.setVisibility(View.VISIBLE);
									}
									if (!telkomselInitialized) {
										// First-time init for this telco
										if (Client.m_DcbInfo.telkomselMode == 0) {
											telkomselPhoneInput.setVisibility(View.GONE);
											telkomselTipsText.setText(ErrorMessage.get((byte) 62));
											telkomselPhoneSupport.setVisibility(View.GONE);
										} else {
											telkomselPhoneInput.setVisibility(View.VISIBLE);
											telkomselTipsText.setText(ErrorMessage.get((byte) 63));
											telkomselPhoneSupport.setVisibility(View.VISIBLE);
											if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
												telkomselPhoneField.setText(DeviceInfo.getSavedPhone(activity));
											} else {
												telkomselPhoneField.setHint("(contoh:0811xxx)" + "masukkan nomor hp anda");
											}
											telkomselSupportNumber.setText(DeviceInfo.getSupportNumber(1));
										}
									}
									// Set after the check so the fill above happens at most once
									// per dialog.
									telkomselInitialized = true;
								}else if (state == xlRadioButtonID) {
									Client.telcoName = "";
									updateTelcoUi();
									telcoState = 3;
									telcoLogo.setImageResource(DeviceInfo.getResourceId(activity, "drawable", "bluep_logo_xl"));
									telkomselLayout.setVisibility(View.GONE);
									othersLayout.setVisibility(View.VISIBLE);
									smartfrenLayout.setVisibility(View.GONE);
									// Other telcos re-show the confirm bar, which showSendSmsStep
									// may have hidden while telkomsel was selected.
									confirmLayout.setVisibility(View.VISIBLE);
									// Unlike telkomsel and smartfren, these three branches refill
									// the shared phone field and tips on every switch, since all
									// three reuse the same othersLayout views.
									if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
										phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
									} else {
										phoneInputField.setHint("(contoh:0818xxx)" + "masukkan nomor hp anda");
									}
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), "", autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
									supportNumberText.setText(DeviceInfo.getSupportNumber(2));
								} else if (state == indosatRadioButtonID) {
									Client.telcoName = "indosat";
									updateTelcoUi();
									telcoState = 4;
									telcoLogo.setImageResource(
											DeviceInfo.getResourceId(
													activity, "drawable", "bluep_logo_indosat"));
									telkomselLayout.setVisibility(View.GONE);
									othersLayout.setVisibility(View.VISIBLE);
									smartfrenLayout.setVisibility(View.GONE);
									confirmLayout.setVisibility(View.VISIBLE);
									if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
										phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
									} else {
										phoneInputField.setHint("(contoh:0857xxx)" + "masukkan nomor hp anda");
									}
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
									supportNumberText.setText(DeviceInfo.getSupportNumber(3));
								} else if (state == hutchisonRadioButtonID) {
									Client.telcoName = "hutchison";
									updateTelcoUi();
									telcoState = 5;
									telcoLogo.setImageResource(
											DeviceInfo.getResourceId(
													activity, "drawable", "bluep_logo_h3"));
									telkomselLayout.setVisibility(View.GONE);
									othersLayout.setVisibility(View.VISIBLE);
									smartfrenLayout.setVisibility(View.GONE);
									confirmLayout.setVisibility(View.VISIBLE);
									if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
										phoneInputField.setText(DeviceInfo.getSavedPhone(activity));
									} else {
										phoneInputField.setHint("(contoh:0898xxx)" + "masukkan nomor hp anda");
									}
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
									supportNumberText.setText(DeviceInfo.getSupportNumber(4));
								} else if (state == smartfrenRadioButtonID) {
									Client.telcoName = com.lanrevan.data.Config.TELCO_NAME_SMARTFREN;
									updateTelcoUi();
									telcoState = 6;
									telcoLogo.setImageResource(DeviceInfo.getResourceId(activity, "drawable", "bluep_logo_smartfren"));
									telkomselLayout.setVisibility(View.GONE);
									othersLayout.setVisibility(View.GONE);
									smartfrenLayout.setVisibility(View.VISIBLE);
									confirmLayout.setVisibility(View.VISIBLE);
									// First visit only, so a phone typed earlier for smartfren
									// survives switching away and back.
									if (!smartfrenInitialized) {
										// First-time init
										if (!TextUtils.isEmpty(DeviceInfo.getSavedPhone(activity))) {
											smartfrenPhoneField.setText(DeviceInfo.getSavedPhone(activity));
										} else {
											smartfrenPhoneField.setHint("(contoh:0881xxx)" + "masukkan nomor hp anda");
										}
										smartfrenTipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo.getChargeInfo(Client.telcoName), "", smartfrenAutoSend ? ErrorMessage.get((byte) 68) : ""}));
										smartfrenSupportNumber.setText(DeviceInfo.getSupportNumber(5));
									}
									smartfrenInitialized = true;
								}
							}
						});

				// Only states 3 to 5 use tipsText, so the text is rebuilt only for them. In other
				// states the flag still changes and is applied the next time one of those states
				// is picked.
				autoCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									autoSendEnabled = true;
								} else {
									autoSendEnabled = false;
								}
								if (telcoState == 3) {
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo
											.getChargeInfo(Client.telcoName), "", autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
								}else if (telcoState == 4) {
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo
											.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
								}else if (telcoState == 5) {
									tipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo
											.getChargeInfo(Client.telcoName), ErrorMessage.get((byte) 66), autoSendEnabled ? ErrorMessage.get((byte) 67) : ""}));
								}
							}
						});

				// Rebuilds the smartfren tips text so that its last argument, message 68, appears
				// only while auto-read is on.
				smartfrenAutoCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								if (isChecked) {
									smartfrenAutoSend = true;
								} else {
									smartfrenAutoSend = false;
								}
								smartfrenTipsText.setText(ErrorMessage.format((byte) 65, new Object[]{Client.m_DcbInfo
												.getChargeInfo(Client.telcoName), "",
										smartfrenAutoSend ? ErrorMessage.get((byte) 68) : ""}));
							}
						});

				// Support label toggle click listeners
				supportLabelLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The flag and the icon move together: a collapsed label shows the
								// expand-more icon and hides the number, and an expanded one shows
								// expand-less and the number.
								if (supportExpanded) {
									supportExpanded = false;
									moreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_more"));
									supportNumberText
											.setVisibility(View.GONE);
								} else {
									supportExpanded = true;
									moreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_less"));
									supportNumberText
											.setVisibility(View.VISIBLE);
								}
							}
						});

				telkomselSupportLabelLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (telkomselSupportExpanded) {
									telkomselSupportExpanded = false;
									telkomselMoreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_more"));
									telkomselSupportNumber
											.setVisibility(View.GONE);
								} else {
									telkomselSupportExpanded = true;
									telkomselMoreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_less"));
									telkomselSupportNumber
											.setVisibility(View.VISIBLE);
								}
							}
						});

				smartfrenSupportLabelLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (smartfrenSupportExpanded) {
									smartfrenSupportExpanded = false;
									smartfrenMoreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_more"));
									smartfrenSupportNumber
											.setVisibility(View.GONE);
								} else {
									smartfrenSupportExpanded = true;
									smartfrenMoreIcon.setImageResource(DeviceInfo.getResourceId(
											activity, "drawable",
											"bluep_icon_expand_less"));
									smartfrenSupportNumber
											.setVisibility(View.VISIBLE);
								}
							}
						});

				// Help edit: open SMS app
				helpEditButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the device's SMS composer addressed to the short code with
								// smsBody filled in. PAY_SUCCESS is reported as soon as the
								// composer starts, not once the message is sent.
								try {
									Uri uri = Uri.parse("smsto:" + billing.getShorCode());
									Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
									intent.putExtra("sms_body", smsBody);
									activity.startActivity(intent);
									callback.onResult(
											14,
											ErrorCode.PAY_SUCCESS, 0,
											billing);
								} catch (PayException e) {
									callback.onResult(
											14,
											ErrorCode.ERROR, 0,
											billing);
								}
								dialog.dismiss();
							}
						});

				// Auto send: send SMS silently
				autoSendButton
						.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								try {
									// Sends smsBody to the short code without opening an app. A
									// false return reports SEND_SMS_FAILED, while a true return
									// reports nothing from here.
									boolean flag = SmsSender.send(
											billing, billing.getShorCode(),
											smsBody);
									Logger2.debug(flag + "");
									if (!flag) {
										if (callback != null) {
											callback.onResult(
													14,
													ErrorCode.SEND_SMS_FAILED,
													0, billing);
										}
									}
								} catch (PayException e) {
									e.printStackTrace();
									// This path sets billing.desc before reporting ERROR, and the
									// dialog closes whatever the outcome.
									if (callback != null) {
										billing.desc = "get telco phone number error";
										callback.onResult(
												14,
												ErrorCode.ERROR,
												0, billing);
									}
								}
								dialog.dismiss();
							}
						});

				// Smartfren get OTP button
				smartfrenGetOptButton
						.setOnClickListener(new NoDoubleClickListener() {
							@Override
							public void onNoDoubleClick(View v) {
								// Checks the number is not empty and matches the smartfren prefix
								// rule before any request is made.
								final String smartfrenPhone = smartfrenPhoneField.getText().toString().trim();
								if (TextUtils.isEmpty(smartfrenPhone)) {
									Toast.makeText(activity,
											ErrorMessage.get((byte) 2),
											Toast.LENGTH_SHORT).show();
									// Resetting this listener's lastClickTime lets the user tap
									// again at once after fixing the input, instead of waiting out
									// the double-click guard.
									lastClickTime = 0L;
									return;
								}
								if (!(DeviceInfo.isTelcoPhone(smartfrenPhone,
										com.lanrevan.data.Config.TELCO_NAME_SMARTFREN))) {
									Toast.makeText(activity,
											ErrorMessage.format((byte) 19, new Object[]{Client.telcoName}),
											Toast.LENGTH_SHORT).show();
									lastClickTime = 0L;
									return;
								}
								// The progress shown here is dismissed by requestOtp's UI
								// callback, whether the send succeeds or fails.
								if (billing.getShowUI()) {
									DeviceInfo.showProgress(
											activity,
											"", "");
								}
								requestOtp(smartfrenPhone);
							}
						});

				// Main confirm button with step routing
				confirmButton
						.setOnClickListener(noDoubleClickListener = new NoDoubleClickListener() {

							@Override
							public void onNoDoubleClick(View v) {
								// Each case validates its own input, then hands the network call
								// to a new thread, since the HTTP request must not run on the UI
								// thread.
								switch (telcoState) {
								case 1:
									// Telkomsel state 1: create the order, dialog stays open
									new Thread(new Runnable() {
										@Override
										public void run() {
											// requestOrder already falls back to the plain SMS
											// step on its own failures. This outer catch handles a
											// PayException that escapes it, tries the fallback
											// once more, and reports ERROR only if that fails too.
											try {
												requestOrder();
											} catch (PayException e) {
												try {
													sendSmsFallback();
												} catch (PayException e1) {
													callback.onResult(
															14,
															ErrorCode.ERROR,
															0, billing);
												}
											}
										}
									}).start();
									break;
								case 2:
									// Telkomsel state 2: user enters phone, then direct billing
									final String phoneNum = telkomselPhoneField.getText().toString().trim();
									if (TextUtils.isEmpty(phoneNum)) {
										Toast.makeText(activity, ErrorMessage.get((byte) 2), Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									if (!(DeviceInfo.isValidPhone(phoneNum))) {
										Toast.makeText(activity, ErrorMessage.format((byte) 19, new Object[]{Client.telcoName}), Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											requestDirectBilling(billing, phoneNum);
										}
									}).start();
									break;
								// States 3 to 5 close the dialog at once, while the request thread
								// runs; their results arrive through requestDirectBilling and
								// doLogic.
								case 3:
									final String xlPhone = phoneInputField
											.getText().toString().trim();
									if (TextUtils.isEmpty(xlPhone)) {
										Toast.makeText(
												activity,
												ErrorMessage.get((byte) 2),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									if (!(DeviceInfo.isTelcoPhone(
											xlPhone, ""))) {
										Toast.makeText(
												activity,
												ErrorMessage.format((byte) 19, new Object[]{Client.telcoName}),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											requestDirectBilling(billing,
													xlPhone);
										}
									}).start();
									dialog.dismiss();
									break;
								case 4:
									final String indoPhone = phoneInputField
											.getText().toString().trim();
									if (TextUtils.isEmpty(indoPhone)) {
										Toast.makeText(
												activity,
												ErrorMessage.get((byte) 2),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									if (!(DeviceInfo.isTelcoPhone(
											indoPhone, "indosat"))) {
										Toast.makeText(
												activity,
												ErrorMessage.format((byte) 19, new Object[]{Client.telcoName}),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											requestDirectBilling(billing,
													indoPhone);
										}
									}).start();
									dialog.dismiss();
									break;
								case 5:
									final String h3Phone = phoneInputField
											.getText().toString().trim();
									if (TextUtils.isEmpty(h3Phone)) {
										Toast.makeText(
												activity,
												ErrorMessage.get((byte) 2),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									if (!(DeviceInfo.isTelcoPhone(
											h3Phone, "hutchison"))) {
										Toast.makeText(
												activity,
												ErrorMessage.format((byte) 19, new Object[]{""}),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									new Thread(new Runnable() {
										@Override
										public void run() {
											requestDirectBilling(billing,
													h3Phone);
										}
									}).start();
									dialog.dismiss();
									break;
								case 6:
									// Smartfren flow
									final String smartfrenMsisdn = smartfrenPhoneField.getText().toString().trim();
									if (TextUtils.isEmpty(smartfrenMsisdn)) {
										Toast.makeText(activity, ErrorMessage.get((byte) 2), Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}
									if (!(DeviceInfo.isTelcoPhone(smartfrenMsisdn,
											com.lanrevan.data.Config.TELCO_NAME_SMARTFREN))) {
										Toast.makeText(activity,
												ErrorMessage.format((byte) 19, new Object[]{Client.telcoName}),
												Toast.LENGTH_SHORT).show();
										lastClickTime = 0L;
										return;
									}

									// Route based on whether OTP has been sent
									if (!otpSent) {
										// First click: request OTP
										if (billing.getShowUI()) {
											DeviceInfo.showProgress(
													activity,
													"", "");
										}
										requestOtp(smartfrenMsisdn);
									} else {
										// OTP already sent: validate and verify
										final String otpCode = smartfrenOptField.getText().toString();
										if (TextUtils.isEmpty(otpCode)) {
											Toast.makeText(activity, ErrorMessage.get((byte) 20), Toast.LENGTH_SHORT).show();
											lastClickTime = 0L;
											return;
										}
										new Thread(new Runnable() {
											@Override
											public void run() {
												try {
													// A verify state of 1 means success: desc is stored
													// as the destination MSISDN and the DCB charge
													// starts. Any other state shows message 21 and
													// re-enables confirm.
													OtpRequester.verifyOtp(activity, smartfrenMsisdn, otpCode,
															new OtpRequester.Callback() {
																@Override
																public void onVerifyResult(int state, String desc) {
																	if (state == 1) {
																		dialog.dismiss();
																		billing.setDesMsisdn(desc);
																		dispatchDcb(billing);
																	} else {
																		// The verify result may arrive off the UI thread, so
																		// the message and the tips update are posted to it.
																		activity.runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				DeviceInfo.showMessage(activity,
																						ErrorMessage.get((byte) 21));
																				smartfrenTipsText
																						.setVisibility(View.VISIBLE);
																				smartfrenTipsText
																						.setText(ErrorMessage.get((byte) 21));
																				noDoubleClickListener.lastClickTime = 0L;
																			}
																		});
																	}
																}

																@Override
																public void onSendResult(int state) {

																}
															});
												} catch (PayException e) {
													// A PayException from starting verification reports
													// ERROR, with the exception message copied into
													// billing.desc.
													e.printStackTrace();
													billing.desc = e.getMessage();
													callback.onResult(
															14,
															ErrorCode.ERROR,
															0, billing);
												}
											}
										}).start();
									}
									break;
								}
							}
						});

				// Dialog close button with CANCEL callback
				closeButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						callback.onResult(14,
								ErrorCode.CANCELLED, 0, billing);
					}
				});
			}
		});

	}

	// ================================================================
	// Saves the phone number the user types
	// ================================================================
	TextWatcher phoneTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start,
									  int before, int count) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start,
								  int before, int count) {
			// Only non-empty text is saved, so clearing a field keeps the last saved value. For
			// example, deleting "0812" one character at a time saves "081", "08" and "0", then
			// skips the save for the empty field, leaving "0" stored.
			if (s.length() > 0) {
				DeviceInfo.savePhone(activity, s.toString());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// ================================================================
	// Smartfren: Request OTP via SMS
	// ================================================================
	private void requestOtp(final String msisdn) {
		smartfrenGetOptButton.setText("");
		sendCodeProgress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OtpRequester.requestOtp(activity, msisdn,
							new OtpRequester.Callback() {
								@Override
								public void onSendResult(final int state) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											DeviceInfo.dismissProgress();
											sendCodeProgress.setVisibility(View.GONE);
											// On a send state of 1, an SmsCodeReader is started
											// only if smartfren auto-read is on. The countdown
											// then runs for 60 s with the button unclickable, the
											// OTP field takes focus, and otpSent switches confirm
											// into verify mode.
											if (state == 1) {
												if (smartfrenAutoSend) {
													smsCodeReader = new SmsCodeReader(
															billing.getActivity(), smartfrenOptField);
													smsCodeReader
															.startListening();
												}
												optCountDownTimer = new OtpCountDownTimer(
														60000L,
														1000L,
														activity, smartfrenGetOptButton, smsCodeReader);
												smartfrenGetOptButton.setClickable(false);
												smartfrenOptLayout.setVisibility(View.VISIBLE);
												smartfrenTipsText.setVisibility(View.VISIBLE);
												optCountDownTimer.start();
												smartfrenOptField.requestFocus();
												otpSent = true;
											} else {
												// Failure shows message 6 and puts message 35 back
												// on the button so the user can ask again.
												DeviceInfo
														.showMessage(activity,
																ErrorMessage.get((byte) 6));
												smartfrenGetOptButton
														.setText(ErrorMessage.get((byte) 35));
											}
											// Re-enables the confirm button on both outcomes, so
											// the user can retry or go on to verify.
											noDoubleClickListener.lastClickTime = 0L;
										}
									});
								}

								@Override
								public void onVerifyResult(
										int descid,
										String orderid) {
								}
							});
				} catch (PayException e) {
					// A PayException from starting the request clears both spinners and restores
					// the button text, the same as a failed send.
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DeviceInfo.dismissProgress();
							sendCodeProgress.setVisibility(View.GONE);
							smartfrenGetOptButton
									.setText(ErrorMessage.get((byte) 35));
						}
					});
					noDoubleClickListener.lastClickTime = 0L;
				}
			}
		}).start();
	}

	// ================================================================
	// updateTelcoUi - SIM data for the selected telco, auto-send options
	// limited by device brand and permissions
	// ================================================================
	private void updateTelcoUi() {
		if (Client.telcoName.equals(Client.telcoName1)
				|| Client.telcoName.equals(Client.telcoName2)) {
			autoCheckBox.setVisibility(View.VISIBLE);
			autoSendButton.setVisibility(View.VISIBLE);
			sendButtonsDivider.setVisibility(View.VISIBLE);
			smartfrenAutoCheckBox.setVisibility(View.VISIBLE);
			if (Client.telcoName.equals(Client.telcoName1)) {
				DeviceInfo.simIndex = 0;
				Client.m_iIMSI = Client.m_iIMSI1;
				DeviceInfo.activeSim = DeviceInfo.sim1;
				Client.m_iOperatorId = Client.m_iOperatorId1;
				Client.m_hashChargeList = Client.m_hashChargeList1;
			} else if (Client.telcoName.equals(Client.telcoName2)) {
				DeviceInfo.simIndex = 1;
				Client.m_iIMSI = Client.m_iIMSI2;
				DeviceInfo.activeSim = DeviceInfo.sim2;
				Client.m_iOperatorId = Client.m_iOperatorId2;
				Client.m_hashChargeList = Client.m_hashChargeList2;
			}
		} else {
			// With no SIM on the selected telco, only that telco's own auto option is turned off;
			// the controls of the other sub-views keep their current visibility.
			if (Client.telcoName.equals("telkomsel")) {
				autoSendButton.setVisibility(View.GONE);
				sendButtonsDivider.setVisibility(View.GONE);
				sendSmsEnabled = false;
			} else if (Client.telcoName.equals(com.lanrevan.data.Config.TELCO_NAME_SMARTFREN)) {
				smartfrenAutoCheckBox.setChecked(false);
				smartfrenAutoCheckBox.setVisibility(View.GONE);
				smartfrenAutoSend = false;
			}else {
				// setChecked(false) fires the checkbox listener when it changes the state, so the
				// flag and tips text are also updated through that listener.
				autoCheckBox.setChecked(false);
				autoCheckBox.setVisibility(View.GONE);
				autoSendEnabled = false;
			}
		}

		if (Build.BRAND.equalsIgnoreCase("")) {
			smartfrenAutoCheckBox.setVisibility(View.GONE);
			smartfrenAutoCheckBox.setChecked(false);
			smartfrenAutoSend = false;
			autoCheckBox.setVisibility(View.GONE);
			autoCheckBox.setChecked(false);
			autoSendEnabled = false;
		}
		// One device brand loses the silent send button and the auto checkbox for every telco.
		if (Build.BRAND.equalsIgnoreCase("OPPO")) {
			autoSendButton.setVisibility(View.GONE);
			sendButtonsDivider.setVisibility(View.GONE);
			sendSmsEnabled = false;
			autoCheckBox.setVisibility(View.GONE);
			autoCheckBox.setChecked(false);
			autoSendEnabled = false;
		}
		// The silent send button needs SEND_SMS. The smartfren auto-read option needs only
		// READ_SMS, while autoCheckBox needs both permissions.
		if (!DeviceInfo.hasPermission(billing.getActivity(),
				"android.permission.SEND_SMS")) {
			autoSendButton.setVisibility(View.GONE);
			sendButtonsDivider.setVisibility(View.GONE);
			sendSmsEnabled = false;
		}
		if (!DeviceInfo.hasPermission(billing.getActivity(),
				"android.permission.READ_SMS")) {
			smartfrenAutoCheckBox.setVisibility(View.GONE);
			smartfrenAutoCheckBox.setChecked(false);
			smartfrenAutoSend = false;
		}
		if (!DeviceInfo.hasPermission(billing.getActivity(),
				"android.permission.READ_SMS")
				|| !DeviceInfo.hasPermission(billing.getActivity(),
				"android.permission.SEND_SMS")) {
			autoCheckBox.setVisibility(View.GONE);
			autoCheckBox.setChecked(false);
			autoSendEnabled = false;
		}
		// Any sendMode other than 2 turns off every auto-send option, whatever the earlier checks
		// allowed.
		if (Client.m_DcbInfo.sendMode != 2) {
			autoSendButton.setVisibility(View.GONE);
			sendButtonsDivider.setVisibility(View.GONE);
			sendSmsEnabled = false;
			autoCheckBox.setVisibility(View.GONE);
			autoCheckBox.setChecked(false);
			autoSendEnabled = false;
			smartfrenAutoCheckBox.setVisibility(View.GONE);
			smartfrenAutoCheckBox.setChecked(false);
			smartfrenAutoSend = false;
		}
	}

	// ================================================================
	// Send SMS flow methods
	// ================================================================

	private void requestOrder() throws PayException {
		if (billing.getShowUI()) {
			DeviceInfo.showProgress(
					billing.getActivity(), "",
					ErrorMessage.get((byte) 3));
		}

		String url = DefaultUrls.getOrderUrl();
		Map<String, Object> parames = new HashMap<String, Object>();
		parames.put("price", billing.getPrice());
		parames.put("telco", Client.telcoName);
		parames.put("shortcode", billing.getShorCode());
		parames.put("smsMsg", billing.getSmsContent());
		parames.put("productId", Client.getProductId());
		try {
			String signedQuery = RequestEncoder
					.encode(parames).toString();
			parames.put("encrypt",
					HashUtil.hash(
							signedQuery + Client.getEncrypt()));
			handleOrderResponse(HttpRequester
					.request(billing
							.getActivity(),
							url, signedQuery,
							parames));
		} catch (PayException e) {
			e.printStackTrace();
			sendSmsFallback();
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("the get is ERROR >>>> "
					+ parames.toString());
			sendSmsFallback();
		}
	}

	/**
	 * Handles the order creation response.
	 */
	public int handleOrderResponse(ServerResponse serverResponse) throws PayException {
		if (serverResponse.getStatus() == ErrorCode.HTTP_OK) {
			String body = serverResponse.getBody();
			Log.i("LanreVan", "----generateOrder---" + body);
			String status = null;
			JsonParser.MapResult inMap = null;
			try {
				inMap = JsonParser.parseMap(body);
				status = inMap.getString("status");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(status)
					&& "200".equals(status)) {
				applyOrderSms(inMap);
			} else {
				sendSmsFallback();
			}
			return 1;
		} else {
			sendSmsFallback();
			return 0;
		}
	}

	/**
	 * The server's orderId becomes the SMS content, and the body is the price prefix followed by
	 * it. For example, a prefix "P" and orderId "123" give smsBody "P123". A missing orderId takes
	 * the fallback.
	 */
	private void applyOrderSms(JsonParser.MapResult map)
			throws PayException {
		String orderId = null;
		try {
			orderId = map.getString("orderId");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(orderId)) {
			billing.setSmsContent(orderId);
			smsBody = billing.getPricePre()
					+ orderId;
			billing.setCPPayType("SMS");
			billing.setPaytype(0);
			showSendSmsStep(billing.getShorCode());
		} else {
			sendSmsFallback();
		}
	}

	/**
	 * Builds the same prefix-plus-content body from the billing's current SMS content, so the user
	 * can still pay by SMS when no order was created.
	 */
	private void sendSmsFallback() throws PayException {
		billing.setCPPayType("SMS");
		billing.setPaytype(0);
		smsBody = billing.getPricePre()
				+ billing.getSmsContent();
		showSendSmsStep(billing.getShorCode());
	}

	/**
	 * Show Step2: send SMS view with keywords
	 */
	private void showSendSmsStep(final String shortCode) {
		billing.getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						DeviceInfo.dismissProgress();
						noDoubleClickListener.lastClickTime = 0L;
						telkomselStep1View.setVisibility(View.GONE);
						confirmLayout.setVisibility(View.GONE);
						telkomselStep2View.setVisibility(View.VISIBLE);

						// Both branches set the same keyword text; they differ only in that the
						// send and help buttons appear when one of the SIMs is telkomsel.
						if (!(Client.telcoName1
								.equals("telkomsel"))
								&& !(Client.telcoName2
								.equals("telkomsel"))) {
							telkomselKeywordText
									.setText(ErrorMessage.format((byte) 64, new Object[]{smsBody,
											shortCode, sendSmsEnabled ? ErrorMessage.get((byte) 70) : ""}));
							sendButtonsLayout.setVisibility(View.GONE);
						} else {
							telkomselKeywordText
									.setText(ErrorMessage.format((byte) 64, new Object[]{smsBody,
											shortCode, sendSmsEnabled ? ErrorMessage.get((byte) 70) : ""}));
							sendButtonsLayout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	// ================================================================
	// Direct Billing methods
	// ================================================================

	private void requestDirectBilling(final Billing billing, String phone) {
		billing.setDesMsisdn(phone);
		if (billing.getShowUI()) {
			DeviceInfo.showProgress(
					billing.getActivity(),
					"", ErrorMessage.get((byte) 3));
		}

		String url = DefaultUrls.getDirectBillingUrl();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("transactionId",
				billing.getTransactionId());
		params.put("productId",
				billing.getProductId());
		params.put("promotionId",
				billing.getPromotionId());
		params.put("propsName",
				billing.getPropsName());
		params.put("price", billing.getPrice());
		params.put("telco_name", Client.telcoName);
		params.put("", DeviceInfo.formatPhone(phone));
		params.put("version", 100040000);
		try {
			String signedQuery = RequestEncoder
					.encode(params).toString();
			params.put("encrypt",
					HashUtil.hash(
							signedQuery + Client.getEncrypt()));
			// An SmsReceiver is registered before the request only when the telco is not
			// telkomsel, READ_SMS is granted, the brand check passes and auto-send is on. The same
			// conditions later send doLogic down the branch that reports nothing.
			if (!("telkomsel".equals(Client.telcoName))
					&& DeviceInfo.hasPermission(
					billing.getActivity(),
					"android.permission.READ_SMS")
					&& !(Build.BRAND.equals("")) && autoSendEnabled) {
				smsReceiver = new SmsReceiver(billing);
				smsReceiver.register();
			}
			doLogic(HttpRequester
					.request(billing
							.getActivity(),
							url, signedQuery,
							params), billing);
		} catch (PayException e) {
			if (smsReceiver != null) {
				smsReceiver.unregister(smsReceiver);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			e.printStackTrace();
			billing.desc = e.getMessage();
			callback.onResult(
					14, e.getCode(),
					0, billing);
		} catch (Exception e) {
			if (smsReceiver != null) {
				smsReceiver.unregister(smsReceiver);
			}
			if (dialog != null) {
				dialog.dismiss();
			}
			e.printStackTrace();
			callback.onResult(
					14, ErrorCode.REQUEST_ERROR,
					0, billing);
			Logger2.error("the get is ERROR >>>> "
					+ params.toString());
		}
	}

	/**
	 * Smartfren responses go to the superclass. For the others, a success status on telkomsel
	 * shows the step-2 SMS view with no callback. A success with auto-send on reports only when
	 * the brand or READ_SMS check fails, which leaves the receiver in charge otherwise. A success
	 * without auto-send toasts message 61 and reports. A non-success status or a non-OK HTTP
	 * response closes the dialog and reports. Parse errors propagate to the caller's catch.
	 */
	@Override
	public int doLogic(ServerResponse serverResponse,
					   Billing billing) throws PayException {
		if (Client.telcoName.equals(com.lanrevan.data.Config.TELCO_NAME_SMARTFREN)) {
			super.doLogic(serverResponse, billing);
			return 0;
		}
		if (serverResponse.getStatus() == ErrorCode.HTTP_OK) {
			String body = serverResponse.getBody();
			Logger2.debug("doLogic" + body);
			JsonParser.MapResult inMap = JsonParser.parseMap(body);
			// The JSON status is an int here and is compared against ErrorCode.PAY_SUCCESS, unlike
			// the "200" string check in handleOrderResponse.
			int status = inMap.getInt("status");
			if (status == ErrorCode.PAY_SUCCESS) {
				if ("telkomsel".equals(Client.telcoName)) {
					applySmsInfo(inMap);
				} else if (autoSendEnabled) {
					if (Build.BRAND.equals("")) {
						Logger2.debug("Xiaomi mobile phone need manually reply");
						billing.desc = ErrorMessage
								.format((byte) 61, new Object[]{billing
												.getDesMsisdn(),
										Client.m_DcbInfo
												.getChargeInfo(Client.telcoName),
										Client.telcoName
												.equals("") ? ""
												: ErrorMessage.get((byte) 66)});
						BlueManager.mExecuteCallback
								.onResult(
										14,
										status, 0,
										billing);
						// Returns before the shared return below, though both give 1.
						return 1;
					} else if (!DeviceInfo.hasPermission(
							billing.getActivity(),
							"android.permission.READ_SMS")) {
						Logger2.debug("no READ_SMS permission");
						if (smsReceiver != null) {
							if (smsReceiver != null) {
								smsReceiver
										.unregister(smsReceiver);
							}
						}
						billing.desc = ErrorMessage
								.format((byte) 61, new Object[]{billing
												.getDesMsisdn(),
										Client.m_DcbInfo
												.getChargeInfo(Client.telcoName),
										Client.telcoName
												.equals("") ? ""
												: ErrorMessage.get((byte) 66)});
						BlueManager.mExecuteCallback
								.onResult(
										14,
										status, 0,
										billing);
					}
				} else {
					// Message 61 combines the destination number, the charge info and, when
					// telcoName is non-empty, message 66.
					billing.desc = ErrorMessage
							.format((byte) 61, new Object[]{billing
											.getDesMsisdn(),
									Client.m_DcbInfo
											.getChargeInfo(Client.telcoName),
									Client.telcoName
											.equals("") ? ""
											: ErrorMessage.get((byte) 66)});
					billing.getActivity()
							.runOnUiThread(
									new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													billing.getActivity(),
													billing.desc,
													Toast.LENGTH_LONG)
													.show();
										}
									});
					BlueManager.mExecuteCallback
							.onResult(
									14,
									status, 0,
									billing);
				}
				return 1;
			} else {
				// A failed status cleans up the receiver and dialog, then passes the server status
				// through unchanged as the result code.
				if (smsReceiver != null) {
					smsReceiver.unregister(smsReceiver);
				}
				if (dialog != null
						&& dialog.isShowing()) {
					dialog.dismiss();
				}
				BlueManager.mExecuteCallback
						.onResult(
								14,
								status, 0,
								billing);
				return 1;
			}
		}
		// Reached only for a non-OK HTTP status, which is reported as NETWORK_ERROR with a return
		// value of 0.
		if (smsReceiver != null) {
			smsReceiver.unregister(smsReceiver);
		}
		if (dialog != null
				&& dialog.isShowing()) {
			dialog.dismiss();
		}
		BlueManager.mExecuteCallback
				.onResult(
						14,
						ErrorCode.NETWORK_ERROR, 0,
						billing);
		return 0;
	}

	/**
	 * Both the short code and the content must be present. If either is missing, the dialog closes
	 * and a PayException is thrown, which doLogic passes up to requestDirectBilling's catch to
	 * report. Otherwise the server values replace the billing's and step 2 is shown.
	 */
	private void applySmsInfo(JsonParser.MapResult map)
			throws PayException {
		String shortCode = map
				.getString("shortcode");
		String smsContent = map.getString("content");
		if (TextUtils.isEmpty(shortCode)
				|| TextUtils.isEmpty(smsContent)) {
			if (dialog != null) {
				dialog.dismiss();
			}
			throw new PayException(
					ErrorCode.ERROR, "");
		}
		billing.setShorCode(shortCode);
		billing.setSmsContent(smsContent);
		smsBody = smsContent;
		showSendSmsStep(shortCode);
	}

	/**
	 * dcbType 4 uses the legacy request; any other value, 7 included, uses requestDcb.
	 */
	private void dispatchDcb(final Billing billing) {
		if (Client.m_DcbInfo.dcbType == 4) {
			requestDcbLegacy(billing);
		} else if (Client.m_DcbInfo.dcbType == 7) {
			requestDcb(billing);
		} else {
			requestDcb(billing);
		}
	}

	/**
	 * A LinkedHashMap keeps insertion order, which buildSignedQuery follows. The signature covers
	 * the seven entries added before it is computed, in that order. queryStr is then built by hand
	 * in the same order, and "encrypt" is added last so it is sent but not signed.
	 */
	private void requestDcb(Billing billing) {
		Logger2.debug("request the dcb");
		if (billing.getShowUI()) {
			DeviceInfo.showProgress(
					billing.getActivity(), "",
					"");
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Logger2.debug("paytype:" + billing
				.getCPPayType());
		int price = billing.getPrice();
		params.put("productId", "" + billing
				.getProductId());
		params.put("price", price);
		params.put("promotionId", billing
				.getPromotionId());
		params.put("transactionId", billing
				.getTransactionId());
		try {
			String url = DefaultUrls
					.getDcbUrl(7);
			params.put("imsi", Client.m_iIMSI);
			params.put("", billing
					.getDesMsisdn());
			params.put("telco_name", Client.telcoName);

			String signedQuery = buildSignedQuery(params,
					Client.getEncrypt()).toString();
			// Assembled by hand rather than taken from the map, so any new parameter must be added
			// here as well as to the map before signing.
			String queryStr = ""
					+ params.get("productId").toString()
					+ "&price="
					+ params.get("price")
					.toString()
					+ "&promotionId="
					+ params.get("promotionId")
					.toString()
					+ "&transactionId="
					+ params.get("transactionId")
					.toString()
					+ "&imsi="
					+ params.get("imsi")
					.toString()
					+ ""
					+ params.get("")
					+ "&telco_name="
					+ params.get("telco_name");
			params.put("encrypt", signedQuery);
			// doLogic routes the response; a PayException it throws lands in the first catch,
			// which reports the exception's own code.
			doLogic(HttpRequester
					.request(billing
							.getActivity(),
							url, queryStr, params), billing);
		} catch (PayException e) {
			billing.desc = e.getMessage();
			callback.onResult(
					14, e.getCode(),
					0, billing);
			e.printStackTrace();
			Logger2.error("the dcb is ERROR >>>> "
					+ params.toString());
		} catch (Exception e) {
			billing.desc = e.getMessage();
			callback.onResult(
					14,
					ErrorCode.ERROR, 0,
					billing);
			e.printStackTrace();
		}
	}

	/**
	 * Unlike requestDcb, the signature is computed before imsi and the MSISDN are added, so it
	 * covers only the four product entries. queryStr also lists imsi and the MSISDN first, in a
	 * different order from the signed text. Every exception reports ERROR.
	 */
	private void requestDcbLegacy(Billing billing) {
		Logger2.debug("request the dcb");
		if (billing.getShowUI()) {
			DeviceInfo.showProgress(
					billing.getActivity(), "",
					"");
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		Logger2.debug("paytype:" + billing
				.getCPPayType());
		params.put("productid", "" + billing
				.getProductId());
		params.put("price", billing.getPrice());
		params.put("promotionid", billing
				.getPromotionId());
		params.put("transactionid", billing
				.getTransactionId());
		try {
			String url = DefaultUrls
					.getDcbUrl(4);
			String signedQuery = buildSignedQuery(
					params,
					Client.getEncrypt())
					.toString();
			params.put("imsi", Client.m_iIMSI);
			params.put("", billing
					.getDesMsisdn());
			String queryStr = ""
					+ params.get("imsi")
					.toString()
					+ ""
					+ params.get("")
					.toString()
					+ "&productid="
					+ params.get("productid")
					.toString()
					+ "&price="
					+ params.get("price")
					.toString()
					+ "&promotionid="
					+ params.get("promotionid")
					.toString()
					+ "&transactionid="
					+ params.get("transactionid");
			params.put("encrypt", signedQuery);
			doLogic(HttpRequester
					.request(billing
							.getActivity(),
							url, queryStr, params), billing);
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.error("the dcb is ERROR >>>> "
					+ params.toString());
			billing.desc = e.getMessage();
			callback.onResult(
					14,
					ErrorCode.ERROR, 0,
					billing);
		}
	}

	/**
	 * Joins the entries as key=value pairs separated by '&', in the map's iteration order, then
	 * hashes the result with the key appended. For example, a map of productId=5 and price=100
	 * becomes "productId=5&price=100", which is hashed together with the key. An empty map makes
	 * substring throw, and that is rethrown wrapped in a plain Exception.
	 */
	public String buildSignedQuery(
			Map<String, Object> params, String key)
			throws Exception {
		try {
			StringBuffer paramStr = new StringBuffer();
			for (String dataDes : params.keySet()) {
				String value = String
						.valueOf(params.get(dataDes));
				if (value == null) {
					value = "";
				}
				paramStr.append(dataDes + "="
						+ value + "&");
			}

			String temp = paramStr.toString();
			// Drops the '&' left after the last pair.
			temp = temp.substring(0,
					temp.length() - 1);
			// The signing key is appended after logging so it never reaches the log
			Logger2.debug("encry:" + temp);
			return HashUtil.hash(temp + key);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		}
	}
}
