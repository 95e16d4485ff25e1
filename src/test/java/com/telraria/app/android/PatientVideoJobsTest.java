/*
 * Drives the patient's self-rehab screens, reached from the home tab, and checks what ends up in
 * the patient's plan in server.db. The tests cover the body map and disease list, searching for
 * the disease self-test and answering it with and without a therapist, gym videos, and opening a
 * video to play. Each test logs in the Db.User from patient() and moves screen to screen with
 * next(...). It waits with waitFor or waitUntil for each reply before asserting, because lists,
 * toasts and plan changes arrive asynchronously. Plans are compared in order as lists of video ids
 * through the two ids overloads. The private helpers send raw touches (a tap, a drag) and answer
 * one self-test question at a time.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telraria.app.android.common.ui.BodyPartActivity;
import com.telraria.app.android.common.ui.VideoPlayActivity;
import com.telraria.app.android.user.ui.HomeActivity;
import com.telraria.app.android.user.ui.ShouDongXuanquActivity;
import com.telraria.app.android.user.ui.UserDiseaseZiCeActivity;
import com.telraria.app.android.user.ui.UserDiseaseZiCeResultActivity;
import com.telraria.app.android.user.ui.UserHomePageActivity;
import com.telraria.app.android.user.ui.UserKangFuFangAnActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.views.body.BodyView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ihealth.Db;

/** Finding rehab videos for a condition, the disease self-test, gym videos and watching a video. */
public class PatientVideoJobsTest extends PatientJobs {

	@Test
	public void bodyMapFindsVideosToAddToMyPlan() {
		Db.User me = patient();
		UserMainActivity main = logIn(me);
		UserHomePageActivity self = selfRehab(main);

		BodyView body = (BodyView) self.findViewById(R.id.body_view);
		// The tap point is given in the body map's own units and multiplied by BodyView.widthScale
		// and heightScale before it is dispatched as a down and up pair.
		touch(body, (271 + 15) * BodyView.widthScale, (184 + 15) * BodyView.heightScale); // 肩部
		BodyPartActivity part = next(BodyPartActivity.class);
		// inRow is handed the text view that waitFor found for 肩周炎, so the tv_shoudong that gets
		// clicked belongs to that disease's row and not to whichever row comes first.
		inRow(waitFor(part, R.id.disease_name_txt, "肩周炎"), R.id.tv_shoudong).performClick();

		ShouDongXuanquActivity videos = next(ShouDongXuanquActivity.class);
		waitFor(videos, R.id.group_text, "早期");
		TextView pendulum = waitFor(videos, R.id.tv_video_name, "钟摆运动");
		assertEquals("50s", ((TextView) inRow(pendulum, R.id.video_time)).getText().toString());
		inRow(pendulum, R.id.tvAddFangan).performClick();
		// Waiting for the toast first means the add request has been answered before me.plan is
		// read on the next line.
		waitUntil("the video added", () -> "加入成功!".equals(latestToast()));
		assertEquals(ids("1005"), ids(me.plan));
		// The expected colour is looked up from the app's own R.color.orange, so the check follows
		// the resource and not a hard-coded value.
		assertEquals(main.getResources().getColor(R.color.orange), planTabButton(main).getCurrentTextColor());
	}

	@Test
	public void diseaseListShowsASinglePhaseDiseaseAsOneGroup() {
		UserMainActivity main = logIn(patient());
		UserHomePageActivity self = selfRehab(main);
		click(self, R.id.button_two);
		inRow(waitFor(self, R.id.disease_name_txt, "网球肘"), R.id.tv_shoudong).performClick();

		ShouDongXuanquActivity videos = next(ShouDongXuanquActivity.class);
		// A disease with a single phase gets one group headed by its own name, not by a phase name
		// such as the 早期 seen in the body-map test.
		waitFor(videos, R.id.group_text, "网球肘");
		waitFor(videos, R.id.tv_video_name, "腕伸肌拉伸");
		waitFor(videos, R.id.tv_video_name, "握力球训练");
	}

	@Test
	public void selfTestFoundBySearchGivesAPlan() {
		Db.User me = patient();
		UserMainActivity main = logIn(me);
		UserHomePageActivity self = selfRehab(main);
		click(self, R.id.button_two);
		AutoCompleteTextView search = (AutoCompleteTextView) self.findViewById(R.id.al_user_search);
		// The search box has no adapter until the disease names come back, and text typed before
		// that would have nothing to filter.
		waitUntil("the disease names", () -> search.getAdapter() != null);
		search.requestFocus();
		search.setText("脑卒");
		// Requiring the last suggestion to contain 脑卒 shows the adapter now reflects the typed
		// text and no longer shows a longer, unfiltered list.
		waitUntil("the names with 脑卒", () -> search.getAdapter().getCount() > 0 && search.getAdapter().getItem(search.getAdapter().getCount() - 1).toString().contains("脑卒"));
		search.performClick();
		// The suggestions show in a ListPopupWindow, and Robolectric's application shadow hands
		// back the latest one, whose list view holds the rows.
		ListView dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
		waitUntil("the drop-down", () -> dropDown.getChildCount() > 0);
		assertEquals("脑卒中", ((TextView) dropDown.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		dropDown.performItemClick(dropDown.getChildAt(0), 0, dropDown.getItemIdAtPosition(0));

		UserDiseaseZiCeActivity test = next(UserDiseaseZiCeActivity.class);
		// answer checks the question title before it clicks, so a question that comes out of order
		// fails as a plain text mismatch.
		answer(test, "您目前上肢的活动情况如何？", "上肢不能自主抬起");
		answer(test, "您目前站立和行走的情况如何？", "能站立但行走不稳");
		answer(test, "您手部的精细动作（如扣纽扣、用筷子）如何？", "基本正常");
		answer(test, "病后是否在康复师的指导下进行康复训练？", "是");

		UserDiseaseZiCeResultActivity result = next(UserDiseaseZiCeResultActivity.class);
		assertEquals("这是为您量身指定的康复方案，请按时锻炼。祝您早日康复！", ((TextView) result.findViewById(R.id.et_show_result)).getText().toString());
		TextView accept = (TextView) result.findViewById(R.id.tvContinue);
		assertEquals("接受", accept.getText().toString());
		accept.performClick();
		waitUntil("the plan added", () -> "方案添加成功".equals(latestToast()));
		// These three ids, in this order, are what the answers above produce, and the accept
		// button adds all of them at once.
		assertEquals(ids("1001", "1003", "1004"), ids(me.plan));
	}

	@Test
	public void selfTestWantsAnAnswerAndGivesNoPlanWithoutATherapist() {
		Db.User me = patient();
		UserMainActivity main = logIn(me);
		UserHomePageActivity self = selfRehab(main);
		click(self, R.id.button_two);
		inRow(waitFor(self, R.id.disease_name_txt, "脑卒中"), R.id.tv_zhinengfangan).performClick();

		UserDiseaseZiCeActivity test = next(UserDiseaseZiCeActivity.class);
		// Continuing with nothing chosen only shows the toast, and the screen stays on the first
		// question, as the next two asserts show.
		click(test, R.id.tvContinue);
		assertEquals("您没有做出任何选择", latestToast());
		assertEquals("您目前上肢的活动情况如何？", ((TextView) test.findViewById(R.id.tvTitle)).getText().toString());
		answer(test, "您目前上肢的活动情况如何？", "能抬起但动作不灵活");
		answer(test, "您目前站立和行走的情况如何？", "能独立行走");
		answer(test, "您手部的精细动作（如扣纽扣、用筷子）如何？", "能完成但比较慢");
		answer(test, "病后是否在康复师的指导下进行康复训练？", "否");

		UserDiseaseZiCeResultActivity result = next(UserDiseaseZiCeResultActivity.class);
		assertEquals("建议咨询医生后手动选取视频方案", ((TextView) result.findViewById(R.id.et_show_result)).getText().toString());
		// When the therapist question is answered 否, the result only advises a doctor, and
		// continue closes the screen without adding anything.
		click(result, R.id.tvContinue);
		assertTrue(result.isFinishing());
		assertTrue(me.plan.isEmpty());
	}

	@Test
	public void gymVideoJoinsMyPlan() {
		Db.User me = patient();
		UserMainActivity main = logIn(me);
		UserHomePageActivity self = selfRehab(main);
		click(self, R.id.button_three);
		TextView join = inRow(waitFor(self, R.id.tv_video_name, "办公室颈肩操"), R.id.tvAddFangan);
		assertEquals("加入方案", join.getText().toString());
		join.performClick();
		waitUntil("the gym video added", () -> "加入成功!".equals(latestToast()));
		// The same row's button switches from 加入方案 to 已加入 once the add succeeds.
		assertEquals("已加入", join.getText().toString());
		assertEquals(ids("ytq15"), ids(me.plan));
		// fitness is stored as the string "true", not a boolean, on the plan entry of a gym video.
		assertEquals("true", me.plan.get(0).fitness);
		assertEquals(main.getResources().getColor(R.color.orange), planTabButton(main).getCurrentTextColor());
	}

	/** A phone so short that the gym list shows one video at a time. */
	@Test
	@Config(qualifiers = "h200dp")
	public void gymRowsKeepTheirOwnVideosStateWhileScrolling() {
		Db.User me = patient();
		// The plan starts with one gym video, so one row must already read 已加入 when the list first
		// loads.
		me.plan.add(planVideo("jsf30", "30", "1"));
		UserMainActivity main = logIn(me);
		UserHomePageActivity self = selfRehab(main);
		click(self, R.id.button_three);
		TextView whole = waitFor(self, R.id.tv_video_name, "全身舒展操");
		// The list is taken from the row's parent so that the drags go to the gym ListView itself.
		ListView list = (ListView) row(whole).getParent();
		assertEquals("已加入", ((TextView) inRow(whole, R.id.tvAddFangan)).getText().toString());
		// A negative dy moves the finger up, which scrolls the list down to bring the next video
		// into view.
		drag(list, -400);
		TextView legs = waitFor(self, R.id.tv_video_name, "下肢力量训练");
		assertEquals("加入方案", ((TextView) inRow(legs, R.id.tvAddFangan)).getText().toString());
		inRow(legs, R.id.tvAddFangan).performClick();
		waitUntil("the gym video added", () -> "加入成功!".equals(latestToast()));
		// Scrolling away and back lets the ListView reuse row views. The row found again must
		// still read 已加入, so the state follows the video and not the reused view.
		drag(list, 400);
		drag(list, -400);
		assertEquals("已加入", ((TextView) inRow(waitFor(self, R.id.tv_video_name, "下肢力量训练"), R.id.tvAddFangan)).getText().toString());
	}

	/** A finger dragged over the list from its middle, by dy pixels. */
	private static void drag(ListView list, int dy) {
		float x = list.getWidth() / 2f;
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves spaced 50 ms apart, each adding a tenth of dy. For dy -400, y falls by 40 per
		// step, so the list sees a steady drag and not a jump.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, MotionEvent.ACTION_MOVE, x, y + i * dy / 10f, 0));
		}
		// The up event lands exactly at y + dy. Idling the main looper then runs the layout and
		// row binding that the scroll queued.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void watchAVideoFromItsDetailScreen() {
		Db.User me = patient();
		me.plan.add(planVideo("1001", "10", "2"));
		UserMainActivity main = logIn(me);
		UserKangFuFangAnActivity plan = tab(main, 1);
		clickRow(waitFor(plan, R.id.tv_video_name, "颈部前屈后伸"));

		UserVideoDetailActivity detail = next(UserVideoDetailActivity.class);
		assertEquals("颈部前屈后伸", ((TextView) detail.findViewById(R.id.tv_title_Text)).getText().toString());
		waitFor(detail, android.R.id.text1, "动作缓慢，避免头晕");
		click(detail, R.id.img_video_cover);

		VideoPlayActivity player = next(VideoPlayActivity.class);
		assertEquals("1001", player.getIntent().getStringExtra("videoId"));
		// The ProgressDialog is captured right after the player opens, while it is still the
		// latest dialog.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil("the video prepared", () -> !loading.isShowing());
		assertFalse(((io.vov.vitamio.widget.VideoView) player.findViewById(R.id.video_view)).isPlaying());
		// playedCount is private, so it is read through ReflectionHelpers. It stays 0 because the
		// prepared video has not started playing.
		assertEquals(0, (int) ReflectionHelpers.getField(player, "playedCount"));
	}

	/** 首页 -> 康复自测: the self-rehab screen. */
	private static UserHomePageActivity selfRehab(UserMainActivity main) {
		// After log-in, the main screen's current activity is the home tab, whose button_two opens
		// the self-rehab screen.
		HomeActivity home = (HomeActivity) main.getCurrentActivity();
		click(home, R.id.button_two);
		return next(UserHomePageActivity.class);
	}

	private static RadioButton planTabButton(UserMainActivity main) {
		// The second child of the main_radio group is the plan tab's button.
		return (RadioButton) ((RadioGroup) main.findViewById(R.id.main_radio)).getChildAt(1);
	}

	private static void answer(UserDiseaseZiCeActivity test, String question, String answer) {
		assertEquals(question, ((TextView) test.findViewById(R.id.tvTitle)).getText().toString());
		clickRow(waitFor(test, android.R.id.text1, answer));
		click(test, R.id.tvContinue);
	}

	private static void touch(View view, float x, float y) {
		// A tap is a down at time 0 and an up at 10 ms on the same point.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * The two ids overloads let the expected and actual plans be compared as List<String>, where
	 * equals is order-sensitive.
	 */
	private static List<String> ids(String... ids) {
		return Arrays.asList(ids);
	}

	private static List<String> ids(List<Db.PlanVideo> plan) {
		List<String> list = new ArrayList<>();
		for (Db.PlanVideo v : plan) {
			list.add(v.videoid);
		}
		return list;
	}
}
