package de.prilanor.swampdefense2;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.b.sprite.ScreenReader;

import glstub.NullGL10;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the game under Robolectric, which plays the device. This class plays the GL
 * surface (2048x1536, 45 frames per game second, the GL10 stand-in) and the touchscreen, and reads
 * commands from the script named by -Dscript (tap X Y, drag X1 Y1 X2 Y2, key NAME, wait SECONDS,
 * show). After each command it prints the screen and the texts drawn; show adds every image.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	static final float FRAME = 1 / 45f;
	public ActivityController<SwampDefense2Activity> controller;
	public SwampDefense2Activity game;
	final GL10 gl = NullGL10.create();
	PrintStream out = System.out;
	long downTime;

	/** Builds the activity, with the store's billing service installed, and its surface. */
	public GameStart start()
	{
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				billing, new ComponentName("com.android.vending", "InAppBillingService"), new Binder());
		controller = Robolectric.buildActivity(SwampDefense2Activity.class).setup();
		game = controller.get();
		game.onSurfaceCreated(gl, null);
		game.onSurfaceChanged(gl, 2048, 1536);
		return this;
	}

	/** Runs the game for this many game seconds. */
	public void run(float seconds)
	{
		for (int i = Math.round(seconds / FRAME); i > 0; i--)
			frame();
	}

	void frame()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos((long) (FRAME * 1e9) + 1));
		ScreenReader.clear(game.batch);
		game.onDrawFrame(gl);
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		game.surfaceView.dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	public void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.2f);
	}

	public void drag(float x1, float y1, float x2, float y2)
	{
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.2f);
	}

	public void key(String name)
	{
		int code = KeyEvent.keyCodeFromString(name.startsWith("KEYCODE_") ? name : "KEYCODE_" + name.toUpperCase());
		long now = SystemClock.uptimeMillis();
		game.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		frame();
		game.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
		run(0.2f);
	}

	/** The screen shown and the texts drawn in the last frame (with images too when asked). */
	public List<String> screen(boolean images)
	{
		List<String> lines = ScreenReader.read(game.batch, images);
		lines.add(0, "screen " + game.currentMode.name().substring(6));
		return lines;
	}

	public void command(String line)
	{
		String[] w = line.trim().split("\\s+");
		switch (w[0])
		{
		case "tap": tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
		case "drag": drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
		case "key": key(w[1]); break;
		case "wait": run(Float.parseFloat(w[1])); break;
		case "show": break;
		default: throw new IllegalArgumentException("unknown command: " + line);
		}
		out.println("> " + line.trim());
		for (String s : screen(w[0].equals("show")))
			out.println("  " + s);
	}

	@Test
	public void play() throws Exception
	{
		String script = System.getProperty("script");
		BufferedReader in = new BufferedReader(script == null ? new StringReader("") : new FileReader(script));
		start();
		run(FRAME);
		for (String line; (line = in.readLine()) != null; )
			if (!line.isBlank() && !line.startsWith("#"))
				command(line);
	}
}
