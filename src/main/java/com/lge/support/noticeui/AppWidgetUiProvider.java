package com.lge.support.noticeui;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * A GuideUiProvider for app widgets: while mandatory permissions are missing, the widget shows
 * the guide view built here, and a tap on it opens the permission request.
 */
public interface AppWidgetUiProvider extends GuideUiProvider {
    /**
     * @param permissions the mandatory permissions still missing
     */
    CharSequence getGuideMessageForAppWidget(Context context, String[] permissions);

    /**
     * @param permissions the mandatory permissions still missing
     * @param intent started by a tap on the view
     * @param message the result of getGuideMessageForAppWidget
     */
    RemoteViews getRemoteViews(Context context, String[] permissions, PendingIntent intent,
            CharSequence message);
}
