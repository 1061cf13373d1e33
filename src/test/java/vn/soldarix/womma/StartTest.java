/*
 * Checks the start of the app under Robolectric. On the first launch the splash shows an EULA
 * dialog, and only accepting it starts BackgroundService, creates a directory on external storage
 * and, after a delay, opens TabBarActivity on the Home tab. A second launch shows no dialog, so
 * the acceptance has to be kept between launches. Refusing finishes the splash and starts nothing.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;

/** The program starts: splash, EULA, the tab host on the Home tab with its title bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		TestHost.prepare();
	}

	@Test
	public void firstRunAsksForTheEulaThenOpensTheTabsAndLaterRunsGoStraightThrough() throws Exception {
		Activity splash = TestHost.launch().get();
		AlertDialog eula = TestHost.dialog();
		assertNotNull("the EULA shows on the first run", eula);
		// No service is started while the EULA is still open.
		assertNull(shadowOf(TestHost.app()).peekNextStartedService());

		eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
		assertEquals(BackgroundService.class.getName(), shadowOf(TestHost.app()).peekNextStartedService().getComponent().getClassName());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma/.tmp").isDirectory());
		// 2000 ms of idle time covers the splash delay before the tab host is started.
		TestHost.idle(2000);
		Activity tabs = TestHost.startNext();
		assertTrue(tabs instanceof TabBarActivity);
		assertTrue(splash.isFinishing());
		TabBarActivity host = (TabBarActivity) tabs;
		assertEquals(0, host.getTabHost().getCurrentTab());
		assertTrue(host.getLocalActivityManager().getCurrentActivity() instanceof HomeScreen);
		// btnSort is found on the host, not on HomeScreen, because the Home tab puts its title bar
		// into the host window.
		assertNotNull("the Home tab installs the title bar into the host window", host.findViewById(R.id.btnSort));
		assertEquals(5, host.getTabWidget().getTabCount());

		TestHost.launch();
		assertNull("the EULA is not shown again", TestHost.dialog());
		TestHost.idle(2000);
		assertEquals(TabBarActivity.class.getName(), shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusingTheEulaClosesTheApp() throws Exception {
		Activity splash = TestHost.launch().get();
		TestHost.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idle(10);
		assertTrue(splash.isFinishing());
		// 2500 ms is past the splash delay, so a start still scheduled after the refusal would
		// show up here.
		TestHost.idle(2500);
		assertNull(shadowOf(TestHost.app()).getNextStartedActivity());
		assertNull(shadowOf(TestHost.app()).peekNextStartedService());
	}
}
