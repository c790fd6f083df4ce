package mobi.brivivel.AutoClashOfClan1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * At mdpi a dp is a pixel, so the screen is 1280x720 px, which the positions asserted below
 * assume.
 */
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ButtonTest extends AppTestBase {
	private long downTime;

	private void touch(View button, int action, int x, int y) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		// Every event of one gesture carries the down time of its ACTION_DOWN.
		button.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void assertShown(View view) {
		assertEquals(View.VISIBLE, view.getVisibility());
		assertTrue(view.getAlpha() > 0);
	}

	/** The service stopped itself; the system destroys it, which ends its work. */
	private void assertStoppedAndWorkEnds(View button) {
		assertTrue(shadowOf(service).isStoppedBySelf());
		RunService stopped = service;
		service = null;
		controller.destroy();
		assertNull(stopped.threadCheck);
		assertNull(stopped.threadTouchNext);
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void tapStartsAndStopsSearch() throws Exception {
		View button = startSearch(52000, 61000, -1, true, R.id.call_both, "100000");
		assertShown(button);
		assertEquals(button, overlayWithArt(R.drawable.pause));
		awaitTaps(1);

		button.performClick();
		assertEquals(button, overlayWithArt(R.drawable.play));
		// After the pause, the base shown next must get no second Next tap within the following
		// 1.5 s.
		Thread.sleep(300);
		GameScreen.show(52000, 61000, -1, true, true);
		Thread.sleep(1500);
		assertEquals(1, GameScreen.taps().size());
	}

	@Test
	public void dropOnXEndsWorkAndStartBringsItBack() throws Exception {
		View button = startSearch(183000, 52000, -1, true, R.id.call_both, "100000");
		View killX = overlayWithArt(R.drawable.kill_app);
		awaitAlert();
		assertTrue(MainActivity.mediaPlayer.isPlaying());

		int[] at = new int[2];
		button.getLocationOnScreen(at);
		touch(button, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		// The button keeps the touch's 10 px offset from its corner, so a finger at 310, 210 puts
		// it at 300, 200.
		touch(button, MotionEvent.ACTION_MOVE, 310, 210);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(300, params.x);
		assertEquals(200, params.y);
		assertShown(killX);

		// near the X, the button snaps onto it (1280 / 2 - 40, 720 / 4 * 3)
		touch(button, MotionEvent.ACTION_MOVE, 640, 560);
		params = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(600, params.x);
		assertEquals(540, params.y);
		touch(button, MotionEvent.ACTION_UP, 640, 560);
		// Dropping on the X must stop the alarm, hide the X and stop the service.
		assertFalse(MainActivity.mediaPlayer.isPlaying());
		assertEquals(View.INVISIBLE, killX.getVisibility());
		assertStoppedAndWorkEnds(button);

		// After the X, Start has to build a new service from a fresh press.
		startService(pressStart(R.id.call_both, "100000"));
		button = overlayWithArt(R.drawable.play);
		assertShown(button);
		button.performClick();
		awaitAlert();
		assertTrue(MainActivity.mediaPlayer.isPlaying());
	}

	@Test
	public void longPressEndsWork() {
		startApp(R.id.call_both, "100000");
		View button = overlayWithArt(R.drawable.play);

		touch(button, MotionEvent.ACTION_DOWN, 650, 250);
		// Held one second of looper time with no move or up, the press must stop the service.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertStoppedAndWorkEnds(button);
	}

	@Test
	public void rotationMovesX() {
		startApp(R.id.call_both, "100000");

		// In portrait the X moves to 720 / 2 - 40 = 320 and 1280 / 4 * 3 = 960.
		RuntimeEnvironment.setQualifiers("w720dp-h1280dp-port");
		service.onConfigurationChanged(service.getResources().getConfiguration());
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlayWithArt(R.drawable.kill_app).getLayoutParams();
		assertEquals(720 / 2 - 40, params.x);
		assertEquals(1280 / 4 * 3, params.y);
	}
}
