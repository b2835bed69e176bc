package de.prilanor.swampdefense2;

import com.b.sprite.Animation2;
import com.b.sprite.Color;
import com.b.sprite.Position;
import com.b.sprite.Vector2;
import com.b.sprite.XmlDocument;
import com.b.sprite.XmlWriter;
import java.io.StringReader;

import org.w3c.dom.Element;

/**
 * The player's statistics: the figures the game reports while it is played, kept in the local file
 * named at construction (and in the cloud save), and the statistics screen that shows them.
 */
public final class StatsStore
{
	SwampDefense2Activity activity;
	private String fileName;
	XmlWriter writer = null;

	/* the figures, as reported by the game */
	float playTime = 0.0f;
	int moneySpent = 0;
	int wavesCompleted = 0;
	int gamesLost = 0;
	int killedEnemies = 0;
	int lostEnemies = 0;

	private Vector2 textPosition = new Vector2();

	public StatsStore(final String fileName, final SwampDefense2Activity activity) {
		this.fileName = fileName;
		this.activity = activity;
	}

	/**
	 * A null byte array loads the local file; otherwise the bytes are parsed as XML text. If
	 * nothing can be read, the figures stay as they are.
	 */
	public final void load(final byte[] data) {
		XmlDocument xml = null;
		if (data != null) {
			// new String(data) decodes with the platform default charset.
			xml = Animation2.parseXml(new StringReader(new String(data)));
		} else {
			xml = Animation2.loadXml(fileName);
		}
		// A missing file gives null, so every figure keeps its current value; on a fresh install
		// they stay at zero.
		if (xml != null) {
			Element root = Animation2.getRootElement(xml);
			playTime = Animation2.getFloat(root, "playTime");
			moneySpent = Animation2.getIntAttr(root, "moneySpent");
			wavesCompleted = Animation2.getIntAttr(root, "wavesCompleted");
			gamesLost = Animation2.getIntAttr(root, "gamesLost");
			killedEnemies = Animation2.getIntAttr(root, "killedEnemies");
			lostEnemies = Animation2.getIntAttr(root, "lostEnemies");
			Animation2.closeXml(xml);
		}
	}

	/**
	 * Writes the figures to the local file; writer keeps the XML text for the cloud save.
	 */
	public final void save() {
		// A new writer on every save replaces the old one, so writer always holds the XML of the
		// latest save.
		writer = Animation2.createXmlWriter("Stats");
		Animation2.addAttribute(writer, "playTime", Float.toString(playTime));
		Animation2.addAttribute(writer, "moneySpent", Integer.toString(moneySpent));
		Animation2.addAttribute(writer, "wavesCompleted", Integer.toString(wavesCompleted));
		Animation2.addAttribute(writer, "gamesLost", Integer.toString(gamesLost));
		Animation2.addAttribute(writer, "killedEnemies", Integer.toString(killedEnemies));
		Animation2.addAttribute(writer, "lostEnemies", Integer.toString(lostEnemies));
		Animation2.saveFile(writer, fileName, "Stats");
	}

	/**
	 * Time spent playing a level, counted by the game screen every step.
	 */
	public final void update(final float delta) {
		// delta is in seconds, since getPlaytime reads playTime as seconds.
		playTime += delta;
	}

	public final void addSpent(final int money) {
		moneySpent += money;
	}

	public final void waveCompleted() {
		wavesCompleted++;
	}

	public final void gameLost() {
		gamesLost++;
	}

	/**
	 * Play time as hours:minutes:seconds, e.g. 3725 seconds give "1:02:05".
	 */
	public final String getPlaytime() {
		// Fractions of a second are cut off, not rounded. Hours do not wrap: 90000 seconds give
		// "25:00:00".
		int seconds = (int)playTime;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * The statistics screen: a tap (on release), back or a pad button returns to the main menu.
	 */
	public final void update() {
		Position input = activity.readInput(0.0f);
		// A tap counts on release: pressed in the previous step and not pressed now. readInput can
		// return null when there is no pad input.
		if ((!activity.touchState.isPressed() && activity.previousTouchState.isPressed()) || activity.isBackTapped()
				|| (input != null && (input.confirm || input.cancel))) {
			activity.setGameMode(GameMode.GMODE_MENU);
		}
	}

	public final void render(final Color color) {
		activity.batch.begin();
		activity.batch.draw(activity.backTexture, Vector2.ZERO, color);
		String[] lines = {
				"Play time: " + getPlaytime(),
				"Coins spent: " + moneySpent,
				"Waves completed: " + wavesCompleted,
				"Games lost: " + gamesLost,
				"Enemies killed: " + killedEnemies,
				"Enemies got through: " + lostEnemies };
		for (int i = 0; i < lines.length; i++) {
			// Lines start at y 400 and sit 120 px apart, so the sixth is at 400 + 5 * 120 = 1000.
			textPosition.x = 600.0f;
			textPosition.y = 400.0f + i * 120.0f;
			activity.batch.drawString(activity.font, lines[i], textPosition, color);
		}
	}
}
