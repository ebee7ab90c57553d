/*
 * Shows the information layout without a title bar; the feature request must come before
 * setContentView.
 */
package jp.or.evnedor.NHK_Clock;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/** アプリのInformation用クラス */
public class Info extends Activity {
	/** 起動時の処理 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
	}
}
