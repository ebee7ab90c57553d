package jp.or.evnedor.NHK_Clock;

/** Class to create the large ClockWidget */
public class ClockWidgetLarge extends ClockWidget {
	/** コンストラクター */
	public ClockWidgetLarge() {
		super();
		// Fixes the layout, face drawables and click action to the large set.
		widgetSize = kSizeLarge;
	}
}
