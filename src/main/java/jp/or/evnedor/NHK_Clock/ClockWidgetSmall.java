package jp.or.evnedor.NHK_Clock;

/** Class to create the small ClockWidget */
public class ClockWidgetSmall extends ClockWidget {

	/** コンストラクター */
	public ClockWidgetSmall() {
		super();
		// Fixes the layout, face drawables and click action to the small set.
		widgetSize = kSizeSmall;
	}
}
