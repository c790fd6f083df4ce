package mobi.brivivel.AutoClashOfClan1;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as a user would: MainActivity's fields and Start, then RunService from the intent it started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The game's activity, in the package that RunService watches for. */
	protected static final String GAME = "com.supercell.clashofclans.GameApp";

	protected MainActivity activity;
	protected ServiceController<RunService> controller;
	protected RunService service;

	@Before
	public void setUpDevice() throws Exception {
		// Tesseract's data goes where RunService's url points, as on the device.
		File tessdata = new File(Environment.getExternalStorageDirectory(), "AutoCOC/tessdata");
		tessdata.mkdirs();
		// The link points at the host's Debian tesseract-ocr-eng data, so that package must be
		// installed where the tests run.
		Files.createSymbolicLink(new File(tessdata, "eng.traineddata").toPath(), Paths.get("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata"));

		// Taps left from an earlier test would count toward awaitTaps and toward taps().size().
		Files.deleteIfExists(GameScreen.TAPS);
		// The static player outlives the activity, so it is cleared so that onCreate makes a new
		// one in this test's application.
		MainActivity.mediaPlayer = null;
		// Robolectric's player needs media info registered for its source before it can be
		// prepared: 60000 ms long, with no prepare delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void endService() {
		if (service != null) {
			// Tests that end the service themselves set service to null first, so it is not
			// destroyed twice.
			service.onDestroy();
		}
	}

	/** Fills the six threshold fields in MainActivity's order (null leaves one empty), picks the alert and presses Start. */
	protected Intent pressStart(int callButton, String... fields) {
		if (activity == null) {
			// Built once per test, so later presses reuse the same activity and fields.
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// as on a device, a call in a state that does not allow it puts the player in its error state
			shadowOf(MainActivity.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		}
		int[] ids = { R.id.gold, R.id.blood, R.id.black, R.id.or_gold, R.id.or_blood, R.id.or_black };
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(i < fields.length && fields[i] != null ? fields[i] : "");
		}
		((RadioGroup) activity.findViewById(R.id.call)).check(callButton);
		activity.findViewById(R.id.start).performClick();
		// Pressing Start only records the intent; the service does not run until startService
		// builds it from that intent.
		return shadowOf(activity).getNextStartedService();
	}

	/** The first start: RunService is created from the intent that Start sent. */
	protected void startService(Intent sent) {
		controller = Robolectric.buildService(RunService.class, sent).create().startCommand(0, 1);
		service = controller.get();
	}

	protected void startApp(int callButton, String... fields) {
		startService(pressStart(callButton, fields));
	}

	/** The game on top showing a base (no ready pixel), the app started with these thresholds, and its floating button tapped. */
	protected View startSearch(int gold, int elixir, int dark, boolean portrait, int callButton, String... fields) throws IOException {
		onTop(GAME);
		GameScreen.show(gold, elixir, dark, false, portrait);
		startApp(callButton, fields);
		View button = overlayWithArt(R.drawable.play);
		button.performClick();
		return button;
	}

	/** The game's activity, or another app's, is the top task. */
	protected void onTop(String activityClass) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The package is the class name up to its last dot: GAME gives com.supercell.clashofclans.
		task.topActivity = new ComponentName(activityClass.substring(0, activityClass.lastIndexOf('.')), activityClass);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper until RunService brings up MainActivity, once. */
	protected Intent awaitAlert() throws InterruptedException {
		// Polls for up to 60 s because RunService works on its own threads; idle() runs what they
		// posted to the main looper.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (started != null) {
				// Waits 100 ms more, so that a second alert for the same base would show and fail
				// the test.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				assertNull("second alert", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
				return started;
			}
		}
		throw new AssertionError("no alert");
	}

	protected List<String> awaitTaps(int count) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			// Returns once there are at least count taps, so callers that need an exact count must
			// check the size themselves.
			if (GameScreen.taps().size() >= count) {
				return GameScreen.taps();
			}
		}
		throw new AssertionError("no Next tap");
	}

	protected View overlayWithArt(int drawableId) {
		Drawable.ConstantState art = RuntimeEnvironment.getApplication().getDrawable(drawableId).getConstantState();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews()) {
			// Drawables from the same resource share a constant state, which picks out the view by
			// its art; null when no view matches.
			if (view.getBackground() != null && view.getBackground().getConstantState() == art) {
				return view;
			}
		}
		return null;
	}
}
