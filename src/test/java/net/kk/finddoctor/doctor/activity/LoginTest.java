/*
 * Drives the launch and login screens through Robolectric: what each tap starts, what error or
 * toast it shows, what request reaches the server object, and what session ends up saved. Each
 * test opens activities with the base-class helpers and reads back the server's record of
 * requests: lastForm for the last form sent and issuedCode for the SMS code given to a number.
 * Asynchronous results are awaited with waitFor rather than asserted at once.
 */
package net.kk.finddoctor.doctor.activity;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Button;

import com.google.gson.Gson;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.bean.LoginBean;
import net.kk.finddoctor.doctor.http.SignUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class LoginTest extends AppTestCase {

	@Test
	public void firstLaunchShowsTheGuideThenTheLoginScreen() throws Exception {
		open(LogoActivity.class, null);
		assertStarted(GuideViewActivity.class);
		GuideViewActivity guide = open(GuideViewActivity.class, null);
		guide.findViewById(R.id.btn_start).performClick();
		assertStarted(LoginActivity.class);
		assertTrue(guide.isFinishing());
		// The second launch is expected to skip the guide, which only holds if tapping start left
		// state that outlives the guide activity.
		open(LogoActivity.class, null);
		assertStarted(LoginActivity.class);
	}

	@Test
	public void smsCodeIsRequestedForAnElevenDigitNumberAndCountsDown() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		Button getCode = (Button) login.findViewById(R.id.get_code);
		getCode.performClick();
		assertEquals("手机号不能为空", error(login, R.id.et_mobile).toString());
		// Ten digits, so this number is rejected like the empty one and, as the null lastForm
		// shows, neither attempt sends a request.
		type(login, R.id.et_mobile, "1380000000");
		getCode.performClick();
		assertEquals("请输入正确的手机号", error(login, R.id.et_mobile).toString());
		assertNull(server.lastForm);
		type(login, R.id.et_mobile, DOCTOR);
		getCode.performClick();
		// The countdown text appears only after the request returns, so this polls; the button
		// stays unclickable while it runs.
		waitFor(() -> getCode.getText().toString().contains("秒后"));
		assertFalse(getCode.isClickable());
		assertNotNull(server.issuedCode(DOCTOR));
		// the call carried the default fields and a sign over the others
		Map<String, String> form = new HashMap<String, String>(server.lastForm);
		// The sign is taken out before recomputing, because it is computed over every other field
		// and must not include itself.
		String sign = form.remove("sign");
		assertEquals("1", form.get("apiversion"));
		assertEquals("1.0", form.get("appversion"));
		assertTrue(form.keySet().containsAll(java.util.Arrays.asList("deviceid", "devicename", "devicetype", "timestamp")));
		assertEquals(SignUtil.getFialSign(form), sign);
	}

	@Test
	public void loginChecksTheFieldsAndTheAgreementThenSavesTheSession() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		Button btnLogin = (Button) login.findViewById(R.id.btn_login);
		btnLogin.performClick();
		assertEquals("手机号不能为空", error(login, R.id.et_mobile).toString());
		// Eleven digits yet still rejected, so the number check tests more than the length.
		type(login, R.id.et_mobile, "12800000001");
		btnLogin.performClick();
		assertEquals("请输入正确的手机号", error(login, R.id.et_mobile).toString());
		type(login, R.id.et_mobile, DOCTOR);
		btnLogin.performClick();
		assertEquals("请输入验证码", error(login, R.id.et_code).toString());
		// Threads are snapshotted so the wait below can require that toggling the agreement left
		// no new thread named like the java.util.Timer defaults running.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The agreement starts ticked: the first tap disables login and the second enables it
		// again.
		login.findViewById(R.id.iv_is_checked).performClick();
		waitFor(() -> !btnLogin.isClickable());
		login.findViewById(R.id.iv_is_checked).performClick();
		waitFor(btnLogin::isClickable);
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith("Timer-") && !before.contains(thread)));
		login.findViewById(R.id.get_code).performClick();
		waitFor(() -> server.issuedCode(DOCTOR) != null);
		// Picks a code that surely differs from the issued one: if the server issued 000000,
		// 111111 is typed instead.
		type(login, R.id.et_code, "000000".equals(server.issuedCode(DOCTOR)) ? "111111" : "000000");
		btnLogin.performClick();
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(login.isFinishing());
		type(login, R.id.et_code, server.issuedCode(DOCTOR));
		btnLogin.performClick();
		assertStarted(MainActivity.class);
		assertTrue(login.isFinishing());
		// The session is stored as Gson JSON under "logininfo" in the "user" preferences, and is
		// read back the same way here.
		LoginBean saved = new Gson().fromJson(app.getSharedPreferences("user", Context.MODE_PRIVATE)
				.getString("logininfo", ""), LoginBean.class);
		assertEquals(1, saved.loginState);
		assertEquals("王明", saved.data.userinfo.username);
		// The server record gains "baid" some time after login, so this waits instead of asserting
		// at once.
		waitFor(() -> server.doctors.get(DOCTOR).has("baid"));
	}

	@Test
	public void aSavedVerifiedSessionLogsInOnTheNextLaunch() throws Exception {
		logIn(DOCTOR);
		// The session saved by logIn is loaded before the screen opens, so the login screen sees a
		// verified doctor and forwards to the main screen.
		app.getUserInfo();
		LoginActivity login = open(LoginActivity.class, null);
		assertStarted(MainActivity.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void anUnverifiedSessionStaysOnTheLoginScreen() throws Exception {
		// This number's session is not a verified one, so the screen stays and only pre-fills the
		// mobile field.
		logIn("13700000000");
		app.getUserInfo();
		LoginActivity login = open(LoginActivity.class, null);
		assertFalse(login.isFinishing());
		assertEquals("13700000000", text(login, R.id.et_mobile));
	}

	@Test
	public void agreementLinkOpensTheAgreement() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		login.findViewById(R.id.more_xieyi).performClick();
		UseHelpActivity help = open(UseHelpActivity.class, assertStarted(UseHelpActivity.class));
		assertEquals(app.getString(R.string.use_agreement), text(help, R.id.tv_content));
	}

	@Test
	public void backOnTheLoginScreenFinishesEveryScreen() throws Exception {
		UseHelpActivity help = open(UseHelpActivity.class, null);
		LoginActivity login = open(LoginActivity.class, null);
		// Back finishes the earlier help screen as well as the login screen, so it closes every
		// open screen, not just the top one.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(help.isFinishing());
		assertTrue(login.isFinishing());
	}
}
