package com.talvetra.gamesdk.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.cmgame.billing.api.GameInterface;

import com.dorviria.AlertMessage;
import com.fendatia.texaspoker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.EngineShadow;
import standin.GameHost;

/**
 * Paying for an item, from the engine's request to the trade callback and the engine's answer,
 * and the pay rules: channels and recommendation, the wallet's balance check, the TRADE broadcast's
 * actions, a billing channel refusing or paying, back on the pay screen, and bad product ids.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeJobTest {
	/**
	 * Started in setUp and stopped in tearDown, so the seed data is fresh for every test.
	 */
	private GameHost host;
	/** What the game's trade callback was told, as "success trade_number" or "fail code". */
	private final List<String> results = new ArrayList<>();
	/**
	 * Passed to gotoPay as the game's trade callback. doCancel records nothing, so a cancel leaves
	 * results empty.
	 */
	private final TradeIntentCallBack recorder = new TradeIntentCallBack() {
		@Override
		public void doSuccess(Intent data, Context context) {
			results.add("success " + data.getStringExtra("trade_number"));
		}

		@Override
		public void doFail(int errorCode, Intent data, Context context) {
			results.add("fail " + errorCode);
		}

		@Override
		public void doCancel() {
		}
	};

	@Before
	public void setUp() throws Exception {
		host = GameHost.start();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * Polls until the activity has started an intent; the one-slot array lets the lambda hand the
	 * intent out. The assertion fails if none is started in time.
	 */
	private Intent started(Activity from) {
		Intent[] found = new Intent[1];
		assertTrue(GameHost.until(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null));
		return found[0];
	}

	/** Logs the player in; the client app's login screen is left behind. */
	private void login(String token) {
		assertNotNull(host.login(token));
		// Drains every intent started so far so that started() afterwards sees only the pay
		// screen's intent.
		while (shadowOf(host.activity).getNextStartedActivity() != null) {
		}
	}

	/** Logs the player in, and opens the pay screen as gotoPay(type) starts it. */
	private MDKTradeActivity open(String token, String productId, MDKTradeType type) throws Exception {
		login(token);
		// "game-7" is the game's own trade number, which the web pay test later finds as trade_no.
		MDKTrade.getInstance().gotoPay(productId, "game-7", type, recorder, host.activity);
		// setup() runs the activity through create, start and resume, the way the system would
		// open the pay screen.
		return Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get();
	}

	private static View shown(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The screen may show the view some time after setup, so the click waits until it is
		// visible.
		assertTrue(GameHost.until(view::isShown));
		return view;
	}

	private static View content(Activity activity) {
		// The first child of the content frame is the view the activity set as its content.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static AlertDialog dialog() {
		AlertDialog[] found = new AlertDialog[1];
		// ProgressDialog extends AlertDialog, so loading indicators are skipped to reach the
		// question dialog.
		assertTrue(GameHost.until(() -> (found[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(found[0] instanceof ProgressDialog)));
		return found[0];
	}

	@Test
	public void engineRequestPaysFromTheWallet() throws Exception {
		login("token-alice");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_PAY, "chips_100", "game-77");
		MDKTradeActivity pay = Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get();

		// Choosing the wallet channel opens a confirmation that shows the balance and the fee.
		shown(pay, R.id.mdk_trade_momo).performClick();
		assertEquals("100 Chips", ((TextView) pay.findViewById(R.id.mdk_trade_activity_name)).getText().toString());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.mdk_trade_recommand_pay).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.mdk_trade_upp).getVisibility());
		assertEquals(View.VISIBLE, pay.findViewById(R.id.mdk_trade_friend).getVisibility());
		AlertDialog confirm = dialog();
		assertEquals("陌陌币余额:20.0\n确定花费6.0陌陌币购买此商品吗?", shadowOf(confirm).getMessage().toString());
		// Confirming pays 6.0 from a balance of 20.0, so player 10001's wallet falls to 14.0
		// below.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(GameHost.until(() -> !ShadowLog.getLogsForTag("goto").isEmpty()));
		// The pay flow logs the trade number under tag "goto" followed by a suffix, which is
		// stripped to find the seed trade.
		String tradeNumber = ShadowLog.getLogsForTag("goto").get(0).msg.replace(" ========", "");
		JSONObject trade = host.api.seed.getJSONObject("trades").getJSONObject(tradeNumber);
		assertEquals("paid", trade.getString("status"));
		// The trade keeps the game's trade number passed with the engine's request.
		assertEquals("game-77", trade.getString("extend_number"));
		assertEquals(14.0, host.api.seed.getJSONObject("wallets").getDouble("10001"), 0);
		assertTrue(pay.isFinishing());
		assertNotNull(EngineShadow.await("PaySuccess"));
	}

	@Test
	public void providerKeepsOneChannelPerFeeAndTheRecommendedApart() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Product product = new Product("p");
		// Ali, Momo and MM cost 6 and Upp costs 0, while the payer recommends "momopay".
		product.setFee(6, Product.TypeAliPay);
		product.setFee(6, Product.TypeMomoPay);
		product.setFee(6, Product.TypeMMPay);
		product.setFee(0, Product.TypeUppPay);
		Payer payer = new Payer();
		payer.recommendChannel = "momopay";

		PaymentProvider provider = new PaymentProvider(product, payer, new Ploy(), null, activity);
		// The recommended MomoPay is kept apart from the list, which holds only AliPay: neither
		// the zero-fee Upp nor MMPay is in it.
		assertTrue(provider.getRecommendedPayment() instanceof MomoPay);
		assertEquals(1, provider.getPayments().size());
		assertTrue(provider.getPayments().get(0) instanceof AliPay);

		// With a SIM operator set and a recommendation that matches no channel, AliPay becomes the
		// recommended one and MMPay joins the list as its second entry.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46007");
		payer.recommendChannel = "-";
		provider = new PaymentProvider(product, payer, new Ploy(), null, activity);
		assertTrue(provider.getRecommendedPayment() instanceof AliPay);
		assertEquals(2, provider.getPayments().size());
		assertTrue(provider.getPayments().get(1) instanceof MMPay);
	}

	@Test
	public void walletBelowTheFeeOffersOtherPayment() throws Exception {
		// Bob's wallet holds 2.0, less than the 6.0 fee, so the wallet click offers another
		// payment instead of confirming.
		MDKTradeActivity pay = open("token-bob", "chips_100", MDKTradeType.NORMALTRADE);
		shown(pay, R.id.mdk_trade_momo).performClick();
		AlertDialog offer = dialog();
		assertEquals("陌陌币余额不足，是否选择其他支付方式", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent web = started(pay);
		assertEquals(MDKWebPayActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(host.api.url() + "/2/trade/webpay", web.getStringExtra("key_pay_url"));
		// Bob's wallet is untouched, since the web payment is separate from it.
		assertEquals(2.0, host.api.seed.getJSONObject("wallets").getDouble("10002"), 0);

		WebView page = (WebView) content(Robolectric.buildActivity(MDKWebPayActivity.class, web).setup().get());
		// The page is loaded with the app id, the product and the game's trade number as query
		// parameters.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/2/trade/webpay?appid=texaspoker&productid=chips_100&trade_no=game-7"));
		// Handing the page a URL with pay_result=success plays the page's redirect after payment.
		// Its trade_number, W1, ends up in the recorder.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, host.api.url() + "/done?pay_result=success&trade_number=W1");
		assertTrue(GameHost.until(() -> !results.isEmpty()));
		assertEquals(List.of("success W1"), results);
	}

	@Test
	public void friendPayAsksOneFriend() throws Exception {
		MDKTradeActivity pay = open("token-alice", "chips_100", MDKTradeType.NORMALTRADE);
		shown(pay, R.id.mdk_trade_friend).performClick();
		ListView friends = (ListView) content(Robolectric.buildActivity(MDKFrinedsListActivity.class, started(pay)).setup().get());
		// The friend list is filled asynchronously, so the test waits for both entries before
		// clicking the first one.
		assertTrue(GameHost.until(() -> friends.getAdapter().getCount() == 2));
		assertEquals("Bob", friends.getAdapter().getItem(0));
		shadowOf(friends).performItemClick(0);

		assertTrue(GameHost.until(() -> !results.isEmpty()));
		// Asking a friend ends the player's own trade as a fail with code 30210, while the seed
		// keeps the request.
		assertEquals(List.of("fail 30210"), results);
		JSONObject asked = host.api.seed.getJSONObject("trades").getJSONObject("F10001-1");
		assertEquals("10002", asked.getString("payer"));
		// The request names the chosen friend, Bob (10002), as payer and carries a ploy id.
		assertEquals("first-buy", asked.getString("ploy_id"));
	}

	@Test
	public void quickSwitchPaysWithTheRecommendedChannel() throws Exception {
		login("token-alice");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_PAY, "lucky_pack", "game-9");
		Intent intent = started(host.activity);
		// This product opens the quick pay screen rather than MDKTradeActivity.
		assertEquals(MDKTradeQuickActivity.class.getName(), intent.getComponent().getClassName());
		// The pay button is the content's second child. It stays disabled until the screen has its
		// pay info, hence the wait.
		Button button = (Button) ((ViewGroup) content(Robolectric.buildActivity(MDKTradeQuickActivity.class, intent).setup().get())).getChildAt(1);
		assertTrue(GameHost.until(button::isEnabled));
		assertEquals("陌陌币支付 (余额 20.0) 3.0陌陌币", button.getText().toString());
		button.performClick();

		assertTrue(GameHost.until(() -> !ShadowLog.getLogsForTag("goto").isEmpty()));
		// The quick button pays the recommended channel at once: 20.0 minus 3.0 leaves 17.0.
		assertEquals(17.0, host.api.seed.getJSONObject("wallets").getDouble("10001"), 0);
	}

	@Test
	public void tradeBroadcastActionsReachTheCallback() throws Exception {
		MDKTrade.getInstance().gotoPay("chips_100", "game-7", MDKTradeType.NORMALTRADE, recorder, host.activity);
		// Broadcasts are sent only after gotoPay has registered the recorder, each one with its
		// own trade number.
		for (int action : new int[] { 2, 3, 5, 9 }) {
			host.activity.sendBroadcast(new Intent("com.talvetra.gamesdk.TRADE").putExtra("action", action).putExtra("trade_number", "T" + action));
		}
		ShadowLooper.idleMainLooper();
		// Delivery runs on the main looper in send order. Action 2 gives the success with its
		// trade number; of the other three, two give fails and one adds nothing.
		assertEquals(List.of("success T2", "fail 30210", "fail 30211"), results);
	}

	/** A refused channel, then back on the pay screen: the player is told, the engine hears PayFail. */
	@Test
	public void engineHearsARefusedOrAbandonedPayment() throws Exception {
		login("token-alice");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_PAY, "chips_100", "game-77");
		MDKTradeActivity pay = Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get();
		// With no billing channel set to pay, the recommended channel refuses: the player gets a
		// toast and the pay screen closes.
		shown(pay, R.id.mdk_trade_recommand_pay).performClick();
		assertNotNull(EngineShadow.await("PayFail"));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());

		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_PAY, "chips_100", "game-78");
		// Pressing back on a new pay screen abandons the trade, which adds a second PayFail.
		Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get().onBackPressed();
		assertEquals("用户主动放弃", ShadowToast.getTextOfLatestToast());
		assertEquals(2, EngineShadow.named("PayFail").size());
	}

	/** The game ships China Mobile's game billing: started with the game, it pays once set paid. */
	@Test
	public void shippedBillingSdkPays() throws Exception {
		// The first product's fees are replaced with a single entry, and the SIM operator is set,
		// so that the billing SDK's channel is the one offered.
		host.api.seed.getJSONArray("products").getJSONObject(0).put("fees", new JSONObject().put("100", 6));
		shadowOf((TelephonyManager) host.activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
		// paid is static, so the finally block resets it for the tests that follow.
		GameInterface.paid = true;
		try {
			login("token-alice");
			AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_PAY, "chips_100", "game-77");
			MDKTradeActivity pay = Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get();
			shown(pay, R.id.mdk_trade_recommand_pay).performClick();
			assertNotNull(EngineShadow.await("PaySuccess"));
		} finally {
			GameInterface.paid = false;
		}
	}

	/** The 189 store's screen closed with no result: the trade fails and the pay screen closes. */
	@Test
	public void storeScreenClosedWithoutResultFailsTheTrade() throws Exception {
		MDKTradeActivity pay = open("token-alice", "chips_100", MDKTradeType.NORMALTRADE);
		// A canceled result with no data fails the trade with code 30211 and closes the pay
		// screen.
		pay.onActivityResult(112, Activity.RESULT_CANCELED, null);
		assertTrue(GameHost.until(() -> !results.isEmpty()));
		assertEquals(List.of("fail 30211"), results);
		assertTrue(pay.isFinishing());
	}

	/** A pay switch other than 1 or 2, or an answer without its product, fails once and opens nothing. */
	@Test
	public void unusablePayScreenAnswerFailsOnce() throws Exception {
		login("token-alice");
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// A fail reported off the main looper is recorded under a different string, so the final
		// equality also checks the thread.
		IntentListener listener = new IntentListener() {
			@Override
			public void onSuccess(Intent intent) {
				got.add("intent " + intent);
			}

			@Override
			public void onFial(Exception exception) {
				// onFial is the listener's failure callback.
				got.add(Looper.myLooper() == Looper.getMainLooper() ? "fail" : "fail off the main thread");
			}

			@Override
			public void onCancel() {
			}
		};
		// A switch of 0 on the second product makes the first getIntent fail.
		host.api.seed.getJSONArray("products").getJSONObject(1).put("switch", 0);
		MDKTrade.getInstance().getIntent("lucky_pack", "game-9", listener, host.activity);
		assertTrue(GameHost.until(() -> got.size() == 1));
		// This override answers with switch 1 but no product, so the second call fails too.
		host.api.route("/2/trade/product/quickpayv2", r -> new JSONObject().put("payment", new JSONObject().put("switch", 1)));
		MDKTrade.getInstance().getIntent("lucky_pack", "game-9", listener, host.activity);
		// Waiting for two or more and then comparing exactly catches any extra callback or opened
		// intent.
		assertTrue(GameHost.until(() -> got.size() >= 2));
		assertEquals(List.of("fail", "fail"), got);
	}

	@Test
	public void badProductIdsEndTheirOwnWay() throws Exception {
		MDKTradeActivity empty = open("token-alice", "", MDKTradeType.NORMALTRADE);
		// An empty product id ends the screen at once with result code 40105.
		assertEquals(40105, shadowOf(empty).getResultCode());
		assertTrue(empty.isFinishing());
		// The empty id's screen still asks for its pay info, which fails too.
		assertTrue(GameHost.until(() -> !results.isEmpty()));
		// Cleared so the second part's check sees only the unknown product's result.
		results.clear();
		MDKTrade.getInstance().gotoPay("no_such_item", "game-8", MDKTradeType.NORMALTRADE, recorder, host.activity);
		MDKTradeActivity unknown = Robolectric.buildActivity(MDKTradeActivity.class, started(host.activity)).setup().get();
		assertTrue(GameHost.until(() -> !results.isEmpty()));
		// An unknown product id reaches the callback as a fail with code 30212 and closes its
		// screen.
		assertEquals(List.of("fail 30212"), results);
		assertTrue(unknown.isFinishing());
		// No trades entry in the seed means neither bad id created a trade.
		assertFalse(host.api.seed.has("trades"));
	}
}
