/*
 * Tests the weekly schedule screen: seven day tabs, each listing time slots that can be ticked,
 * with done enabled only while the ticks differ from those loaded. Saves go to server.schedules,
 * keyed by doctor id 1 and then by date. A slot id is four digits of start and four of end, so
 * 09001130 is 09:00 to 11:30. Custom slots come back from TimePickerActivity with result code 100
 * and are sorted into the list; slots already past today and overlapping ticks are refused.
 */
package net.kk.finddoctor.doctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.bean.ScheduleBean.ScheduleTime;

import org.junit.Test;

public class ScheduleTest extends AppTestCase {

	MySchedulingActivity openSchedule() throws Exception {
		logIn(DOCTOR);
		MySchedulingActivity schedule = open(MySchedulingActivity.class, null);
		ListView slots = (ListView) schedule.findViewById(R.id.lv_view);
		// The slots load asynchronously; five are listed before any custom ones are added.
		waitFor(() -> slots.getAdapter().getCount() == 5);
		return schedule;
	}

	/** Taps a slot once the list has been laid out, as a person would. */
	static void tap(MySchedulingActivity schedule, int position) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ListView slots = (ListView) schedule.findViewById(R.id.lv_view);
		// The click goes through performItemClick with a freshly built row as the clicked view, so
		// the list's item listener runs.
		slots.performItemClick(slots.getAdapter().getView(position, null, slots), position, 0);
	}

	static ScheduleTime slot(MySchedulingActivity schedule, int position) {
		// The cast is unchecked; it reads the private slot list of the day shown.
		return ((java.util.List<ScheduleTime>) field(schedule, "schedulyTimeData")).get(position);
	}

	static void addCustom(MySchedulingActivity schedule, String id) {
		schedule.findViewById(R.id.tv_choosetime).performClick();
		Intent picked = new Intent().putExtra("customTime", id).putExtra("customText", id);
		// Feeds back a picker result with code 100 and the id as both time and text, without
		// opening the picker.
		shadowOf(schedule).receiveResult(shadowOf(schedule).getNextStartedActivity(), 100, picked);
	}

	@Test
	public void aDaysSlotsAreTickedAndSavedOnlyAfterAChange() throws Exception {
		MySchedulingActivity schedule = openSchedule();
		assertEquals(7, ((ViewGroup) schedule.findViewById(R.id.ll_schedulyday)).getChildCount());
		// Today's first slot arrives ticked.
		assertEquals(1, slot(schedule, 0).checked);
		((ViewGroup) schedule.findViewById(R.id.ll_schedulyday)).getChildAt(2).performClick();
		// The date of the chosen tab, which is also the key the save below is stored under.
		String date = field(schedule, "date");
		assertEquals(1, slot(schedule, 1).checked);
		assertFalse(schedule.findViewById(R.id.tv_done).isEnabled());
		tap(schedule, 0);
		assertTrue(schedule.findViewById(R.id.tv_done).isEnabled());
		// A second tap brings back the loaded ticks, so done turns off again.
		tap(schedule, 0);
		assertFalse("back to the loaded ticks", schedule.findViewById(R.id.tv_done).isEnabled());
		tap(schedule, 0);
		schedule.findViewById(R.id.tv_done).performClick();
		waitFor(() -> "排期已保存".equals(toast()));
		// Slot 0, now ticked, and slot 1, loaded ticked, are both saved: 08:00 to 10:00 and 10:00
		// to 12:00.
		assertEquals(Arrays.asList("08001000", "10001200"), server.schedules.get(1L).get(date));
		assertFalse(schedule.findViewById(R.id.tv_done).isEnabled());
	}

	@Test
	public void doneSavesTheShownDaysTicksWhenItsSlotsRunPastTheScreen() throws Exception {
		MySchedulingActivity schedule = openSchedule();
		ViewGroup days = (ViewGroup) schedule.findViewById(R.id.ll_schedulyday);
		String[] custom = { "05000600", "06000700", "21002200", "22002300" };
		days.getChildAt(2).performClick();
		for (String id : custom) {
			addCustom(schedule, id);
		}
		// Four custom slots make nine rows, with 22:00 to 23:00 sorted last at index 8, past the
		// screen's end.
		tap(schedule, 8);
		assertEquals("22002300", slot(schedule, 8).id);
		days.getChildAt(3).performClick();
		String date = field(schedule, "date");
		for (String id : custom) {
			addCustom(schedule, id);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		schedule.findViewById(R.id.tv_done).performClick();
		waitFor(() -> "排期已保存".equals(toast()));
		// Done sends the ticks of the day shown, which has none, and not those of the day ticked
		// before.
		assertEquals(Arrays.asList(), server.schedules.get(1L).get(date));
	}

	@Test
	public void pastSlotsOfTodayAndOverlappingSlotsAreRefused() throws Exception {
		MySchedulingActivity schedule = openSchedule();
		addCustom(schedule, "00000001");
		// The slot 00:00 to 00:01 is in the past unless the clock reads 00:00 or 00:01, so the
		// check below covers both cases.
		boolean past = Integer.parseInt(new SimpleDateFormat("HHmm").format(new Date())) > 1;
		tap(schedule, 0);
		assertEquals(past ? 0 : 1, slot(schedule, 0).checked);
		if (past) {
			assertEquals("不能选择过去时间段", toast());
		}
		((ViewGroup) schedule.findViewById(R.id.ll_schedulyday)).getChildAt(2).performClick();
		addCustom(schedule, "09001100");
		// The new 09:00 to 11:00 slot sorts to index 1 and overlaps the ticked 10:00 to 12:00, so
		// it is refused.
		tap(schedule, 1);
		assertEquals("请不要选择重复时间段", toast());
		assertEquals(0, slot(schedule, 1).checked);
		tap(schedule, 0);
		assertEquals("touching 10:00 is no overlap", 1, slot(schedule, 0).checked);
		// Once 08:00 to 10:00 is ticked, 09:00 to 11:00 still overlaps and is refused again.
		tap(schedule, 1);
		assertEquals(0, slot(schedule, 1).checked);
	}

	@Test
	public void aCustomSlotIsPickedAndSortedIn() throws Exception {
		TimePickerActivity picker = open(TimePickerActivity.class, null);
		((TimePicker) picker.findViewById(R.id.tp_start)).setHour(9);
		((TimePicker) picker.findViewById(R.id.tp_start)).setMinute(0);
		((TimePicker) picker.findViewById(R.id.tp_end)).setHour(8);
		picker.findViewById(R.id.tv_confirm).performClick();
		// An end before the start shows a toast and keeps the picker open.
		assertEquals("结束时间必须晚于开始时间", toast());
		assertFalse(picker.isFinishing());
		((TimePicker) picker.findViewById(R.id.tp_end)).setHour(11);
		((TimePicker) picker.findViewById(R.id.tp_end)).setMinute(30);
		picker.findViewById(R.id.tv_confirm).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(100, shadowOf(picker).getResultCode());
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals("09001130", picked.getStringExtra("customTime"));
		assertEquals("09:00-11:30", picked.getStringExtra("customText"));

		MySchedulingActivity schedule = openSchedule();
		schedule.findViewById(R.id.tv_choosetime).performClick();
		Intent request = assertStarted(TimePickerActivity.class);
		shadowOf(schedule).receiveResult(request, 100, picked);
		// 09:00 to 11:30 sorts in after 08:00 to 10:00, and being a change it enables done.
		assertEquals("09001130", slot(schedule, 1).id);
		assertTrue(schedule.findViewById(R.id.tv_done).isEnabled());
		shadowOf(schedule).receiveResult(request, 100, picked);
		assertEquals("您已经设置过同样的时间段", toast());
		// The same slot a second time is refused, so the count stays at five plus one.
		assertEquals(6, ((ListView) schedule.findViewById(R.id.lv_view)).getAdapter().getCount());
	}
}
