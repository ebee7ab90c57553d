/*
 * Gates widget creation on a one-time terms agreement stored in the private_preferences file. If
 * the agreement flag is already true, the activity returns RESULT_OK with the widget id at once.
 * Otherwise it shows the terms dialog: accepting stores the flag and returns RESULT_OK, while
 * opening the terms link or cancelling the dialog returns RESULT_CANCELED. Each of these results
 * carries the widget id taken from the launch extras.
 */
package jp.or.evnedor.NHK_Clock;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

public class ConfigWidget extends Activity{
	public static final String PREFS_NAME = "private_preferences";
	public static final String PREFS_AGREEMENT_NAME = "pref_agreement_value";
	/**
	 * Stays INVALID_APPWIDGET_ID when the launch extras lack the id.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/** 起動時の処理 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent launchIntent = getIntent();
		Bundle extras = launchIntent.getExtras();
		// Without extras the method returns without setting a result or finishing.
		if (extras == null)
			return;

		//- ウィジェット Id 取得
		appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);

		SharedPreferences privatePreferences = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		boolean bAgreement = privatePreferences.getBoolean(PREFS_AGREEMENT_NAME, false);
		if (bAgreement) {
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
			return;
		}

		//- 利用規約ダイアログの設置
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.kiyaku_title);
		builder.setMessage(R.string.kiyaku_content);
		builder.setPositiveButton(R.string.kiyaku_ok_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences privatePreferences = getSharedPreferences(PREFS_NAME,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = privatePreferences.edit();
						ed.putBoolean(PREFS_AGREEMENT_NAME, true);
						// The flag is committed before finishing, so later configurations skip the
						// dialog.
						ed.commit();

						//- ウィジェットの生成を続行する.
						Intent resultValue = new Intent();
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						setResult(RESULT_OK, resultValue);
						finish();
					}
				});
		builder.setNegativeButton(R.string.kiyaku_link_title,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//- 利用規約リンクの実行
						String str = getText(R.string.kiyaku_link_url).toString();
						// The terms URL opens in another activity, and this widget is refused
						// whatever the user does there.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
						startActivity(intent);

						//- ウィジェットは生成しない.
						Intent resultValue = new Intent();
						resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
						setResult(RESULT_CANCELED, resultValue);
						finish();
					}
				});
		// Cancelling the dialog, such as with the back key, is treated the same as the link
		// button.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				//- ウィジェットは生成しない.
				Intent resultValue = new Intent();
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				setResult(RESULT_CANCELED, resultValue);
				finish();
			}
		});
		builder.show();
	}
}
