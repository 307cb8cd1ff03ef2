/*
 * Shows a trade screen that lists the payment channels for one product and starts the one the user
 * picks. On create it reads the product id and optional trade number from the intent, builds
 * Product, Payer and Ploy objects, and asks PayTaskRunner for pay info. The success callback wraps
 * those objects in a PaymentProvider: its recommended channel fills the top row and the other
 * channels switch on rows per kind. A click uploads a statistics log and requests a signature. A
 * good signature reaches doPay through the handler, either directly or after a balance confirm
 * dialog. Outcomes come back as handler messages, which broadcast a TRADE intent and close the
 * screen, or through onActivityResult for Store189Pay (request code 112) and UPPay (any other
 * request code).
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetra.gamesdk.activity.MResource;
import com.talvetra.gamesdk.db.BugService;
import com.talvetra.gamesdk.db.DBManager;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.util.MDKError;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.http.StatisticsLogHttpManager;
import com.talvetra.gamesdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One onClick serves every payment row registered in loadPayInfo, telling rows apart by comparing
 * the clicked view's identity with the stored layout fields.
 */
public class MDKTradeActivity extends TradeBaseActivity implements View.OnClickListener {
	/**
	 * Taken from "key_product_id"; it is forwarded to web pay and friend pay and put into the
	 * failure intent sent by payInfoCallBack.
	 */
	private String productId = null;
	/**
	 * Optional; when non-empty it is also copied into product.extendNumber, and it is passed as is
	 * to web pay and friend pay.
	 */
	private String tradeNo = null;
	Log4Android logger = new Log4Android(this);

	/**
	 * These three objects are created in readIntentData and shared by runGetPayInfo and the
	 * PaymentProvider; the wallet balance is read again in getSignSuccess.
	 */
	Product product = null;
	Payer wallet = null;
	Ploy ploy = null;

	/**
	 * Channels shown in the lower rows. When the provider gives no recommendation, the first
	 * channel moves out of this list into selectedPayment.
	 */
	private List<PayChannel> payments = new ArrayList<PayChannel>();

	/**
	 * Drives the top recommend row; null hides recommendLayout in updateLayoutVisibility.
	 */
	private PayChannel selectedPayment = null;
	PaymentProvider paymentProvider = null;

	private TextView productNameView = null;
	private TextView recommendNameTv = null;
	private LinearLayout recommendPayLayout = null;
	private ImageView recommendIcon = null;
	private TextView recommendActivityNameView = null;

	private LinearLayout aliLayout = null;
	private LinearLayout momoLayout = null;
	private LinearLayout uppLayout = null;
	private LinearLayout moreLayout = null;
	private LinearLayout callsLayout = null;
	/**导流到好友支付列表**/
	private LinearLayout friendLayout = null;
	
	private TextView callsTextView = null;
	private TextView uppTextView = null;
	private TextView momoTextView = null;
	private TextView alipayTextView = null;

	private LinearLayout recommendLayout = null;
	private LinearLayout otherLayout = null;
	private TextView nullView = null;

	/**
	 * Messages 1 and 2 rebroadcast the supplied Intent with action extra 3 or 2. Message 3
	 * broadcasts a fresh intent with action 5. All three finish the activity. CLIENT_PAY_START
	 * hands the signed channel to doPay on the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A missing or non-Intent obj skips the broadcast, but the screen still closes.
				if (msg.obj != null && msg.obj instanceof Intent) {
					Intent intent = (Intent) msg.obj;
					intent.setAction("com.talvetra.gamesdk.TRADE");
					intent.putExtra("action", 3);
					MDKTradeActivity.this.sendBroadcast(intent);
					logger.log("data是否为空 " + msg.obj);
				}
				finish();
				break;
			case 2:
				if (msg.obj != null && msg.obj instanceof Intent) {
					Intent intent = (Intent) msg.obj;
					intent.setAction("com.talvetra.gamesdk.TRADE");
					intent.putExtra("action", 2);
					MDKTradeActivity.this.sendBroadcast(intent);
				}
				finish();
				break;
			case 3: {
				Intent intent = new Intent();
				intent.setAction("com.talvetra.gamesdk.TRADE");
				intent.putExtra("action", 5);
				MDKTradeActivity.this.sendBroadcast(intent);
				finish();
				break;
			}

			// 获取签名成功
			case MDKError.CLIENT_PAY_START: {
				logger.log("获取签名成功，进行支付");
				// getSignSuccess puts the PayChannel itself into msg.obj, so this cast matches the
				// messages it sends.
				doPay((PayChannel) msg.obj);
			}
				break;
			}

		}
	};

	/**
	 * The response is ignored; the provider is built from the same product, wallet and ploy
	 * objects that were handed to runGetPayInfo.
	 */
	HttpCallBack<Object> payInfoCallBack = new HttpCallBack<Object>() {
		public void doSucess(Object response, String... string) {
			paymentProvider = new PaymentProvider(product, wallet, ploy, handler, MDKTradeActivity.this);
			onPayInfoLoaded();
		}

		@Override
		public void doFailure(Exception e, int errorCode) {
			// Error code mapping: an MDKException with a positive code keeps it; a code of 0 or
			// below, or any other exception type, becomes CLIENT_UNKNOWN. Only non-MDK errors get
			// the fixed message.
			int resultCode = 0;
			String emsg = "";
			if (e instanceof MDKException) {
				MDKException he = (MDKException) e;
				if (he.getErrorCode() > 0) {
					resultCode = he.getErrorCode();
				} else {
					resultCode = MDKError.CLIENT_UNKNOWN;
				}
				emsg = e.getMessage();
			} else {
				resultCode = MDKError.CLIENT_UNKNOWN;
				emsg = "获取支付信息失败";
			}

			e.printStackTrace();
			Intent data = new Intent();
			data.putExtra("emsg", emsg);
			data.putExtra("product_id", productId);
			// 错误码
			MDKTrade.getInstance().getTradeCallBack().doFail(resultCode, data, MDKTradeActivity.this);
			finish();
		}

		@Override
		public void doCancel() {
		}
	};
	/**
	 * A signature result goes to getSignSuccess; a failure is only written to the bug table with
	 * code 51011, so the screen stays open and the user can tap again.
	 */
	HttpCallBack<PayChannel> signCallBack = new HttpCallBack<PayChannel>() {

		@Override
		public void doSucess(PayChannel payment, String... ss) {
			getSignSuccess(payment);
		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			DBManager.insertDBbugLog(new BugService("table_bug"), 0, "GetSignTask", "51011", error);
		}

		@Override
		public void doCancel() {
		}

	};
	/**
	 * Success needs no handling here; a failure shows a toast and logs code 51012.
	 */
	HttpCallBack<Object> payCallBack = new HttpCallBack<Object>() {

		@Override
		public void doSucess(Object response, String... string) {

		}

		@Override
		public void doFailure(Exception error, int errorCode) {
			Toast.makeText(MDKTradeActivity.this, "支付失败...", Toast.LENGTH_LONG).show();
			DBManager.insertDBbugLog(new BugService("table_bug"), 0, "PayTask", "51012", error);
		}

		@Override
		public void doCancel() {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initViews must run before loadPayInfo attaches listeners to those
		// views, and readIntentData must build product, wallet and ploy before they are sent with
		// the request.
		super.onCreate(savedInstanceState);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 加载视图
		setContentView(MResource.getIdByName(MDKTradeActivity.this, "layout", "mdk_activity_trade"));

		// 初始化视图控件
		initViews();

		// 读取意图传递数据
		readIntentData();

		// 加载支付信息
		loadPayInfo();

	}

	/**
	 * Each view is looked up by its resource name through MResource instead of compiled R
	 * constants.
	 */
	private void initViews() {

		productNameView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_activity_name"));
		recommendNameTv = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_recommand_name_tv"));
		recommendActivityNameView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_activity_recommend_name"));

		recommendIcon = (ImageView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_ic_recommend"));
		recommendPayLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_recommand_pay"));

		aliLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_ali"));
		momoLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_momo"));
		uppLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_upp"));

		moreLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_more"));

		callsLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_calls"));

		friendLayout = (LinearLayout) findViewById(MResource.getIdByName(this, "id", "mdk_trade_friend"));

		callsTextView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_include_trade_calls_tv"));
		uppTextView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_include_trade_upp_tv"));
		momoTextView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_include_trade_momo_tv"));
		alipayTextView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_include_trade_alipay_tv"));

		recommendLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_activity_recommend"));
		otherLayout = (LinearLayout) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_activity_other"));
		
		nullView = (TextView) findViewById(MResource.getIdByName(MDKTradeActivity.this, "id", "mdk_trade_null"));
	}

	private void readIntentData() {
		productId = getIntent().getStringExtra("key_product_id");
		// A missing product id returns CLIENT_PARAMETERS with an error message and finishes the
		// activity.
		if (StringUtils.isEmpty(productId)) {
			Intent data = new Intent();
			data.putExtra("emsg", "参数错误");
			setResult(MDKError.CLIENT_PARAMETERS, data);
			finish();
		}

		tradeNo = getIntent().getStringExtra("key_trade_no");

		product = new Product(productId);
		if (!StringUtils.isEmpty(tradeNo))
			product.extendNumber = tradeNo;
		wallet = new Payer();
		ploy = new Ploy();

	}

	/**
	 * 加载支付列表信息
	 */

	private void loadPayInfo() {
		try {
			// Listeners are attached right after the request starts. A click that arrives before
			// onPayInfoLoaded finds no channels and a null selection, so the channel rows do
			// nothing yet.
			new PayTaskRunner().runGetPayInfo(this, payInfoCallBack, "获取支付信息,请稍等...", product, wallet, ploy);

		} catch (MDKException e) {
			e.printStackTrace();
		}

		recommendPayLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		momoLayout.setOnClickListener(this);
		uppLayout.setOnClickListener(this);
		moreLayout.setOnClickListener(this);
		callsLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
	}

	/**
	 * applyProvider runs first so that the refresh methods see the new channels.
	 * updateLayoutVisibility runs last because it reads the visibility of moreLayout and
	 * friendLayout set just above.
	 */
	private void onPayInfoLoaded() {
		applyProvider(paymentProvider);
		// 处理其他支付显示
		if (StringUtils.isEmpty(product.morePayUrl) || product.morePayUrl.equals("-1")) {
			moreLayout.setVisibility(View.GONE);
		} else {
			moreLayout.setVisibility(View.VISIBLE);
		}
		// iep_switch 1 hides the friend row and 2 shows it; any other value leaves the layout's
		// own visibility.
		if (product.iep_switch == 1) {
			friendLayout.setVisibility(View.GONE);
		} else if (product.iep_switch == 2) {
			friendLayout.setVisibility(View.VISIBLE);
		}

		refreshPaymentList();
		refreshTopPayments();
		updateLayoutVisibility();
	}

	/**
	 * For example, with no selection, an empty payments list, and the more and friend rows both
	 * gone, the recommend and other sections are hidden and nullView is shown instead.
	 */
	private void updateLayoutVisibility() {
		if (selectedPayment == null) {
			recommendLayout.setVisibility(View.GONE);
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
		}

		// The other section stays visible while any lower channel, the more row or the friend row
		// remains.
		if (StringUtils.isNullOrEmpty(payments) && moreLayout.getVisibility() == View.GONE
				&& friendLayout.getVisibility() == View.GONE) {
			otherLayout.setVisibility(View.GONE);
		} else {
			otherLayout.setVisibility(View.VISIBLE);

		}
		
		if (recommendLayout.getVisibility() == View.GONE && otherLayout.getVisibility() == View.GONE) {
			nullView.setVisibility(View.VISIBLE);
		} else {
			nullView.setVisibility(View.GONE);
		}

	}

	private void refreshTopPayments() {
		refreshRecommend();
	}

	/**
	 * Only the top row's visibility and text change here; the icon is chosen in
	 * refreshPaymentList.
	 */
	private void refreshRecommend() {
		if (selectedPayment == null) {
			recommendPayLayout.setVisibility(View.GONE);
			recommendNameTv.setVisibility(View.GONE);
		} else {
			recommendPayLayout.setVisibility(View.VISIBLE);
			recommendNameTv.setVisibility(View.VISIBLE);
			recommendActivityNameView.setText(selectedPayment.getDisplayStr());
		}

		productNameView.setText(product.productName);
	}

	/**
	 * The icon depends on the selected channel's kind. The six carrier-style kinds share the calls
	 * icon, and any unlisted kind falls back to the alipay icon.
	 */
	private void refreshPaymentList() {

		if (selectedPayment != null) {
			if (selectedPayment instanceof AliPay) {
				recommendIcon.setImageResource(MResource.getIdByName(MDKTradeActivity.this, "drawable",
						"mdk_ic_alipay"));
			} else if (selectedPayment instanceof MomoPay) {
				recommendIcon.setImageResource(MResource.getIdByName(MDKTradeActivity.this, "drawable",
						"mdk_iv_momo_icon"));
			} else if (selectedPayment instanceof UPPay) {
				recommendIcon.setImageResource(MResource.getIdByName(MDKTradeActivity.this, "drawable", "mdk_ic_upp"));
			} else if (selectedPayment instanceof MMPay || selectedPayment instanceof MMBasePay
					|| selectedPayment instanceof WoStorePay || selectedPayment instanceof IGamePay
					|| selectedPayment instanceof Store189Pay || selectedPayment instanceof YouyiPayment) {
				recommendIcon.setImageResource(MResource.getIdByName(MDKTradeActivity.this, "drawable", "mdk_ic_calls"));
			} else {
				recommendIcon.setImageResource(MResource.getIdByName(MDKTradeActivity.this, "drawable", "mdk_ic_alipay"));
			}
			recommendActivityNameView.setText(selectedPayment.getDisplayStr());
		}

		// Rows are only switched on here, never hidden, so a row with no matching channel keeps
		// the visibility it has in the layout.
		for (int i = 0; i < payments.size(); ++i) {
			showPaymentItem(payments.get(i));
		}
	}

	/**
	 * Several carrier kinds share the calls row; any channel kind not listed here gets no row.
	 */
	private void showPaymentItem(PayChannel p) {
		if (p instanceof AliPay) {
			bindPaymentView(alipayTextView, p, aliLayout);
		} else if (p instanceof MomoPay) {
			bindPaymentView(momoTextView, p, momoLayout);
		} else if (p instanceof UPPay) {
			bindPaymentView(uppTextView, p, uppLayout);
		} else if (p instanceof MMPay || p instanceof WoStorePay || p instanceof MMBasePay
				|| p instanceof Store189Pay || p instanceof IGamePay || p instanceof YouyiPayment) {
			logger.log("显示话费支付");
			bindPaymentView(callsTextView, p, callsLayout);

		}
	}

	private void bindPaymentView(TextView tv, PayChannel p, LinearLayout ll) {
		tv.setText(p.getDisplayStr());
		ll.setVisibility(View.VISIBLE);
	}

	/**
	 * The list is cleared first, so calling this again replaces the channels instead of appending
	 * to them. Example: the provider gives [AliPay, UPPay] and no recommendation, so
	 * selectedPayment becomes AliPay and payments becomes [UPPay].
	 */
	private void applyProvider(PaymentProvider provider) {
		payments.clear();
		List<PayChannel> list = provider.getPayments();
		for (PayChannel p : list) {
			payments.add(p);
		}
		selectedPayment = provider.getRecommendedPayment();
		if (selectedPayment == null && payments != null && payments.size() > 0) {
			selectedPayment = payments.get(0);
			payments.remove(0);
		}
		logger.print(payments.size() + "=========");
	}

	/**
	 * Hands app id, pay URL, product id and trade number to the web pay screen, then finishes so
	 * this screen is not left behind it.
	 */
	private void startWebPay() {
		Intent intent = new Intent(MDKTradeActivity.this, MDKWebPayActivity.class);
		intent.putExtra("key_app_id", product.app_id);
		intent.putExtra("key_pay_url", product.morePayUrl);
		intent.putExtra("key_product_id", product.productId);
		intent.putExtra("key_trade_no", tradeNo);
		logger.log("外部交易号为=" + tradeNo);
		logger.log("mProduct.morePayUrl=" + product.morePayUrl);
		startActivity(intent);
		finish();
	}

	/**
	 * Channels that don't need async work pay directly on the calling thread; the rest go through
	 * runPay, whose failures reach payCallBack.
	 */
	private void doPay(PayChannel payment) {
		if (!payment.isNeedAsync()) {
			payment.pay();
			return;
		}
		try {
			new PayTaskRunner().runPay(this, payCallBack, "正在支付...", payment);
		} catch (MDKException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// Only pay result codes 0 and 2 go on to confirmation; no result closes the screen through
		// message 3, and any other code is also logged to the bug table.
		case 112: {
			Bundle bdl = data == null ? null : data.getExtras();
			if (bdl == null) {
				handler.sendEmptyMessage(3);
				break;
			}
			int payResultCode = bdl.getInt("resultCode");
			if ((0 != payResultCode) && (2 != payResultCode)) {
				DBManager.insertDBbugLog("table_bug", 0, "ctepay", "51008", "天翼空间返回支付失败");
				handler.sendEmptyMessage(3);
				break;
			}
			// The order number from the result is set on every Store189Pay in the lower list and
			// on the selected one. Each is confirmed on its own PayThread, so confirmPay runs off
			// the main thread.
			String ordersn = bdl.getString("orderSn");
			for (PayChannel payment : payments) {
				if (payment instanceof Store189Pay) {
					((Store189Pay) payment).setOrderSn(ordersn);
					((Store189Pay) payment).prepareConfirm();
					new PayThread((Store189Pay) payment).start();
				}
			}
			if (selectedPayment instanceof Store189Pay) {
				((Store189Pay) selectedPayment).setOrderSn(ordersn);
				((Store189Pay) selectedPayment).prepareConfirm();
				new PayThread((Store189Pay) selectedPayment).start();
			}
		}
			break;
		// Any request code other than 112 is read as a UPPay result: "success" calls onPaySuccess
		// on the UPPay channels, "fail" logs code 51004 and closes through message 3, "cancel"
		// only closes, and any other value does nothing.
		default: {
			logger.log("银联支付结果结束开始");
			if (data == null) {
				handler.sendEmptyMessage(3);
				return;
			}
			String payResult = data.getExtras().getString("pay_result");

			logger.log("银联支付返回的结果为 = " + payResult);

			if (payResult.equalsIgnoreCase("success")) {
				for (PayChannel payment : payments) {
					if (payment instanceof UPPay) {
						((UPPay) payment).onPaySuccess();
					}
				}
				if (selectedPayment instanceof UPPay)
					((UPPay) selectedPayment).onPaySuccess();

			} else if (payResult.equalsIgnoreCase("fail")) {

				DBManager.insertDBbugLog("table_bug", 0, "uppay", "51004", "银联返回支付失败");
				handler.sendEmptyMessage(3);
			} else if (payResult.equalsIgnoreCase("cancel")) {
				handler.sendEmptyMessage(3);
			}

			break;
		}
		}

		// Reached after either branch breaks; the early return on null data in the default branch
		// skips this call.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == recommendPayLayout) {
			if (selectedPayment != null) {
				uploadPaymentStat(selectedPayment);

				try {
					selectedPayment.resetErrOccured();
					new PayTaskRunner().runGetSign(this, signCallBack, "获取支付信息...", selectedPayment);
				} catch (MDKException e) {
					e.printStackTrace();
				}
			}
		} else if (v == aliLayout) {
			// Each kind row uses the first matching channel in the order of payments and stops
			// there with break.
			for (PayChannel p : payments) {
				if (p instanceof AliPay) {
					uploadPaymentStat(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().runGetSign(this, signCallBack, "获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else if (v == momoLayout) {
			for (PayChannel p : payments) {
				if (p instanceof MomoPay) {
					uploadPaymentStat(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().runGetSign(this, signCallBack, "获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else if (v == uppLayout) {
			logger.log("点击银联支付");
			for (PayChannel p : payments) {
				if (p instanceof UPPay) {
					uploadPaymentStat(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().runGetSign(this, signCallBack, "获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else if (v == moreLayout) {
			startWebPay();
		} else if (v == callsLayout) {
			for (PayChannel p : payments) {
				// The calls row picks whichever carrier-style channel comes first in payments.
				if (p instanceof MMPay || p instanceof MMBasePay || p instanceof WoStorePay
						|| p instanceof Store189Pay || p instanceof IGamePay || p instanceof YouyiPayment) {
					uploadPaymentStat(p);
					try {
						p.resetErrOccured();
						new PayTaskRunner().runGetSign(MDKTradeActivity.this, signCallBack, "获取支付信息...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}

					break;
				}
			}
		} else if (v == friendLayout) {
			// The friend row logs "friendpay" and leaves for the friend list without requesting a
			// signature.
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "friendpay");
			startFriendPay();
		}

	}

	/**
	 * Passes the Ploy object itself as an extra, which needs Ploy to be Serializable or Parcelable
	 * for this putExtra overload. Then it finishes this screen.
	 */
	private void startFriendPay() {
		Intent intent = new Intent(MDKTradeActivity.this, MDKFrinedsListActivity.class);
		intent.putExtra("appid", product.app_id);
		intent.putExtra("productid", product.productId);
		intent.putExtra("app_trade_no", tradeNo);
		intent.putExtra("key_ploy_id", ploy);
		logger.log("外部交易号为=" + tradeNo);
		startActivity(intent);
		finish();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The positive button forwards to positiveListener, which must not be null; the negative
	 * button has no listener, so it only dismisses the dialog.
	 */
	public void showAlertDialog(String title, String message, final DialogInterface.OnClickListener positiveListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MDKTradeActivity.this);
		
		builder.setTitle(title).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				positiveListener.onClick(dialog, which);
			}
		}).setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs confirmPay off the UI thread; any exception is only printed, so nothing reports back to
	 * the screen.
	 */
	class PayThread extends Thread {
		Store189Pay payment = null;

		PayThread(Store189Pay payment) {
			this.payment = payment;
		}

		public void run() {
			try {
				payment.confirmPay();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A channel with its error flag set is ignored. A channel that needs no confirmation is posted
	 * as CLIENT_PAY_START, so doPay runs on the handler's thread whichever thread delivered the
	 * signature.
	 */
	public void getSignSuccess(final PayChannel payment) {
		if (!payment.isErrOccured()) {
			if (!payment.isNeedConfirm()) {
				Message msg = new Message();
				msg.what = MDKError.CLIENT_PAY_START;
				msg.obj = payment;
				handler.sendMessage(msg);
			} else {
				// The Momo pay fee is compared with the wallet balance. When it is short,
				// the user is offered web pay instead; otherwise a confirm dialog shows the
				// balance and fee before paying.
				if (wallet.getBalance() < this.product.getCurrentFee(Product.TypeMomoPay)) {// 余额不足
					this.showAlertDialog("提示", "陌陌币余额不足，是否选择其他支付方式", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startWebPay();
						}
					});
				} else {
					String message;

					message = "陌陌币余额:" + wallet.getBalance() + "\n确定花费" +
							payment.getFeeStr() + "购买此商品吗?";

					this.showAlertDialog("提示", message, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog click already runs on the UI thread, so doPay is called
							// directly here without going through the handler.
							doPay(payment);
						}
					});
				}

			}
		}
	}

	/**
	 * The first matching instanceof decides the tag, and all uploads share the same "6" and "3"
	 * arguments. A channel of an unlisted kind uploads nothing.
	 */
	private void uploadPaymentStat(PayChannel payment) {
		if (payment instanceof AliPay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "alipay");
		} else if (payment instanceof MomoPay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "momoney");
		} else if (payment instanceof UPPay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "union");
		} else if (payment instanceof MMPay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "mm");

		} else if (payment instanceof MMBasePay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "cmgame");

		} else if (payment instanceof WoStorePay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "wostore");
		} else if (payment instanceof IGamePay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "igame");
		} else if (payment instanceof Store189Pay) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "189store");

		} else if (payment instanceof YouyiPayment) {
			new StatisticsLogHttpManager().uploadStatisLog(this, true, "6", "3", "yoyipay");

		}
	}

}
