/*
 * Routes the platform's callbacks for the medium widget to the PlaybackWidgetManager singleton,
 * which every provider shares. onUpdate, onRestored and onEnabled all call refreshWidget, which
 * adds MEDIUM to the manager's active list and then calls startForeground. onDisabled removes
 * MEDIUM again. onDeleted only passes through to the superclass, so removing one of several medium
 * instances leaves the type registered.
 */
package com.linecorp.linemusic.android.playback.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * MediumWidgetProvider 클래스
 * 
 * 중형 위젯 클래스
 */
public class MediumWidgetProvider extends MusicAppWidgetProvider {

	public static final String TAG = "MediumWidgetProvider";

    private final PlaybackWidgetManager widgetManager = PlaybackWidgetManager.getInstance();

    public MediumWidgetProvider() {
    }

    @Override
    public void onUpdate( final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds ) {
        super.onUpdate( context, appWidgetManager, appWidgetIds );
        refreshWidget();
    }

    @Override
    public void onRestored( final Context context, final int[] oldWidgetIds, final int[] newWidgetIds ) {
        super.onRestored( context, oldWidgetIds, newWidgetIds );
        refreshWidget();
    }

    @Override
    public void onEnabled( final Context context ) {
        super.onEnabled( context );
        refreshWidget();
    }

    @Override
    public void onDisabled( final Context context ) {
        super.onDisabled( context );
        // Reached when no medium instance is left on the host; dropping MEDIUM here means later
        // playback redraws skip this size.
        widgetManager.removeAppWidgetProvider( PlaybackWidgetManager.WidgetType.MEDIUM );
    }

    @Override
    public void onDeleted( final Context context, final int[] appWidgetIds ) {
        super.onDeleted( context, appWidgetIds );
    }

	/**
	 * 위젯 리프레쉬
	 */
    private void refreshWidget() {
        // Adding before startForeground means MEDIUM is already listed when that call runs;
        // repeated adds keep a single entry because addAppWidgetProvider removes any earlier one.
        widgetManager.addAppWidgetProvider( PlaybackWidgetManager.WidgetType.MEDIUM );
        widgetManager.startForeground();
    }
}
