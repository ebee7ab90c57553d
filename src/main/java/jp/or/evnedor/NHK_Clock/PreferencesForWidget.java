/*
 * Settings screen for one home-screen clock widget, chosen by the app-widget id in the launching
 * intent. The face choice for each widget is stored in ClockWidget's preference file as a boolean
 * keyed by the id's decimal string, where true means blue. The screen is built once in onCreate
 * from that stored value, and it also has an entry that opens Info. On any preference change, the
 * choice is saved, and a RemoteViews is built for the widget's size, with the chosen face drawable
 * and a click broadcast. That RemoteViews is then pushed to the widget right away.
 */
package jp.or.evnedor.NHK_Clock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.RemoteViews;

public class PreferencesForWidget  extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * This key belongs to the list on this screen. The stored face uses the widget id as its key
     * instead.
     */
    private static final String WIDGET_FACESELECT_KEY = "widget_faceselect_value";

    /**
     * Built once in onCreate. setClockFaceSummary and the change handler read the list from it.
     */
    private PreferenceScreen root = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPreferenceScreen(createPreferenceHierarchy());  
		setClockFaceSummary();
	}
	
	private PreferenceScreen	createPreferenceHierarchy(){
		Intent intent = getIntent();
		// Defaults to INVALID_APPWIDGET_ID when the extra is missing.
		int appWidgetId = intent.getIntExtra(	AppWidgetManager.EXTRA_APPWIDGET_ID,	AppWidgetManager.INVALID_APPWIDGET_ID);
		SharedPreferences privatePreferences = getSharedPreferences(ClockWidget.WIDGET_PREFS_NAME, MODE_PRIVATE);
		// A widget with no stored choice starts out on the blue face.
		boolean bBlueFace = privatePreferences.getBoolean( String.valueOf(appWidgetId),	true);
		
		root = getPreferenceManager().createPreferenceScreen(this);
		
		ListPreference listPref = new ListPreference(this);
		listPref.setEntries(R.array.select_clockface_entries);
		listPref.setEntryValues(R.array.select_clockface_values);
		listPref.setKey(WIDGET_FACESELECT_KEY);
		listPref.setTitle(R.string.pref_faceselect_title);
		root.addPreference(listPref);			
		// The value is set only after the list has joined the screen.
		if( bBlueFace )	listPref.setValue("blue");
		else listPref.setValue("wood");
		
		//------------------------------- 
		PreferenceScreen intentPref = getPreferenceManager().createPreferenceScreen(this);
		// Tapping this entry starts the Info activity with this intent.
		Intent intentInfo=new Intent(Intent.ACTION_MAIN);
		intentInfo.setClassName(getPackageName(),Info.class.getName());
		intentInfo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intentPref.setIntent(intentInfo);
		intentPref.setTitle(R.string.wedget_info_title);
		intentPref.setSummary(R.string.wedget_info_summary);
		root.addPreference(intentPref);
		//--------------------------------

		return root;
	}
	
	private void setClockFaceSummary(){
		if(root!=null){
			ListPreference p = (ListPreference)root.findPreference(WIDGET_FACESELECT_KEY);
			// Values other than wood or blue leave the summary unset.
			if( p.getValue().equals("wood") ){
				p.setSummary(R.string.pref_faceselect_summary_wood);
			}
			if( p.getValue().equals("blue") ){
				p.setSummary(R.string.pref_faceselect_summary_blue);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is active only while the screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void	onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){
		// Any change, not only a face change, runs the whole widget update below.
		if(key.equals(WIDGET_FACESELECT_KEY)){
			setClockFaceSummary();
		}
		
		final Intent intent = getIntent();
        // The id comes from the launching intent, so the update targets the widget this screen was
        // opened for.
        int appWidgetId = intent.getIntExtra(	AppWidgetManager.EXTRA_APPWIDGET_ID,	AppWidgetManager.INVALID_APPWIDGET_ID  );
        int iSize       = intent.getIntExtra(	ClockWidget.EXTRA_WIDGET_SIZE, 	ClockWidget.INVALID_WIDGET_SIZE ); 
	        
        boolean bBlueFace = true;
        SharedPreferences privatePreferences = getSharedPreferences(ClockWidget.WIDGET_PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor ed = privatePreferences.edit();
        {
        	ListPreference p = (ListPreference)root.findPreference(WIDGET_FACESELECT_KEY);
        	// Any value other than "blue" is stored as false, the wood face.
        	if( p.getValue().equals("blue") )	bBlueFace = true;
        	else bBlueFace = false;
        	// Example: for widget id 42 the key is "42".
        	ed.putBoolean( String.valueOf(appWidgetId), bBlueFace );
    	    ed.commit();
        }
        
        // Other sizes fall back to the small layout, drawable and click action.
        int rid = R.layout.widget_layout_small; 
        if(iSize==ClockWidget.kSizeLarge) rid = R.layout.widget_layout_large;
        if(iSize==ClockWidget.kSizeMedium) rid = R.layout.widget_layout_medium;
        
        RemoteViews aRemoteView = new RemoteViews(getPackageName(), rid );     
        // Example: a medium widget on the wood face gets widget_layout_medium, base_wood_m and
        // ACTION_CLICK_NHK_WIDGET_MEDIUM.
        if(bBlueFace){
        	rid = R.drawable.base_blue_s;
        	if(iSize==ClockWidget.kSizeLarge) rid = R.drawable.base_blue_l;
        	if(iSize==ClockWidget.kSizeMedium) rid = R.drawable.base_blue_m;
        	aRemoteView.setImageViewResource( R.id.widget_base, rid );
        }else{
        	rid = R.drawable.base_wood_s;
        	if(iSize==ClockWidget.kSizeLarge) rid = R.drawable.base_wood_l;
        	if(iSize==ClockWidget.kSizeMedium) rid = R.drawable.base_wood_m;
        	aRemoteView.setImageViewResource( R.id.widget_base, rid );
        }
        
		Intent clickIntent = new Intent();
		if(iSize==ClockWidget.kSizeLarge){
			clickIntent.setAction(ClockWidget.ACTION_CLICK_NHK_WIDGET_LARGE);
		}else if(iSize==ClockWidget.kSizeMedium){
			clickIntent.setAction(ClockWidget.ACTION_CLICK_NHK_WIDGET_MEDIUM);
		}else{
			clickIntent.setAction(ClockWidget.ACTION_CLICK_NHK_WIDGET_SMALL);
		}
		clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,	appWidgetId);
		
		// Using the widget id as the request code keeps a separate PendingIntent for each widget,
		// because intents that differ only in extras would otherwise match.
		PendingIntent aPendingIntent = PendingIntent.getBroadcast(this,appWidgetId,clickIntent,0);
		aRemoteView.setOnClickPendingIntent( R.id.widget_AnalogClock, aPendingIntent );
		
        AppWidgetManager	aAppWidgetManager = AppWidgetManager.getInstance(this);
        // The new views replace the widget's current ones right away.
        aAppWidgetManager.updateAppWidget(appWidgetId, aRemoteView);
	}
}
