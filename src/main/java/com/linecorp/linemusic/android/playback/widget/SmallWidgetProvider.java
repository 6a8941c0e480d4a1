/*
 * Passes the platform's callbacks for the small widget to the PlaybackWidgetManager singleton,
 * which the other providers share as well. Updates, restores and the first enable each run
 * refreshWidget, which puts SMALL into the manager's active list and then calls startForeground on
 * the manager. onDisabled takes SMALL back out. onDeleted does nothing beyond the superclass call,
 * so SMALL stays active while any small instance is still placed.
 */
package com.linecorp.linemusic.android.playback.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

/**
 * SmallWidgetProvider 클래스
 * <p>
 * 소형 위젯 클래스
 */
public class SmallWidgetProvider extends MusicAppWidgetProvider {

    public static final String TAG = "SmallWidgetProvider";

    private final PlaybackWidgetManager widgetManager = PlaybackWidgetManager.getInstance();

    public SmallWidgetProvider() {
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        refreshWidget();
    }

    @Override
    public void onRestored(final Context context, final int[] oldWidgetIds, final int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        refreshWidget();
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        refreshWidget();
    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        // The host calls this after the last small instance is removed; from then on the manager's
        // redraws skip SMALL.
        widgetManager.removeAppWidgetProvider(PlaybackWidgetManager.WidgetType.SMALL);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    /**
     * 위젯 리프레쉬
     */
    private void refreshWidget() {
        // SMALL is added before startForeground so the active list already holds it when that call
        // runs; adding it again never creates a duplicate entry.
        widgetManager.addAppWidgetProvider(PlaybackWidgetManager.WidgetType.SMALL);
        widgetManager.startForeground();
    }

}
