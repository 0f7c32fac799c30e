/*
 * Gives every test class a shared Robolectric fixture. freshState resets the scan results and
 * start-screen flags that live in static fields, and signs the app's own package. install and
 * addBootReceiver register fake packages with the shadow package manager, and scan runs one
 * ScannerService start command over them. startScreen launches AntiSpyActivity with the welcome
 * dialog skipped. The static helpers pop the next started intent, read a TextView's text, or read
 * the resource id an ImageView's drawable came from. Tests install their packages before calling
 * scan so the scan sees them.
 */
package com.evrofen.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared set-up: a fresh app state, installed packages signed as on a device, and a scan. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Full permission names that fake packages request; tests combine them to reach the suspicious
	 * or clean outcomes asserted in ScanTest.
	 */
	static final String BOOT = "android.permission.RECEIVE_BOOT_COMPLETED";
	static final String READ_SMS = "android.permission.READ_SMS";
	static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
	static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
	static final String OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";

	Application app;
	PackageManager pm;
	/**
	 * The PROGFREE preferences file, opened with mode 0 (private); tests seed and read keys such
	 * as skipWelcomeScreen, ignoreList and the stored scan counts through it.
	 */
	SharedPreferences progFree;

	@Before
	public void freshState() {
		app = RuntimeEnvironment.getApplication();
		pm = app.getPackageManager();
		progFree = app.getSharedPreferences("PROGFREE", 0);
		// Sets the app's own package signature to 0a0b, distinct from the 0c0d that install gives
		// every fake package.
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature("0a0b")};
		// The app's static state outlives one test in the same class loader.
		ScannerService.spyApps = new HashMap<String, String>();
		ScannerService.warningApps = new HashMap<String, String>();
		ScannerService.allApps = new HashMap<String, String>();
		ScannerService.appPermissions = new HashMap<String, ArrayList<String>>();
		ScannerService.fromInterface = false;
		AntiSpyActivity.ShowSummary = false;
		AntiSpyActivity.reqList = null;
	}

	/**
	 * Registers a fake package whose label is "Label " plus the package name, with the given
	 * ApplicationInfo flags (for example FLAG_SYSTEM) and requested permissions; calling it with
	 * no permissions gives an empty array, not null. The blue icon lets row and details assertions
	 * expect a non-null drawable.
	 */
	void install(String name, int flags, String... permissions) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		info.applicationInfo.nonLocalizedLabel = "Label " + name;
		info.requestedPermissions = permissions;
		info.signatures = new Signature[] {new Signature("0c0d")};
		shadowOf(pm).installPackage(info);
		shadowOf(pm).setApplicationIcon(name, new ColorDrawable(Color.BLUE));
	}

	/**
	 * Makes the package answer ACTION_BOOT_COMPLETED queries with a receiver; ScanTest shows that
	 * this alone adds the startup entry to the package's permission list.
	 */
	void addBootReceiver(String name) {
		ResolveInfo receiver = new ResolveInfo();
		receiver.activityInfo = new ActivityInfo();
		receiver.activityInfo.packageName = name;
		receiver.activityInfo.name = name + ".BootReceiver";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), receiver);
	}

	void scan() {
		// Builds the service from an explicit intent and runs onCreate, then onStartCommand with
		// flags 0 and start id 1, on the test thread.
		Robolectric.buildService(ScannerService.class, new Intent(app, ScannerService.class)).create().startCommand(0, 1);
	}

	AntiSpyActivity startScreen() {
		// Sets skipWelcomeScreen first, so the welcome dialog stays shut and does not become the
		// latest dialog in place of the one a test expects.
		progFree.edit().putBoolean("skipWelcomeScreen", true).commit();
		return Robolectric.setupActivity(AntiSpyActivity.class);
	}

	/**
	 * Pops the next intent the activity started and checks its component class; if nothing was
	 * started, it throws NullPointerException. Returning the intent lets a test build the target
	 * activity from it.
	 */
	static Intent started(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static void assertOpensStore(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.evrofen", intent.getDataString());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static int imageOf(View root, int id) {
		// Returns the resource id the drawable was created from, so icons compare as R.drawable
		// ids rather than as drawable objects.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
