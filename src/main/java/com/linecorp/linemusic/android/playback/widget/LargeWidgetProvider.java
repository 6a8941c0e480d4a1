/*
 * Connects the platform's widget callbacks for the large widget to the shared
 * PlaybackWidgetManager singleton. Update, restore and enable all go through refreshWidget, which
 * registers LARGE as active and then calls startForeground on the manager. Disable removes LARGE
 * from the manager's active list. onDeleted only delegates to the superclass, so LARGE stays
 * registered while any large instance remains placed.
 */
package com.linecorp.linemusic.android.playback.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * LargeWidgetProvider 클래스
 * 
 * 대형 위젯 클래스
 */
public class LargeWidgetProvider extends MusicAppWidgetProvider {
	private final PlaybackWidgetManager widgetManager = PlaybackWidgetManager.getInstance();

	public LargeWidgetProvider() {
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
        // The host calls onDisabled once the last large instance is gone; after this, the
        // manager's redraw loop no longer visits LARGE.
        widgetManager.removeAppWidgetProvider( PlaybackWidgetManager.WidgetType.LARGE );
    }

    @Override
    public void onDeleted( final Context context, final int[] appWidgetIds ) {
        super.onDeleted( context, appWidgetIds );
    }

	/**
	 * 위젯 리프레쉬
	 */
    private void refreshWidget() {
        // Registration comes first so that LARGE is already in the active list when
        // startForeground runs.
        widgetManager.addAppWidgetProvider( PlaybackWidgetManager.WidgetType.LARGE );
        widgetManager.startForeground();
    }
}
