/*
 * Turns refresh broadcasts into background WidgetService work; createPendingIntent builds the
 * broadcast each widget fires to request a refresh.
 */
package com.jalvatec.internetowykantor.service

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

class WidgetProvider: BroadcastReceiver() {
    companion object {
        var ACTION = "REFRESH_ACTION"

        fun createPendingIntent(context: Context, widgetId: Int): PendingIntent {
            // The widget id is used as the request code so each widget gets its own PendingIntent,
            // because differing extras alone would not make them distinct.
            return PendingIntent.getBroadcast(context, widgetId, createIntent(context, widgetId), PendingIntent.FLAG_UPDATE_CURRENT)
        }

        private fun createIntent(context: Context, widgetId: Int): Intent {
            val intent = Intent(
                context,
                WidgetProvider::class.java
            )
            intent.action = ACTION
            // The id is stored as a single Int under this key, and WidgetService reads it back
            // with getIntExtra.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetId)
            return intent
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION == intent.action) {
            JobIntentService.enqueueWork(context, WidgetService::class.java, 0, intent)
        }
    }
}
