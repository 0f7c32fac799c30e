/*
 * Drives the list, details and banner screens. Each test seeds packages and runs a scan. It then
 * opens MyListActivity through a start-screen shield or by setting AntiSpyActivity.reqList, or
 * opens AppDetails by setting MyListActivity.reqApps and appDetailsShow. The assertions cover the
 * texts and icons shown, the activity each control starts, and the dialog an empty list raises.
 */
package com.evrofen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ListsTest extends AppTest {

	@Test
	public void shieldsOpenTheirListsWithLabelPackageAndIcon() {
		install("com.spybubble.agent", 0);
		install("org.boot.sms", 0, BOOT, READ_SMS);
		install("org.plain", 0);
		scan();
		// These arrays are parallel: index 0 is the spy list, 1 the suspicious list and 2 the
		// clean list, each paired with the package this test's scan puts there.
		int[] shields = {R.id.btnSpyApps, R.id.btnWarnApps, R.id.btnAllApps};
		String[] titles = {"List of SpyWare Applications", "Suspicious Applications", "Other Applications"};
		int[] icons = {R.drawable.shield_red, R.drawable.shield_orange, R.drawable.shield_green};
		String[] packages = {"com.spybubble.agent", "org.boot.sms", "org.plain"};
		String[] labels = {"Label com.spybubble.agent", "Label org.boot.sms", "Label org.plain"};
		for (int i = 0; i < shields.length; i++) {
			// A fresh start screen each round, so every round checks only the intent started by
			// its own click.
			AntiSpyActivity start = startScreen();
			start.findViewById(shields[i]).performClick();
			// Builds the list from the exact intent the shield click started.
			MyListActivity list = Robolectric.buildActivity(MyListActivity.class, started(start, MyListActivity.class)).setup().get();
			View screen = list.getWindow().getDecorView();
			assertEquals(titles[i], text(screen, R.id.listLabel));
			assertEquals(icons[i], imageOf(screen, R.id.listIcon));
			// A filled list starts nothing on its own, unlike the empty list before any scan in
			// the next test.
			assertNull(shadowOf(list).getNextStartedActivity());

			ListView rows = list.getListView();
			// Looks the row up by package instead of taking row 0, because the clean list also
			// holds the app's own package.
			View row = rows.getAdapter().getView(position(rows, packages[i]), null, rows);
			assertEquals(labels[i], text(row, R.id.label));
			assertEquals(packages[i], text(row, R.id.packageName));
			assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
		}
	}

	@Test
	public void emptyListsLeadBackAndAListBeforeAnyScanStartsScanner() {
		// No scan has run yet, so opening this list starts Scanner and also shows the no-apps
		// dialog.
		AntiSpyActivity.reqList = "spyApps";
		MyListActivity list = Robolectric.setupActivity(MyListActivity.class);
		started(list, Scanner.class);
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.layout_root);
		assertEquals("There are no apps in this list.", text(dialog, R.id.dialogText).trim());
		// The dialog button and the back key both lead to the start screen.
		dialog.findViewById(R.id.dialogButton).performClick();
		started(list, AntiSpyActivity.class);
		list.onBackPressed();
		started(list, AntiSpyActivity.class);

		// After an empty scan, the same list shows zero rows and the dialog but starts nothing, so
		// the Scanner start happens only before any scan.
		scan();
		list = Robolectric.setupActivity(MyListActivity.class);
		assertEquals(0, list.getListView().getCount());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void rowOpensDetailsWithPermissionsAndUpsellControls() {
		install("org.boot.sms", 0, BOOT, READ_SMS);
		scan();
		AntiSpyActivity.reqList = "warnApps";
		MyListActivity list = Robolectric.setupActivity(MyListActivity.class);
		// Row 0 is safe to click because the suspicious list holds only org.boot.sms here.
		shadowOf(list.getListView()).performItemClick(0);
		AppDetails details = Robolectric.buildActivity(AppDetails.class, started(list, AppDetails.class)).setup().get();
		View screen = details.getWindow().getDecorView();
		assertEquals("Label org.boot.sms", text(screen, R.id.label));
		assertEquals("org.boot.sms", text(screen, R.id.packageName));
		assertNotNull(((ImageView) screen.findViewById(R.id.icon)).getDrawable());
		// Each line is a U+25CF bullet, a space, the text and a newline, in the order
		// ScannerService.appPermissions holds them for the package.
		assertEquals("\u25CF Runs on device startup.\n\u25CF Reads all SMS messages.\n", text(screen, R.id.txtPermissions));
		assertEquals(View.GONE, screen.findViewById(R.id.txtSystemApp).getVisibility());
		assertFalse(((CheckBox) screen.findViewById(R.id.btnSkip)).isChecked());

		// Uninstall, app info and the skip checkbox each open Banner instead of acting on the
		// package.
		for (int control : new int[] {R.id.btnUninstall, R.id.btnInfo, R.id.btnSkip}) {
			assertEquals(View.VISIBLE, screen.findViewById(control).getVisibility());
			screen.findViewById(control).performClick();
			started(details, Banner.class);
		}
		// The install-date text opens the store page as well.
		screen.findViewById(R.id.txtInstallDate).performClick();
		assertOpensStore(details);
	}

	@Test
	public void detailsOfSystemIgnoredAndRemovedPackages() {
		install("org.system.tool", ApplicationInfo.FLAG_SYSTEM);
		// The ignore list is one comma-separated string ending in a comma; this entry makes the
		// skip checkbox show checked.
		progFree.edit().putString("ignoreList", "org.system.tool,").commit();
		scan();
		// Sets the fields that a row click would set, so details open without a list activity.
		MyListActivity.reqApps = ScannerService.allApps;
		MyListActivity.appDetailsShow = "org.system.tool";
		AppDetails details = Robolectric.setupActivity(AppDetails.class);
		View screen = details.getWindow().getDecorView();
		// A system package with no watched permissions shows the no-permissions label and the
		// system note, and hides uninstall.
		assertEquals("There are no any spy able permissions granted to this application.", text(screen, R.id.txtPermissionsLabel));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.txtSystemApp).getVisibility());
		assertTrue(text(screen, R.id.txtSystemApp).startsWith("Note: This is a system application"));
		assertEquals(View.GONE, screen.findViewById(R.id.btnUninstall).getVisibility());
		assertTrue(((CheckBox) screen.findViewById(R.id.btnSkip)).isChecked());
		assertNull(shadowOf(details).getNextStartedActivity());

		// Once the package is gone, details start Scanner and finish.
		shadowOf(pm).removePackage("org.system.tool");
		details = Robolectric.setupActivity(AppDetails.class);
		started(details, Scanner.class);
		assertTrue(details.isFinishing());
	}

	@Test
	public void bannerShowsFeaturesAndOpensStorePage() {
		Banner banner = Robolectric.setupActivity(Banner.class);
		View screen = banner.getWindow().getDecorView();
		assertTrue(text(screen, R.id.myad).startsWith("Get a Professional and Persistent Protection"));
		assertTrue(text(screen, R.id.labelFeatures).contains("Automatic daily scan in background"));
		// Both the download button and the whole ad area open the store page.
		screen.findViewById(R.id.downButton).performClick();
		assertOpensStore(banner);
		screen.findViewById(R.id.adlayout).performClick();
		assertOpensStore(banner);
	}

	/**
	 * Finds the row whose adapter item is the package name; fails the test rather than returning
	 * -1 when the package is absent.
	 */
	private static int position(ListView rows, String packageName) {
		for (int i = 0; i < rows.getCount(); i++) {
			if (packageName.equals(rows.getItemAtPosition(i))) return i;
		}
		throw new AssertionError(packageName + " is not listed");
	}
}
