/*
 * Tests the settings screen by tapping its list rows as a user would. Each change must be copied
 * into "private_preferences", the file the clock activity reads, and the face list must update its
 * summary. The sound-test row must play the tone, swap its icon between play and stop, and release
 * its player. setUp borrows NHKClockTest's tone registration so the player can prepare and end
 * after 5 s.
 */
package jp.or.evnedor.NHK_Clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		NHKClockTest.addTone(app);
	}

	/** Taps the preference's row, as a finger on the list does. */
	static View tap(PreferenceActivity screen, Preference pref) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity against the adapter's items.
			if (list.getItemAtPosition(i) == pref) {
				// Converts the adapter position into a child index, so the row must be laid out on
				// screen.
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				// Idling runs any work the click posted, such as opening a dialog or starting
				// playback, before the caller checks results.
				shadowOf(Looper.getMainLooper()).idle();
				return row;
			}
		}
		// Reaching here means the preference is not in the list; the error carries it for the
		// failure message.
		throw new AssertionError(pref);
	}

	private static int icon(View row) {
		ImageView icon = row.findViewById(R.id.soundtestpreference);
		// Reports which drawable resource the row's icon was created from, so play and stop can be
		// told apart.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachChangeIsCopiedToPrivatePreferencesWithTheFaceSummary() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		SharedPreferences copied = app.getSharedPreferences("private_preferences", Context.MODE_PRIVATE);
		// Each tap flips its checkbox. The assertions below show the flipped values copied into
		// the private file.
		tap(screen, screen.findPreference("pref_timesignal_value"));
		tap(screen, screen.findPreference("pref_screenon_value"));
		tap(screen, screen.findPreference("pref_shake_value"));
		assertFalse(copied.getBoolean("pref_timesignal_value", true));
		assertTrue(copied.getBoolean("pref_screenon_value", false));
		assertTrue(copied.getBoolean("pref_shake_value", false));

		// The list preference uses the key "pref_faceselect_value2", but its value is copied to
		// "pref_faceselect_value", the key the clock reads.
		Preference face = screen.findPreference("pref_faceselect_value2");
		assertEquals(app.getString(R.string.pref_faceselect_summary_blue), face.getSummary());
		tap(screen, screen.findPreference("pref_faceselect_value2"));
		// Item 1 of the face list is wood.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("wood", copied.getString("pref_faceselect_value", null));
		assertEquals(app.getString(R.string.pref_faceselect_summary_wood), face.getSummary());
	}

	@Test
	public void soundTestPlaysAndStopsOnTapAndIsReleasedOnLeaving() {
		MediaPlayer[] player = new MediaPlayer[1];
		// The create listener captures every new MediaPlayer, so the test can reach the one the
		// row made.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
		ActivityController<Preferences> controller = Robolectric.buildActivity(Preferences.class).setup();
		Preferences screen = controller.get();

		View row = tap(screen, screen.findPreference("pref_se_value"));
		MediaPlayer first = player[0];
		assertTrue(first.isPlaying());
		assertEquals(R.drawable.stop, icon(row));
		// A second tap stops playback and releases the player (END state), and the icon returns to
		// play.
		tap(screen, screen.findPreference("pref_se_value"));
		assertEquals(State.END, shadowOf(first).getState());
		assertEquals(R.drawable.play, icon(row));

		tap(screen, screen.findPreference("pref_se_value"));
		// Idling for the registered 5 s lets playback complete, which resets the icon without a
		// tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(player[0].isPlaying());
		assertEquals(R.drawable.play, icon(row));

		tap(screen, screen.findPreference("pref_se_value"));
		// Leaving the screen while playing releases the player.
		controller.pause();
		assertEquals(State.END, shadowOf(player[0]).getState());
	}
}
