/*
 * Drives the clock activity under Robolectric, advancing the main looper and system clock by hand.
 * Each test checks one behaviour: the terms dialog, the pixels drawn for a set time, the time
 * signal, the full-screen toggle, the menu, the saved settings or shake detection. Tests share
 * state through the "private_preferences" file, which is written with commit before launch or
 * resume so the activity reads it there. Shake keeps static state, which setUp clears. Tests that
 * depend on the first tick call setTime before launching.
 */
package jp.or.evnedor.NHK_Clock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import java.time.Duration;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * NATIVE graphics makes view.draw render real pixels into a Bitmap, which the pixel checks in
 * clockDrawsFaceAndHandsForTheCurrentTime rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NHKClockTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		addTone(app);
		// Shake's state is static and outlives a test, so readings left half-way through a shake
		// in one test would count towards the next test's shake.
		Shake.clear();
	}

	/** Robolectric decodes no sound: it is told the tone's length (5 s). */
	static void addTone(Context app) {
		// Registers the tone's resource URI with the shadow player: a length of 5000 ms and 0 ms
		// preparation delay. PreferencesTest reuses this and idles 5 s to reach the end of
		// playback.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.pipipipon),
				new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	private ActivityController<NHKClock> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, resume and makes the activity visible, so the clock view is
		// laid out and ticking when this returns.
		return Robolectric.buildActivity(NHKClock.class, launcher).setup();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
	}

	private NHKClock accepted() {
		// commit, not apply, so the flag is on disk before the activity reads it during launch.
		prefs().edit().putBoolean("pref_agreement_value", true).commit();
		return launch().get();
	}

	private static ClockView clockView(NHKClock clock) {
		// The clock view is taken as the first child of the content root; the cast fails if the
		// activity ever sets another root view.
		return (ClockView) ((ViewGroup) clock.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void idle(long millis) {
		// idleFor moves the looper's fake clock forward and runs every task that falls due within
		// the span, so a 1000 ms idle lets exactly one second of ticks happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Moves Robolectric's clock forward to the given local time of a day in 2030. */
	private static void setTime(int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so setTime(10, 59, 54) lands exactly
		// on 10:59:54.000 and whole-second idles hit the boundaries the tests expect.
		c.clear();
		c.set(2030, Calendar.JANUARY, 1, hour, minute, second);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void termsDialogShowsUntilAccepted() {
		// No agreement is stored yet, so launching shows the terms dialog.
		NHKClock clock = launch().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.kiyaku_title), shadowOf(dialog).getTitle().toString());

		// Accepting stores the flag and builds the clock: no title bar, and the activity itself
		// handles taps on the view.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("pref_agreement_value", false));
		assertTrue(clock.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue(shadowOf(clockView(clock)).getOnClickListener() == clock);

		// A second launch after agreeing must not open another dialog, so the total shown stays at
		// the first one.
		launch();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void termsLinkOpensTheTermsAndCancelClosesTheApp() {
		NHKClock clock = launch().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the terms link: it starts an ACTION_VIEW for the terms URL.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(app.getString(R.string.kiyaku_link_url), view.getDataString());

		// The flag is still unset after only following the link, so a new launch asks again;
		// cancelling it finishes the activity without agreeing.
		clock = launch().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(clock.isFinishing());
		assertFalse(prefs().getBoolean("pref_agreement_value", false));
	}

	@Test
	public void clockDrawsFaceAndHandsForTheCurrentTime() {
		// At 03:00:30 the hour hand points right, the minute hand up and the second hand down.
		// Each probed point lies on one hand, and the point 100 px left of centre lies on bare
		// face.
		setTime(3, 0, 30);
		ClockView view = clockView(accepted());
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		assertEquals(0xff000000, b.getPixel(cx, cy));         // centre
		assertEquals(0xffffffff, b.getPixel(cx + 50, cy));    // hour hand at 3
		assertEquals(0xffffd400, b.getPixel(cx, cy - 100));   // minute hand at 12
		assertEquals(0xffe02020, b.getPixel(cx, cy + 120));   // second hand at 6
		assertEquals(0xff1e4fb0, b.getPixel(cx - 100, cy));   // blue face
	}

	@Test
	public void timeSignalPlaysAt5956WhileResumedAndOnlyWhenOn() {
		setTime(10, 59, 54);
		prefs().edit().putBoolean("pref_agreement_value", true).commit();
		ActivityController<NHKClock> controller = launch();
		// Starting at 59:54, one second in is 59:55 and the tone is silent; two more reach 59:57,
		// after the 59:56 start.
		idle(1000);
		ClockView view = clockView(controller.get());
		assertFalse(view.getTimeTone().isPlaying());
		idle(2000);
		assertTrue(view.getTimeTone().isPlaying());

		// Paused, the clock stops ticking: the next hour's signal does not play.
		setTime(11, 59, 54);
		// The pause comes after setTime has already idled the looper to 11:59:54. The 3 s idle
		// would pass 59:56 if the clock were still ticking.
		controller.pause();
		idle(3000);
		assertFalse(view.getTimeTone().isPlaying());

		// With the signal setting off before resume, the resumed clock reads it and stays silent
		// at 12:59:56.
		prefs().edit().putBoolean("pref_timesignal_value", false).commit();
		controller.resume();
		setTime(12, 59, 54);
		idle(3000);
		assertFalse(view.getTimeTone().isPlaying());
	}

	@Test
	public void tapShowsStatusBarUntilFiveSecondsAfterTheLastTap() {
		prefs().edit().putBoolean("pref_agreement_value", true).commit();
		ActivityController<NHKClock> controller = launch();
		NHKClock clock = controller.get();
		// Five seconds after launch with no tap the window is full screen.
		idle(5000);
		assertTrue(fullscreen(clock));

		clockView(clock).performClick();
		assertFalse(fullscreen(clock));
		// The second tap at 3 s restarts the 5 s wait. At 5 s after the first tap the bar still
		// shows, and it hides at 5 s after the second tap.
		idle(3000);
		clockView(clock).performClick();
		idle(2000);
		assertFalse(fullscreen(clock));
		idle(3000);
		assertTrue(fullscreen(clock));

		// A tap still pending when the screen leaves and returns does not hide the bar early.
		clockView(clock).performClick();
		idle(3000);
		// The tap is 3 s old at pause and resume. At 5 s after the tap the bar still shows, and it
		// hides only 5 s after the resume, 8 s after the tap.
		controller.pause().resume();
		idle(2000);
		assertFalse(fullscreen(clock));
		idle(3000);
		assertTrue(fullscreen(clock));
	}

	private static boolean fullscreen(NHKClock clock) {
		// Full screen is read from the window's FLAG_FULLSCREEN bit, not from the view's
		// visibility flags.
		return (clock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void menuOpensInfoAndSettings() {
		NHKClock clock = accepted();
		// RoboMenu is a plain in-memory menu, so the options menu can be inflated and its items
		// selected without an action bar.
		Menu menu = new RoboMenu(clock);
		assertTrue(clock.onCreateOptionsMenu(menu));
		assertEquals(app.getString(R.string.menu_about_title), menu.findItem(R.id.about).getTitle().toString());

		assertTrue(clock.onOptionsItemSelected(menu.findItem(R.id.about)));
		assertEquals(Info.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
		assertTrue(clock.onOptionsItemSelected(menu.findItem(R.id.settings)));
		assertEquals(Preferences.class.getName(), shadowOf(clock).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoShowsItsLayoutWithoutTitle() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		// A background on the info layout's root shows that the layout was actually inflated.
		assertTrue(info.findViewById(R.id.info).getBackground() != null);
		assertTrue(info.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
	}

	@Test
	public void resumeAppliesTheSavedSettings() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Registering an accelerometer first lets the activity find a sensor to listen to when
		// shake is on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		prefs().edit().putBoolean("pref_agreement_value", true).putString("pref_faceselect_value", "wood")
				.putBoolean("pref_screenon_value", true).putBoolean("pref_shake_value", true).commit();
		ActivityController<NHKClock> controller = launch();
		NHKClock clock = controller.get();
		ClockView view = clockView(clock);
		assertEquals(ClockView.WOOD, view.whichFace());
		assertTrue(view.getKeepScreenOn());
		// Face, keep-screen-on and the shake listener all follow the stored settings by the end of
		// the first resume.
		assertTrue(shadowOf(sensors).hasListener(clock));

		controller.pause();
		assertFalse(shadowOf(sensors).hasListener(clock));
		// Settings changed while paused take effect on resume: the face switches to blue, and the
		// shake listener, dropped on pause, is not registered again.
		prefs().edit().putString("pref_faceselect_value", "blue").putBoolean("pref_shake_value", false).commit();
		controller.resume();
		assertEquals(ClockView.BLUE, view.whichFace());
		assertFalse(shadowOf(sensors).hasListener(clock));
	}

	private NHKClock shakeReady(SensorManager sensors) {
		// The sensor and the shake setting must both exist before launch, because the listener is
		// registered on resume.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		prefs().edit().putBoolean("pref_shake_value", true).commit();
		return accepted();
	}

	private static void read(SensorManager sensors, float... xs) {
		Sensor accel = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float x : xs) {
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[] {x, 0, 9.8f}).build());
		}
	}

	@Test
	public void shakeSwitchesTheFaceVibratesAndSavesIt() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ClockView view = clockView(shakeReady(sensors));

		// Three alternating readings are not yet a full shake. The fourth, -16, completes two
		// opposite pairs, switching the face to wood, saving it and vibrating once with the
		// pattern checked below.
		read(sensors, 16, -16, 16);
		assertEquals(ClockView.BLUE, view.whichFace());
		read(sensors, -16);
		assertEquals(ClockView.WOOD, view.whichFace());
		assertEquals("wood", prefs().getString("pref_faceselect_value", null));
		assertArrayEquals(new long[] {0, 100, 0, 200},
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());

		// A second full shake toggles the face back and saves blue.
		read(sensors, 16, -16, 16, -16);
		assertEquals(ClockView.BLUE, view.whichFace());
		assertEquals("blue", prefs().getString("pref_faceselect_value", null));
	}

	@Test
	public void quietSpellOver300msDropsAHalfMadeShake() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ClockView view = clockView(shakeReady(sensors));

		// One opposite pair, then zero readings. After a 200 ms pause, the next opposite pair
		// completes the shake and the face turns wood.
		read(sensors, 16, -16, 0);
		idle(200);
		read(sensors, 0, 16, -16);
		assertEquals(ClockView.WOOD, view.whichFace());

		read(sensors, 16, -16, 0);
		// The same readings with a 350 ms gap: the first pair is dropped, the second only starts a
		// new shake, and the face stays wood.
		idle(350);
		read(sensors, 0, 16, -16);
		assertEquals(ClockView.WOOD, view.whichFace());
	}
}
