/*
 * Drives home-screen analog clock widgets in three sizes. A subclass fixes widgetSize, and the
 * layout, click action and face drawable chosen here all branch on it. On update, each widget
 * instance gets a RemoteViews whose base image is the blue or wood face read from per-widget
 * preferences, plus a click broadcast. onReceive turns that broadcast into a launch of
 * PreferencesForWidget carrying the widget id and size. Deleting a widget removes its preference
 * entry, and the nested service does the same launch from a started intent and then stops itself.
 */
package jp.or.evnedor.NHK_Clock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.widget.RemoteViews;

public class ClockWidget extends AppWidgetProvider {
	/**
	 * Preferences file holding one boolean per widget, keyed by the widget id as a string, where
	 * true selects the blue face.
	 */
	public static final String WIDGET_PREFS_NAME = "widget_private_preferences";
	/**
	 * The three click actions differ only by size; onReceive accepts any of them and takes the
	 * size from this instance's widgetSize, not from the action.
	 */
	public static final String ACTION_CLICK_NHK_WIDGET_LARGE
			= "jp.or.evnedor.NHK_Clock.NHKClockWidget.ACTION_CLICK_NHK_WIDGET_LARGE";
	public static final String ACTION_CLICK_NHK_WIDGET_MEDIUM
			= "jp.or.evnedor.NHK_Clock.NHKClockWidget.ACTION_CLICK_NHK_WIDGET_MEDIUM";
	public static final String ACTION_CLICK_NHK_WIDGET_SMALL
			= "jp.or.evnedor.NHK_Clock.NHKClockWidget.ACTION_CLICK_NHK_WIDGET_SMALL";
	public static final String EXTRA_WIDGET_SIZE = "widget_size";

	/** widgetサイズ */
	protected int widgetSize;

	/** サイズ未選択値 */
	public static final int INVALID_WIDGET_SIZE = 0;

	/** 大サイズ */
	public static final int kSizeLarge = 1;

	/** 中サイズ */
	public static final int kSizeMedium = 2;

	/** 小サイズ */
	public static final int kSizeSmall = 3;

	/** ウィジェットの更新時に呼ばれる */
	@Override
	public void onUpdate(Context context,
	                     AppWidgetManager appWidgetManager,
	                     int[] appWidgetIds) {

		// iterate on all instances of this widget
		for (int i=0;i < appWidgetIds.length; i++) {

			// create the click broadcast Intent for this widget
			Intent intent = getIntent(appWidgetIds[i]);
			// The widget id is the request code, so each instance gets its own PendingIntent; with
			// flags 0 a matching PendingIntent is reused as is, and extras alone do not make
			// intents differ, so a shared request code would keep the first widget's id.
			final PendingIntent pendingIntent
					= PendingIntent.getBroadcast(context, appWidgetIds[i], intent, 0);

			// get the layouts for the App Widgets, and attach an onClick
			// listener to the clock
			RemoteViews aRemoteView = getRemoteViews(context, appWidgetIds[i]);
			aRemoteView.setOnClickPendingIntent(R.id.widget_AnalogClock, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetIds[i], aRemoteView);
		}
	}

	/** 削除された時に呼ばれる */
	@Override
	public void onDeleted(Context context, int [] appWidgetIds) {
		// 要約:アプリウィジェットがホーム画面から削除される度に呼び出されます。
		// Pref 情報の削除など不要となるデータの削除を行う。

		//- Clean up disabled ID: 設定事項の削除
		for (int i=0;i < appWidgetIds.length; i++) {
			SharedPreferences privatePreferences = context.getSharedPreferences(WIDGET_PREFS_NAME,
					Context.MODE_PRIVATE);
			if (privatePreferences != null) {
				SharedPreferences.Editor ed = privatePreferences.edit();
				// Removes only this widget's face entry, and commit() writes it synchronously
				// before the next id is handled.
				ed.remove(String.valueOf(appWidgetIds[i]));
				ed.commit();
			}
		}
		super.onDeleted(context, appWidgetIds);
	}

	/** サイズ別layout生成用 */
	private int resLayout() {
		// Any widgetSize other than large or medium, including INVALID_WIDGET_SIZE on the base
		// class, falls through to small; getIntent and getRemoteViews use the same fallback.
		return (widgetSize == kSizeLarge) ? R.layout.widget_layout_large
				: (widgetSize == kSizeMedium) ? R.layout.widget_layout_medium
				: R.layout.widget_layout_small;
	}

	/** サイズ別intent生成用 */
	private Intent getIntent(int appWidgetId) {
		// create the click broadcast Intent
		Intent in = new Intent();
		if (widgetSize == kSizeLarge) {
			in.setAction(ACTION_CLICK_NHK_WIDGET_LARGE);
		} else if (widgetSize == kSizeMedium) {
			in.setAction(ACTION_CLICK_NHK_WIDGET_MEDIUM);
		} else {
			in.setAction(ACTION_CLICK_NHK_WIDGET_SMALL);
		}
		in.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		return in;
	}

	/** サイズ別RemoteViews作成用 */
	private RemoteViews getRemoteViews(Context context, int appWidgetId) {
		RemoteViews aRemoteView = null;
		// For INVALID_APPWIDGET_ID no preferences are read and null is returned.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			aRemoteView = null;
		} else {
			SharedPreferences privatePreferences
					= context.getSharedPreferences(WIDGET_PREFS_NAME, Context.MODE_PRIVATE);
			aRemoteView = new RemoteViews(context.getPackageName(), resLayout());

			// デフォルト値はブルー
			boolean bBlueFace = privatePreferences.getBoolean(String.valueOf(appWidgetId), true);
			// Face and size pick one of six base drawables; for example, a wood face on a medium
			// widget gets base_wood_m.
			if (bBlueFace) {
				if (widgetSize == kSizeLarge) {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_blue_l);
				} else if (widgetSize == kSizeMedium) {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_blue_m);
				} else {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_blue_s);
				}
			} else {
				if (widgetSize == kSizeLarge) {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_wood_l);
				} else if (widgetSize == kSizeMedium) {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_wood_m);
				} else {
					aRemoteView.setImageViewResource(R.id.widget_base, R.drawable.base_wood_s);
				}
			}
		}
		return aRemoteView;
	}

	/** ブロードキャストが受信された時に呼び出される。 onUpdate(),etc として参照される。*/
	@Override
	public void onReceive(Context context, Intent intent){

		// super.onReceive runs first so the standard widget broadcasts still reach onUpdate and
		// onDeleted; the click handling below runs in addition.
		super.onReceive(context, intent);
		String action = intent.getAction();

		//- Broadcast of ClockView clicker event
		if (action.equals(ACTION_CLICK_NHK_WIDGET_LARGE)
				|| action.equals(ACTION_CLICK_NHK_WIDGET_MEDIUM)
				|| action.equals(ACTION_CLICK_NHK_WIDGET_SMALL) ) {
			// A missing extra yields INVALID_APPWIDGET_ID, which is passed on unchanged.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent prefIntent = new Intent(context, PreferencesForWidget.class);
			prefIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			prefIntent.putExtra(ClockWidget.EXTRA_WIDGET_SIZE, widgetSize);
			// NEW_TASK is required because a receiver's context is not an activity.
			prefIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(prefIntent);
		}

		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			// 起動完了時は何もしない
		}
	}

	//-----------------------------------------------------------------
	//- public class WidgetPrefService extends Service
	//-----------------------------------------------------------------
	public static class WidgetPrefService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onStart(Intent intent, int startId) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

			Intent prefIntent = new Intent(Intent.ACTION_MAIN);
			prefIntent.setClassName(this.getPackageName(), PreferencesForWidget.class.getName());
			prefIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The service has no widgetSize of its own, so the size is copied from the incoming
			// intent, defaulting to INVALID_WIDGET_SIZE.
			prefIntent.putExtra(ClockWidget.EXTRA_WIDGET_SIZE,
					intent.getIntExtra(ClockWidget.EXTRA_WIDGET_SIZE, INVALID_WIDGET_SIZE));
			prefIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(prefIntent);
			// Stopping right after the launch means each start performs exactly one launch.
			stopSelf();
		}
	}

}
