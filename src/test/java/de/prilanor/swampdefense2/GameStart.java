package de.prilanor.swampdefense2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.b.sprite.ScreenReader;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;

import glstub.NullGL10;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: runs the game under Robolectric, which plays the device. This class plays the GL
 * surface (2048x1536, 45 frames per game second, the GL10 stand-in) and the touchscreen, and reads
 * commands from the script named by -Dscript (tap X Y, drag X1 Y1 X2 Y2, key NAME, hold NAME SECONDS,
 * pick, account, restart, wait SECONDS, show); keys come from a gamepad (device PAD). After each command it prints
 * the screen and the texts drawn (show adds every image), then what Android shows besides: views laid
 * over the game, a new toast, a dialog showing, activities started, the game finishing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/**
	 * One frame is 1/45 s of game time. run() rounds to whole frames, so run(0.2f) is 9 frames and
	 * run(1) is 45.
	 */
	static final float FRAME = 1 / 45f;
	/**
	 * Device id of the gamepad. start() registers a device under it, and key and stick events
	 * carry it, so InputDevice.getDevice(PAD) finds the device that sent them.
	 */
	static final int PAD = 7;
	public ActivityController<SwampDefense2Activity> controller;
	public SwampDefense2Activity game;
	final GL10 gl = NullGL10.create();
	/** The store's billing service on this device: its purchases are this install's. */
	public final IInAppBillingService.Stub billing = new IInAppBillingService.Stub();
	PrintStream out = System.out;
	/**
	 * Set on ACTION_DOWN, so the MOVE and UP events of one gesture share its down time.
	 */
	long downTime;
	/**
	 * Toast count at the last android() call, so only toasts shown since then are printed.
	 */
	int toasts;

	/** Builds the activity, with the store's billing service installed, and its surface. */
	public GameStart start()
	{
		// A bindService with an intent equal to this one gets the billing stub below as its
		// binder.
		Intent store = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				store, new ComponentName("com.android.vending", "InAppBillingService"), billing);
		// X and Y stick axes range from -1 to 1 with a flat zone of 0.1.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(
				InputDeviceBuilder.newBuilder().setId(PAD).setName("Gamepad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
						.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
						.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0).build());
		// the media player prepares a source only when told its media info; an hour long, as Robolectric's
		// looping player doubles its pending completions at each turn
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// setup() runs create, start, postCreate, resume and visible. The surface callbacks follow
		// by hand at 2048x1536, the pixels all tap coordinates use.
		controller = Robolectric.buildActivity(SwampDefense2Activity.class).setup();
		game = controller.get();
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, 2048, 1536);
		return this;
	}

	/** The device leaves the app and comes back later: a new activity on the same app files. */
	public GameStart restart()
	{
		// The old activity is paused, stopped and destroyed before a new one is built. The new one
		// reads the same app files.
		controller.pause().stop().destroy();
		return start();
	}

	/** Runs the game for this many game seconds. */
	public void run(float seconds)
	{
		// Rounded to whole frames: 1.0 s is 45 frames, and 0 s runs none.
		for (int i = Math.round(seconds / FRAME); i > 0; i--)
			frame();
	}

	void frame()
	{
		// The cast to long truncates. The extra nanosecond keeps tasks posted exactly one frame
		// ahead running in this frame and not the next.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos((long) (FRAME * 1e9) + 1));
		// Drops the draws recorded so far, so screen() reports only this frame's.
		ScreenReader.clear(game.batch);
		game.onDrawFrame(gl);
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		// a view laid over the game (an interstitial ad) takes the touch, as on the device
		ViewGroup content = game.findViewById(android.R.id.content);
		// The last child of the content view is the topmost one. Unless it is the game's root
		// layout, the touch goes to it and not to the surface.
		View top = content.getChildAt(content.getChildCount() - 1);
		(top == game.rootLayout ? game.surfaceView : top).dispatchTouchEvent(event);
		// The event came from obtain(), so it goes back to the pool once dispatched.
		event.recycle();
		// One frame after every touch event, so the game handles each event in its own frame.
		frame();
	}

	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A frame between down and up, so the press lasts at least one frame.
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.2f);
	}

	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Ten moves of a tenth each: a drag from 1500 to 300 moves 120 px a step.
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.2f);
	}

	public void key(String name)
	{
		// Zero seconds gives down, one frame, up, then 0.2 s.
		hold(name, 0);
	}

	/** Presses the gamepad's key, runs one frame and these seconds, releases it and runs 0.2 s. */
	public void hold(String name, float seconds)
	{
		// Takes "back" as well as "KEYCODE_BACK". An unknown name gives KEYCODE_UNKNOWN.
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
		long now = SystemClock.uptimeMillis();
		game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		frame();
		run(seconds);
		// The release keeps the press's down time, as one key stroke does.
		game.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		run(0.2f);
	}

	/** Plays the snapshot picker: answers the game with the newest kept snapshot, as the host would; with none kept
	 *  the player can only leave it. */
	public void pick()
	{
		// Keeps the metadata with the largest j(). The compare is strict, so on a tie the first
		// one found stays.
		SnapshotMetadata chosen = null;
		for (Snapshot s : game.googleApiClient.games.snapshots.values())
			if (chosen == null || s.a().j() > chosen.j())
				chosen = s.a();
		// No snapshot kept: a cancelled result for request code 0, with no data.
		if (chosen == null)
			game.onActivityResult(0, Activity.RESULT_CANCELED, null);
		else
			game.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("com.google.android.gms.games.SNAPSHOT_METADATA", chosen));
		run(0.2f);
	}

	/** Plays the account picker that the sign-in's resolution starts: the player accepts an account. */
	public void account()
	{
		// The client has its account chosen before the game gets the OK result for request code
		// 9001.
		game.googleApiClient.chooseAccount();
		game.onActivityResult(9001, Activity.RESULT_OK, null);
		run(0.2f);
	}

	/** The screen shown and the texts drawn in the last frame (with images too when asked). */
	public List<String> screen(boolean images)
	{
		List<String> lines = ScreenReader.read(game.batch, images);
		// substring(6) drops the first six characters of the mode's name: GMODE_MENU prints as
		// MENU.
		lines.add(0, "screen " + game.currentMode.name().substring(6));
		return lines;
	}

	/** What Android shows besides the GL surface: views over it, a new toast, a dialog, activities started, and
	 *  whether the game has closed itself. */
	List<String> android()
	{
		List<String> lines = new ArrayList<>();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Overlays can sit in either group. The surface and the root layout themselves are
		// skipped.
		for (ViewGroup group : new ViewGroup[] { game.rootLayout, content })
			for (int i = 0; i < group.getChildCount(); i++)
			{
				View v = group.getChildAt(i);
				if (v != game.surfaceView && v != game.rootLayout && v.getVisibility() == View.VISIBLE)
					lines.add("view " + v.getClass().getName());
			}
		if (ShadowToast.shownToastCount() > toasts)
			lines.add("toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
		// Taken after the check, so the next call reports only newer toasts.
		toasts = ShadowToast.shownToastCount();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog stays recorded after it is dismissed, so it is printed only while it
		// shows.
		if (dialog != null && dialog.isShowing())
		{
			View message = dialog.findViewById(android.R.id.message);
			lines.add("dialog \"" + (message instanceof TextView ? ((TextView) message).getText() : "") + "\"");
		}
		// Drains the queue, so each started activity is printed once. A negative request code is a
		// plain start, printed by action and data.
		for (IntentForResult a; (a = shadowOf(game).getNextStartedActivityForResult()) != null; )
			lines.add(a.requestCode >= 0 ? "activity for result " + a.requestCode
					: "activity " + a.intent.getAction() + " " + a.intent.getDataString());
		if (game.isFinishing())
			lines.add("finished");
		return lines;
	}

	public void command(String line)
	{
		// Trimmed, then split on runs of whitespace. A missing argument throws
		// ArrayIndexOutOfBoundsException.
		String[] w = line.trim().split("\\s+");
		switch (w[0])
		{
		case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
		case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
		case "key": key(w[1]); break;
		case "hold": hold(w[1], Float.parseFloat(w[2])); break;
		case "pick": pick(); break;
		case "account": account(); break;
		// One frame after the restart, so the screen printed is the new activity's.
		case "restart": restart(); run(FRAME); break;
		case "wait": run(Float.parseFloat(w[1])); break;
		// Runs nothing. Only the printing below, with images.
		case "show": break;
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
		out.println("> " + line.trim());
		for (String s : screen(w[0].equals("show")))
			out.println("  " + s);
		for (String s : android())
			out.println("  " + s);
	}

	@Test
	public void play() throws Exception
	{
		String script = System.getProperty("script");
		// Without -Dscript the script is empty: the game starts, runs one frame and the test ends.
		BufferedReader in = new BufferedReader(script == null ? new StringReader("") : new FileReader(script));
		start();
		// One frame before the first command, so there is a screen to print.
		run(FRAME);
		// Blank lines and lines starting with # are skipped.
		for (String line; (line = in.readLine()) != null; )
			if (!line.isBlank() && !line.startsWith("#"))
				command(line);
	}
}
