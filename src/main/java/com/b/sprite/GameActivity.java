/*
 * Runs the main loop of an OpenGL sprite game as an abstract Android activity, and also handles
 * its touch, key, gamepad, sensor and music input and output. onCreate builds the GLSurfaceView,
 * the sound pool and the music player. The GL thread then calls onSurfaceCreated, setupViewport
 * and onDrawFrame. Each frame updates and draws the static scene and then snapshots input into the
 * current and previous arrays. UI-thread callbacks write shared fields that the next frame reads:
 * touch coordinates, back-key flags and per-device gamepad state. The paused flag makes
 * onDrawFrame return at once until onResume or a regained focus clears it.
 */
package com.b.sprite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class GameActivity extends Activity implements SensorEventListener, GLSurfaceView.Renderer,
		View.OnTouchListener, Animation.AnimationListener {
	/**
	 * Static flags and text shared across activity instances; nothing in this class reads them.
	 */
	public static boolean debugMode = false;
	public static String statusText = "";

	/**
	 * Capacity handed to the SoundPool constructor in onCreate, so it must be set before onCreate
	 * runs.
	 */
	public int maxSounds = 16;
	public boolean soundEnabled = false;
	public boolean disabled = false;
	public SoundPool soundPool = null;
	/**
	 * Replaced in onCreate by the VM heap limit in megabytes; the initial value remains only if
	 * that query throws.
	 */
	public long maxMemory = 24;
	public String language;
	public boolean fullscreen = false;
	public boolean ignoreFocus = false;
	public boolean backPressed = false;
	public boolean backTapped = false;

	/**
	 * Recreated by SplineLoader.createSpline at the end of every frame; previousTouchState keeps
	 * the instance used during the frame before.
	 */
	public Spline touchState = null;
	public Spline previousTouchState = null;

	/**
	 * Touch positions in design coordinates, indexed by pointer id; only ids 0 and 1 are tracked.
	 */
	private int[] touchX = new int[2];
	private int[] touchY = new int[2];
	private int[] prevTouchX = new int[2];
	private int[] prevTouchY = new int[2];
	/**
	 * Per-pointer movement between the last two ACTION_MOVE events, in design units, for example
	 * 12 when x goes from 100 to 112.
	 */
	public int[] touchDeltaX = new int[2];
	public int[] touchDeltaY = new int[2];
	/**
	 * Seconds between the last two move events of each pointer, built from event times in
	 * milliseconds divided by 1000.
	 */
	public float[] touchDeltaTime = new float[] { 0, 0 };
	private long[] lastTouchTime = new long[2];

	private int screenWidth, screenHeight;
	private int orientation;

	/**
	 * Upper bound on a frame's delta time; 1/30 s is about 0.0333 s, so a 100 ms stall is still
	 * reported as 0.0333 s.
	 */
	public float frameTime = 1f / 30f;

	public GLSurfaceView surfaceView = null;
	public GL10 gl = null;

	/**
	 * Factor from screen pixels to design units, for example 800 / 1280 = 0.625 when fitting by
	 * height.
	 */
	public float viewScale = 1;
	public float uiScale = 1;
	public static String storageFolder = "";

	public boolean softwareRenderer = false;

	/**
	 * Created once in onSurfaceCreated and reused across later GL contexts; onDrawFrame
	 * dereferences it without a null check.
	 */
	public Renderer batch = null;
	private boolean needsReloadOnResume = false;
	public Rect viewRect;
	/**
	 * Logical drawing area that the orthographic projection maps onto the viewport; setDesignSize
	 * changes it, and the new size takes effect at the next setupViewport.
	 */
	private float designWidth = 480;
	float designHeight = 800;

	/**
	 * Chooses whether the design width or the design height is stretched to fill the screen.
	 */
	private boolean fixedWidth = false;
	private int fillMode = 0;

	/**
	 * Nanosecond timestamp of the previous frame, reset in onSurfaceCreated so the first delta is
	 * measured from surface creation.
	 */
	private long lastFrameTime = 0;
	private float deltaTime = 0;

	/**
	 * Written on the UI thread by lifecycle and focus callbacks and read on the GL thread at the
	 * top of onDrawFrame.
	 */
	private boolean paused = false;
	private Locale locale;

    public RelativeLayout rootLayout;

	private Random random;
	private boolean loadedOnce = false;

	public Vibrator vibrator = null;
	public SpriteCache textures = null;

	/**
	 * Pressed state for pointer ids 0 and 1, set by onTouch and read by countPressedPointers.
	 */
	public boolean[] pointerDown = new boolean[2];

	/**
	 * Static, so the current scene outlives any single activity instance; onDestroy clears it, and
	 * a scene must be assigned again afterwards.
	 */
	public static FrameListener scene;

	/**
	 * Viewport as x, y, width and height in pixels; x or y is negative when the design area is
	 * wider or taller than the screen.
	 */
	private int[] viewportRect = new int[4];
	/**
	 * Output buffer for gluUnProject; only the first two entries are read as the touch position.
	 */
	private float[] touchWorld = new float[4];
	private float[] modelMatrix = new float[16];
	private float[] projectionMatrix = new float[16];

	/**
	 * Set to make the next frame use a zero delta, so time spent paused or unfocused is not
	 * simulated.
	 */
	private boolean skipDeltaTime;

	/**
	 * Set from the GL extension string in onSurfaceCreated; it is never cleared once set.
	 */
	public boolean nonPowerOfTwo = false;
	public boolean highQuality = false;

	public GamepadState[] gamepads;
	private boolean landscape;

	/**
	 * Per-frame snapshots of the D-pad device states and the snapshots from the frame before,
	 * sized maxControllers in onSurfaceCreated.
	 */
	public Sprite[] controllers;
	public Sprite[] previousControllers;
	public GamepadState[] previousGamepads;

	public boolean   muted;
	/**
	 * Fixed capacities of the snapshot arrays; devices beyond these counts are not copied into
	 * them.
	 */
	private int     maxControllers = 8;
	private float   offsetX = 0;
	private float   offsetY = 0;
	private int     maxGamepads = 8;
	public boolean   musicInterrupted;
	private boolean   needsRestart = false;
	private boolean trackingEnabled = true;
	private MediaPlayer musicPlayer;

    /**
     * Set to half a second whenever focus returns; nothing else in this class reads it.
     */
    private float focusDelay = 0;
    /**
     * Live gamepad states that key and motion callbacks write into; refreshInputDevices replaces
     * the whole list, which drops any held button values.
     */
    private ArrayList<GamepadState> gamepadList = new ArrayList<>();

    /**
     * Live states of D-pad-only devices, filled by findOtherInputDevices and written by the key
     * callbacks.
     */
    private ArrayList<Sprite> controllerList = new ArrayList<>();
	/**
	 * While positive, each frame skips scene.onUpdate but still draws, counting down by one.
	 */
	private int frameSkipCount = 0;
	private float spare = 0;
	/**
	 * Running total of clamped frame deltas, added to only while useAccumulator is true.
	 */
	float elapsedTime = 0;
	private float clearAlpha = 1;
    private boolean fixedAspect = false;

    private boolean wasReleased = false;

    private int scaleMode = 1;

    public float timeScale = 1;
    /**
     * Turned on in onCreate for devices at Gingerbread or older.
     */
    public boolean useAccumulator = false;
    /**
     * When true, the end of any animation this activity listens to posts an ActivityTask.
     */
    public boolean postAfterAnimation = false;

    /**
     * Rebuilds both device lists from scratch: gamepads and joysticks go to gamepadList, and D-pad
     * devices go to controllerList through findOtherInputDevices. Called from onCreate, onResume
     * and onGenericMotionEvent.
     */
    private void refreshInputDevices() {
        ArrayList<Integer> gamepads = new ArrayList<>();

        // A device counts as a gamepad when all bits of either the gamepad or the joystick source
        // are present in its source mask.
        for (int id : InputDevice.getDeviceIds()) {
            int source = InputDevice.getDevice(id).getSources();

            if ((source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                    || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
                if (!gamepads.contains(id)) {
                    gamepads.add(id);
                }
            }
        }

        // Each new state starts with default values, so a refresh clears any button held at that
        // moment.
        ArrayList<GamepadState> pads = new ArrayList<>();
        for (Integer i : gamepads) {
            GamepadState state = new GamepadState();
            state.deviceId = i;
            // Per-device vibrators exist only from Jelly Bean on; a state without one keeps its
            // vibrator field unset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Vibrator v = InputDevice.getDevice(i).getVibrator();
                if (v.hasVibrator()) {
                    state.vibrator = v;
                }
            }
            pads.add(state);
        }
        // Only the list reference is swapped here, while the GL thread may be iterating the list
        // it held before.
        this.gamepadList = pads;

        ArrayList<Integer> other = findOtherInputDevices();
        ArrayList<Sprite> dpads = new ArrayList<>();
        for (Integer i : other) {
            Sprite state = new Sprite();
            state.deviceId = i;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Vibrator v = InputDevice.getDevice(i).getVibrator();
                if (v.hasVibrator()) {
                    state.vibrator = v;
                }
            }
            dpads.add(state);
        }
        this.controllerList = dpads;
    }

    /**
     * Collects ids of devices that report a D-pad source but no gamepad or joystick source. Names
     * matching HDMI or Virtual followed by anything are skipped, because String.matches needs the
     * whole name to match, so only names starting with those words are dropped.
     */
    private static ArrayList<Integer> findOtherInputDevices() {
        ArrayList<Integer> others = new ArrayList<>();
            for (int id : InputDevice.getDeviceIds()) {
                InputDevice device = InputDevice.getDevice(id);
                int source = device.getSources();

                // Gamepads are left out here because refreshInputDevices already holds them in
                // gamepadList.
                if ((source & InputDevice.SOURCE_GAMEPAD) ==
                        InputDevice.SOURCE_GAMEPAD
                        || (source & InputDevice.SOURCE_JOYSTICK) ==
                        InputDevice.SOURCE_JOYSTICK) {
                    continue;
                }
                if ((source & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) {
                    String name = device.getName();
                    if (name != null) {
                        if (name.matches("HDMI(.*)")) {
                            continue;
                        }
                        if (name.matches("Virtual(.*)")) {
                            continue;
                        }
                    }
                    if (!others.contains(id)) {
                        others.add(id);
                    }
                }
            }

        return others;
    }

    /**
     * Assumes pointers are pressed in id order: pointer 1 alone still counts as 2, and only
     * pointer 0 gives 1.
     */
    public final int countPressedPointers() {
        int count = 0;
        if (pointerDown[1]) {
            count = 2;
        } else if (pointerDown[0]) {
            count = 1;
        }
        return count;
    }

	public final int getTouchX(int i) {
		return touchX[i];
	}

	public final int getTouchY(int i) {
		return touchY[i];
	}

    /**
     * True from the release of the back key until the end of the next frame, where onDrawFrame
     * clears it, so one scene update sees each tap.
     */
    public boolean isBackTapped() {
        return backTapped && !backPressed;
    }

	public void closeGame() {
		finish();
	}

	/**
	 * The next onDrawFrame then passes 0 as its delta and clears the flag.
	 */
	public final void resetFrameTimer() {
		skipDeltaTime = true;
	}

	public final void setDesignSize(float w, float h) {
		designWidth = w;
		designHeight = h;
	}

	/**
	 * Resets the shared MediaPlayer and loads the named asset as a looping music track, but does
	 * not start it; resumeMusic starts playback.
	 */
	public final void playMusic(String name) {
		musicPlayer.reset();
		musicPlayer.setVolume(1, 1);
		musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		AssetFileDescriptor afd;

		// try the plain name first, then with the known audio extensions
		try {
			// Any failure to open falls through to the next candidate name, so an asset called
			// exactly the given name wins over name plus .mp3, which wins over .ogg.
			afd = this.getAssets().openFd(name);
		} catch (Exception e) {
			try {
				afd = getAssets().openFd(name + ".mp3");
			} catch (Exception e1) {
				try {
					afd = getAssets().openFd(name + ".ogg");
				} catch (Exception e2) {
					afd = null;
				}
			}
		}

		// When no candidate opened, afd is null, this block throws and logs, and the player stays
		// reset with no data source.
		try {
			FileDescriptor df = afd.getFileDescriptor();
			musicPlayer.setDataSource(df, afd.getStartOffset(), afd.getLength());
			musicPlayer.setLooping(true);
			musicPlayer.prepare();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The descriptor is closed even after a failure; a close failure, including one on a
			// null descriptor, is swallowed.
			try {
				afd.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns a value from min up to but not including max, for example 3 to 7 for min 3 and max
	 * 8. Equal bounds return min. A max below min makes nextInt throw, which is logged, and the
	 * result is 0.
	 */
	public final int randomRange(int min, int max) {
		int number = min;
		if (min != max) {
			try {
				number += random.nextInt(max - min);
			} catch (Exception e) {
				e.printStackTrace();
				number = 0;
			}
		}
		return number;
	}

	public final void enableFixedWidth(boolean flag) {
		fixedWidth = flag;
	}

	/**
	 * Fits the design area to the surface, keeping the design aspect ratio, and centres it with a
	 * margin that may be negative, so the overflow is cropped. Then it sets orthographic GL state
	 * and records which part of the design area stays visible. Called on every surface change and
	 * from onSurfaceCreated.
	 */
	private void setupViewport(GL10 gl10, int w, int h) {
		this.screenWidth = w;
		this.screenHeight = h;
		// Fitting by width scales by the width ratio; otherwise the height ratio is used.
		if (this.fixedWidth) {
			this.viewScale = designWidth / this.screenWidth;
		} else {
			this.viewScale = designHeight / this.screenHeight;
		}
		landscape = w > h;

		int margin;
		this.gl.glClearColor(0, 0, 0, this.clearAlpha);
		// Worked case: a 720x1280 surface with a 480x800 design and fixedWidth false gives an
		// aspect of 0.6, margin (720 - 768) / 2 = -24, and a viewport of (-24, 0, 768, 1280).
		float designAspectRatio = designWidth / designHeight;
		if (!landscape) {
			if (this.fixedWidth) {
				margin = (int) ((h - w / designAspectRatio) / this.halfGap);
			} else {
				margin = (int) ((w - h * designAspectRatio) / this.halfGap);
			}
		} else if (this.fixedWidth) {
			margin = (int) ((h - w / designAspectRatio) / this.halfGap);
		} else {
			margin = (int) ((w - h * designAspectRatio) / this.halfGap);
		}
		// Width-fitting shifts the viewport vertically by the margin and spans the full width;
		// height-fitting shifts it horizontally and spans the full height.
		if (landscape) {
			if (this.fixedWidth) {
				this.viewportRect[0] = 0;
				this.viewportRect[1] = margin;
				this.viewportRect[2] = w;
				this.viewportRect[3] = (int) (w / designAspectRatio);

			} else {
				this.viewportRect[0] = margin;
				this.viewportRect[1] = 0;
				this.viewportRect[2] = (int) (designAspectRatio * h);
				this.viewportRect[3] = h;

			}
		} else if (fixedWidth) {
			this.viewportRect[0] = 0;
			this.viewportRect[1] = margin;
			this.viewportRect[2] = w;
			this.viewportRect[3] = (int) (w / designAspectRatio);

		} else {
			this.viewportRect[0] = margin;
			this.viewportRect[1] = 0;
			this.viewportRect[2] = (int) (designAspectRatio * h);
			this.viewportRect[3] = h;

		}
		// The clear runs before the viewport is set, so it covers the whole surface, including any
		// bars outside the design area.
		this.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		this.gl.glViewport(this.viewportRect[0],
				this.viewportRect[1],
				this.viewportRect[2],
				this.viewportRect[3]);

		// Top-left origin: gluOrtho2D puts y = 0 at the top and y = designHeight at the bottom,
		// matching screen touch coordinates.
		gl10.glMatrixMode(GL10.GL_PROJECTION);
		gl10.glLoadIdentity();

		GLU.gluOrtho2D(gl10, 0, designWidth, designHeight, 0);

		gl10.glMatrixMode(GL10.GL_MODELVIEW);
		gl10.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl10.glEnable(GL10.GL_BLEND);
		gl10.glDisable(GL10.GL_ALPHA_TEST);

		// The blend function expects premultiplied-alpha colour.
		gl10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Keeps a matching copy of the projection, with an identity model matrix, so onTouch can
		// unproject touches with the same mapping as drawing.
		Matrix.orthoM(this.projectionMatrix, 0, 0, designWidth, designHeight,
				0, -1, 1);
		Matrix.setIdentityM(this.modelMatrix, 0);

		// Converts the cropped pixel overhang into the visible design rectangle: in the 720x1280
		// case x = 24 * 0.625 = 15, width = 720 * 0.625 = 450 and height = 800, so the scene sees
		// design columns 15 to 465.
		this.viewRect.x = -(this.viewportRect[0] < 0 ? this.viewportRect[0] : 0);
		this.viewRect.y = -(this.viewportRect[1] < 0 ? this.viewportRect[1] : 0);
		this.viewRect.width = this.screenWidth;
		this.viewRect.height = this.screenHeight;
		this.viewRect.x = (int) (this.viewRect.x * this.viewScale);
		this.viewRect.width = (int) (this.viewRect.width * this.viewScale);
		this.viewRect.y = (int) (this.viewRect.y * this.viewScale);
		this.viewRect.height = (int) (this.viewRect.height * this.viewScale);
		// When letterboxed, the screen maps to more than the design area, so the visible size is
		// clamped to the design size.
		if (this.viewRect.width > designWidth) {
			this.viewRect.width = (int) designWidth;
		}
		if (this.viewRect.height > designHeight) {
			this.viewRect.height = (int) designHeight;
		}
		// Lets the scene react to the new viewRect and scale.
		if (scene != null) {
			scene.onResize();
		}
	}

	/**
	 * Returns 0 up to n - 1; n must be positive or Random.nextInt throws.
	 */
	public final int nextRandom(int n) {
		return this.random.nextInt(n);
	}

	public final void openProjectPage() {
		try {
			Intent browser = new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.facebook.com/SampleStudio"));
			startActivity(browser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks one of two UI-thread tasks by API level; below Honeycomb nothing is posted.
	 */
	public final void hideSystemUi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			runOnUiThread(new HideNavBarTask(this));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			runOnUiThread(new ShowStatusBarTask(this));
		}
	}

	/**
	 * Starts the loaded track unless muted or interrupted. If start throws, the player is prepared
	 * again and restarted with looping on; a second failure is only logged.
	 */
	public final void resumeMusic() {
		if (this.musicPlayer != null && !muted && !musicInterrupted) {
			try {
				if (!this.musicPlayer.isPlaying()) {
					try {
						this.musicPlayer.start();
					} catch (Exception e) {
						this.musicPlayer.prepare();
						this.musicPlayer.setLooping(true);
						this.musicPlayer.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * The Handler binds to the looper of the thread that delivers the animation callback, so the
	 * task runs later on that same thread.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (postAfterAnimation) {
			new Handler().post(new ActivityTask(this));
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	private float halfGap = 2.0F;

	/**
	 * Reads one joystick axis, current when i is negative or from history slot i, and zeroes it
	 * inside the device's flat range. For example, a flat of 0.1 turns 0.05 into 0 but passes 0.2
	 * through. Axes the device does not report also give 0.
	 */
	private static float readAxis(MotionEvent event, InputDevice device, int axis, int i) {
		float value;
		InputDevice.MotionRange range = device.getMotionRange(axis,
				event.getSource());
		if (range != null) {
			float flat = range.getFlat();
			if (i < 0) {
				value = event.getAxisValue(axis);
			} else {
				value = event.getHistoricalAxisValue(axis, i);
			}
			if (Math.abs(value) > flat) {
				return value;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * Maps one motion sample onto the gamepad's value slots. Sticks are dead-zoned; triggers and
	 * hat axes are raw. A historyPos of -1 means the current sample.
	 */
	private static void readGamepadEvent(GamepadState gamepad, MotionEvent event,
                                         int historyPos) {
		InputDevice device = event.getDevice();

        gamepad.values[GamepadState.AXIS_X] = readAxis(event, device, MotionEvent.AXIS_X, historyPos);

        gamepad.values[GamepadState.RIGHT_STICK_X] = readAxis(event, device, MotionEvent.AXIS_Z, historyPos);

        gamepad.values[GamepadState.AXIS_Y] = readAxis(event, device, MotionEvent.AXIS_Y, historyPos);

        gamepad.values[GamepadState.RIGHT_STICK_Y] = readAxis(event, device, MotionEvent.AXIS_RZ, historyPos);

		// Left trigger prefers the brake axis and falls back to the left-trigger axis when brake
		// reads 0.
		float axisBrake = (historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_BRAKE)
                : event.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE, historyPos));
		float axisLT = (historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_LTRIGGER)
                : event.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER, historyPos));
        gamepad.values[GamepadState.BUTTON_L2] = axisBrake != 0 ? axisBrake : axisLT;

		float axisThrottle = (historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_THROTTLE) :
                event.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE, historyPos));
		float axisRT = (historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_RTRIGGER) :
                event.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER, historyPos));
		float axisGas = (historyPos < 0 ? event.getAxisValue(MotionEvent.AXIS_GAS) :
                event.getHistoricalAxisValue(MotionEvent.AXIS_GAS, historyPos));

		// Right trigger takes throttle if nonzero, otherwise the right-trigger axis if nonzero,
		// otherwise gas.
		if (axisThrottle == 0) {
			if (axisRT != 0) {
				axisGas = axisRT;
			}
		} else {
			axisGas = axisThrottle;
		}
        gamepad.values[GamepadState.BUTTON_R2] = axisGas;

		// Some pads report the D-pad as hat axes rather than key codes.
		float dpadX = (historyPos < 0 ?
                event.getAxisValue(MotionEvent.AXIS_HAT_X)
                : event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X,
                historyPos));
		float dpadY = (historyPos < 0 ?
                event.getAxisValue(MotionEvent.AXIS_HAT_Y)
                : event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y,
                historyPos));

		// Hat movement hands D-pad control to the hat by clearing enabled; a D-pad key event sets
		// enabled again, and the hat then stops writing the D-pad slots until it moves off centre.
		if (dpadX != 0 || dpadY != 0) {
            gamepad.enabled = false;
		}
		// While the hat owns the D-pad, each sample rewrites all four directions, so a centred hat
		// releases them. Positive Y is down, so 1 sets DPAD_DOWN.
		if (!gamepad.enabled) {
			if (dpadX > 0) {
                gamepad.values[GamepadState.DPAD_RIGHT] = 1;
                gamepad.values[GamepadState.DPAD_LEFT] = 0;

			} else if (dpadX < 0) {
                gamepad.values[GamepadState.DPAD_RIGHT] = 0;
                gamepad.values[GamepadState.DPAD_LEFT] = 1;
			} else {
                gamepad.values[GamepadState.DPAD_RIGHT] = 0;
                gamepad.values[GamepadState.DPAD_LEFT] = 0;
			}

			if (dpadY > 0) {
                gamepad.values[GamepadState.DPAD_UP] = 0;
                gamepad.values[GamepadState.DPAD_DOWN] = 1;
			} else if (dpadY < 0) {
                gamepad.values[GamepadState.DPAD_UP] = 1;
                gamepad.values[GamepadState.DPAD_DOWN] = 0;
			} else {
                gamepad.values[GamepadState.DPAD_UP] = 0;
                gamepad.values[GamepadState.DPAD_DOWN] = 0;
			}
		}
	}

    public final void vibrate(int intensity) {
        if (this.vibrator != null) {
            try {
                this.vibrator.vibrate(30);
            } catch (Exception e) {
            }
        }
    }
    private boolean fullRedraw = false;

    /**
     * Latest accelerometer reading remapped for the device's natural orientation; only
     * onSensorChanged writes it.
     */
    private float[] accelerometer = new float[3];

    /**
     * Texture id last bound on the GL thread; -1 means none, forcing the next bindTexture call to
     * bind.
     */
    int boundTexture = -1;

	/**
	 * Sets up the view, audio and locale before the GL thread starts; setRenderer must come after
	 * the EGL config, which is why the config is chosen first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Devices are scanned before the first frame, so onKeyDown and onGenericMotionEvent can
		// match events to known states.
		refreshInputDevices();
		try {
			// Heap limit in bytes divided by 1048576 gives megabytes, for example 268435456 bytes
			// gives 256.
			maxMemory = Runtime.getRuntime().maxMemory();
			maxMemory = (long) (maxMemory / 1048576f);
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);

		locale = Locale.getDefault();
		// Takes the first two letters of the locale's three-letter ISO language code.
		language = locale.getISO3Language().substring(0, 2);
		this.viewRect = new Rect();
		this.random = new Random();

		if (surfaceView == null) {
			surfaceView = new GLSurfaceView(this);
			// Asks for 8 bits per RGBA channel and no depth or stencil buffer.
			surfaceView.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Keeping the EGL context across pauses avoids onSurfaceCreated reloading every
			// texture when the context survives.
			surfaceView.setPreserveEGLContextOnPause(true);
		}
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		this.screenHeight = display.getHeight();
		this.screenWidth = display.getWidth();
        int width = 0;
        int height = 0;
		// Undoing the current rotation gives the display's size at rotation 0, so orientation
		// records the device's natural shape, not its current one.
		switch (display.getOrientation()) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			width = display.getHeight();
			height = display.getWidth();
			break;
		}

		if (width > height) {
			this.orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			this.orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		// Provisional scale from the full display size; setupViewport replaces it once the surface
		// size is known.
		if (fixedWidth) {
			this.viewScale = designWidth / this.screenWidth;
		} else {
			this.viewScale = designHeight / this.screenHeight;
		}

		// The activity is the renderer and touch listener; the GL view sits in a RelativeLayout so
		// other views can be layered on top.
		surfaceView.setRenderer(this);
        rootLayout = new RelativeLayout(this);
        rootLayout.addView(surfaceView);
        setContentView(rootLayout);
        surfaceView.setOnTouchListener(this);

		// Gives SplineLoader this activity through a static field.
		SplineLoader.game = this;

		if (textures == null) {
			textures = new SpriteCache(this);
		}

		if (this.soundPool == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			this.soundPool = new SoundPool(this.maxSounds, AudioManager.STREAM_MUSIC, 0);
			try {
				// Older devices turn on the elapsed-time accumulator.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
					this.useAccumulator = true;
				}
			} catch (Exception e) {

			}

			musicPlayer = new MediaPlayer();
			musicPlayer.reset();
			musicPlayer.setVolume(1, 1);
			musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		}
	}

	/**
	 * Releases audio and clears the static scene and the texture cache before the activity goes
	 * away.
	 */
	@Override
	public void onDestroy() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (musicPlayer != null) {
			musicPlayer.release();
			musicPlayer = null;
		}
		scene = null;

		textures = null;

		super.onDestroy();
	}

	/**
	 * Runs one frame on the GL thread: a clamped delta, scene update and draw, then a rotation of
	 * the input snapshots, and finally the drawing of layer 0 of the batch.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		if (paused)return;
		// Records whether back was up at the start of the frame; backTapped is cleared at the end
		// only if back stayed up throughout.
		if (!backPressed) {
			wasReleased = true;
		} else {
			wasReleased = false;
		}

		// Nanoseconds divided by 1e9 give seconds.
		long currentFrameTime = System.nanoTime();
		if (!skipDeltaTime) {
			deltaTime = (currentFrameTime - lastFrameTime)/1000000000f;
		} else {
			deltaTime = 0;
			skipDeltaTime = false;
		}
		lastFrameTime = currentFrameTime;
		if (deltaTime > this.frameTime) {
			deltaTime = this.frameTime;
		}

		if (scene != null) {
			if (useAccumulator) {
				elapsedTime += deltaTime;
			}
			// Skipped frames still clear and draw, so the screen keeps updating.
			if (this.frameSkipCount > 0) {
				this.frameSkipCount--;
			} else {
				scene.onUpdate(deltaTime);
			}
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			scene.onDraw();
		}

		// Previous snapshots take the current ones by reference; because new current objects are
		// allocated below, the previous ones are never overwritten.
		this.previousTouchState = this.touchState;

        for(int i = 0; i < gamepadList.size(); i++) {
            previousGamepads[i] = gamepads[i];
        }

        for(int i = 0; i < controllerList.size(); i++) {
            previousControllers[i] = controllers[i];
        }

        if (!backPressed) {
            if (wasReleased) {
                backTapped = false;
            }
        }

        // Starts a fresh touch state for the next frame.
        touchState = SplineLoader.createSpline();

        // Copies each live device state into a new snapshot object, so callbacks that change live
        // state later do not alter what the scene saw this frame.
        int controllerIndex = 0;
        for(Sprite s : controllerList) {
            if (controllerIndex >= this.maxControllers)  break;
            controllers[controllerIndex] = new Sprite();
            s.copyTo(controllers[controllerIndex]);
            controllers[controllerIndex].changed = true;
            controllerIndex++;
        }

        int gamepadIndex = 0;
        for(GamepadState gp : gamepadList) {
            if (gamepadIndex >= this.maxGamepads)  break;
            gamepads[gamepadIndex] = new GamepadState();
            gp.copyTo(gamepads[gamepadIndex]);
            gamepads[gamepadIndex].changed = true;
            gamepadIndex++;
        }

        // Draws up to 1000 entries of layer 0, stopping at that layer's count, then flushes the
        // layer.
        Renderer r = batch;
        r.activeLayer = 0;
        for (int i = 0; i < 1000; i++) {
            if (i >= r.layerCounts[r.activeLayer])
                break;

            Color col = r.layers[r.activeLayer][i].tint;
            // only change the GL color when it differs from the last one set
            if (col.red != r.lastColor.red || col.green != r.lastColor.green
                    || col.blue != r.lastColor.blue
                    || col.alpha != r.lastColor.alpha) {
                r.lastColor.red = col.red;
                r.lastColor.green = col.green;
                r.lastColor.blue = col.blue;
                r.lastColor.alpha = col.alpha;
                r.game.gl.glColor4f(GeometryUtil.clamp(col.red / 255.0f, 0, 1),
                        GeometryUtil.clamp(col.green / 255.0f, 0, 1),
                        GeometryUtil.clamp(col.blue / 255.0f, 0, 1),
                        GeometryUtil.clamp(col.alpha / 255.0f, 0, 1));
            }
            r.layers[r.activeLayer][i].draw();
        }
        r.flush(r.activeLayer);
	}

    /**
     * Handles joystick or gamepad move events from known devices, replaying the batched history
     * samples oldest first and then the current sample, so the final state matches the latest
     * input. An unknown device triggers a device rescan, and the event goes to the default
     * handler.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
                InputDevice.SOURCE_JOYSTICK
                || (event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
                InputDevice.SOURCE_GAMEPAD) && event.getAction() == MotionEvent
                .ACTION_MOVE) {
            GamepadState gp = null;
            // With duplicate device ids, the last matching state wins.
            for (GamepadState g : this.gamepadList) {
                if (g.deviceId == event.getDeviceId()) {
                    gp = g;
                }
            }
            if (gp != null) {
                int historySize = event.getHistorySize();

                for (int i = 0; i < historySize; i++) {
                    readGamepadEvent(gp, event, i);
                }
                readGamepadEvent(gp, event, -1);
                return true;
            } else {
                refreshInputDevices();
            }
        }
        return super.onGenericMotionEvent(event);
    }

	/**
	 * Keeps the current portrait and landscape axes consistent by rotating the sensor's x and y
	 * axes when the natural orientation is landscape; z is passed through.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor
				.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				accelerometer[0] = event.values[0];
				accelerometer[1] = event.values[1];
			} else {
				accelerometer[0] = event.values[1];
				accelerometer[1] = -event.values[0];
			}
			accelerometer[2] = event.values[2];
		}
	}

	/**
	 * Skips the GL call when the texture is already bound, which relies on every bind going
	 * through this method.
	 */
	public final void bindTexture(int texture) {
        if (boundTexture != texture) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        }
        boundTexture = texture;
	}

	/**
	 * Marks back as pressed and tracked, sets held buttons to 1 on the matching gamepad or D-pad
	 * device, and consumes the event. Media keys and unmapped keys go to the default handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeating press is taken; startTracking is what lets onKeyUp see
		// isTracking and report a tap.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 &&
                !event.isAltPressed()) {
			event.startTracking();
			backPressed = true;
            backTapped = false;
			return true;
		}
        // Events are matched to gamepads first; D-pad device states are searched only when no
        // gamepad matches.
        GamepadState gamepad = null;
        for (GamepadState g : gamepadList) {
            if (g.deviceId == event.getDeviceId()) {
                gamepad = g;
            }
        }
        Sprite gamepad2 = null;
        if (gamepad == null) {
            for (Sprite g : controllerList) {
                if (g.deviceId == event.getDeviceId()) {
                    gamepad2 = g;
                }
            }
        }
		// Any mapped key is consumed even if no device matched, so it never reaches the default
		// handler.
		switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_UP:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_UP] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.UP] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_DOWN] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.DOWN] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_LEFT] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.LEFT] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_RIGHT] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.RIGHT] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
            if (gamepad != null) {
                gamepad.values[GamepadState.DPAD_CENTER] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.FIRE] = 1;
            }
			return true;
        case KeyEvent.KEYCODE_MENU:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_MENU] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.MENU] = 1;
            }
            return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            return super.onKeyDown(keyCode, event);
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_A] = 1;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_2:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_B] = 1;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_3:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_X] = 1;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_Y:
        case KeyEvent.KEYCODE_BUTTON_4:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_Y] = 1;
            }
            return true;
		case KeyEvent.KEYCODE_BUTTON_L1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_L1] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_R1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_R1] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
            if (gamepad != null) {
                gamepad.values[GamepadState.THUMB_LEFT] = 1;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
            if (gamepad != null) {
                gamepad.values[GamepadState.THUMB_RIGHT] = 1;
            }
			return true;
        case KeyEvent.KEYCODE_BUTTON_START:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_START] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[Sprite.START] = 1;
            }
            return true;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_BUTTON_7:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_SELECT] = 1;
            } else if (gamepad2 != null) {
                gamepad2.changed = true;
                gamepad2.values[0] = 1;
            }
			return true;
        default:
            return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Mirrors onKeyDown by clearing the same slots to 0. A tracked, uncancelled back release ends
	 * the press and marks one tap for the next frame.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled() && !event.isAltPressed()) {
            backPressed = false;
            backTapped = true;
            return true;
        }
        GamepadState gamepad = null;
        for (GamepadState g : gamepadList) {
            if (g.deviceId == event.getDeviceId()) {
                gamepad = g;
            }
        }
        Sprite gamepad2 = null;
        if (gamepad == null) {
            for (Sprite g : controllerList) {
                if (g.deviceId == event.getDeviceId()) {
                    gamepad2 = g;
                }
            }
        }

        switch (keyCode) {

		case KeyEvent.KEYCODE_DPAD_UP:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_UP] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.UP] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_DOWN] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.DOWN] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_LEFT] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.LEFT] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (gamepad != null) {
                gamepad.enabled = true;
                gamepad.values[GamepadState.DPAD_RIGHT] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.RIGHT] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
            if (gamepad != null) {
                gamepad.values[GamepadState.DPAD_CENTER] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.FIRE] = 0;
            }
			return true;
        case KeyEvent.KEYCODE_MENU:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_MENU] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.MENU] = 0;
            }
            return true;
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            return super.onKeyUp(keyCode, event);
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            return super.onKeyUp(keyCode, event);
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            return super.onKeyUp(keyCode, event);
        case KeyEvent.KEYCODE_BUTTON_A:
        case KeyEvent.KEYCODE_BUTTON_1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_A] = 0;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_B:
        case KeyEvent.KEYCODE_BUTTON_2:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_B] = 0;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_X:
        case KeyEvent.KEYCODE_BUTTON_3:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_X] = 0;
            }
            return true;
        case KeyEvent.KEYCODE_BUTTON_Y:
        case KeyEvent.KEYCODE_BUTTON_4:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_Y] = 0;
            }
            return true;
		case KeyEvent.KEYCODE_BUTTON_L1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_L1] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_R1:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_R1] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBL:
            if (gamepad != null) {
                gamepad.values[GamepadState.THUMB_LEFT] = 0;
            }
			return true;
		case KeyEvent.KEYCODE_BUTTON_THUMBR:
            if (gamepad != null) {
                gamepad.values[GamepadState.THUMB_RIGHT] = 0;
            }
			return true;
        case KeyEvent.KEYCODE_BUTTON_START:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_START] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[Sprite.START] = 0;
            }
            return true;
		case KeyEvent.KEYCODE_BUTTON_SELECT:
		case KeyEvent.KEYCODE_BUTTON_7:
            if (gamepad != null) {
                gamepad.values[GamepadState.BUTTON_SELECT] = 0;
            } else if (gamepad2 != null) {
                gamepad2.values[0] = 0;
            }
            return true;
        default:
            return super.onKeyUp(keyCode, event);
		}
	}

    /**
     * Pauses only if the track is playing; resumeMusic continues from the same position.
     */
    public final void pauseMusic() {
        if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
            this.musicPlayer.pause();
        }
    }

	/**
	 * Setting paused first makes any frame already queued return at once while the surface view
	 * pauses.
	 */
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
		if (this.surfaceView != null) {
			this.surfaceView.onPause();
		}
		if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
			this.musicPlayer.pause();
		}
	}

	/**
	 * Clears paused and resumes the GL view, flushes layer 0 of an existing batch and rescans
	 * input devices; music is not restarted here.
	 */
	@Override
	protected void onResume() {
		paused = false;

		super.onResume();
		if (this.surfaceView != null) {
			this.surfaceView.onResume();
		}

	    if (this.batch != null) {
            this.batch.flush(0);
        }
        // Picks up controllers connected or removed while the activity was in the background.
        refreshInputDevices();
	}

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        setupViewport(gl, width, height);
    }

	/**
	 * Runs on the GL thread for every new context: rebinds state, detects features, builds the
	 * batch once, sizes the viewport, loads the scene once, and reallocates the input snapshot
	 * arrays.
	 */
	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context has no texture bound, so the bind cache is reset.
        boundTexture = -1;

        // the GL context was recreated: mark every cached texture for reloading
        if (this.gl != null && textures != null) {
                this.gl = gl;

                for (int slot = 0; slot < 1000; ++slot) {
                    if (textures.slots[slot].slotSprite != null) {
                        textures.slots[slot].slotSprite.loaded = false;
                        textures.slots[slot].slotSprite.slotIndex = slot;
                    }
                }
        }
        this.gl = gl;

        // Non-power-of-two support is assumed when any of three extension names appears in the
        // list.
        String extensions = this.gl.glGetString(GL10.GL_EXTENSIONS);
        if (extensions.indexOf("GL_ARB_texture_non_power_of_two") != -1 ||
                extensions.indexOf("OES_texture_npot") != -1 ||
                extensions.indexOf("GL_NV_texture_npot_2D_mipmap") != -1) {
            this.nonPowerOfTwo = true;
        }

		this.gl.glClearColor(0, 0, 0, this.clearAlpha);

		// Flags the software GL renderer by its name.
		if (gl.glGetString(GL10.GL_RENDERER).toLowerCase().contains("pixelflinger"))
		    this.softwareRenderer = true;

		if (this.batch == null) {
			this.batch = new Renderer(this);
		}

        this.setupViewport(gl, surfaceView.getWidth(), surfaceView.getHeight());

		// Restarting the frame clock keeps the first frame's delta from spanning the whole load.
		lastFrameTime = System.nanoTime();
		// onLoad runs once per activity instance; later contexts reuse the textures already marked
		// for reloading.
		if (!this.loadedOnce && scene != null) {
			scene.onLoad(this.textures);
			loadedOnce = true;
		}

        touchState = SplineLoader.createSpline();
        previousTouchState = this.touchState;

        // The input snapshot arrays are reallocated at fixed capacity for each surface.
        // onDrawFrame indexes them by list position, so more than maxControllers or maxGamepads
        // devices would overrun the previous-state copy loops.
        controllers = new Sprite[this.maxControllers];
        previousControllers = new Sprite[this.maxControllers];
        gamepads = new GamepadState[this.maxGamepads];
        previousGamepads = new GamepadState[this.maxGamepads];
        // Every slot is filled up front, so the scene never sees a null snapshot, even before a
        // device is seen.
        for(int i = 0; i < this.maxGamepads; i++) {
            gamepads[i] = new GamepadState();
            previousGamepads[i] = new GamepadState();
        }


        for(int i = 0; i < this.maxControllers; i++) {
            controllers[i] = new Sprite();
            previousControllers[i] = new Sprite();
        }

        // Vertex and texture-coordinate arrays are enabled once for the whole context.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Converts touches for pointer ids 0 and 1 into design coordinates with gluUnProject against
	 * the matrices and viewport from setupViewport. It always returns true, so the view consumes
	 * every event.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent ev) {
        int pointerCount = ev.getPointerCount();
        int actionIndex = ev.getActionIndex();
		final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_MOVE: {

			// Move events carry every active pointer, so all of them are walked, not only the
			// action index.
			for (int pointerIndex = 0; pointerIndex < ev.getPointerCount(); pointerIndex++) {
				int xPos = (int) ev.getX(pointerIndex);
				int yPos = (int) ev.getY(pointerIndex);
				int pointerId = ev.getPointerId(pointerIndex);
				long touchTime = ev.getEventTime();
				// Pointer ids above 1 are ignored throughout.
				if (pointerId <= 1) {
					// Event times are in milliseconds, so dividing by 1000 gives seconds.
					this.touchDeltaTime[pointerId] = (touchTime - this.lastTouchTime[pointerId]) / 1000f;
					pointerDown[pointerId] = true;
					this.prevTouchX[pointerId] = this.touchX[pointerId];
					this.prevTouchY[pointerId] = this.touchY[pointerId];
					// GL window y grows upward, so the screen y is flipped. With a 480x800 design
					// on an 800-pixel-high screen, a touch 100 pixels from the top becomes window
					// y 700 and unprojects to design y 100.
					GLU.gluUnProject(xPos, screenHeight - yPos,
							0, this.modelMatrix, 0, this.projectionMatrix, 0, this.viewportRect,
							0, this.touchWorld, 0);
					this.touchX[pointerId] = (int) this.touchWorld[0];
					this.touchY[pointerId] = (int) this.touchWorld[1];
					this.touchDeltaX[pointerId] = this.touchX[pointerId] - this.prevTouchX[pointerId];
					this.touchDeltaY[pointerId] = this.touchY[pointerId] - this.prevTouchY[pointerId];
					this.lastTouchTime[pointerId] = touchTime;
				}
			}
			break;
		}

			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP: {
				// Up events set the final position but leave the deltas and timing from the last
				// move untouched.
				int xPos = (int) ev.getX(actionIndex);
				int yPos = (int) ev.getY(actionIndex);
				int pointerId = ev.getPointerId(actionIndex);
				long touchTime = ev.getEventTime();
				if (pointerId <= 1) {
					pointerDown[pointerId] = false;
					GLU.gluUnProject(xPos, screenHeight - yPos,
							0, this.modelMatrix, 0, this.projectionMatrix, 0, this.viewportRect,
							0, this.touchWorld, 0);
					this.touchX[pointerId] = (int) this.touchWorld[0];
					this.touchY[pointerId] = (int) this.touchWorld[1];
				}
				break;
			}
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				int xPos = (int) ev.getX(actionIndex);
				int yPos = (int) ev.getY(actionIndex);
				int pointerId = ev.getPointerId(actionIndex);
				long touchTime = ev.getEventTime();
				if (pointerId <= 1) {
					pointerDown[pointerId] = true;
					GLU.gluUnProject(xPos, screenHeight - yPos,
							0, this.modelMatrix, 0, this.projectionMatrix, 0, this.viewportRect,
							0, this.touchWorld, 0);
					this.touchX[pointerId] = (int) this.touchWorld[0];
					this.touchY[pointerId] = (int) this.touchWorld[1];
				}
				break;
			}
            default: {
				break;
			}
		}
		return true;
	}

	/**
	 * Unless ignoreFocus is set, losing focus pauses the loop; regaining it resumes with a
	 * zero-delta first frame.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!ignoreFocus) {
			if (hasFocus) {
				paused = false;
				skipDeltaTime = true;
				focusDelay = 0.5f;
			} else {
				paused = true;
			}
		}
	}

}
