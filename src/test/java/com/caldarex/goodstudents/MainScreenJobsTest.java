/*
 * Robolectric tests drive the launch flow and the main screen from end to end: the welcome screen
 * sending the user to the guide or the main activity, the update offer and its download, the home
 * category pages and ads, the city menu and the location label. Each main-screen test builds
 * CustomZoomAnimation through startMain, which keeps the controller in main so that tearDown can
 * pause, stop and destroy it. Asynchronous results are awaited with TestSupport.waitFor polls.
 * Started activities are read from Robolectric's shadow queue, and each read removes the intent it
 * returns.
 */
package com.caldarex.goodstudents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldarex.goodstudents.application.GoodStudentsApplication;
import com.caldarex.goodstudents.serializable.SerializableMap;
import com.caldarex.goodstudents.slidemenu.anim.CustomZoomAnimation;
import com.caldarex.goodstudents.slidingmenu.activity.CourseDetailActivity;
import com.caldarex.goodstudents.user.LoginUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen: launch, home, city, location. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * Only startMain sets this. JUnit builds a new instance for each test, so the field stays null
	 * in tests that never start the main screen.
	 */
	private ActivityController<CustomZoomAnimation> main;

	@After
	public void tearDown() {
		// Guards tests that never reached startMain.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private CustomZoomAnimation startMain() {
		// setup runs create, start, postCreate, resume and visible, so the returned activity has
		// already laid out its views.
		main = Robolectric.buildActivity(CustomZoomAnimation.class).setup();
		return main.get();
	}

	/** The pager's first page (it adds each page it builds at child index 0). */
	private static View firstPage(ViewPager pager) {
		// Picks the child with the smallest left edge, because the child order follows the build
		// order, not the page order. For example, if page 1 is built after page 0, page 1 sits at
		// index 0, but page 0 still has the smaller left.
		View first = pager.getChildAt(0);
		for (int i = 1; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() < first.getLeft()) {
				first = pager.getChildAt(i);
			}
		}
		return first;
	}

	private Intent nextStarted(android.app.Activity activity) {
		// The one-element array lets the lambda hand out the polled intent, since a lambda cannot
		// assign a local. getNextStartedActivity removes what it returns, so the poll keeps the
		// first intent it finds.
		Intent[] next = new Intent[1];
		TestSupport.waitFor("a started activity",
				() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void launchGoesThroughTheGuideOnlyOnTheFirstStart() throws Exception {
		// Starting from TestSupport.freshInstall is what the first assertion relies on: the first
		// welcome screen must send the user to the guide.
		TestSupport.freshInstall();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), nextStarted(welcome).getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps to the last guide page, which holds the start button. The 200 ms idle lets the
		// page change settle before the click.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		TestSupport.idleFor(200);
		guide.findViewById(R.id.last_guide_start).performClick();
		assertEquals(CustomZoomAnimation.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second welcome screen in the same test, after the guide has run, must skip the guide
		// and go straight to the main screen.
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(CustomZoomAnimation.class.getName(), nextStarted(welcome).getComponent().getClassName());
	}

	@Test
	public void launchOffersANewerVersionAndDownloadsIt() {
		Context app = GoodStudentsApplication.getInstance();
		// Setting the installed version name below the one the backend offers makes the welcome
		// screen show the update dialog, whose message names version 1.0.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("版本号1.0", shadowOf(dialog).getMessage().toString());

		// The neutral button starts the download, and the install intent only comes after it, so
		// nextStarted polls for that intent.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Intent install = nextStarted(welcome);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent's data is a file path; a non-empty file shows that the download wrote the
		// package.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void homeShowsCategoryPagesAndAdsAndOpensAChildCategory() {
		CustomZoomAnimation activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Two category pages are expected, and the dot indicator in viewGroup must hold one dot
		// per page.
		TestSupport.waitFor("the category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
		assertEquals(2, ((ViewGroup) activity.findViewById(R.id.viewGroup)).getChildCount());
		ListView ads = (ListView) activity.findViewById(R.id.view_pager_advertisement_listview);
		TestSupport.waitFor("the ads", () -> ads.getAdapter() != null && ads.getAdapter().getCount() > 0);

		View firstPage = firstPage(pager);
		View firstCategory = firstPage.findViewById(R.id.xmy_layout);
		String categoryName = ((TextView) firstCategory.findViewById(R.id.title)).getText().toString();
		assertTrue(TestSupport.screenText(activity).contains(categoryName));
		// Clicking a category fills its child grid. Clicking the first child starts
		// CourseDetailActivity with a SerializableMap whose page is "1" and whose categoryIds is
		// set.
		firstCategory.performClick();
		GridView children = (GridView) firstPage.findViewById(R.id.txttitle);
		assertTrue(children.getAdapter().getCount() > 0);
		children.performItemClick(null, 0, 0);
		Intent results = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), results.getComponent().getClassName());
		SerializableMap map = (SerializableMap) results.getSerializableExtra("map");
		assertNotNull(map.getMap().get("categoryIds"));
		assertEquals("1", map.getMap().get("page"));

		for (int i = 0; i < ads.getAdapter().getCount(); i++) {
			String url = ((java.util.Map<?, ?>) ads.getAdapter().getItem(i)).get("url").toString();
			ads.getAdapter().getView(i, null, ads).findViewById(R.id.advertisement_item_image).performClick();
			Intent opened = shadowOf(activity).getNextStartedActivity();
			if (url.startsWith("hlaoshi://")) {
				assertEquals(OrganizationCourseDetailActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(url.substring(url.lastIndexOf('=') + 1), opened.getStringExtra("courseId"));
			} else {
				assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(url, opened.getStringExtra("url"));
			}
		}
	}

	@Test
	public void choosingACityReplacesTheHomePages() {
		CustomZoomAnimation activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TestSupport.waitFor("the category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		View frame = activity.getSlidingMenu();
		// After a drag across the frame the menu must still be closed; only the title's city
		// button opens it.
		TestSupport.swipe(frame, 5, frame.getWidth() - 10, 10); // no swipe opens this menu
		assertFalse(activity.getSlidingMenu().isMenuShowing());
		activity.findViewById(R.id.all_title_other).performClick();
		assertTrue(activity.getSlidingMenu().isMenuShowing());

		ExpandableListView cities = (ExpandableListView) activity.findViewById(R.id.main_rigth_fragment_cityListView);
		TestSupport.waitFor("the cities", () -> cities.getExpandableListAdapter() != null
				&& cities.getExpandableListAdapter().getGroupCount() > 1);
		// Group 1 is used, which is why the wait above needs more than one group.
		int group = 1;
		String title = (String) cities.getExpandableListAdapter().getGroup(group);
		cities.expandGroup(group);
		int flat = cities.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0));
		// Once group 1 is expanded, its first child is clicked by its flat position, and choosing
		// it must close the menu.
		cities.performItemClick(null, flat, 0);
		assertTrue(!activity.getSlidingMenu().isMenuShowing());

		// Group titles have the form name_id and are split at the last underscore: "Ab_c_12" gives
		// the name "Ab_c" and the id "12".
		String name = title.substring(0, title.lastIndexOf('_'));
		String id = title.substring(title.lastIndexOf('_') + 1);
		TextView cityButton = (TextView) activity.findViewById(R.id.all_title_other);
		TestSupport.waitFor("the chosen city", () -> name.equals(cityButton.getText().toString()));
		// The chosen id must reach both the application's curCityID and the stored location.
		assertEquals(id, GoodStudentsApplication.getInstance().curCityID);
		assertEquals(id, LoginUser.queryMyAllLoation(activity).get("cityCode"));
		// Idling lets the home pages reload for the new city before the dots are counted.
		TestSupport.idleFor(2000);
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.viewGroup);
		int pages = pager.getAdapter().getCount();
		// A single page shows no dots: 2 pages give 2 dots, and 1 page gives 0.
		assertEquals(pages > 1 ? pages : 0, dots.getChildCount());
		assertTrue(pages <= 2);
	}

	@Test
	public void locationComesFromTheDeviceAndTheGeocoderNamesIt() {
		LocationManager lm = (LocationManager) GoodStudentsApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		// The fix is set as the last known GPS location before the main screen starts, so the
		// screen's first lookup finds it.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		CustomZoomAnimation activity = startMain();
		GoodStudentsApplication app = GoodStudentsApplication.getInstance();
		// The exact comparison holds only if the coordinates reach the application unchanged.
		TestSupport.waitFor("the device's position", () -> app.MyLatitude == 39.915 && app.MyLongitude == 116.404);
		TextView gps = (TextView) activity.findViewById(R.id.main_rigth_fragment_gpsLocation);
		// The wait ends once the label's text includes the latitude string.
		TestSupport.waitFor("the geocoded place", () -> gps.getText().toString().contains("39.915"));

		// a child category's results open and close; back home later (home key), it locates again
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		TestSupport.waitFor("the category pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
		pager.getChildAt(0).findViewById(R.id.xmy_layout).performClick();
		((GridView) pager.getChildAt(0).findViewById(R.id.txttitle)).performItemClick(null, 0, 0);
		// The results screen is built from the intent that the grid click started, and it runs
		// through its whole lifecycle.
		Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().pause().stop().destroy();
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The new fix alone is not enough, so the flag is set too. Pause followed by resume brings
		// the main screen back the way a return from the home key would, and the label must then
		// show the new latitude.
		app.isUPdateLocation = true;
		main.pause().resume();
		TestSupport.waitFor("the new place", () -> gps.getText().toString().contains("31.2304"));
	}
}
