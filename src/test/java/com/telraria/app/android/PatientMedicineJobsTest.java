/*
 * Tests both tabs of the medicine box, current medicines and prescriptions, each time as a fresh
 * patient from patient(). Each flow adds an entry on the add screen, checks the record in
 * server.db and the row the box shows, edits it by tapping the row, then deletes it with a long
 * press and the first dialog item. The validation tests press save with fields left empty and read
 * the toast. One test recreates the activity and checks that only one tab view is visible. The
 * private helpers find records by scanning server.db under its lock.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telraria.app.android.user.ui.HomeActivity;
import com.telraria.app.android.user.ui.PhotoActivity;
import com.telraria.app.android.user.ui.UserAddChuFanActivity;
import com.telraria.app.android.user.ui.UserAddDqypActivity;
import com.telraria.app.android.user.ui.UserYaoXiangActivity;
import com.telraria.app.android.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;

import ihealth.Db;

/** The medicine box's current medicines and prescriptions. */
public class PatientMedicineJobsTest extends PatientJobs {

	/** An 8 x 8 red PNG, the photo of a prescription. */
	private static final byte[] PHOTO = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGM4YWODFTEMLQkAZZlQAVIPr1MAAAAASUVORK5CYII=");

	/**
	 * Taps minus once for the number of times a day and twice for the dose. The saved values 2 and
	 * 1, and the two time rows, follow from the form's starting values.
	 */
	@Test
	public void manageMyMedicines() {
		Db.User me = patient();
		UserYaoXiangActivity box = medicineBox(logIn(me));
		waitFor(box, R.id.add, "添加药品").performClick();

		UserAddDqypActivity add = next(UserAddDqypActivity.class);
		type(add, R.id.etPillName, "阿司匹林肠溶片");
		click(add, R.id.imgCishuJian);
		click(add, R.id.imgYongliangJian);
		click(add, R.id.imgYongliangJian);
		type(add, R.id.et_yongyao_tianshu, "7");
		click(add, R.id.et_kaishishijian);
		pickOfferedDate();
		LinearLayout times = (LinearLayout) add.findViewById(R.id.lieneayLayout_cishu_container);
		// The container holds one time row per daily dose, so with 2 times a day it has two rows,
		// each opening its own time picker.
		assertEquals(2, times.getChildCount());
		times.getChildAt(0).findViewById(R.id.et_fuyao_shijian_dian).performClick();
		pickTime(8, 0);
		times.getChildAt(1).findViewById(R.id.et_fuyao_shijian_dian).performClick();
		pickTime(20, 0);
		click(add, R.id.add);
		waitUntil("the medicine added", () -> "添加成功".equals(latestToast()));
		Db.Pill pill = pillOf(me);
		assertEquals("阿司匹林肠溶片", pill.pillName);
		assertEquals("2", pill.times);
		assertEquals("1", pill.count);
		assertEquals(Arrays.asList("08:00", "20:00"), pill.timeList);
		// startTime is the millis StringUtil.getTime gives for today's date string, and endTime
		// lies exactly the typed 7 days later: 7 × 86 400 000 = 604 800 000 ms.
		assertEquals(StringUtil.getTime(today(), "yyyy-MM-dd"), Long.parseLong(pill.startTime));
		assertEquals(7 * 86400000L, Long.parseLong(pill.endTime) - Long.parseLong(pill.startTime));
		TextView name = waitFor(box, R.id.tvPillName, "阿司匹林肠溶片");
		assertEquals("1", ((TextView) inRow(name, R.id.tvMeiciLi)).getText().toString());
		assertEquals("2", ((TextView) inRow(name, R.id.tvMeiriCi)).getText().toString());
		assertEquals("7", ((TextView) inRow(name, R.id.tvShengtyuTianshu)).getText().toString());

		clickRow(name);
		UserAddDqypActivity edit = next(UserAddDqypActivity.class);
		assertEquals("阿司匹林肠溶片", ((TextView) edit.findViewById(R.id.etPillName)).getText().toString());
		click(edit, R.id.imgYongliangJia);
		click(edit, R.id.add);
		waitUntil("the medicine changed", () -> "修改成功".equals(latestToast()));
		// pill is the very object held in server.db, so the server's edit shows here without
		// looking it up again.
		assertEquals("2", pill.count);
		waitUntil("the new dose shown", () -> "2".equals(((TextView) inRow(waitFor(box, R.id.tvPillName, "阿司匹林肠溶片"), R.id.tvMeiciLi)).getText().toString()));

		longClickRow(waitFor(box, R.id.tvPillName, "阿司匹林肠溶片"));
		// Item 0 of the long-press dialog deletes. The test then waits for the record to leave
		// server.db and for the row to leave the box.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the medicine deleted", () -> pillOf(me) == null);
		waitUntil("the row gone", () -> find(box.getWindow().getDecorView(), R.id.tvPillName, "阿司匹林肠溶片") == null);
	}

	/**
	 * Save is checked field by field: an empty name gives one toast, a name without a start day
	 * gives another, and no pill reaches server.db.
	 */
	@Test
	public void aMedicineNeedsANameAndAStartDay() {
		Db.User me = patient();
		UserYaoXiangActivity box = medicineBox(logIn(me));
		waitFor(box, R.id.add, "添加药品").performClick();
		UserAddDqypActivity add = next(UserAddDqypActivity.class);
		click(add, R.id.add);
		assertEquals("药品名称为空", latestToast());
		type(add, R.id.etPillName, "阿司匹林肠溶片");
		click(add, R.id.add);
		assertEquals("开始时间为空", latestToast());
		assertEquals(null, pillOf(me));
	}

	@Test
	public void managePrescriptionsWithTheirPhoto() throws IOException {
		Db.User me = patient();
		UserYaoXiangActivity box = medicineBox(logIn(me));
		click(box, R.id.button_two);
		waitFor(box, R.id.add, "添加处方").performClick();

		UserAddChuFanActivity add = next(UserAddChuFanActivity.class);
		type(add, R.id.et_cf_name, "颈椎病处方");
		type(add, R.id.et_cf_doc, "赵医生");
		type(add, R.id.et_cf_hospital, "北京康复医院");
		click(add, R.id.et_cf_date);
		pickOfferedDate();
		click(add, R.id.tv_cf_upload);
		Intent photo = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "prescription.png");
		Files.write(file.toPath(), PHOTO);
		// receiveResult hands the screen the file path under request code 6034 as if PhotoActivity
		// had returned it. The screen then uploads the file and shows it, which the drawable check
		// waits for.
		shadowOf(add).receiveResult(photo, 6034, new Intent().putExtra("file", file.getPath()));
		ImageView picture = (ImageView) add.findViewById(R.id.iv_cf_pic);
		waitUntil("the photo uploaded", () -> picture.getDrawable() != null);
		click(add, R.id.add);
		waitUntil("the prescription added", () -> "添加成功".equals(latestToast()));
		Db.Recipe recipe = recipeOf(me);
		assertEquals("颈椎病处方", recipe.preName);
		assertEquals("赵医生", recipe.doc);
		assertEquals("北京康复医院", recipe.hospital);
		assertEquals(today(), recipe.ctime);
		// The stored image must match PHOTO byte for byte, so the upload must not change the file.
		assertArrayEquals(PHOTO, image(recipe.imgid).bytes);
		TextView name = waitFor(box, R.id.tvPillName, "颈椎病处方");
		assertEquals(today(), ((TextView) inRow(name, R.id.tvCreateTime)).getText().toString());

		clickRow(name);
		UserAddChuFanActivity edit = next(UserAddChuFanActivity.class);
		assertEquals("修改处方", ((TextView) edit.findViewById(R.id.add)).getText().toString());
		type(edit, R.id.et_cf_name, "颈椎病复诊处方");
		click(edit, R.id.add);
		waitUntil("the prescription changed", () -> "修改成功".equals(latestToast()));
		assertEquals("颈椎病复诊处方", recipe.preName);
		// Changing only the name must keep the recipe's image in the db.
		assertNotNull(image(recipe.imgid));

		longClickRow(waitFor(box, R.id.tvPillName, "颈椎病复诊处方"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil("the prescription deleted", () -> recipeOf(me) == null);
		waitUntil("the row gone", () -> find(box.getWindow().getDecorView(), R.id.tvPillName, "颈椎病复诊处方") == null);
	}

	@Test
	public void aPrescriptionNeedsANameAndADate() {
		Db.User me = patient();
		UserYaoXiangActivity box = medicineBox(logIn(me));
		click(box, R.id.button_two);
		waitFor(box, R.id.add, "添加处方").performClick();
		UserAddChuFanActivity add = next(UserAddChuFanActivity.class);
		click(add, R.id.add);
		assertEquals("处方名称为空", latestToast());
		type(add, R.id.et_cf_name, "颈椎病处方");
		click(add, R.id.add);
		assertEquals("开方日期为空", latestToast());
		assertTrue(recipeOf(me) == null);
	}

	/**
	 * After switching to prescriptions and recreating, the chosen tab must still show. Exactly one
	 * of main_content's two children may be visible, so recreation adds no second copy of a tab.
	 */
	@Test
	public void theMedicineBoxShowsOneTabAfterItIsRecreated() {
		logIn(patient());
		ActivityController<UserYaoXiangActivity> box = Robolectric.buildActivity(UserYaoXiangActivity.class).setup();
		click(box.get(), R.id.button_two);
		waitFor(box.get(), R.id.add, "添加处方");
		box.recreate();
		waitFor(box.get(), R.id.add, "添加处方");
		ViewGroup tabs = (ViewGroup) box.get().findViewById(R.id.main_content);
		// Counts the visible children; a count above one would mean both tabs are shown at once.
		int shown = 0;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertEquals(2, tabs.getChildCount());
	}

	/** 首页 -> 药箱. */
	private static UserYaoXiangActivity medicineBox(UserMainActivity main) {
		click((HomeActivity) main.getCurrentActivity(), R.id.button_three);
		return next(UserYaoXiangActivity.class);
	}

	/**
	 * Returns the patient's first pill, or null if there is none; each test here adds at most one
	 * per fresh patient.
	 */
	private static Db.Pill pillOf(Db.User u) {
		synchronized (server.db) {
			for (Db.Pill p : server.db.pills) {
				if (p.phone.equals(u.phone)) {
					return p;
				}
			}
		}
		return null;
	}

	private static Db.Recipe recipeOf(Db.User u) {
		synchronized (server.db) {
			for (Db.Recipe r : server.db.recipes) {
				if (r.phone.equals(u.phone)) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * recipe.imgid is a String, so each image's numeric id is compared through String.valueOf.
	 */
	private static Db.Image image(String id) {
		synchronized (server.db) {
			for (Db.Image i : server.db.images) {
				if (String.valueOf(i.id).equals(id)) {
					return i;
				}
			}
		}
		return null;
	}

	/**
	 * Returns today as yyyy-MM-dd in the default time zone. MONTH is zero-based, so 1 is added,
	 * and %02d pads: MONTH 2 with day 5 gives 03-05.
	 */
	private static String today() {
		Calendar c = Calendar.getInstance();
		return String.format("%d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}
}
