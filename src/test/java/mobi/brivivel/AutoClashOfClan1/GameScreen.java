package mobi.brivivel.AutoClashOfClan1;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

/** Plays the game's part for stubs/bin/su: a base's screen (1280x720) as a raw capture, and the taps it got. */
final class GameScreen {
	/**
	 * Both paths come from the environment shared with stubs/bin/su; if either is unset,
	 * Paths.get(null) throws and the class fails to load.
	 */
	static final Path CAPTURE = Paths.get(System.getenv("SU_SCREEN"));
	static final Path TAPS = Paths.get(System.getenv("SU_TAPS"));

	/**
	 * dark < 0: no dark elixir on screen; ready: the red pixel that tells the next base is there;
	 * portrait: the phone's buffer is portrait (a display at rotation 90), else landscape (rotation 0).
	 */
	static void show(int gold, int elixir, int dark, boolean ready, boolean portrait) throws IOException {
		BufferedImage screen = new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = screen.createGraphics();
		g.setColor(new Color(40, 70, 30));
		g.fillRect(0, 0, 1280, 720);
		g.setFont(new Font("DejaVu Sans", Font.BOLD, 38));
		g.setColor(new Color(255, 255, 220));
		g.drawString(String.valueOf(gold), 70, 121);
		g.setColor(new Color(255, 240, 255));
		g.drawString(String.valueOf(elixir), 70, 159);
		if (dark >= 0) {
			g.setColor(new Color(240, 240, 240));
			g.drawString(String.valueOf(dark), 70, 197);
			g.setColor(new Color(10, 5, 20));
			g.fillRect(30, 180, 20, 20);
		}
		g.setColor(new Color(220, 88, 5));
		// Next is drawn here; SearchTest expects the tap at x 1144 with y from 600 to 701.
		g.fillRect(1130, 600, 30, 101);
		if (ready) {
			g.setColor(new Color(193, 2, 2));
			g.fillRect(90, 600, 16, 101);
		}

		// Pixels start after a 12-byte header that is left as zeros, at 4 bytes each in R, G, B, A
		// order.
		byte[] raw = new byte[12 + 1280 * 720 * 4];
		for (int x = 0; x < 1280; x++) {
			// portrait: the landscape picture turned a quarter clockwise, (x, y) at row x, column 720 - y
			for (int y = 1; y < 720; y++) {
				int at = 12 + 4 * (portrait ? x * 720 + 720 - y : y * 1280 + x);
				int rgb = screen.getRGB(x, y);
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
				raw[at + 3] = (byte) 255;
			}
		}
		// Written to a side file and then moved atomically, so a reader never sees a half-written
		// capture.
		Path next = Paths.get(CAPTURE + ".new");
		Files.write(next, raw);
		Files.move(next, CAPTURE, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
	}

	static List<String> taps() throws IOException {
		return Files.exists(TAPS) ? Files.readAllLines(TAPS) : Collections.emptyList();
	}
}
