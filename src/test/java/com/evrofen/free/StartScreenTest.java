/*
 * Exercises AntiSpyActivity on its own: the counts and last-scan line it reads from PROGFREE, the
 * buttons that start Scanner or set reqList and open MyListActivity, the one-time welcome dialog,
 * the options menu, the ad area and the back key.
 */
package com.evrofen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class StartScreenTest extends AppTest {

	@Test
	public void startScreenShowsLastScanAndOpensScannerAndLists() {
		progFree.edit().putBoolean("skipWelcomeScreen", true).commit();
		// Keeps the controller so the screen can be paused and resumed after the stored counts
		// change.
		ActivityController<AntiSpyActivity> controller = Robolectric.buildActivity(AntiSpyActivity.class).setup();
		AntiSpyActivity start = controller.get();
		View screen = start.getWindow().getDecorView();
		assertEquals("0", text(screen, R.id.tvAll));
		assertEquals("0", text(screen, R.id.tvWarn));
		assertEquals("0", text(screen, R.id.tvSpy));
		// With nothing stored, each count shows 0 and the date shows a dash.
		assertEquals("Last Scan Date: - ", text(screen, R.id.tvLastScan));

		progFree.edit().putInt("allApps", 12).putInt("warnApps", 3).putInt("spyApps", 1).putString("lastScan", "today").commit();
		// The new counts appear after pause and resume, so the screen reads them again on resume.
		controller.pause().resume();
		assertEquals("12", text(screen, R.id.tvAll));
		assertEquals("3", text(screen, R.id.tvWarn));
		assertEquals("1", text(screen, R.id.tvSpy));
		assertEquals("Last Scan Date: today", text(screen, R.id.tvLastScan));

		start.findViewById(R.id.btnStartScan).performClick();
		started(start, Scanner.class);
		int[] shields = {R.id.btnSpyApps, R.id.btnWarnApps, R.id.btnAllApps};
		String[] lists = {"spyApps", "warnApps", "allApps"};
		for (int i = 0; i < shields.length; i++) {
			start.findViewById(shields[i]).performClick();
			assertEquals(lists[i], AntiSpyActivity.reqList);
			started(start, MyListActivity.class);
		}
	}

	@Test
	public void welcomeShowsOnceAndItsButtonStartsScanner() {
		// skipWelcomeScreen is not set here, so the welcome dialog opens.
		AntiSpyActivity start = Robolectric.setupActivity(AntiSpyActivity.class);
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		assertTrue(text(welcome.findViewById(R.id.layout_root), R.id.dialogText).startsWith("Security scans and analyses the packages"));
		assertEquals(R.drawable.start_icon, imageOf(welcome.findViewById(R.id.layout_root), R.id.dialogImage));

		welcome.findViewById(R.id.dialogButton).performClick();
		// The welcome button stores skipWelcomeScreen as true and starts a scan.
		assertTrue(progFree.getBoolean("skipWelcomeScreen", false));
		started(start, Scanner.class);

		Robolectric.setupActivity(AntiSpyActivity.class);
		// Still only one shown dialog after the second launch, because the stored flag skips the
		// welcome.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void menuOpensSettingsThatStoreAndTheIgnoreList() {
		AntiSpyActivity start = startScreen();
		// Builds the menu and selects items by calling the activity's menu methods directly.
		RoboMenu menu = new RoboMenu(start);
		start.onCreateOptionsMenu(menu);
		start.onOptionsItemSelected(menu.findItem(R.id.preferences));
		Intent settings = started(start, Preferences.class);

		Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		CheckBoxPreference autoScan = (CheckBoxPreference) preferences.findPreference("autoScan");
		CheckBoxPreference ignoreSystemApps = (CheckBoxPreference) preferences.findPreference("ignoreSystemApps");
		// Both settings default to checked.
		assertTrue(autoScan.isChecked());
		assertTrue(ignoreSystemApps.isChecked());
		autoScan.setChecked(false);
		// Unchecking writes straight to the package's default preferences file.
		assertFalse(app.getSharedPreferences("com.evrofen.free_preferences", 0).getBoolean("autoScan", true));

		// The ignore-list menu item opens Banner.
		start.onOptionsItemSelected(menu.findItem(R.id.ignoreList));
		started(start, Banner.class);
	}

	@Test
	public void adAreaOpensStoreAndBackGoesHome() {
		AntiSpyActivity start = startScreen();
		start.findViewById(R.id.adlayout).performClick();
		assertOpensStore(start);

		// Back starts the home screen intent.
		start.onBackPressed();
		Intent home = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
