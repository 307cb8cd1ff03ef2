/*
 * A single-button pay screen. onCreate builds the product from the Intent and loads pay info with
 * wallet and ploy. showPayment then picks the recommended channel, or the first one, and enables
 * the button. A tap clears the channel's error flag and requests a sign, then either pays at once
 * or runs the payment as an async task. Results arrive through handler: what 2 reports success
 * with the channel's Intent, any other value reports result 5, and both close the screen. Channels
 * that pay in another activity report back through onActivityResult.
 */
package com.talvetra.gamesdk.trade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;

/**
 * Quick pay (the server's payment switch 2): the product and one button that signs and pays with
 * the recommended channel (or the first one), without the list of channels.
 */
public class MDKTradeQuickActivity extends TradeBaseActivity {
	private Product product;
	private Payer wallet = new Payer();
	private Ploy ploy = new Ploy();
	/**
	 * Set once in showPayment; signAndPay and onActivityResult both rely on it.
	 */
	private PayChannel payment;
	private TextView nameView;
	private Button payButton;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// IGamePay sends 2 with an Intent on success and 3 on failure; any value other than 2
			// is reported as result 5.
			if (msg.what == 2) {
				sendTradeResult((Intent) msg.obj, 2);
			} else {
				sendTradeResult(new Intent(), 5);
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		nameView = new TextView(this);
		payButton = new Button(this);
		// The button stays disabled until showPayment has a channel, so signAndPay never runs with
		// payment null.
		payButton.setEnabled(false);
		layout.addView(nameView);
		layout.addView(payButton);
		setContentView(layout);

		product = new Product(getIntent().getStringExtra("key_product_id"));
		product.extendNumber = getIntent().getStringExtra("key_trade_no");
		try {
			new PayTaskRunner().runGetPayInfo(this, new HttpCallBack<Object>() {
				@Override
				public void doSucess(Object response, String... orther) {
					// wallet and ploy are the same objects passed to runGetPayInfo. The provider
					// builds channels from them that post results to this activity's handler.
					showPayment(new PaymentProvider(product, wallet, ploy, handler, MDKTradeQuickActivity.this));
				}

				@Override
				public void doFailure(Exception error, int errorCode) {
					Intent data = new Intent();
					data.putExtra("emsg", error.getMessage());
					data.putExtra("product_id", product.productId);
					MDKTrade.getInstance().getTradeCallBack().doFail(errorCode, data, MDKTradeQuickActivity.this);
					finish();
				}

				@Override
				public void doCancel() {
				}
			}, "获取支付信息,请稍等...", product, wallet, ploy);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	private void showPayment(PaymentProvider provider) {
		nameView.setText(product.productName);
		payment = provider.getRecommendedPayment();
		// With no recommended channel the first one is used; if there are none, the button stays
		// disabled with a notice.
		if (payment == null && !provider.getPayments().isEmpty()) {
			payment = provider.getPayments().get(0);
		}
		if (payment == null) {
			payButton.setText("暂无可用的支付方式");
			return;
		}
		payButton.setText(payment.getDisplayStr() + " " + payment.getFeeStr());
		payButton.setEnabled(true);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signAndPay();
			}
		});
	}

	private void signAndPay() {
		// Clears the failure from an earlier attempt; without this, the isErrOccured check below
		// would stop every retry.
		payment.resetErrOccured();
		try {
			new PayTaskRunner().runGetSign(this, new HttpCallBack<PayChannel>() {
				@Override
				public void doSucess(PayChannel p, String... orther) {
					// The channel recorded its own failure during signing and has already sent its
					// message (IGamePay sends 3), so nothing more is done here.
					if (p.isErrOccured()) {
						return;
					}
					// Channels that don't need async pay on this thread; the others go through
					// runPay, whose failure reports result 5.
					if (!p.isNeedAsync()) {
						p.pay();
						return;
					}
					try {
						new PayTaskRunner().runPay(MDKTradeQuickActivity.this, new HttpCallBack<Object>() {
							@Override
							public void doSucess(Object response, String... orther) {
							}

							@Override
							public void doFailure(Exception error, int errorCode) {
								handler.sendEmptyMessage(3);
							}

							@Override
							public void doCancel() {
							}
						}, "正在支付...", p);
					} catch (MDKException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void doFailure(Exception error, int errorCode) {
					handler.sendEmptyMessage(3);
				}

				@Override
				public void doCancel() {
				}
			}, "获取支付信息...", payment);
		} catch (MDKException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The result of a channel that pays in another screen: the 189 store (request 112) or UnionPay.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen closed without a result may return no data, and no extras counts as failure.
		Bundle extras = data == null ? null : data.getExtras();
		if (extras == null) {
			handler.sendEmptyMessage(3);
		} else if (requestCode == 112 && payment instanceof Store189Pay
				&& (extras.getInt("resultCode") == 0 || extras.getInt("resultCode") == 2)) {
			// Result codes 0 and 2 from request 112 both go on to confirmation. prepareConfirm
			// runs here, and confirmPay then runs on its own thread.
			final Store189Pay store = (Store189Pay) payment;
			store.setOrderSn(extras.getString("orderSn"));
			store.prepareConfirm();
			new Thread() {
				public void run() {
					try {
						store.confirmPay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else if (requestCode != 112 && payment instanceof UPPay && "success".equalsIgnoreCase(extras.getString("pay_result"))) {
			((UPPay) payment).onPaySuccess();
		} else {
			// Any other case, such as a different request, another channel or a non-success
			// result, is reported as failure.
			handler.sendEmptyMessage(3);
		}
	}
}
