/*
 * Covers a scan from end to end. Scanner steps through the installed packages behind a progress
 * dialog, then starts ScannerService and returns to the start screen with ShowSummary set.
 * ScannerService sorts packages into spyApps, warningApps and allApps, and records watched
 * permissions and counts in PROGFREE. The start screen then turns those maps into a summary
 * dialog. Packages are flagged by name, by either of two signatures, or by their mix of watched
 * permissions. System apps follow a setting, and ignored packages stay clean. Tests sleep and idle
 * the main looper so that Scanner's posted updates and its finish are processed.
 */
package com.evrofen.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ScanTest extends AppTest {
	/**
	 * Certificate bytes as hex strings; a package carrying either one is tagged as DroidDream in
	 * spyApps.
	 */
	static final String DROID_DREAM_1 = "30820255308201bea00302010202044cde5fb8300d06092a864886f70d0101050500306f310c300a06035504061303303031310b3009060355040813025553310c300a060355040713034c534131183016060355040a130f7777772e616e64726f69642e636f6d31183016060355040b130f7777772e616e64726f69642e636f6d3110300e06035504031307416e64726f6964301e170d3130313131333039353135325a170d3335313130373039353135325a306f310c300a06035504061303303031310b3009060355040813025553310c300a060355040713034c534131183016060355040a130f7777772e616e64726f69642e636f6d31183016060355040b130f7777772e616e64726f69642e636f6d3110300e06035504031307416e64726f696430819f300d06092a864886f70d010101050003818d00308189028181009d6714104c1f51d5c1b014a9adc7614084dcf66035b011be6c4e19aad89757a8714dfe9899e9e896e02fd4c51e08a21291c61bc6c278f36f9108425f96009ac34aa08dfb893110258a3babb78c2915df3c0035693e1de198d552358f66162b7b020f167980baf725eee060121f3fb4a6b719b48de26370606feb3d466fd13e8d0203010001300d06092a864886f70d01010505000381810088bc3d6124ce9e9137ef5fcdb378d8d9ad097d3c2bbc578a7ea0274d3b04cb9eb4ded629423427d0ea7e2e8c1c3b6695bc7a7171176c5e6beb7d23cae2794ba07aa510c136a83887aee6df9c6c531bd8bb4b22be4059284abf011344ea5a87111363f61bfb70c0f6fd7f2e6dfe37487232f69c3716467ac8361eaecad0982024";
	static final String DROID_DREAM_2 = "308201d730820140a00302010202044d3258d5300d06092a864886f70d0101050500302f312d302b060355040a0c24e58c97e4baace5a4a9e99b8de699afe5a4a9e7a791e68a80e69c89e99990e585ace58fb83020170d3131303131363032333235335a180f32313130313232333032333235335a302f312d302b060355040a0c24e58c97e4baace5a4a9e99b8de699afe5a4a9e7a791e68a80e69c89e99990e585ace58fb830819f300d06092a864886f70d010101050003818d00308189028181008d9455c0f3acd38e890bc0b0900d4a682bfb92e0a2b167c9a7b709a23585005489631b9adb8248cc4a2638ed72ece73bfc700490cabef9d24913aafafc8da2e903562773a375589a2ce7a3f7385e36bd1eb841e15e4fb6fc8f5b718d9307ba6428869e19d602bf0b764cb72428a1218c2d805111ed27389abc753e7b52ca8ed30203010001300d06092a864886f70d0101050500038181006e00922e81dfb6d1584a7d7da2b66982925498e1e400e81db3d88c8236010b2c79a584480af4de9d7c98d140c97deeb23d8f7b86d8e914e735bff16cba7fbe7ebf22598fca60cf48a036404b191a8a6123cf66c0f6ceff093ccd7d5de24b97e004c977b8dd14bec8442736b8d64a7b8cf1a154bf1717810d4900482bb1560d4f";

	@Test
	public void startScanWalksPackagesThenScansAndShowsSummary() throws Exception {
		// A package flagged by its name, plus a long package name to check how the progress label
		// truncates.
		install("com.spybubble.agent", 0);
		install("org.zz.a.very.long.package.name", 0);
		AntiSpyActivity start = startScreen();
		start.findViewById(R.id.btnStartScan).performClick();
		Scanner scanner = Robolectric.buildActivity(Scanner.class, started(start, Scanner.class)).setup().get();
		// Keeps the progress dialog's root view so its labels can still be read after the scan
		// finishes.
		View progress = ShadowDialog.getLatestDialog().findViewById(R.id.progressBar2).getRootView();

		// Polls up to 500 times at 20 ms each, about ten seconds, idling the main looper each
		// time; the idle after the loop runs anything posted after the last check.
		for (int wait = 0; wait < 500 && !scanner.isFinishing(); wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.isFinishing());
		// Three packages in all: the two installed here plus the app's own package.
		assertEquals("Scanning Packages (3 / 3)", text(progress, R.id.progressLabelString));
		// The label keeps the first 22 characters of this 31-character name and adds three dots.
		assertEquals("org.zz.a.very.long.pac...", text(progress, R.id.progressLabel));
		assertTrue(ScannerService.fromInterface);
		// Scanner only asks for the service, and the service does not run by itself here, so the
		// test takes the intent and runs it below before building the summary.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(ScannerService.class.getName(), service.getComponent().getClassName());
		Intent summary = started(scanner, AntiSpyActivity.class);
		assertTrue(AntiSpyActivity.ShowSummary);

		Robolectric.buildService(ScannerService.class, service).create().startCommand(0, 1);
		// Built from the intent Scanner started, the start screen sees ShowSummary, shows the
		// result dialog and clears the flag.
		AntiSpyActivity result = Robolectric.buildActivity(AntiSpyActivity.class, summary).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.findViewById(R.id.layout_root), R.id.dialogText).contains("There is 1 SpyWare app found on your device."));
		assertEquals("1", text(result.getWindow().getDecorView(), R.id.tvSpy));
		// The clean count is 2: the long-named package and the app's own package; the spy package
		// is not counted there.
		assertEquals("2", text(result.getWindow().getDecorView(), R.id.tvAll));
		assertFalse(AntiSpyActivity.ShowSummary);
	}

	@Test
	public void leavingTheScanStopsItWithoutServiceOrSummary() throws Exception {
		for (int i = 0; i < 10; i++) install("org.app" + i, 0);
		// Pausing right after setup makes Scanner finish without starting the service or the
		// summary.
		Scanner scanner = Robolectric.buildActivity(Scanner.class).setup().pause().get();
		// Waits one second before idling the looper, giving the scan time to react to the pause.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertFalse(AntiSpyActivity.ShowSummary);
	}

	@Test
	public void scanSortsPackagesByListsSignaturesAndPermissionScores() {
		// This package is on the spy list because of its name; READ_SMS plays no part here.
		install("com.spybubble.agent", 0, READ_SMS);
		install("org.dream.one", 0);
		install("org.dream.two", 0);
		shadowOf(pm).getInternalMutablePackageInfo("org.dream.one").signatures = new Signature[] {new Signature(DROID_DREAM_1)};
		shadowOf(pm).getInternalMutablePackageInfo("org.dream.two").signatures = new Signature[] {new Signature(DROID_DREAM_2)};
		// These packages differ only in watched permissions and boot receivers; the assertions
		// below fix which combinations land in warningApps and which stay clean.
		install("com.skype.raider.beta", 0, BOOT, READ_SMS, RECEIVE_SMS, RECORD_AUDIO);
		install("org.boot.sms", 0, BOOT, READ_SMS);
		install("org.three", 0, READ_SMS, RECEIVE_SMS, RECORD_AUDIO);
		install("org.four", 0, READ_SMS, RECEIVE_SMS, RECORD_AUDIO, OUTGOING_CALLS);
		install("org.receiver", 0, READ_SMS);
		addBootReceiver("org.receiver");
		// INTERNET is not a watched permission, so a boot receiver alone leaves org.plain clean,
		// with no permissions entry.
		install("org.plain", 0, "android.permission.INTERNET");
		addBootReceiver("org.plain");
		scan();

		assertEquals("Label com.spybubble.agent", ScannerService.spyApps.get("com.spybubble.agent"));
		assertEquals("Label org.dream.one (DroidDream Virus)", ScannerService.spyApps.get("org.dream.one"));
		assertEquals("Label org.dream.two (DroidDream Virus)", ScannerService.spyApps.get("org.dream.two"));
		assertEquals(3, ScannerService.spyApps.size());
		// Sorts the keys because the map has no fixed order.
		assertEquals(Arrays.asList("org.boot.sms", "org.four", "org.receiver"), ScannerService.warningApps.keySet().stream().sorted().toList());
		for (String clean : new String[] {"com.skype.raider.beta", "org.three", "org.plain", "com.evrofen.free"}) {
			assertTrue(clean, ScannerService.allApps.containsKey(clean));
		}
		// For org.boot.sms the startup entry comes from the BOOT permission and comes first; for
		// org.receiver it comes from the receiver and follows the SMS entry.
		assertEquals(Arrays.asList("Runs on device startup.", "Reads all SMS messages."), ScannerService.appPermissions.get("org.boot.sms"));
		assertEquals(Arrays.asList("Reads all SMS messages.", "Runs on device startup."), ScannerService.appPermissions.get("org.receiver"));
		assertEquals(Arrays.asList("Reads all SMS messages."), ScannerService.appPermissions.get("com.spybubble.agent"));
		assertFalse(ScannerService.appPermissions.containsKey("org.plain"));
		// Three spy packages and three suspicious ones; the stored clean count matches the clean
		// map, which includes the app's own package.
		assertEquals(3, progFree.getInt("spyApps", -1));
		assertEquals(3, progFree.getInt("warnApps", -1));
		assertEquals(ScannerService.allApps.size(), progFree.getInt("allApps", -1));
		assertTrue(progFree.contains("lastScan"));
	}

	@Test
	public void systemAppsFollowTheSettingAndIgnoredPackagesStayClean() {
		install("org.system.spy", ApplicationInfo.FLAG_SYSTEM, BOOT, READ_SMS);
		install("org.ignored", 0, BOOT, READ_SMS);
		// Entries are package names, each followed by a comma.
		progFree.edit().putString("ignoreList", "org.other,org.ignored,").commit();
		scan();
		// With the setting at its default, the system package stays clean despite BOOT plus
		// READ_SMS, the same pair that makes org.boot.sms suspicious.
		assertTrue(ScannerService.allApps.containsKey("org.system.spy"));
		assertTrue(ScannerService.allApps.containsKey("org.ignored"));
		assertTrue(ScannerService.warningApps.isEmpty());

		// The setting lives in the default preferences file named after the package, the one the
		// Preferences screen writes.
		app.getSharedPreferences("com.evrofen.free_preferences", 0).edit().putBoolean("ignoreSystemApps", false).commit();
		scan();
		assertTrue(ScannerService.warningApps.containsKey("org.system.spy"));
		// The ignored package stays clean whatever the system-app setting.
		assertTrue(ScannerService.allApps.containsKey("org.ignored"));
	}

	@Test
	public void summaryPicksMessageShieldAndTarget() {
		// The summary reads only these maps, so the test fills them directly instead of scanning;
		// with 2 spy and 1 suspicious app the spy case wins, then suspicious, then clean.
		ScannerService.spyApps.put("a", "A");
		ScannerService.spyApps.put("b", "B");
		ScannerService.warningApps.put("c", "C");
		View dialog = summary();
		assertTrue(text(dialog, R.id.dialogText).contains("There are 2 SpyWare apps found"));
		assertEquals(R.drawable.shield_red, imageOf(dialog, R.id.dialogImage));
		assertSummaryButtonOpens(dialog, MyListActivity.class, "spyApps");

		ScannerService.spyApps.clear();
		dialog = summary();
		assertTrue(text(dialog, R.id.dialogText).contains("However there is 1 that has suspicious permissions"));
		assertEquals(R.drawable.shield_orange, imageOf(dialog, R.id.dialogImage));
		assertSummaryButtonOpens(dialog, MyListActivity.class, "warnApps");

		ScannerService.warningApps.clear();
		dialog = summary();
		assertTrue(text(dialog, R.id.dialogText).startsWith("Your Device is Clean!"));
		assertFalse(text(dialog, R.id.dialogText).contains("Auto-scan"));
		assertEquals(R.drawable.shield_green, imageOf(dialog, R.id.dialogImage));
		// A clean result sets reqList to the empty string and goes back to the start screen.
		assertSummaryButtonOpens(dialog, AntiSpyActivity.class, "");

		// With both maps empty, turning autoScan off adds an Auto-scan hint to the clean message.
		app.getSharedPreferences("com.evrofen.free_preferences", 0).edit().putBoolean("autoScan", false).commit();
		assertTrue(text(summary(), R.id.dialogText).contains("please enable Auto-scan option in Settings Menu"));
	}

	/**
	 * The start screen from the latest summary() call, kept so the button check can read which
	 * activity it started.
	 */
	private AntiSpyActivity summaryScreen;

	/**
	 * Sets ShowSummary before the launch so the start screen opens the summary dialog.
	 */
	private View summary() {
		AntiSpyActivity.ShowSummary = true;
		summaryScreen = startScreen();
		return ShadowDialog.getLatestDialog().findViewById(R.id.layout_root);
	}

	private void assertSummaryButtonOpens(View dialog, Class<?> target, String list) {
		dialog.findViewById(R.id.dialogButton).performClick();
		assertEquals(list, AntiSpyActivity.reqList);
		started(summaryScreen, target);
	}
}
