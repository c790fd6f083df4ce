package mobi.brivivel.AutoClashOfClan1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.view.Display;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowVibrator;

@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchTest extends AppTestBase {
	private final ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));

	/** A base below the minimums, a Next tap, then a base that meets them: the alert. */
	private Intent searchBelowThenMet(boolean portrait) throws Exception {
		startSearch(52000, 61000, -1, portrait, R.id.call_both, "100000", "100000");
		assertNotNull(overlayWithArt(R.drawable.pause));

		String[] tap = awaitTaps(1).get(0).split(" ");
		// The tap is checked in landscape coordinates whether the buffer is portrait or landscape.
		assertEquals("1144", tap[0]);
		int y = Integer.parseInt(tap[1]);
		assertTrue("tap at y " + y, y >= 600 && y <= 701);
		GameScreen.show(183000, 125000, -1, true, portrait);
		return awaitAlert();
	}

	@Test
	public void searchTapsNextUntilBaseMeetsMinimumsThenAlerts() throws Exception {
		Intent alert = searchBelowThenMet(true);

		assertEquals(MainActivity.class.getName(), alert.getComponent().getClassName());
		assertEquals(1002, alert.getIntExtra("STATE", 0));
		assertNotNull(overlayWithArt(R.drawable.play));
		assertTrue(MainActivity.mediaPlayer.isPlaying());
		// With call_both, sound plays and the phone vibrates for 5000 ms.
		assertEquals(5000, vibrator.getMilliseconds());
		// Only the first base, which was below the minimums, got a Next tap.
		assertEquals(1, GameScreen.taps().size());

		// each root shell is told to exit once it has printed the screen
		for (long end = System.currentTimeMillis() + 5000; ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive); Thread.sleep(50)) {
			assertTrue("root shell left running", System.currentTimeMillis() < end);
		}
	}

	@Test
	public void findsBaseOnNaturallyLandscapeDisplay() throws Exception {
		// With the default display naturally landscape, a landscape buffer at rotation 0 must
		// still be read.
		ShadowDisplayManager.setNaturallyPortrait(Display.DEFAULT_DISPLAY, false);

		assertEquals(MainActivity.class.getName(), searchBelowThenMet(false).getComponent().getClassName());
	}

	@Test
	public void orValueMetIsEnoughWhileMinimumIsNot() throws Exception {
		// Elixir 52000 is below the 100000 minimum, but gold 183000 reaches OR_GOLD 150000, so the
		// alert comes with no tap.
		startSearch(183000, 52000, -1, true, R.id.call_both, null, "100000", null, "150000");
		awaitAlert();
		assertTrue(GameScreen.taps().isEmpty());
	}

	@Test
	public void blackMinimumSkipsBaseWithoutDarkElixir() throws Exception {
		// With a dark minimum of 2000 and no dark on screen, even this rich base gets a Next tap;
		// the next base has 3500.
		startSearch(183000, 125000, -1, true, R.id.call_both, null, null, "2000");
		awaitTaps(1);
		GameScreen.show(52000, 61000, 3500, true, true);
		awaitAlert();
		assertEquals(1, GameScreen.taps().size());
	}

	@Test
	public void vibrateOnlyAlertPlaysNoSound() throws Exception {
		startSearch(183000, 52000, -1, true, R.id.call_vibrate, "100000");
		awaitAlert();

		assertFalse(MainActivity.mediaPlayer.isPlaying());
		assertEquals(5000, vibrator.getMilliseconds());
	}

	@Test
	public void soundOnlyAlertDoesNotVibrate() throws Exception {
		startSearch(183000, 52000, -1, true, R.id.call_sound, "100000");
		awaitAlert();

		assertTrue(MainActivity.mediaPlayer.isPlaying());
		assertEquals(0, vibrator.getMilliseconds());
	}

	@Test
	public void searchWaitsWhileAnotherAppIsOnTop() throws Exception {
		onTop("com.android.launcher3.Launcher");
		GameScreen.show(52000, 61000, -1, false, true);
		startApp(R.id.call_both, "100000");
		overlayWithArt(R.drawable.play).performClick();

		// No tap may come while another app is on top, and the search resumes once the game is
		// back on top.
		Thread.sleep(1500);
		assertTrue(GameScreen.taps().isEmpty());
		onTop(GAME);
		awaitTaps(1);
	}
}
