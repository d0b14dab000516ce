/*
 * Tests the doctor's main screen: the header and sliding menu, how verification status picks the
 * badge and the link targets, paging of the order list and switching to the history tab, row
 * actions, the update offer, a rejected token, and the double back exit. The helpers at the top
 * find an order by status, build one row straight from the adapter, and read the order counter.
 * Private fields are read by name through field. Results of started activities are handed back by
 * hand with receiveResult, because Robolectric does not deliver them.
 */
package net.kk.finddoctor.doctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.adapter.OrderListAdapter;
import net.kk.finddoctor.doctor.bean.OrderBean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTestCase {

	/**
	 * Returns the first index in orderList whose order has this status; throwing AssertionError
	 * makes a test fail plainly when the loaded orders lack that status.
	 */
	static int position(MainActivity main, int status) {
		for (int i = 0; i < main.orderList.size(); i++) {
			if (main.orderList.get(i).status == status) {
				return i;
			}
		}
		throw new AssertionError("no order in status " + status);
	}

	/**
	 * Builds the row with no convertView and the list's inner ListView as parent, so its buttons
	 * can be clicked without layout or scrolling; the field name "orderAdatpter" is used as it
	 * stands.
	 */
	static View row(MainActivity main, int position) {
		OrderListAdapter adapter = field(main, "orderAdatpter");
		return adapter.getView(position, null, ((PullToRefreshListView) main.findViewById(R.id.lv_order)).getRefreshableView());
	}

	static String counter(MainActivity main) {
		return ((TextView) field(main, "tv_order_count")).getText().toString();
	}

	@Test
	public void headerShowsTheDoctorAndTheMenuOpensItsScreens() throws Exception {
		MainActivity main = openMain(DOCTOR);
		assertEquals("王明", text(main, R.id.tv_name));
		assertEquals("主任医师", text(main, R.id.tv_title));
		assertEquals("心内科", text(main, R.id.tv_department));
		assertEquals("已审核", text(main, R.id.tv_status));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_verify).getVisibility());
		assertFalse(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.iv_my).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		main.findViewById(R.id.rl_person).performClick();
		assertStarted(PersonalInfoActivity.class);
		main.findViewById(R.id.ll_scheduling).performClick();
		assertStarted(MySchedulingActivity.class);
		main.findViewById(R.id.ll_setting).performClick();
		assertStarted(SetActivity.class);
	}

	@Test
	public void statusPicksTheBadgeTheVerifyLinkAndThePersonRow() throws Exception {
		logIn(DOCTOR);
		ActivityController<MainActivity> controller = controller(MainActivity.class, null);
		MainActivity main = controller.get();
		// Both arrays are indexed by status 0 to 3; status 2 has no verify target, and its person
		// row opens PersonalInfoActivity.
		String[] badges = { "未审核", "审核中", "已审核", "审核未通过" };
		Class<?>[] verify = { CompleteInfoActivity.class, WaitCheckedActivity.class, null, CompleteInfoActivity.class };
		for (int status = 0; status < 4; status++) {
			app.getLogin_info().userinfo.status = status;
			// Pausing and resuming makes the screen show the status just set on the session.
			controller.pause().resume();
			assertEquals(badges[status], text(main, R.id.tv_status));
			assertEquals(status == 2 ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.tv_verify).getVisibility());
			// Both taps are made for each status, yet the checks below let exactly one activity
			// start, the one named for that status.
			main.findViewById(R.id.tv_verify).performClick();
			main.findViewById(R.id.rl_person).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals((status == 2 ? PersonalInfoActivity.class : verify[status]).getName(), started.getComponent().getClassName());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void ordersPageByTenAndStopWhenAPageIsShort() throws Exception {
		MainActivity main = openMain(DOCTOR);
		assertEquals(10, main.orderList.size());
		assertEquals("今日订单数：", ((TextView) field(main, "tv_order")).getText().toString());
		// Twelve is the total for today, while only the first page of ten is listed.
		assertEquals("12", counter(main));
		main.onPullUpToRefresh(null);
		// The second page brings two rows; because that page is shorter than ten, iscontinue turns
		// false.
		waitFor(() -> main.orderList.size() == 12);
		assertFalse((boolean) field(main, "iscontinue"));
		main.onPullUpToRefresh(null);
		// With iscontinue false a pull-up sends no request, so isRefresh stays false.
		assertFalse("no further page is asked for", (boolean) field(main, "isRefresh"));
		// a refresh still on its way when the tab changes: only the history tab's answer is shown
		main.onPullDownToRefresh(null);
		main.findViewById(R.id.rb_order_history).performClick();
		// Gives the stale today-tab answer time to arrive, so the check that follows proves it was
		// dropped, not just late.
		Thread.sleep(1000);
		waitFor(() -> main.orderList.size() == 10);
		// After one page pageIndex is 2: it holds the next page to ask for.
		assertEquals(2, (int) field(main, "pageIndex"));
		assertEquals("已接诊患者数：", ((TextView) field(main, "tv_order")).getText().toString());
		// The history counter counts doctor 1's orders in status 2 or with a star above zero.
		long treated = server.orders.values().stream().filter(o -> o.get("doctorid").getAsInt() == 1
				&& (o.get("status").getAsInt() == 2 || o.get("star").getAsInt() > 0)).count();
		assertEquals(String.valueOf(treated), counter(main));
		// Any order dated today in the history list must be in status 1.
		assertTrue(main.orderList.stream().noneMatch(o -> o.status != 1 && o.visitdate.equals(java.time.LocalDate.now().toString())));
		// A pull-down starts over at page 1, so the list holds 10 rows again rather than 20.
		main.onPullDownToRefresh(null);
		waitFor(() -> (int) field(main, "pageIndex") == 2);
		assertEquals("a refresh replaces the list", 10, main.orderList.size());
	}

	@Test
	public void cancellingAnOrderRemovesItsRow() throws Exception {
		MainActivity main = openMain(DOCTOR);
		// Status 3 rows carry the cancel button; the reason chosen in the dialog reaches the
		// server as cancelreason 1.
		int position = position(main, 3);
		long id = main.orderList.get(position).id;
		row(main, position).findViewById(R.id.cancel_order).performClick();
		assertTrue(clickInDialog("和患者协商"));
		waitFor(() -> main.orderList.size() == 9);
		// The counter drops from 12 to 11 along with the removed row.
		assertEquals("11", counter(main));
		JsonObject order = server.orders.get(id);
		assertEquals(1, order.get("status").getAsInt());
		assertEquals(1, order.get("cancelreason").getAsInt());
	}

	@Test
	public void evaluatingATreatedOrderRemovesItsRow() throws Exception {
		MainActivity main = openMain(DOCTOR);
		// A status 2 row's status button also opens the evaluation screen; only the status 3 row
		// is evaluated below.
		row(main, position(main, 2)).findViewById(R.id.btn_status).performClick();
		assertStarted(EvaluateActivity.class);
		int position = position(main, 3);
		long id = main.orderList.get(position).id;
		row(main, position).findViewById(R.id.already_treat).performClick();
		Intent request = assertStarted(EvaluateActivity.class);
		EvaluateActivity evaluate = open(EvaluateActivity.class, request);
		evaluate.findViewById(R.id.tv_submit).performClick();
		// Submitting without a star only shows a toast; the rating is set next.
		assertEquals("请选择评价星级", toast());
		((RatingBar) evaluate.findViewById(R.id.rb_star)).setRating(4);
		evaluate.findViewById(R.id.tv_submit).performClick();
		waitFor(evaluate::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(evaluate).getResultCode());
		// The evaluation's result is passed to the main screen with the intent that started it,
		// which removes the row and lowers the counter.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(evaluate).getResultIntent());
		assertEquals(9, main.orderList.size());
		assertEquals("11", counter(main));
		assertEquals(4, server.orders.get(id).get("star").getAsInt());
		assertEquals("已完成", server.orders.get(id).get("statusdescription").getAsString());
	}

	@Test
	public void aCancelledOrderShowsItsReason() throws Exception {
		MainActivity main = openMain(DOCTOR);
		OrderBean order = main.orderList.get(position(main, 0));
		View row = row(main, position(main, 0));
		// A status 0 row's status button shows the cancel reason.
		assertEquals("查看原因", ((TextView) row.findViewById(R.id.btn_status)).getText().toString());
		row.findViewById(R.id.btn_status).performClick();
		CancelOrderActivity cancel = open(CancelOrderActivity.class, assertStarted(CancelOrderActivity.class));
		assertEquals(order.username, text(cancel, R.id.tv_name));
		assertEquals(order.visittime, text(cancel, R.id.tv_time));
		// Reason 1 shows the negotiated text, any other value the generic one.
		assertEquals(order.cancelreason == 1 ? "和患者协商" : "其他原因", text(cancel, R.id.tv_reason));
	}

	@Test
	public void thePhoneIconCallsThePatientAfterConfirming() throws Exception {
		MainActivity main = openMain(DOCTOR);
		row(main, 0).findViewById(R.id.iv_call).performClick();
		// The call starts only after the dialog is confirmed, and it dials the mobile of the row's
		// order.
		assertTrue(clickInDialog("呼叫"));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + main.orderList.get(0).mobile, call.getDataString());
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		openMain(DOCTOR);
		// The version check answers later, so this polls until the dialog with the update button
		// can be clicked.
		waitFor(() -> clickInDialog("更新"));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getString(R.string.base_url) + "download/doctor-1.1.apk", view.getDataString());
	}

	@Test
	public void anUnknownTokenLeadsToTheLoginScreenWithTheSessionCleared() throws Exception {
		logIn(DOCTOR);
		// The server rejects this token, so opening the main screen ends on the login screen.
		app.getLogin_info().token.accesstoken = "revoked";
		open(MainActivity.class, null);
		assertStarted(LoginActivity.class);
		assertNull(app.getLogin_info());
		assertEquals(0, app.loginState);
		// The saved record is written over with loginState 0, not removed, so the check looks for
		// that text in the stored JSON.
		assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("logininfo", "").contains("\"loginState\":0"));
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = openMain(DOCTOR);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// The first back only shows a toast; a second one straight after finishes the screen.
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}
