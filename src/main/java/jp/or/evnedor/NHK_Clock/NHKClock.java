/*
 * Runs a full-screen analog clock activity. A ClockView is built with blue and wood face bitmaps
 * and a time tone. On each resume the view is set up from the private_preferences file and its
 * tick is started, and on pause the tick is stopped. Until the terms dialog has been accepted,
 * resume shows that dialog instead and nothing else starts. Tapping the view shows the status bar
 * for five seconds. When shaking is enabled, strong accelerometer readings feed Shake's two
 * checks; when both pass, the device vibrates and the face flips between blue and wood, and the
 * choice is saved back to preferences.
 */
package jp.or.evnedor.NHK_Clock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NHKClock extends Activity implements View.OnClickListener, SensorEventListener {
	private static final String TAG = "NHKClock";
	private ClockView nhkClockView = null;
	private SharedPreferences privatePreferences = null;
	
	private SensorManager mgr = null;
	private Vibrator mVibrator = null;
	/**
	 * Compared against the squared length of the acceleration vector (x*x + y*y + z*z, with no
	 * square root taken), so a reading counts as strong only when that sum is above this value.
	 */
	private static final double THRESHOLD = 216.38337163833876;
	/**
	 * A quiet spell longer than this, timed from the first quiet reading, clears a partial shake
	 * in isNotShaking().
	 */
	private static final long GAP = 300; // ms
	/**
	 * Zero means no quiet spell is being timed. Otherwise it holds the elapsedRealtime() of the
	 * first quiet reading since the last reset.
	 */
	private long lastShakeTimestamp = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルバーを消去
		
		// This is the same file that Preferences reads and writes, so changes made on the settings
		// screen reach this activity through it.
		privatePreferences = getSharedPreferences("private_preferences", MODE_PRIVATE);
	
	    if(nhkClockView==null){
	        nhkClockView = new ClockView(getApplication(), 
	        						BitmapFactory.decodeResource(getResources(), R.drawable.base_blue),
	        						BitmapFactory.decodeResource(getResources(), R.drawable.base_wood)	);
	    }
	    
		setContentView(nhkClockView);
		
		// The tone is handed over once here and released in onDestroy.
		nhkClockView.setTimeTone(  MediaPlayer.create(this, R.raw.pipipipon)  );
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
	    SharedPreferences privatePreferences = getSharedPreferences("private_preferences", MODE_PRIVATE);
	    boolean bAgreement = privatePreferences.getBoolean("pref_agreement_value", false);
		// With the flag unset, the rest of resume is skipped: no tap listener, no sensor and no
		// tick.
		if( bAgreement==false ){
			showAgreementDialog();
		}else{
			// Hide messages still pending from before are dropped and the count reset, so the
			// showStatus() below starts a new count of pending hide messages.
			hideHandler.removeMessages(HIDESTATUS);
			counterOfHideTimer = 0;
			showStatus();
			
		    if(nhkClockView!=null){
		    	nhkClockView.setOnClickListener(this);
		    	// These settings are read again on every resume, so a change made in Preferences
		    	// takes effect when the user comes back.
		    	nhkClockView.setTimeSignal( privatePreferences.getBoolean("pref_timesignal_value", true) );
		    	
		    	String sPriority = privatePreferences.getString("pref_faceselect_value", "blue");
		    	if(sPriority.equals("blue")){
		    		nhkClockView.changeFaceToBlue();
		    	}else{
		    		nhkClockView.changeFaceToWood();
		    	}
		    	nhkClockView.invalidate();
		    	
		    	nhkClockView.setScreenon( privatePreferences.getBoolean("pref_screenon_value", false) );
		    	
	    		boolean bCheckShake = privatePreferences.getBoolean("pref_shake_value", false);
	    		if(bCheckShake){
	    			// The listener is registered only when shaking is enabled; otherwise any
	    			// earlier registration is dropped.
	    			prepareSensor();
	    		}else{
	    			clearSensor();
	    		}
		    	
		    	// The tick starts last, after the face and settings are applied; onPause stops it.
		    	nhkClockView.startTick();
		    }
		}
	}
	
	@Override
	protected void onPause(){
		if(nhkClockView!=null){
			nhkClockView.stopTick();
		}
	    // Unregistering on pause stops sensor readings while the activity is in the background,
	    // and it cancels any vibration in progress.
	    clearSensor();
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		if(nhkClockView!=null){
			nhkClockView.releaseTimeTone();
			nhkClockView.clear();
		}
		super.onDestroy();
	}
	
	private void showAgreementDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.kiyaku_title);
		builder.setMessage(R.string.kiyaku_content);
		builder.setPositiveButton(
				R.string.kiyaku_ok_title,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor ed = privatePreferences.edit();
					    ed.putBoolean("pref_agreement_value", true);
					    ed.commit();
					    // Calling onResume directly reruns the agreed path now that the flag is
					    // stored, so the clock starts without leaving the activity.
					    onResume();
					}
				});
		builder.setNegativeButton(
				R.string.kiyaku_link_title,
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The clock stays unstarted. When the user returns from the viewer,
						// onResume runs again, and because the flag is still false the dialog
						// appears again.
						String str = getText(R.string.kiyaku_link_url).toString();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
						startActivity(intent);
					}
				});
		builder.setOnCancelListener(
				new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the dialog without agreeing closes the activity.
						finish();
					}
				});
		builder.show();
	}
	
	/**
	 * メニューを作成します。
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		return true;
	}
	
	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * メニューが選択されたときの処理を行ないます。現在は選択されたメニューに合わせて新しくActivityを生成しています。
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false for unknown ids lets the default menu handling take over.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.about:
			startActivity(new Intent(this, Info.class));
			break;
		case R.id.settings:
			startActivity(new Intent(this, Preferences.class));
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	
	
	// ----------------------------------------------------------------------------
	private static final int HIDESTATUS = 2;
	private int counterOfHideTimer = 0;
    /**
     * Counts hide messages still pending, so the status bar hides only when the last one arrives.
     * Example: taps at 0 s and 3 s raise the count to 2. The message at 5 s brings it down to 1
     * and nothing hides. The message at 8 s brings it to 0 and the bar hides.
     */
    private final Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDESTATUS) {
            	// 最後に予約されたメッセージのときだけ消す
            	counterOfHideTimer--;
            	if( counterOfHideTimer==0 ){
            		hideStatus();
            	}
            }
        }
    };
    
    /*! ステータスバーを消します。
     */
	private void hideStatus(){
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);    	            	
	}
	
	/*! ステータスバーを出し、５秒後に消す予約をします。
	 */
	private void showStatus(){
		// Only the bits in the mask change, so this clears FULLSCREEN and the status bar comes
		// back.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		counterOfHideTimer++;
        Message msg = hideHandler.obtainMessage(HIDESTATUS);
        hideHandler.sendMessageDelayed(msg, 5000 );
	}
	
	@Override
	public void onClick(View v) {
		// Each tap shows the bar again and starts a new five-second hide timer.
		showStatus();
	}
	
	
	// ------------------------------------------------------
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Readings from other sensor types are ignored.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			double netForce = event.values[0] * event.values[0];
			netForce += event.values[1] * event.values[1];
			netForce += event.values[2] * event.values[2];

			float[] set = {event.values[0], event.values[1], event.values[2]};
			// A strong reading goes to the end check once the first check has passed, and to the
			// first check before that.
			if (THRESHOLD < netForce){
				if(Shake.isFirstCheckOk()){
					Shake.checkEndAndSetTrue(set);
				}else{
					Shake.checkFirstAndSetTrue(set);
				}
				
				// Both checks passed, so the device vibrates and the face is switched.
				if(Shake.isFirstCheckOk() && Shake.isEndCheckOk()){
					new Thread(new Runnable(){
						public void run() {
							if(mVibrator!=null){
								long[] pat = {0, 100, 0, 200};
								mVibrator.vibrate(pat, -1);
							}
						}			
					}).run();
					hasShaked();
				}
			}else {
				// Weak readings go toward the quiet-spell timeout, which can clear a partial
				// shake.
				isNotShaking();
			}
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {};
	
	private void hasShaked(){
	    // Resetting the stamp means the next quiet spell is timed from its own first reading.
	    lastShakeTimestamp = 0;
	    // 0: 青い文字盤
	    if( nhkClockView.whichFace()==ClockView.BLUE ){
	    	// The new face is stored so that the next onResume applies the same face.
	    	setFacePreference( "wood" );
	    	nhkClockView.changeFaceToWood();
	    }else{
	    	setFacePreference( "blue" );
	    	nhkClockView.changeFaceToBlue();
	    }
	    nhkClockView.invalidate();
	    
	    Shake.clear();
	}
	
	private void isNotShaking(){
		long now = SystemClock.elapsedRealtime();
	    // Example: a quiet reading at 1000 ms sets the stamp. One at 1200 ms gives a gap of 200,
	    // so nothing happens. One at 1350 ms gives 350, which is above GAP, so Shake is cleared
	    // and the stamp reset.
	    if (lastShakeTimestamp > 0) {
	    	if (now - lastShakeTimestamp > GAP) {
	    		lastShakeTimestamp = 0;
	    		Shake.clear();
	    	}
	    }else{
	    	lastShakeTimestamp = now;
	    }
	}
	
	private void prepareSensor(){
		// SENSOR_DELAY_UI sets the rate of readings that reach onSensorChanged.
		mgr = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		mgr.registerListener(this,
				mgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
        
		mVibrator = (Vibrator)getSystemService( VIBRATOR_SERVICE );
	}
	
	private void clearSensor(){
		// mgr stays null until prepareSensor has run once.
		if(mgr!=null){
	        mgr.unregisterListener(this);
		}
		if(mVibrator!=null){
			mVibrator.cancel();
		}
	}
	
	private void setFacePreference( String face ){
		SharedPreferences.Editor ed = privatePreferences.edit();
		ed.putString("pref_faceselect_value", face);
	    ed.commit();
	}
}
