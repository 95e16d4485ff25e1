/*
 * Exercises the patient's rehabilitation-plan screens: the plan tab with its own plan and doctor
 * plans as groups of an ExpandableListView, the long-press times dialog of
 * UserKangFuFangAnActivity_2, the new-plan prompt raised by polling, and the past plans list with
 * its detail and video screens. Each test seeds a patient's own plan (me.plan) and doctor plans
 * through helpers of PatientJobs, logs in, drives the screen and then checks that the changes
 * reached the shared Db objects. Editing follows one order: press a group's edit button to open
 * it, type into a video row's fields, then press the same button again to send the change. The
 * edit() and type() helpers find those views by the video name shown in the row.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telraria.app.android.user.ui.UserKangFuFangAnActivity;
import com.telraria.app.android.user.ui.UserKangFuFangAnActivity_2;
import com.telraria.app.android.user.ui.UserLsfaActivity;
import com.telraria.app.android.user.ui.UserLsfaDetailActivity;
import com.telraria.app.android.user.ui.UserVideoDetailActivity;
import com.telraria.app.android.util.StringUtil;

import org.robolectric.shadows.ShadowInstrumentation;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ihealth.Db;

/** Following and editing my plan, being told of a new doctor plan, past plans. */
@Config(qualifiers = "w360dp-h1000dp")
public class PatientPlanJobsTest extends PatientJobs {

	@Test
	public void followAndEditMyPlan() {
		Db.User me = patient();
		// planVideo takes the video id, the minutes a time (tp) and the times a day (tpd); the
		// past-plan detail shows 15 and 1 for planVideo("1006", "15", "1").
		me.plan.add(planVideo("1001", "10", "2"));
		me.plan.add(planVideo("1005", "10", "2"));
		doctorPlan(me, "肩周炎", planVideo("1006", "15", "2"));
		UserMainActivity main = logIn(me);
		UserKangFuFangAnActivity plan = tab(main, 1);
		waitFor(plan, R.id.group_text, doctorName() + "的方案");
		waitFor(plan, R.id.group_text, "自己方案的方案");
		waitFor(plan, R.id.tv_video_name, "爬墙练习");
		waitFor(plan, R.id.tv_issue_name, "肩周炎");

		// Opens my own plan's group for editing; 钟摆运动 is video 1005, the second entry of me.plan,
		// so the typed values land in me.plan.get(1).
		edit(plan, "钟摆运动").performClick();
		type(plan, "钟摆运动", R.id.et_ri_ci, "3");
		type(plan, "钟摆运动", R.id.et_fen_zhong_ci, "2");
		// Pressing the same button again sends the typed times: et_ri_ci becomes tpd and
		// et_fen_zhong_ci becomes tp.
		edit(plan, "钟摆运动").performClick();
		waitUntil("the change saved", () -> "修改成功".equals(latestToast()));
		assertEquals("3", me.plan.get(1).tpd);
		assertEquals("2", me.plan.get(1).tp);
		// then the doctor's one-video plan, opened and closed unchanged, sends nothing
		edit(plan, "爬墙练习").performClick();
		edit(plan, "爬墙练习").performClick();

		// Opening the group through its other video, 颈部前屈后伸, gives the same edit button as 钟摆运动,
		// since both are in my own plan; kffa_jian then removes 钟摆运动.
		edit(plan, "颈部前屈后伸").performClick();
		inRow(waitFor(plan, R.id.tv_video_name, "钟摆运动"), R.id.kffa_jian).performClick();
		waitUntil("the video removed", () -> "操作成功".equals(latestToast()));
		assertEquals(1, me.plan.size());
		// find searches the whole window; null means no row shows that name any more.
		waitUntil("the row gone", () -> find(plan.getWindow().getDecorView(), R.id.tv_video_name, "钟摆运动") == null);

		clickRow(waitFor(plan, R.id.tv_video_name, "爬墙练习"));
		UserVideoDetailActivity detail = next(UserVideoDetailActivity.class);
		assertEquals("爬墙练习", ((TextView) detail.findViewById(R.id.tv_title_Text)).getText().toString());
	}

	@Test
	public void doctorPlanVideosAreEditedInThatPlan() {
		Db.User me = patient();
		// The doctor plan's first video is 1005 (钟摆运动) and its second 1006 (爬墙练习).
		Db.DocPlan doc = doctorPlan(me, "肩周炎", planVideo("1005", "10", "2"), planVideo("1006", "15", "2"));
		UserMainActivity main = logIn(me);
		UserKangFuFangAnActivity plan = tab(main, 1);

		edit(plan, "钟摆运动").performClick();
		type(plan, "钟摆运动", R.id.et_ri_ci, "1");
		edit(plan, "钟摆运动").performClick();
		waitUntil("the change saved", () -> "修改成功".equals(latestToast()));
		// The edit lands in the doctor plan's own list, at index 0.
		assertEquals("1", doc.videos.get(0).tpd);

		edit(plan, "钟摆运动").performClick();
		// Removing 爬墙练习 from the doctor plan leaves only 1005 there and adds nothing to my own
		// empty plan.
		inRow(waitFor(plan, R.id.tv_video_name, "爬墙练习"), R.id.kffa_jian).performClick();
		waitUntil("the video removed", () -> "操作成功".equals(latestToast()));
		assertEquals(1, doc.videos.size());
		assertEquals("1005", doc.videos.get(0).videoid);
		assertEquals(0, me.plan.size());
	}

	@Test
	public void finishingAPlanSendsOnlyThatPlansChange() {
		Db.User me = patient();
		Db.Video noMinutes = new Db.Video();
		noMinutes.videoid = "1098";
		noMinutes.name = "耸肩放松";
		noMinutes.imgUrl = "video/1098.jpg";
		// Adds catalogue video 1098 under the server.db lock, the same lock the other Db edits in
		// these tests take.
		synchronized (server.db) {
			server.db.videos.add(noMinutes);
		}
		// A null tp gives my own plan a video with no minutes.
		me.plan.add(planVideo("1098", null, "2"));
		Db.DocPlan first = doctorPlan(me, "肩周炎", planVideo("1005", "10", "2"), planVideo("1006", "15", "2"));
		Db.DocPlan second = doctorPlan(me, "颈椎病", planVideo("1004", "10", "3"));
		UserMainActivity main = logIn(me);
		UserKangFuFangAnActivity plan = tab(main, 1);

		// a change typed in one doctor plan, then another plan opened and closed unchanged
		edit(plan, "爬墙练习").performClick();
		type(plan, "爬墙练习", R.id.et_ri_ci, "1");
		edit(plan, "靠墙收下颌").performClick();
		TextView done = edit(plan, "靠墙收下颌");
		done.performClick();
		// edit() returns a fresh view once the list has redrawn, so a different object than done
		// shows the redraw happened; the button then reads 修改 again.
		waitUntil("the plan redrawn", () -> edit(plan, "靠墙收下颌") != done);
		assertEquals("修改", edit(plan, "靠墙收下颌").getText().toString());
		// a change typed in one doctor plan while another is open is saved with its own plan
		edit(plan, "靠墙收下颌").performClick();
		// Types into 爬墙练习 of the first plan while the second plan's group is open; the first plan
		// only holds 4 once its own edit button is pressed.
		type(plan, "爬墙练习", R.id.et_ri_ci, "4");
		edit(plan, "靠墙收下颌").performClick();
		edit(plan, "爬墙练习").performClick();
		waitUntil("the change saved", () -> "4".equals(first.videos.get(1).tpd));

		// my own video without minutes keeps none when its times per day change
		edit(plan, "耸肩放松").performClick();
		type(plan, "耸肩放松", R.id.et_ri_ci, "3");
		edit(plan, "耸肩放松").performClick();
		// The wait is on tpd; tp must stay null, and the second doctor plan keeps its 3 and 10.
		waitUntil("the own change saved", () -> "3".equals(me.plan.get(0).tpd));
		assertNull(me.plan.get(0).tp);
		assertEquals("3", second.videos.get(0).tpd);
		assertEquals("10", second.videos.get(0).tp);
	}

	@Test
	public void longPressShowsTheTimesOfThatVideo() {
		Db.User me = patient();
		doctorPlan(me, "肩周炎", planVideo("1005", "10", "2"));
		doctorPlan(me, "颈椎病", planVideo("1004", "10", "3"));
		me.plan.add(planVideo("1001", "10", "2"));
		logIn(me);
		// UserKangFuFangAnActivity_2 is launched on its own, outside the main screen's tabs.
		UserKangFuFangAnActivity_2 screen = launch(UserKangFuFangAnActivity_2.class);
		longClickRow(waitFor(screen, R.id.tv_video_name, "钟摆运动"));
		assertEquals("钟摆运动", dialogText(R.id.tv_video_name));
		ShadowDialog.getLatestDialog().dismiss();
		longClickRow(waitFor(screen, R.id.tv_video_name, "靠墙收下颌"));
		assertEquals("靠墙收下颌", dialogText(R.id.tv_video_name));
		// The dialog shows the row's own times: 3 times a day for 1004 in the second doctor plan.
		assertEquals("3", dialogText(R.id.et_ri_ci));
		ShadowDialog.getLatestDialog().dismiss();
		longClickRow(waitFor(screen, R.id.tv_video_name, "颈部前屈后伸")); // my own plan, the last group
		assertEquals("颈部前屈后伸", dialogText(R.id.tv_video_name));
		ShadowDialog.getLatestDialog().dismiss();
		// Finishing and relaunching checks the next dialog is built on the new screen, not on the
		// first one.
		screen.finish();

		UserKangFuFangAnActivity_2 again = launch(UserKangFuFangAnActivity_2.class);
		longClickRow(waitFor(again, R.id.tv_video_name, "钟摆运动"));
		// The dialog's context wraps the activity; its base context must be the relaunched screen.
		assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		assertEquals("钟摆运动", dialogText(R.id.tv_video_name));
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Asserting isShowing first makes a dismissed dialog fail here instead of returning its
		// old text.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void toldOfANewDoctorPlan() {
		Db.User me = patient();
		doctorPlan(me, "颈椎病", planVideo("1004", "10", "2"));
		UserMainActivity main = logIn(me);
		// the first poll of this screen, and any still due from earlier tests' screens, run before the plan arrives
		long quiet = System.currentTimeMillis() + 3500;
		waitUntil("the first polls", () -> System.currentTimeMillis() > quiet);
		me.newPlans = 1;
		Instrumentation app = ShadowInstrumentation.getInstrumentation();
		app.callActivityOnPause(main);
		app.callActivityOnResume(main); // back to the app: it polls again 3 s later
		waitUntil("the new-plan prompt", () -> prompt(main) != null);
		AlertDialog prompt = prompt(main);
		assertEquals("新的康复计划", shadowOf(prompt).getTitle().toString());
		// The flag reads 0 once the prompt is up.
		assertEquals(0, me.newPlans);
		// The positive button switches the main screen to its plan tab.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the plan tab", () -> main.getCurrentActivity() instanceof UserKangFuFangAnActivity);
		waitFor(main.getCurrentActivity(), R.id.tv_video_name, "靠墙收下颌");
	}

	private static AlertDialog prompt(UserMainActivity main) {
		// Scans every shown dialog for an AlertDialog still showing whose base context is main;
		// dialogs of other screens fail the context check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && ((ContextWrapper) d.getContext()).getBaseContext() == main) {
				return (AlertDialog) d;
			}
		}
		// null means no prompt yet; callers poll until one appears.
		return null;
	}

	@Test
	public void pastPlans() {
		Db.User me = patient();
		Db.DocPlan doc = doctorPlan(me, "肩周炎", planVideo("1005", "10", "2"), planVideo("1006", "15", "1"));
		UserMainActivity main = logIn(me);
		tab(main, 1);
		// The right header button of the plan tab opens the past plans list.
		click(main, R.id.tv_header_right_btn);

		UserLsfaActivity past = next(UserLsfaActivity.class);
		TextView issue = waitFor(past, R.id.tv_jibing, "肩周炎");
		// the second column, under 开方医生
		assertEquals(doctorName(), ((TextView) ((ViewGroup) issue.getParent()).getChildAt(1)).getText().toString());
		// The list shows the plan's ctime and the detail its rTime, each formatted as yyyy-MM-dd
		// by StringUtil.getStrTime.
		assertEquals(StringUtil.getStrTime(doc.ctime, "yyyy-MM-dd"), ((TextView) inRow(issue, R.id.tv_shijian)).getText().toString());
		clickRow(issue);

		UserLsfaDetailActivity detail = next(UserLsfaDetailActivity.class);
		assertEquals(doctorName() + "的历史方案详情", ((TextView) detail.findViewById(R.id.tv_title_Text)).getText().toString());
		assertEquals(StringUtil.getStrTime(doc.rTime, "yyyy-MM-dd"), ((TextView) detail.findViewById(R.id.tvTime)).getText().toString());
		TextView video = waitFor(detail, R.id.tv_name, "爬墙练习");
		// For planVideo("1006", "15", "1") the detail shows 1 time a day and 15 minutes a time.
		assertEquals("1", ((TextView) inRow(video, R.id.tv_ri_ci)).getText().toString());
		assertEquals("15", ((TextView) inRow(video, R.id.tv_fenzhong_ci)).getText().toString());
		clickRow(video);

		UserVideoDetailActivity watch = next(UserVideoDetailActivity.class);
		waitFor(watch, android.R.id.text1, "不要耸肩");
	}

	/** The 修改/完成 button of the group that holds this video (shown on the group's first row). */
	private static TextView edit(UserKangFuFangAnActivity plan, String video) {
		// row() lifts the name view to its list row, whose parent is the ExpandableListView.
		View row = row(waitFor(plan, R.id.tv_video_name, video));
		ExpandableListView list = (ExpandableListView) row.getParent();
		// Converts the row's flat position to a packed position to learn its group, then maps
		// child 0 of that group back to a flat position. For example, if that child is at flat
		// position 5 and position 2 is the first visible, the button is in child view 3. That row
		// must be on screen, as getChildAt only holds laid-out rows.
		long packed = list.getExpandableListPosition(list.getPositionForView(row));
		int group = ExpandableListView.getPackedPositionGroup(packed);
		int first = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		return (TextView) list.getChildAt(first - list.getFirstVisiblePosition()).findViewById(R.id.kffa_item_xiugai);
	}

	private static void type(UserKangFuFangAnActivity plan, String video, int field, String text) {
		TextView edit = inRow(waitFor(plan, R.id.tv_video_name, video), field);
		// Only sets the text; nothing is sent until the group's edit button is pressed again.
		edit.setText(text);
	}
}
