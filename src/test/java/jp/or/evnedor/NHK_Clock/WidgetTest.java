/*
 * Tests the home-screen clock widgets through ShadowAppWidgetManager. It creates each size and
 * reads which face drawable the base image shows. It clicks the clock to see which settings
 * activity starts. Each widget's face is a boolean in the ClockWidget.WIDGET_PREFS_NAME file,
 * keyed by the widget id as a string; false gives wood, and a new widget without an entry shows
 * blue. The tests also cover ConfigWidget's one-time terms dialog, the widget settings screen and
 * WidgetPrefService.
 */
package jp.or.evnedor.NHK_Clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
	}

	private SharedPreferences faces() {
		return app.getSharedPreferences(ClockWidget.WIDGET_PREFS_NAME, Context.MODE_PRIVATE);
	}

	private int face(int id) {
		ImageView base = widgets.getViewFor(id).findViewById(R.id.widget_base);
		// Reports which drawable resource the widget's base image was created from, so face and
		// size can both be checked.
		return shadowOf(base.getDrawable()).getCreatedFromResId();
	}

	/** Taps the widget's clock and returns the activity that the click starts. */
	private Intent click(int id) {
		// Idling after the click lets its intent run through to the started activity.
		widgets.getViewFor(id).findViewById(R.id.widget_AnalogClock).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void eachSizeShowsItsFaceAndOpensItsSettingsOnTap() {
		// The five arrays run in parallel: index 0 is large, 1 medium, 2 small.
		Class<?>[] providers = {ClockWidgetLarge.class, ClockWidgetMedium.class, ClockWidgetSmall.class};
		int[] layouts = {R.layout.widget_layout_large, R.layout.widget_layout_medium, R.layout.widget_layout_small};
		int[] blue = {R.drawable.base_blue_l, R.drawable.base_blue_m, R.drawable.base_blue_s};
		int[] wood = {R.drawable.base_wood_l, R.drawable.base_wood_m, R.drawable.base_wood_s};
		int[] sizes = {ClockWidget.kSizeLarge, ClockWidget.kSizeMedium, ClockWidget.kSizeSmall};
		for (int i = 0; i < 3; i++) {
			@SuppressWarnings("unchecked")
			int id = widgets.createWidget((Class<ClockWidget>) providers[i], layouts[i]);
			assertEquals(blue[i], face(id));

			Intent settings = click(id);
			assertEquals(PreferencesForWidget.class.getName(), settings.getComponent().getClassName());
			assertEquals(id, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
			// The size extra tells the settings screen which drawable set to push back to this
			// widget.
			assertEquals(sizes[i], settings.getIntExtra(ClockWidget.EXTRA_WIDGET_SIZE, -1));

			// Writing the entry alone is not what gets checked. onUpdate is called by hand so the
			// provider rebuilds the views from the new entry.
			faces().edit().putBoolean(String.valueOf(id), false).commit();
			widgets.getAppWidgetProviderFor(id).onUpdate(app, AppWidgetManager.getInstance(app), new int[] {id});
			assertEquals(wood[i], face(id));
		}
	}

	@Test
	public void deletingAWidgetRemovesItsSavedFace() {
		int id = widgets.createWidget(ClockWidgetSmall.class, R.layout.widget_layout_small);
		// Entry "99" stands for another widget and must survive, showing that only the deleted
		// id's entry is removed.
		faces().edit().putBoolean(String.valueOf(id), false).putBoolean("99", false).commit();
		// The broadcast targets the small provider's component, so only that provider receives the
		// delete.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, ClockWidgetSmall.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(faces().contains(String.valueOf(id)));
		assertTrue(faces().contains("99"));
	}

	private ConfigWidget configure(int id) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(app, ConfigWidget.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		return Robolectric.buildActivity(ConfigWidget.class, intent).setup().get();
	}

	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void addingAWidgetAsksForTheTermsOnce() {
		ConfigWidget config = configure(7);
		// The negative button opens the terms link and cancels adding the widget.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
		assertTrue(config.isFinishing());

		config = configure(7);
		((AlertDialog) ShadowDialog.getLatestDialog()).cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());

		config = configure(7);
		// Accepting returns RESULT_OK with the widget id and stores the agreement in
		// ConfigWidget's own preferences file.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(7, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(app.getSharedPreferences(ConfigWidget.PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(ConfigWidget.PREFS_AGREEMENT_NAME, false));

		// The dialog count is taken before the next configure to prove that no new dialog opens.
		int shown = ShadowDialog.getShownDialogs().size();
		// With the agreement stored, configuring widget 8 returns OK at once.
		config = configure(8);
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(8, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void widgetSettingsSaveTheFaceAndPushTheWidgetAgain() {
		int id = widgets.createWidget(ClockWidgetMedium.class, R.layout.widget_layout_medium);
		// Building the settings screen from the click's intent gives it the widget's id and size
		// extras.
		PreferencesForWidget screen = Robolectric.buildActivity(PreferencesForWidget.class, click(id)).setup().get();

		PreferencesTest.tap(screen, screen.findPreference("widget_faceselect_value"));
		// Choosing item 1 (wood) stores false for this id and pushes the medium wood face to the
		// widget at once.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(faces().getBoolean(String.valueOf(id), true));
		assertEquals(R.drawable.base_wood_m, face(id));
		// After the update the clock still opens the settings with the same id and size.
		Intent again = click(id);
		assertEquals(id, again.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(ClockWidget.kSizeMedium, again.getIntExtra(ClockWidget.EXTRA_WIDGET_SIZE, -1));

		// The screen's second entry opens the info screen.
		PreferencesTest.tap(screen, screen.getPreferenceScreen().getPreference(1));
		assertEquals(Info.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void widgetPrefServiceOpensTheWidgetSettingsAndStops() {
		Intent start = new Intent(app, ClockWidget.WidgetPrefService.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5)
				.putExtra(ClockWidget.EXTRA_WIDGET_SIZE, ClockWidget.kSizeLarge);
		ServiceController<ClockWidget.WidgetPrefService> service =
				Robolectric.buildService(ClockWidget.WidgetPrefService.class, start).create().startCommand(0, 1);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(PreferencesForWidget.class.getName(), settings.getComponent().getClassName());
		assertEquals(5, settings.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals(ClockWidget.kSizeLarge, settings.getIntExtra(ClockWidget.EXTRA_WIDGET_SIZE, -1));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
