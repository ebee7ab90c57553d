package jp.or.evnedor.NHK_Clock;

/** Class to create the medium ClockWidget */
public class ClockWidgetMedium extends ClockWidget {

	/** コンストラクター */
	public ClockWidgetMedium() {
		super();
		// Fixes the layout, face drawables and click action to the medium set.
		widgetSize = kSizeMedium;
	}
}
