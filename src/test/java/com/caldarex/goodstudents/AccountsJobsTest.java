package com.caldarex.goodstudents;

import static com.caldarex.goodstudents.TestSupport.assertStarted;
import static com.caldarex.goodstudents.TestSupport.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.baidu.MapManage;
import com.caldarex.goodstudents.camera.CameraManager;
import com.caldarex.goodstudents.config.BroadcastActionConfig;
import com.caldarex.goodstudents.dialog.LoadingDialog;
import com.caldarex.goodstudents.sdcard.SDCardUtil;
import com.caldarex.goodstudents.shared.Shared;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.user.LoginUser;
import com.caldarex.goodstudents.utils.HttpReq;
import com.caldarex.goodstudents.view.SlidePopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Accounts: log in, register, passwords, profile, photo, map, settings and web links, run against the replacement backend (bash stubs/start-servers.sh). */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {
	private static final String API = "http://api.example/gtapi/app/";
	private static final Random RANDOM = new Random();
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private GoodStudentsApplication app;

	@Before
	public void setUp() {
		app = GoodStudentsApplication.getInstance();
		Shared.map = null;
		// MapManage keeps the context of the first screen that asks for it: each test starts without one
		MapManage.getInstance(app).destroyMap();
		// the device's task list, which LoginActivity reads to decide whether to open the main screen
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@After
	public void destroyActivities() {
		TestSupport.destroyActivities(started);
	}

	// ---- what a user does ----

	@Test
	public void logIn() throws Exception {
		String phone = newUser("secret1");
		new File(SDCardUtil.getSDPath("portrait") + "my.png").delete();
		LoginActivity login = start(LoginActivity.class, null);
		text(login, R.id.login_activity_phoneNum, phone);
		text(login, R.id.login_activity_Verification, "secret1");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		TestSupport.waitFor("login done", login::isFinishing);

		assertEquals(2, app.LOGIN_START);
		assertEquals(phone, app.loginUserPhone);
		Map<String, ?> saved = LoginUser.queryUserLoginInfo(app);
		assertEquals(phone, saved.get("loginNamePhone"));
		assertEquals(app.sessionKey, saved.get("sessionKey"));
		assertTrue(LoginUser.queryPersonalInfo(app).contains("\"phone\":\"" + phone + "\""));
		assertTrue(new File(SDCardUtil.getSDPath("portrait") + "my.png").isFile());
		assertStarted(login, CustomZoomAnimation.class);
	}

	@Test
	public void wrongPasswordAndEmptyFields() throws Exception {
		String phone = newUser("secret1");
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		TestSupport.idleFor(50);
		assertEquals(app.getString(R.string.phoneEmpty),
				String.valueOf(((EditText) login.findViewById(R.id.login_activity_phoneNum)).getError()));
		text(login, R.id.login_activity_phoneNum, phone);
		login.findViewById(R.id.login_activity_loginButton).performClick();
		TestSupport.idleFor(50);
		assertEquals(app.getString(R.string.passwordEmpty),
				String.valueOf(((EditText) login.findViewById(R.id.login_activity_Verification)).getError()));

		text(login, R.id.login_activity_Verification, "wrong-password");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		waitToast(R.string.loginFail);
		assertEquals(1, app.LOGIN_START);
		assertFalse(login.isFinishing());
	}

	@Test
	public void withoutSdCardResetAndLoginStillGoOn() throws Exception {
		// no SD card: no folder can be made under a plain file, so the avatar is not saved
		ShadowEnvironment.setExternalStorageDirectory(underAFile("sd").toPath());
		assertEquals("", SDCardUtil.getSDPath("portrait"));
		String phone = newUser("oldpass1");
		ResetPasswordActivity reset = resetPassword(phone, "newpass1");
		assertStarted(reset, CustomZoomAnimation.class);

		LoginActivity login = start(LoginActivity.class, null);
		text(login, R.id.login_activity_phoneNum, phone);
		text(login, R.id.login_activity_Verification, "newpass1");
		login.findViewById(R.id.login_activity_loginButton).performClick();
		TestSupport.waitFor("login done", login::isFinishing);
		assertStarted(login, CustomZoomAnimation.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadingDialogShowsAgain() {
		LoginActivity login = start(LoginActivity.class, null);
		LoadingDialog loading = new LoadingDialog(login, "登录中");
		loading.ladingShow(1f);
		loading.ladingDismess();
		loading.ladingShow(1f);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		loading.ladingDismess();
		LoadingDialog popup = new LoadingDialog(login, "加载中");
		popup.showPopupWindow();
		popup.ladingShow(1f);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void register() throws Exception {
		String phone = newPhone();
		RegisterActivity reg = start(RegisterActivity.class, null);
		text(reg, R.id.register_activity_phoneNum, phone);
		reg.findViewById(R.id.register_activity_layout_next).performClick();
		waitToast(R.string.getVerificationSuccess);
		text(reg, R.id.register_activity_Verification, smsCode(phone));
		reg.findViewById(R.id.register_activity_layout_next).performClick(); // the code is checked
		text(reg, R.id.register_activity_Verification, "secret1");
		reg.findViewById(R.id.register_activity_layout_next).performClick(); // the password
		TestSupport.idleFor(1000); // the code check's reply: no error dialog
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Intent next = assertStarted(reg, UserPerfectInfolActivity.class);
		assertEquals("secret1", Shared.map.get("password"));

		UserPerfectInfolActivity info = start(UserPerfectInfolActivity.class, next);
		info.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick(); // no avatar yet
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		fillProfile(info, "小新");
		info.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		TestSupport.waitFor("account created", info::isFinishing);
		assertStarted(info, CustomZoomAnimation.class);
		assertEquals(2, app.LOGIN_START);
		assertEquals(phone, LoginUser.queryUserLoginInfo(app).get("loginNamePhone"));

		JSONObject user = userInfo();
		assertEquals("小新", user.getString("name"));
		assertEquals("0", user.getString("sex"));
		assertEquals("1951-01-01", user.getString("birthday"));
		assertTrue(user.getString("photo"), user.getString("photo").startsWith("upload/"));
		assertEquals(phone, new JSONObject(HttpReq.post(API + "signIn", map("phone", phone, "password", "secret1")))
				.getJSONObject("data").getString("phone"));
	}

	@Test
	public void wrongCodeGets1007AndRegisteredPhone1009() throws Exception {
		String phone = newPhone();
		HttpReq.doGet(API + "get_create_phone_code?phone=" + phone);
		// the code check answered after the user went on (RegisterActivity leaves the map behind)
		Shared.map = map("format", "json", "phone", phone, "deviceId", "", "type", "android", "phoneCode", "000000",
				"password", "secret1", "roleId", "2");
		UserPerfectInfolActivity info = start(UserPerfectInfolActivity.class, null);
		fillProfile(info, "小错");
		info.findViewById(R.id.user_perfect_info_activity_detail_determine).performClick();
		waitToast(R.string.createAccountVerificationError1007);
		assertFalse(info.isFinishing());

		RegisterActivity reg = start(RegisterActivity.class, null);
		text(reg, R.id.register_activity_phoneNum, "13900000001");
		reg.findViewById(R.id.register_activity_layout_next).performClick();
		waitToast(R.string.createAccountPhoneError1009);
	}

	@Test
	public void wrongCodeCheckShowsError() throws Exception {
		String phone = newPhone();
		RegisterActivity reg = start(RegisterActivity.class, null);
		text(reg, R.id.register_activity_phoneNum, phone);
		reg.findViewById(R.id.register_activity_layout_next).performClick();
		waitToast(R.string.getVerificationSuccess);
		text(reg, R.id.register_activity_Verification, "000000");
		reg.findViewById(R.id.register_activity_layout_next).performClick();
		TestSupport.waitFor("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.verificationError),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		String phone = newUser("oldpass1");
		ResetPasswordActivity reset = resetPassword(phone, "newpass1");
		assertStarted(reset, CustomZoomAnimation.class);
		assertEquals(2, app.LOGIN_START);
		assertEquals("newpass1", LoginUser.queryUserLoginInfo(app).get("LoginPassword"));
		assertTrue(signIn(phone, "newpass1"));
		assertFalse(signIn(phone, "oldpass1"));
	}

	@Test
	public void changePassword() throws Exception {
		String phone = newUser("oldpass1");
		TestSupport.login(phone, "oldpass1");
		PasswordUPdateActivity screen = start(PasswordUPdateActivity.class, null);
		text(screen, R.id.register_activity_password1, "not-my-password");
		text(screen, R.id.register_activity_password2, "newpass1");
		text(screen, R.id.register_activity_password3, "newpass1");
		screen.findViewById(R.id.all_title_other).performClick();
		waitToast(R.string.passwordErrorCode1006);

		text(screen, R.id.register_activity_password1, "oldpass1");
		screen.findViewById(R.id.all_title_other).performClick();
		TestSupport.waitFor("password changed", screen::isFinishing);
		assertEquals(app.getString(R.string.passwordSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals("newpass1", app.loginPassword);
		assertEquals("newpass1", LoginUser.queryUserLoginInfo(app).get("LoginPassword"));
		assertTrue(signIn(phone, "newpass1"));
	}

	@Test
	public void viewAndEditProfile() throws Exception {
		String phone = newUser("secret1");
		TestSupport.login(phone, "secret1");
		Location kashgar = new Location(LocationManager.GPS_PROVIDER);
		kashgar.setLatitude(39.4677);
		kashgar.setLongitude(75.9938);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, kashgar);
		UserInfoActivity screen = start(UserInfoActivity.class, null);
		TestSupport.waitFor("profile shown", () -> TestSupport.screenText(screen).contains("小用户"));
		String shown = TestSupport.screenText(screen);
		assertTrue(shown, shown.contains("1990") && shown.contains(phone));

		screen.findViewById(R.id.user_info_activity_layout2).performClick(); // name
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("新名字");
		nameDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		screen.findViewById(R.id.user_info_activity_layout3).performClick(); // birth year
		TestSupport.idleFor(100);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1985, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idleFor(50);
		assertEquals("1985", ((TextView) screen.findViewById(R.id.user_info_activity_birthday)).getText().toString());
		screen.findViewById(R.id.radio2).performClick(); // sex
		pickAvatar(screen, screen.findViewById(R.id.user_info_activiy_layout1));

		screen.findViewById(R.id.all_title_other).performClick();
		TestSupport.waitFor("profile saved", screen::isFinishing);
		JSONObject user = userInfo();
		assertEquals("新名字", user.getString("name"));
		assertEquals("1985-01-01", user.getString("birthday"));
		assertEquals("0", user.getString("sex"));
		assertEquals(39.4677, user.getJSONObject("location").getDouble("y"), 1e-9); // latitude
		assertEquals(75.9938, user.getJSONObject("location").getDouble("x"), 1e-9);
		assertTrue(user.getString("photo"), user.getString("photo").startsWith("upload/"));

		UserInfoActivity again = start(UserInfoActivity.class, null);
		TestSupport.waitFor("reloaded profile", () -> TestSupport.screenText(again).contains("新名字"));
		assertTrue(TestSupport.screenText(again).contains("1985"));
	}

	@Test
	public void newUserWithoutBirthYearPicksAvatarsFromTheGallery() throws Exception {
		String phone = newUser("secret1", "");
		TestSupport.login(phone, "secret1");
		UserInfoActivity screen = start(UserInfoActivity.class, null);
		TestSupport.waitFor("profile shown", () -> TestSupport.screenText(screen).contains("小用户"));
		assertEquals("", ((TextView) screen.findViewById(R.id.user_info_activity_birthday)).getText().toString());

		// a gallery whose rows hold the file's path, but not in their second column
		Robolectric.buildContentProvider(TestSupport.MediaProvider.class).create("media");
		TestSupport.MediaProvider.path = "/sdcard/DCIM/Camera/IMG_0007.jpg";
		UserPerfectInfolActivity register = start(UserPerfectInfolActivity.class, null);
		for (Activity a : new Activity[] { screen, register }) {
			a.findViewById(a == screen ? R.id.user_info_activiy_layout1 : R.id.user_perfect_info_activity_head).performClick();
			((SlidePopupWindow) field(a, "mHeadImagePopupWindow")).getLayout().findViewById(R.id.selectFromLocation).performClick();
			Intent pick = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			assertEquals(Uri.fromFile(new File(TestSupport.MediaProvider.path)), shadowOf(a).getNextStartedActivity().getData());
		}
	}

	@Test
	public void photoThatCannotBeSavedIsNoPhoto() throws Exception {
		app.getSharedPreferences("revise", 0).edit().putString("record", "2").commit(); // calibrated before
		String path = underAFile("camera_image_tmp.jpg").getPath(); // can't be written
		CameraPreview camera = start(CameraPreview.class, new Intent().putExtra("EXTRA_OUTPUT", path));
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		camera.findViewById(R.id.getPic).performClick();
		shadowOf(deviceCamera()).invokePreviewCallback(previewFrame());
		TestSupport.waitFor("camera closed", camera::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void takePhoto() throws Exception {
		app.getSharedPreferences("revise", 0).edit().clear().commit();
		String path = SDCardUtil.getSDPath("camera/img") + "camera_image_tmp.jpg";
		new File(path).delete();
		CameraPreview camera = start(CameraPreview.class, new Intent().putExtra("EXTRA_OUTPUT", path));
		SurfaceView surface = (SurfaceView) camera.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		Camera device = deviceCamera();
		assertTrue(shadowOf(device).isPreviewing());

		// first use: the calibration dialog, four turned previews, the second (90 degrees) is chosen
		AlertDialog revise = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(revise).getView().findViewById(R.id.camera_image_revise_begin).performClick();
		shadowOf(device).invokePreviewCallback(previewFrame());
		TestSupport.idleFor(100);
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(select).getView().findViewById(R.id.camera_image_select_image2).performClick();
		TestSupport.idleFor(100);
		assertEquals(90, app.getSharedPreferences("revise", 0).getInt("camearLimit", -1));

		// the shutter: the next frame, turned by 90 degrees, is saved at EXTRA_OUTPUT and returned
		camera.findViewById(R.id.getPic).performClick();
		shadowOf(device).invokePreviewCallback(previewFrame());
		TestSupport.waitFor("photo saved", camera::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		assertEquals(path, shadowOf(camera).getResultIntent().getStringExtra("EXTRA_OUTPUT"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		byte[] saved = java.nio.file.Files.readAllBytes(new File(path).toPath());
		BitmapFactory.decodeByteArray(saved, 0, saved.length, size);
		assertEquals(480, size.outWidth);
		assertEquals(640, size.outHeight);
	}

	@Test
	public void pickLocationOnMap() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MapLocationSearchActivity screen = start(MapLocationSearchActivity.class, null);
		EditText address = (EditText) screen.findViewById(R.id.addressTv);
		TestSupport.waitFor("located", () -> address.getText().toString().equals("31.230000,121.470000"));

		MapView map = (MapView) screen.findViewById(R.id.mapsView);
		map.getMap().getOnMapClickListener().onMapClick(new LatLng(31.1, 121.3)); // a tap on the map
		TestSupport.waitFor("tapped point", () -> address.getText().toString().equals("31.100000,121.300000"));
		assertEquals(1, map.getMap().getOverlays().size());

		address.setText("31.2,121.5");
		screen.findViewById(R.id.adrSearchIb).performClick();
		TestSupport.idleFor(100);
		screen.findViewById(R.id.all_title_back).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("31.2,121.5", result.getStringExtra("myPosition"));
		assertEquals("31.2", result.getStringExtra("myLatitude"));
		assertEquals("121.5", result.getStringExtra("myLongitude"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settings() throws Exception {
		String phone = newUser("secret1");
		TestSupport.login(phone, "secret1");
		SetingsActivity screen = start(SetingsActivity.class, null);
		ListView rows = (ListView) screen.findViewById(R.id.setings_activity_listview);
		assertEquals(6, rows.getAdapter().getCount());
		clickRow(rows, 0);
		assertStarted(screen, UserInfoActivity.class);
		clickRow(rows, 1);
		assertStarted(screen, PasswordUPdateActivity.class);
		clickRow(rows, 2);
		assertEquals(app.getString(R.string.clearCache), ShadowToast.getTextOfLatestToast());
		clickRow(rows, 3);
		waitToast(R.string.noNewVersion);
		clickRow(rows, 4);
		assertStarted(screen, AboutActivity.class);

		clickRow(rows, 5); // log out, after the confirm dialog
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		TestSupport.waitFor("logged out", screen::isFinishing);
		TestSupport.idleFor(200);
		assertStarted(screen, LoginActivity.class);
		assertEquals(1, app.LOGIN_START);
		assertEquals("", app.sessionKey);
		assertTrue(LoginUser.queryUserLoginInfo(app).isEmpty());
		boolean toldChat = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			toldChat |= BroadcastActionConfig.UPDATA_XMPP_CONNECTION.equals(i.getAction());
		}
		assertTrue(toldChat);
	}

	@Test
	public void webPageLinks() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.login_activity_service).performClick();
		Intent page = assertStarted(login, WebActivity.class);
		WebActivity web = start(WebActivity.class, page);
		WebView view = (WebView) web.findViewById(R.id.webview);
		String url = page.getStringExtra("url");
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		String served = HttpReq.doGet(url);
		assertTrue(served, served.contains("好老师服务协议")); // the page the replacement serves
		RegisterActivity reg = start(RegisterActivity.class, null);
		reg.findViewById(R.id.login_activity_service).performClick();
		String regUrl = assertStarted(reg, WebActivity.class).getStringExtra("url");
		assertTrue(HttpReq.doGet(regUrl).contains("好老师服务协议"));

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086");
		Intent dial = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:10086", dial.getDataString());

		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "hlaoshi://course?courseId=co1");
		Intent course = assertStarted(web, OrganizationCourseDetailActivity.class);
		assertEquals("co1", course.getStringExtra("courseId"));

		String other = "http://www.school.example/userAgreementForMobile.php";
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other);
		assertEquals(other, shadowOf(view).getLastLoadedUrl());
	}

	// ---- helpers ----

	private <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		started.add(c);
		return c.setup().get();
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private void waitToast(int stringId) {
		String want = app.getString(stringId);
		TestSupport.waitFor("toast " + want, () -> want.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void clickRow(ListView rows, int position) {
		rows.performItemClick(rows.getChildAt(position), position, position);
		TestSupport.idleFor(50);
	}

	private static String newPhone() {
		return "15" + String.format("%09d", RANDOM.nextInt(1000000000));
	}

	/** The last code the replacement backend "sent" to phone (its SMS outbox). */
	private static String smsCode(String phone) throws Exception {
		String code = null;
		try (BufferedReader in = new BufferedReader(new FileReader("target/stubs/sms-outbox.txt"))) {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith(phone + " ")) {
					code = line.substring(phone.length() + 1).trim();
				}
			}
		}
		assertNotNull("no code sent to " + phone, code);
		return code;
	}

	/** A new account registered straight with the backend: name 小用户, born 1990 (or in birthYear), male. */
	private static String newUser(String password) throws Exception {
		return newUser(password, "1990");
	}

	private static String newUser(String password, String birthYear) throws Exception {
		String phone = newPhone();
		HttpReq.doGet(API + "get_create_phone_code?phone=" + phone);
		JSONObject reply = new JSONObject(HttpReq.post(API + "create_account", map("phone", phone, "password", password,
				"phoneCode", smsCode(phone), "name", "小用户", "sex", "1", "birthday", birthYear, "roleId", "2",
				"usuallyLocationX", "31.2", "usuallyLocationY", "121.4", "usuallyLocationInfo", "上海")));
		assertTrue(reply.toString(), reply.getBoolean("result"));
		return phone;
	}

	private static boolean signIn(String phone, String password) throws Exception {
		return new JSONObject(HttpReq.post(API + "signIn", map("phone", phone, "password", password)))
				.getBoolean("result");
	}

	/** The logged-in user's profile as the backend now has it. */
	private JSONObject userInfo() throws Exception {
		return new JSONObject(HttpReq.doGet(API + "get_user_info?userId=" + app.userId + "&sessionKey=" + app.sessionKey))
				.getJSONObject("data");
	}

	/** Avatar (camera, then crop), name, female, born 1951 (1950, "+" twice, "-" once), a place from the map picker. */
	private void fillProfile(UserPerfectInfolActivity info, String name) throws Exception {
		pickAvatar(info, info.findViewById(R.id.user_perfect_info_activity_head));
		text(info, R.id.user_perfect_info_activity_name, name);
		info.findViewById(R.id.radio2).performClick();
		info.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		info.findViewById(R.id.user_perfect_infol_activtiy_next).performClick();
		info.findViewById(R.id.user_perfect_infol_activtiy_back).performClick();
		info.findViewById(R.id.user_perfect_info_activity_map).performClick();
		Intent pick = assertStarted(info, MapLocationSearchActivity.class);
		shadowOf(info).receiveResult(pick, 2, new Intent().putExtra("myLatitude", "31.23")
				.putExtra("myLongitude", "121.47").putExtra("myPosition", "31.230000,121.470000"));
	}

	/** Taps the avatar row, "photograph" in the sheet; the camera and the crop screen answer. */
	private void pickAvatar(Activity screen, View avatar) throws Exception {
		avatar.performClick();
		SlidePopupWindow sheet = (SlidePopupWindow) field(screen, "mHeadImagePopupWindow");
		assertTrue(sheet.isShowing());
		sheet.getLayout().findViewById(R.id.photograph).performClick();
		Intent camera = assertStarted(screen, CameraPreview.class);
		String path = camera.getStringExtra("EXTRA_OUTPUT");
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(path)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("EXTRA_OUTPUT", path));
		Intent crop = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
	}

	/** Resets the password of phone on the reset screen (phone, the SMS code, the new password); returns the finished screen. */
	private ResetPasswordActivity resetPassword(String phone, String newPassword) throws Exception {
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
		text(reset, R.id.reset_activity_phoneNum, phone);
		reset.findViewById(R.id.reset_activity_layout_next).performClick();
		waitToast(R.string.getVerificationSuccess);
		text(reset, R.id.reset_activity_phoneNum, smsCode(phone));
		reset.findViewById(R.id.reset_activity_layout_next).performClick();
		text(reset, R.id.reset_activity_phoneNum, newPassword);
		reset.findViewById(R.id.reset_activity_layout_next).performClick();
		TestSupport.waitFor("reset done", reset::isFinishing);
		return reset;
	}

	/** A path under a plain file: no folder can be made there, so nothing can be written at it. */
	private static File underAFile(String name) throws Exception {
		File file = File.createTempFile("nosd", null);
		file.deleteOnExit();
		return new File(file, name);
	}

	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static Camera deviceCamera() throws Exception {
		return (Camera) field(CameraManager.get(), "camera");
	}

	/** One NV21 preview frame of Robolectric's default preview size, 640x480. */
	private static byte[] previewFrame() {
		byte[] frame = new byte[640 * 480 * 3 / 2];
		Arrays.fill(frame, (byte) 0x80);
		return frame;
	}
}
