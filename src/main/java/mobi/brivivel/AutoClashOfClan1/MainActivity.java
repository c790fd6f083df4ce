package mobi.brivivel.AutoClashOfClan1;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

public class MainActivity extends Activity implements View.OnClickListener {
	// The alarm that RunService plays when a base meets the thresholds.
	public static MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Created only while null, so a later MainActivity keeps the same static player, including
		// one that is playing.
		if (mediaPlayer == null) {
			mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		}

		findViewById(R.id.start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, RunService.class);
		intent.putExtra("GOLD", readNumber(R.id.gold));
		intent.putExtra("BLOOD", readNumber(R.id.blood));
		intent.putExtra("BLACK", readNumber(R.id.black));
		intent.putExtra("OR_GOLD", readNumber(R.id.or_gold));
		intent.putExtra("OR_BLOOD", readNumber(R.id.or_blood));
		intent.putExtra("OR_BLACK", readNumber(R.id.or_black));

		// No button checked gives -1 here, so both that and call_both send CALL 0, while
		// vibrate-only sends -1 and sound-only sends 1.
		int checked = ((RadioGroup) findViewById(R.id.call)).getCheckedRadioButtonId();
		if (checked == R.id.call_vibrate) {
			intent.putExtra("CALL", -1);
		} else if (checked == R.id.call_sound) {
			intent.putExtra("CALL", 1);
		} else {
			intent.putExtra("CALL", 0);
		}

		startService(intent);
	}

	// An empty field is 0: that rule is off.
	private int readNumber(int id) {
		String text = ((EditText) findViewById(id)).getText().toString().trim();
		// Text that is not a whole int, including a number over 2147483647, throws
		// NumberFormatException out of the click.
		return text.isEmpty() ? 0 : Integer.parseInt(text);
	}
}
