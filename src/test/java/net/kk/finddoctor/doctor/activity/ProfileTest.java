/*
 * Tests the doctor's own profile: the personal info rows, changing the avatar by camera or gallery
 * with a crop and an upload, change requests that go for approval, the four-photo verification
 * flow and logging out. The camera, gallery and crop screens do not exist under Robolectric, so
 * each result is handed back with receiveResult, or callOnActivityResult after a recreate. Uploads
 * are checked through server.files and server.doctors, and the session through app.getLogin_info.
 */
package net.kk.finddoctor.doctor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import com.google.gson.JsonObject;

import net.kk.finddoctor.doctor.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ProfileTest extends AppTestCase {

	@Test
	public void personalInfoShowsTheProfileAndUploadsACroppedAvatar() throws Exception {
		logIn(DOCTOR);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		assertEquals("主任医师", text(info, R.id.tv_card));
		assertEquals("心内科", text(info, R.id.tv_dep));
		assertEquals("市第一人民医院", text(info, R.id.tv_hos));
		info.findViewById(R.id.ll_avatar).performClick();
		assertTrue(clickInDialog("相机"));
		Intent camera = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no data, so the app must find the photo itself before it
		// starts the crop.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		// The crop returns a bitmap in the "data" extra, which is what gets uploaded.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "上传成功".equals(toast()));
		String avatar = server.doctors.get(DOCTOR).get("avatar").getAsString();
		assertEquals(app.getString(R.string.base_url) + "files/avatar-1.jpg", avatar);
		// The new URL is stored on the server and copied into the local session too.
		assertEquals(avatar, app.getLogin_info().userinfo.avatar);
		assertTrue(server.files.get("avatar-1.jpg").length > 0);
	}

	@Test
	public void aGalleryImageWithoutAFilePathIsCroppedFromItsUriAndARefusedUploadKeepsTheAvatar() throws Exception {
		logIn(DOCTOR);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		info.findViewById(R.id.ll_avatar).performClick();
		assertTrue(clickInDialog("相册"));
		Uri picked = Uri.parse("content://photos/1");
		// A gallery pick gives only a content URI with no file path, and the crop below is started
		// on that same URI.
		shadowOf(info).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = nextStarted();
		assertEquals(picked, crop.getData());
		String avatar = app.getLogin_info().userinfo.avatar;
		// With the token revoked the upload is refused, and the local avatar must stay as it was.
		app.getLogin_info().token.accesstoken = "revoked";
		Bitmap cropped = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "登录信息无效，请重新登录".equals(toast()));
		assertEquals(avatar, app.getLogin_info().userinfo.avatar);
	}

	@Test
	public void theProfileRowsAskForAReviewedChange() throws Exception {
		logIn(DOCTOR);
		PersonalInfoActivity info = open(PersonalInfoActivity.class, null);
		info.findViewById(R.id.ll_department).performClick();
		// The department and hospital rows each start an editor whose "tag" extra names the field
		// being changed.
		assertEquals("department", nextStarted().getStringExtra("tag"));
		info.findViewById(R.id.ll_hospital).performClick();
		assertEquals("hospital", nextStarted().getStringExtra("tag"));
		info.findViewById(R.id.ll_jobtitle).performClick();
		ApprovalActivity approval = open(ApprovalActivity.class, assertStarted(ApprovalActivity.class));
		assertEquals("修改职称", text(approval, R.id.tv_title));
		assertEquals("主任医师", text(approval, R.id.et_value));
		// A single space is refused, so the value is trimmed before the empty check.
		type(approval, R.id.et_value, " ");
		approval.findViewById(R.id.tv_submit).performClick();
		assertEquals("内容不能为空", error(approval, R.id.et_value).toString());
		type(approval, R.id.et_value, "副主任医师");
		approval.findViewById(R.id.tv_submit).performClick();
		waitFor(approval::isFinishing);
		// The change is sent as a request for review, with the field name and the new value.
		JsonObject request = server.approvals.get(0);
		assertEquals("jobtitle", request.get("field").getAsString());
		assertEquals("副主任医师", request.get("value").getAsString());
	}

	@Test
	public void verificationUploadsFourDocumentsAndWaitsForReview() throws Exception {
		// This number's doctor is unverified, so the verify link is visible and opens
		// CompleteInfoActivity.
		MainActivity main = openMain("13700000000");
		main.findViewById(R.id.tv_verify).performClick();
		CompleteInfoActivity complete = open(CompleteInfoActivity.class, assertStarted(CompleteInfoActivity.class));
		complete.findViewById(R.id.tv_next).performClick();
		// The name is checked first, so the empty form reports only the name.
		assertEquals("姓名不能为空", error(complete, R.id.et_name).toString());
		type(complete, R.id.et_name, "赵医生");
		type(complete, R.id.et_hospital, "市人民医院");
		type(complete, R.id.et_dept, "骨科");
		complete.findViewById(R.id.tv_next).performClick();
		VerificationIdentityActivity verify = open(VerificationIdentityActivity.class,
				assertStarted(VerificationIdentityActivity.class));
		verify.findViewById(R.id.tv_next).performClick();
		// Without photos the next button shows a toast about the first missing one, the avatar.
		assertEquals("请上传头像", toast());
		int[] rows = { R.id.ll_avatar, R.id.ll_certificate, R.id.ll_workcard, R.id.ll_idcard };
		String[] fields = { "avatar", "certificate", "workcard", "idcard" };
		for (int i = 0; i < rows.length; i++) {
			verify.findViewById(rows[i]).performClick();
			assertTrue(clickInDialog("相机"));
			Intent camera = nextStarted();
			// The camera intent names an output file; the test writes bytes there as a camera
			// would, then returns RESULT_OK with no data.
			Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(photo.getPath()).toPath(), ("photo of " + fields[i]).getBytes());
			shadowOf(verify).receiveResult(camera, Activity.RESULT_OK, null);
			String field = fields[i];
			// Each upload ends by setting the activity field named after its row, so this waits
			// for that field before the next photo.
			waitFor(() -> field(verify, field) != null);
		}
		verify.findViewById(R.id.tv_next).performClick();
		assertStarted(WaitCheckedActivity.class);
		assertTrue(verify.isFinishing());
		// Finishing verification closes both form screens and opens the waiting screen.
		assertTrue(complete.isFinishing());
		JsonObject doctor = server.doctors.get("13700000000");
		assertEquals(1, doctor.get("status").getAsInt());
		assertEquals("骨科", doctor.get("deptname").getAsString());
		// The stored idcard value holds the uploaded file's name after its first six characters.
		assertEquals("photo of idcard", new String(server.files.get(doctor.get("idcard").getAsString().substring(6))));
		assertEquals(1, app.getLogin_info().userinfo.status);
		// With the session now at status 1, the verify link leads to the waiting screen.
		main.findViewById(R.id.tv_verify).performClick();
		assertStarted(WaitCheckedActivity.class);
	}

	@Test
	public void verificationPhotosSurviveARecreatedScreenAndComeFromGalleriesWithoutFilePaths() throws Exception {
		logIn("13700000000");
		ActivityController<VerificationIdentityActivity> controller = controller(VerificationIdentityActivity.class, null);
		controller.get().findViewById(R.id.ll_avatar).performClick();
		assertTrue(clickInDialog("相机"));
		Intent camera = nextStarted();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(photo.getPath()).toPath(), "photo of avatar".getBytes());
		// The screen is recreated between starting the camera and its result, so the output file's
		// path must outlive the old instance.
		VerificationIdentityActivity verify = controller.recreate().get();
		// The new instance has no record of the start, so the result is delivered with the request
		// code 100 directly.
		shadowOf(verify).callOnActivityResult(100, Activity.RESULT_OK, null);
		waitFor(() -> field(verify, "avatar") != null);
		assertEquals("photo of avatar", new String(server.files.get(((String) field(verify, "avatar")).substring(6))));
		verify.findViewById(R.id.ll_idcard).performClick();
		assertTrue(clickInDialog("相册"));
		Uri picked = Uri.parse("content://photos/2");
		// The content URI is given a stream, so the photo is read through the ContentResolver
		// without a file path.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("photo of idcard".getBytes()));
		shadowOf(verify).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
		waitFor(() -> field(verify, "idcard") != null);
		assertEquals("photo of idcard", new String(server.files.get(((String) field(verify, "idcard")).substring(6))));
	}

	@Test
	public void logOutClearsTheSessionAndClosesEveryScreen() throws Exception {
		MainActivity main = openMain(DOCTOR);
		SetActivity set = open(SetActivity.class, null);
		set.findViewById(R.id.tv_logout).performClick();
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		assertStarted(LoginActivity.class);
		assertNull(app.getLogin_info());
		// Reloading the saved session after logout still leaves no login info and loginState 0.
		app.getUserInfo();
		assertEquals(0, app.loginState);
		assertNull(app.getLogin_info());
	}
}
