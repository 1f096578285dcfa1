/*
 * Downloads current rates whenever widgets update and hands the list to a subclass through
 * handleResponse. onUpdate caches the context, manager, widget ids and preferences in fields that
 * the asynchronous fetch callbacks read later. After a failed fetch, each widget is redrawn with a
 * layout chosen by whether a mode is stored. Deletion and backup restore keep the per-widget
 * preference keys in step with widget ids.
 */
package com.jalvatec.internetowykantor.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.widget.RemoteViews

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.api.RatesApi
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.service.WidgetProvider
import com.jalvatec.internetowykantor.utils.WidgetUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class BaseRatesWidget : AppWidgetProvider() {

    /**
     * These fields are set by onUpdate and read by the fetch callbacks. Reading them before
     * onUpdate throws, since they are lateinit.
     */
    protected lateinit var context: Context
    protected lateinit var prefs: SharedPreferences
    protected lateinit var appWidgetIds: IntArray

    protected lateinit var appWidgetManager: AppWidgetManager

    protected var sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
    protected var sdfDate = SimpleDateFormat("dd.MM.yy / HH:mm", Locale.getDefault())

    override fun onUpdate(
        context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray
    ) {
        this.context = context
        this.appWidgetIds = appWidgetIds
        this.appWidgetManager = appWidgetManager
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // An empty id array skips the network request altogether.
        if (appWidgetIds.isEmpty()) {
            // no widget added
        } else {
            // download new rates
            refreshTask()
        }
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        // Drops the stored currency, mode and timestamp of each removed widget.
        for (appWidgetId in appWidgetIds) {
            WidgetUtils.removeWidget(context, appWidgetId)
        }
    }

    override fun onRestored(context: Context, oldWidgetIds: IntArray, newWidgetIds: IntArray) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context)
        // Ids are paired by index, so newWidgetIds must be at least as long as oldWidgetIds. Each
        // key found is moved to the new id and removed from the old one.
        for (i in oldWidgetIds.indices) {
            val oldWidgetId = oldWidgetIds[i]
            val newWidgetId = newWidgetIds[i]
            if (prefs.contains("currency_$oldWidgetId")) {
                val currency = prefs.getString("currency_$oldWidgetId","")
                prefs.edit()
                    .remove("currency_$oldWidgetId")
                    .putString("currency_$newWidgetId", currency)
                    .apply()
            }
            if (prefs.contains("mode_$oldWidgetId")) {
                val mode = prefs.getInt("mode_$oldWidgetId", UNKNOWN_MODE)
                prefs.edit()
                    .remove("mode_$oldWidgetId")
                    .putInt("mode_$newWidgetId", mode)
                    .apply()
            }
            if (prefs.contains("timestamp_$oldWidgetId")) {
                val timestamp = prefs.getLong("timestamp_$oldWidgetId", 0)
                prefs.edit()
                    .remove("timestamp_$oldWidgetId")
                    .putLong("timestamp_$newWidgetId", timestamp)
                    .apply()
            }
        }
    }

    /**
     * An empty successful response is ignored, leaving the widgets as they were. Any error goes to
     * onErrorResponse.
     */
    private fun refreshTask() {
        RatesApi.fetchRates(
            {
                response ->

                if (response.isNotEmpty()) {
                    handleResponse(response)
                }
            },
            { _ ->
                onErrorResponse()
            }
        )

    }

    private fun onErrorResponse() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val now = Date().time
        for (appWidgetId in appWidgetIds) {
            val mode = prefs.getInt("mode_$appWidgetId", UNKNOWN_MODE)
            val views: RemoteViews
            // A stored mode selects the small layout with no time text. Otherwise the big layout
            // is used.
            if (mode != UNKNOWN_MODE) {
                views = RemoteViews(context.packageName, R.layout.item_widget)
            } else {
                val timestamp = prefs.getLong("timestamp_$appWidgetId", 0)
                views = RemoteViews(context.packageName, R.layout.item_widget_big)
                if (timestamp == 0L) {
                    views.setTextViewText(R.id.txt_widget_timestamp, "---")
                } else if (now - timestamp > 1000 * 60 * 60 * 24) {
                    views.setTextViewText(R.id.txt_widget_timestamp, sdfDate.format(Date(timestamp)))
                }
            }
            setClickPendingIntent(views, appWidgetId)
        }
    }

    abstract fun handleResponse(currencies : List<Currency>)

    /**
     * Points the widget root's click at the intent from WidgetProvider and applies it with a
     * partial update, so views not set here keep their current content.
     */
    protected fun setClickPendingIntent(views: RemoteViews?, widgetId: Int) {
        val intent = WidgetProvider.createPendingIntent(context, widgetId)
        views?.setOnClickPendingIntent(R.id.widget_root, intent)
        appWidgetManager.partiallyUpdateAppWidget(widgetId, views)
    }

    companion object {
        /**
         * Uses the same -1 default that WidgetUtils uses for a missing mode key.
         */
        protected const val UNKNOWN_MODE = -1
    }

}
