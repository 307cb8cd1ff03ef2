/*
 * Exercises account and SDK entry points from the game's side: logging in through the client app
 * or through the quick web page, logging out, the forum, the personal center's bind flows, the
 * foreground log report and direct MDKMomo calls. Tests send engine messages through AlertMessage
 * or call MDKMomo, build the started activities with Robolectric and feed results back to them.
 * They then check the engine calls EngineShadow recorded, toasts, dialogs and the API server's
 * tokens, bindings and requests. loginAsGuest, openCenter and openRedirect chain together into the
 * guest and bind flows, and tearDown calls logout before stopping the host.
 */
package com.fendatia.texaspoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorviria.AlertMessage;
import com.talvetra.gamesdk.activity.MDKPersionalCenterActivity;
import com.talvetra.gamesdk.activity.MDKQuickWebLoginActivity;
import com.talvetra.gamesdk.activity.MDKWebBindActivity;
import com.talvetra.gamesdk.api.MDKAuthentication;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.SDKKit;
import com.talvetra.gamesdk.util.MDKLogoPlaceType;
import com.talvetra.gamesdk.util.MDKUserType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ApiServer;
import standin.AuthRoutes;
import standin.EngineShadow;
import standin.GameHost;

/** Log in and out, forum, personal center, foreground, SDK calls. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private GameHost host;

	@Before
	public void setUp() throws Exception {
		host = GameHost.start();
	}

	@After
	public void tearDown() {
		// Logs out first, because MDKMomo and MDKAuthentication are reached through static
		// defaults rather than through the host.
		MDKMomo.defaultMDKMomo().logout();
		host.stop();
	}

	@Test
	public void loginThroughClientAppGivesServerProfile() throws Exception {
		// host.login gives the engine's login call: args[0] is the user id and args[1] the name.
		EngineShadow.Call call = host.login("token-alice");
		assertEquals("10001", call.args[0]);
		assertEquals("Alice", call.args[1]);
		// args[11] is the server's vtoken for that user, and args[12] is the user type's ordinal.
		assertEquals(host.api.user("10001").getString("vtoken"), call.args[11]);
		assertEquals(MDKUserType.MDKUserTypeNormal.ordinal(), call.args[12]);
		assertEquals("10001", MDKMomo.defaultMDKMomo().getCurrentUserId());
	}

	@Test
	public void loginWithoutClientThroughQuickWebPage() throws Exception {
		EngineShadow.Call call = loginAsGuest();
		assertEquals("20001", call.args[0]);
		assertEquals(MDKUserType.MDKUserTypeQuickLogin.ordinal(), call.args[12]);
		// The quick token held by MDKAuthentication must map to 20001 in the server's token table.
		assertEquals("20001", host.api.tokens.get(MDKAuthentication.defaultAuthentication().getAuthTokenQuick()));
	}

	/** A game may log in without a listener: the login still completes. */
	@Test
	public void loginWithoutListenerStillLogsIn() {
		// Once installClient has run, login starts the client app for a result instead of the
		// quick web page.
		host.installClient(80);
		MDKMomo.defaultMDKMomo().login(host.activity, null);
		IntentForResult sso = host.nextStartedForResult(host.activity);
		// With a null listener, the result is passed to loginWithAuth directly, along with the
		// login's request code and the token in the intent extra.
		MDKMomo.defaultMDKMomo().loginWithAuth(sso.requestCode, Activity.RESULT_OK, new Intent().putExtra("token", "token-alice"), null, host.activity);
		// The user id appears asynchronously, so the test polls for it.
		assertTrue(GameHost.until(() -> "10001".equals(MDKMomo.defaultMDKMomo().getCurrentUserId())));
		// Lets posted main-thread work finish before the server's token table is checked.
		ShadowLooper.idleMainLooper();
		assertEquals("10001", host.api.tokens.get(MDKAuthentication.defaultAuthentication().getAuthToken()));
	}

	@Test
	public void cancelledAtClientFailsLogin() {
		host.installClient(80);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		IntentForResult sso = host.nextStartedForResult(host.activity);
		// A canceled result with no data makes the engine get LoginFail and shows a
		// login-cancelled toast.
		shadowOf(host.activity).receiveResult(sso.intent, Activity.RESULT_CANCELED, null);
		assertNotNull(EngineShadow.await("LoginFail"));
		assertEquals("登录取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void stopNoticeIsShownAndEndsLogin() throws Exception {
		// Makes the first notice type 2 with this content; login then shows it and fails.
		host.api.seed.getJSONArray("notices").getJSONObject(0).put("notice_type", 2).put("notice_content", "停服维护");
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		assertNotNull(EngineShadow.await("LoginFail"));
		WindowManager wm = (WindowManager) host.activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		TextView notice = null;
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Keeps the first announcement text view found among all the views the window manager
			// holds.
			notice = notice != null ? notice : (TextView) view.findViewById(R.id.mdk_view_announcement_textView1);
		}
		assertEquals("停服维护", notice.getText().toString());
		// No activity was started for a result, so the notice stopped login before any sign-in
		// page opened.
		assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
	}

	@Test
	public void staleTokenAsksToReauthorize() {
		// Stores a token the server has no record of, as the MDKMomo.COMMOM kind.
		MDKAuthentication.defaultAuthentication().setAuthToken("token-stale", MDKMomo.COMMOM);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		assertTrue(GameHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// Login finds the token invalid, asks in a dialog whether to reauthorize and clears the
		// authorization.
		assertEquals("token已过期或无效，是否立即重新授权？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(MDKAuthentication.defaultAuthentication().isAuthorized());
	}

	@Test
	public void logoutRequestConfirmsThenEndsProcess() {
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGOUT);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销吗？", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void engineLogoutDropsTokenHereAndOnServer() {
		host.login("token-alice");
		// onLogOut clears authorization at once, but the server drops token-alice later, so the
		// test polls for it.
		AlertMessage.onLogOut();
		assertFalse(MDKAuthentication.defaultAuthentication().isAuthorized());
		assertTrue(GameHost.until(() -> !host.api.tokens.containsKey("token-alice")));
		// The personal center then shows its not-logged-in label.
		assertEquals("未登录", ((TextView) openCenter().findViewById(R.id.mdk_persional_center_info)).getText().toString());
	}

	/** A guest keeps its quick token after logging out, so it logs in again through the web page. */
	@Test
	public void loggedOutGuestReturnsThroughWebPageEvenWithClient() throws Exception {
		loginAsGuest();
		AlertMessage.onLogOut();
		host.installClient(80);
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		// Compares the started activity's class, so an intent for the client app would fail here.
		assertEquals(MDKQuickWebLoginActivity.class.getName(), host.nextStartedForResult(host.activity).intent.getComponent().getClassName());
	}

	@Test
	public void forumNeedsSupportingClient() {
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GOTO_TIEBA);
		ShadowLooper.idleMainLooper();
		// Before login, the forum request only shows a toast that the client app is too old or not
		// installed.
		assertEquals("陌陌客户端版本过低或未安装", ShadowToast.getTextOfLatestToast());
		host.login("token-alice");
		// Clears the activities the login started, so the next started activity is the forum's.
		shadowOf(host.activity).clearNextStartedActivities();
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GOTO_TIEBA);
		ShadowLooper.idleMainLooper();
		// After login, the forum request starts an activity in the client app's package.
		assertEquals("com.talvetra.momo", shadowOf(host.activity).getNextStartedActivity().getPackage());
	}

	@Test
	public void personalCenterShowsGuestAndBindsItThroughWebPage() throws Exception {
		MDKPersionalCenterActivity center = openCenterAsGuest();
		TextView info = center.findViewById(R.id.mdk_persional_center_info);
		Button bind = center.findViewById(R.id.mdk_persional_center_bind);
		// The guest's info shows as Guest 20001, and the bind button is visible.
		assertTrue(info.getText().toString().contains("Guest 20001"));
		bind.performClick();
		IntentForResult page = shadowOf(center).getNextStartedActivityForResult();
		MDKWebBindActivity bindPage = Robolectric.buildActivity(MDKWebBindActivity.class, page.intent).setup().get();
		// AuthRoutes.issueCode makes a server code for user 10002 in app texaspoker; following its
		// redirect in the bind page binds guest 20001 to 10002.
		openRedirect(bindPage, AuthRoutes.issueCode(host.api, "texaspoker", "10002"));
		assertTrue(GameHost.until(bindPage::isFinishing));
		assertEquals("10002", host.api.seed.getJSONObject("bindings").getString("20001"));
		// The center gets the bind page's result code with no data, then shows 10002's profile and
		// hides the bind button.
		shadowOf(center).receiveResult(page.intent, shadowOf(bindPage).getResultCode(), null);
		assertTrue(info.getText().toString().contains("Bob"));
		assertEquals(View.GONE, bind.getVisibility());
	}

	/** The client app first refuses the bind, then binds. */
	@Test
	public void personalCenterBindsGuestThroughClientApp() throws Exception {
		MDKPersionalCenterActivity center = openCenterAsGuest();
		// With the client installed, the bind button goes to the client app instead of the web
		// page.
		host.installClient(80);
		center.findViewById(R.id.mdk_persional_center_bind).performClick();
		IntentForResult sso = shadowOf(center).getNextStartedActivityForResult();
		// RESULT_FIRST_USER counts as a refusal: a bind-failed toast appears, and the button can
		// be pressed again.
		shadowOf(center).receiveResult(sso.intent, Activity.RESULT_FIRST_USER, null);
		assertEquals("绑定失败", ShadowToast.getTextOfLatestToast());
		center.findViewById(R.id.mdk_persional_center_bind).performClick();
		sso = shadowOf(center).getNextStartedActivityForResult();
		// RESULT_OK with token-bob binds guest 20001 to 10002 on the server.
		shadowOf(center).receiveResult(sso.intent, Activity.RESULT_OK, new Intent().putExtra("token", "token-bob"));
		TextView info = center.findViewById(R.id.mdk_persional_center_info);
		assertTrue(GameHost.until(() -> info.getText().toString().contains("Bob")));
		assertEquals("10002", host.api.seed.getJSONObject("bindings").getString("20001"));
	}

	/** Once logged in (the engine's part is TexasPokerTest's), resume reports the device log. */
	@Test
	public void foregroundReportsLogOnceLoggedIn() {
		host.login("token-alice");
		// Pausing then resuming brings the activity back to the foreground, which triggers the
		// /2/log report.
		host.controller.pause().resume();
		assertTrue(GameHost.until(() -> requested("/2/log") > 0));
	}

	@Test
	public void sdkCallsAGameMakes() throws Exception {
		host.login("token-alice");
		MDKMomo momo = MDKMomo.defaultMDKMomo();
		// Setting a game server leads to one /2/dc/fake_verify request carrying token-alice.
		momo.setGameServer(() -> "s1");
		assertTrue(GameHost.until(() -> requested("/2/dc/fake_verify") == 1));
		// The user agent is a JSON object holding the game server just set and the market.
		JSONObject ua = new JSONObject(SDKKit.defaultkit().getUserAgentStr());
		assertEquals("s1", ua.getString("gameserver"));
		assertEquals("fendatia", ua.getString("market"));
		momo.goBindAuth(host.activity);
		// 10001 is already bound, so goBindAuth only shows a bind-failed toast.
		assertEquals("绑定失败，陌陌账号已绑定，请更换陌陌账号", ShadowToast.getTextOfLatestToast());

		momo.showUserCenterLogo(host.activity, MDKLogoPlaceType.TopRight);
		ViewGroup decor = (ViewGroup) host.activity.getWindow().getDecorView();
		// The logo is added as the decor view's last child.
		View logo = decor.getChildAt(decor.getChildCount() - 1);
		// Its FrameLayout gravity is the mask from MDKLogoPlaceType.TopRight.
		assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) logo.getLayoutParams()).gravity);
		shadowOf(host.activity).clearNextStartedActivities();
		logo.performClick();
		assertEquals(MDKPersionalCenterActivity.class.getName(), shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
		momo.hideUserCenterLogo(host.activity);
		// Hiding the logo removes the view from its parent.
		assertNull(logo.getParent());

		// deleteToken clears authorization at once; the server drops the token later.
		momo.deleteToken();
		assertFalse(MDKAuthentication.defaultAuthentication().isAuthorized());
		assertTrue(GameHost.until(() -> !host.api.tokens.containsKey("token-alice")));
	}

	/** Login without a client: 91, the quick web page, its redirect for guest 20001, the token back. */
	private EngineShadow.Call loginAsGuest() throws Exception {
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_LOGIN);
		// With no client installed, login starts MDKQuickWebLoginActivity for a result, and the
		// test builds that page from the started intent.
		IntentForResult page = host.nextStartedForResult(host.activity);
		MDKQuickWebLoginActivity web = Robolectric.buildActivity(MDKQuickWebLoginActivity.class, page.intent).setup().get();
		// A redirect carrying a code for 20001 makes the page finish with a result.
		openRedirect(web, AuthRoutes.issueCode(host.api, "texaspoker", "20001"));
		assertTrue(GameHost.until(web::isFinishing));
		// Passes the page's result code and intent back to the game's activity, which completes
		// the login.
		shadowOf(host.activity).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		return EngineShadow.await("LoginSuccess");
	}

	/** The guest logs in, then the engine sends 118. */
	private MDKPersionalCenterActivity openCenterAsGuest() throws Exception {
		loginAsGuest();
		return openCenter();
	}

	private MDKPersionalCenterActivity openCenter() {
		// Clears earlier started activities so that the one started by the feedback message is the
		// personal center.
		shadowOf(host.activity).clearNextStartedActivities();
		AlertMessage.onSendMessage(AlertMessage.MSG_REQUEST_GOTO_FEED_BACK);
		ShadowLooper.idleMainLooper();
		return Robolectric.buildActivity(MDKPersionalCenterActivity.class, shadowOf(host.activity).getNextStartedActivity()).setup().get();
	}

	private static void openRedirect(Activity web, String url) {
		// Takes the page's WebView as the first child of its content view.
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Calls the view's client directly, as though the page had navigated to url.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}

	private int requested(String path) {
		int n = 0;
		synchronized (host.api) {
			for (ApiServer.Request request : host.api.requests) {
				// Counts only requests to path that carry token-alice.
				if (request.path.equals(path) && request.param("token").equals("token-alice")) {
					n++;
				}
			}
		}
		return n;
	}
}
