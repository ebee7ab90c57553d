/*
 * Shows the clock's settings screen and keeps the private_preferences file, which NHKClock reads,
 * in step with it. The screen is rebuilt on every resume, taking its starting values from
 * private_preferences. When a value changes on the screen, the change listener copies it into
 * private_preferences under NHKClock's key. The face list uses its own key,
 * pref_faceselect_value2, and its value is copied to pref_faceselect_value. A sound-test entry
 * gets its sound when the screen resumes and has it stopped and released on pause.
 */
package jp.or.evnedor.NHK_Clock;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	/**
	 * Replaced on each resume. setClockFaceSummary and the change listener read the current
	 * widgets from it.
	 */
	private PreferenceScreen root = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	private PreferenceScreen	createPreferenceHierarchy(){
		// Starting values come from private_preferences, the file NHKClock reads, so a face
		// switched by shaking shows up here.
		SharedPreferences mPrefs = getSharedPreferences("private_preferences", MODE_PRIVATE);
		
		root = null;
		
		root = getPreferenceManager().createPreferenceScreen( getApplicationContext() );
		root.removeAll();
		// --------------------------- Time Signal
		{
			CheckBoxPreference togglePref = new CheckBoxPreference(this);
			togglePref.setKey(   "pref_timesignal_value"   );
			togglePref.setTitle(R.string.pref_timesignal_title);
			
			togglePref.setSummaryOn(   R.string.pref_timesignal_Summary_on );
			togglePref.setSummaryOff(  R.string.pref_timesignal_Summary_off );
			boolean bTimesignal = mPrefs.getBoolean(   "pref_timesignal_value"   , true);
			// The library uses a default value only when the screen's own store has no value for
			// the key yet.
			togglePref.setDefaultValue(   bTimesignal   );
			root.addPreference(togglePref);
		}
		// ------------------------------ Play Sound
		{ 
			// The sound for this entry is assigned in onResume and released in onPause.
			SoundtestPreference sePref = new SoundtestPreference(this,null);
			sePref.setKey(   "pref_se_value"   );
			sePref.setTitle(R.string.pref_sampletone_title);
			sePref.setSummary(R.string.pref_sampletone_summary);
			root.addPreference(sePref);
		}
		// -------------------------- Select clock face
		{
			ListPreference listPref = new ListPreference(this);
			listPref.setEntries(R.array.select_clockface_entries);
			listPref.setEntryValues(R.array.select_clockface_values);
			// This key differs from the stored key pref_faceselect_value.
			// onSharedPreferenceChanged copies the value across.
			listPref.setKey("pref_faceselect_value2");
			listPref.setTitle(R.string.pref_faceselect_title);
			String sFaceselect = mPrefs.getString(   "pref_faceselect_value"   , "blue");
			listPref.setValue(sFaceselect);
			root.addPreference(listPref);			
			
			// The value is set again on the instance found through root after it has joined the
			// screen.
			ListPreference pr = (ListPreference)root.findPreference("pref_faceselect_value2");
			pr.setValue(   mPrefs.getString(   "pref_faceselect_value"   , "blue")   );
		}
		// --------------------------- Turn on the backlight
		// and Keep the screen on
		{
			CheckBoxPreference togglePref = new CheckBoxPreference(this);
			togglePref.setKey(   "pref_screenon_value"   );
			togglePref.setTitle(R.string.pref_screenon_title);
			
			togglePref.setSummaryOn(   R.string.pref_screenon_Summary_on );
			togglePref.setSummaryOff(  R.string.pref_screenon_Summary_off );
			boolean bScreenon = mPrefs.getBoolean(   "pref_screenon_value"   , false);
			togglePref.setDefaultValue(   bScreenon   );
			root.addPreference(togglePref);
		}
		// --------------------------- Switch clock-face
		// by shaking
		{
			CheckBoxPreference shakePref = new CheckBoxPreference(this);
			shakePref.setKey(   "pref_shake_value"   );
			shakePref.setTitle(R.string.pref_shake_title);
	
			shakePref.setSummaryOn(   R.string.pref_shake_on );
			shakePref.setSummaryOff(  R.string.pref_shake_off);
			shakePref.setDefaultValue(   mPrefs.getBoolean(   "pref_shake_value"   , false)   );
			root.addPreference(shakePref);
		}
		
		return root;
	}
	
	private void setClockFaceSummary(){
		// Any value other than wood or blue leaves the summary as it was.
		if(root!=null){
			ListPreference p = (ListPreference)findPreference("pref_faceselect_value2");
			if( p.getValue().equals("wood") ){
				p.setSummary(R.string.pref_faceselect_summary_wood);// changes the description to current value
			}
			if( p.getValue().equals("blue") ){
				p.setSummary(R.string.pref_faceselect_summary_blue);// changes the description to current value
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The screen is rebuilt before the listener is registered, so values set while building
		// never reach onSharedPreferenceChanged.
		setPreferenceScreen(createPreferenceHierarchy());  
		setClockFaceSummary();
		SoundtestPreference sePref = (SoundtestPreference)findPreference("pref_se_value");
		if( sePref!=null ){
			// The sound is assigned again on each resume because onPause releases it.
			sePref.assignSoundResource();
		}

		/**
		 * Register yourself with the SharedPreferences object for call-backs
		 * when the preferences change.
		 */
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

	}

	@Override
	protected void onPause() {
		SoundtestPreference sePref = (SoundtestPreference)findPreference("pref_se_value");
		if( sePref!=null ){
			// The sound is stopped before its resource is released, and the listener is removed
			// before the activity pauses.
			sePref.stopIfPlaying();
			sePref.releaseSoundResource();
		}
		
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	@Override
	public void	onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Copies the changed value into the file NHKClock reads.
		SharedPreferences mPrefs = getSharedPreferences( "private_preferences", MODE_PRIVATE );
		
		SharedPreferences.Editor ed = mPrefs.edit();
		
		// Each branch reads the widget's current state from root. A key matched by no branch, such
		// as pref_se_value, commits an empty edit.
		if(key.equals("pref_faceselect_value2")){
			ed.putString( "pref_faceselect_value", ((ListPreference)root.findPreference("pref_faceselect_value2")).getValue() );
		}
		if(key.equals("pref_timesignal_value")){
			ed.putBoolean( "pref_timesignal_value", ((CheckBoxPreference)root.findPreference("pref_timesignal_value")).isChecked() );
		}
		if(key.equals("pref_screenon_value")){
			ed.putBoolean( "pref_screenon_value", ((CheckBoxPreference)root.findPreference("pref_screenon_value")).isChecked() );
		}
		if(key.equals("pref_shake_value")){
			ed.putBoolean( "pref_shake_value", ((CheckBoxPreference)root.findPreference("pref_shake_value")).isChecked() );
		}

		ed.commit();
		
		// The summary is refreshed after the new face has been committed.
		if(key.equals("pref_faceselect_value2")){
			setClockFaceSummary();
		}
	}
}
