package mobi.brivivel.AutoClashOfClan1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class StartTest extends AppTestBase {
	@Test
	public void startSendsThresholdsAndShowsPlayButton() {
		// The fields are gold, blood, black, or_gold, or_blood and or_black; the empty blood field
		// must arrive as 0, and vibrate-only as CALL -1.
		Intent sent = pressStart(R.id.call_vibrate, "100000", null, "2000", "300000", "250000", "4000");
		assertEquals(RunService.class.getName(), sent.getComponent().getClassName());
		assertEquals(100000, sent.getIntExtra("GOLD", -1));
		assertEquals(0, sent.getIntExtra("BLOOD", -1));
		assertEquals(4000, sent.getIntExtra("OR_BLACK", -1));
		assertEquals(-1, sent.getIntExtra("CALL", 0));

		startService(sent);
		View button = overlayWithArt(R.drawable.play);
		assertNotNull(button);
		assertEquals(View.VISIBLE, button.getVisibility());
	}
}
