/*
 * Refreshes one currency home-screen widget in background work. It reads the widget id from the
 * intent, fetches rates and draws either a one-rate small layout or a big layout with buy and sell
 * rates and a timestamp. The fields appWidgetManager, sharedPreferences and appWidgetId are set in
 * onHandleWork before updateCurrencies or onUpdateError runs, and both of those read them. Any
 * exception while fetching or drawing goes to onUpdateError, which only acts on big-layout widgets
 * and shows how old their last saved timestamp is.
 */
package com.jalvatec.internetowykantor.service

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.preference.PreferenceManager
import android.widget.RemoteViews
import android.widget.Toast

import androidx.core.app.JobIntentService

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.api.RatesApi
import com.jalvatec.internetowykantor.model.WidgetMode
import com.jalvatec.internetowykantor.utils.WidgetUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WidgetService: JobIntentService() {
    private lateinit var appWidgetManager: AppWidgetManager
    private lateinit var sharedPreferences: SharedPreferences
    private var appWidgetId: Int = 0

    /**
     * sdf shows the time of a fresh update; sdfDate adds the date and is used only when the last
     * success is more than a day old.
     */
    private val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val sdfDate = SimpleDateFormat("dd.MM.yy / HH:mm", Locale.getDefault())

    override fun onHandleWork(intent: Intent) {
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.INVALID_APPWIDGET_ID)

        // Without a valid id nothing is drawn, and the later fields stay uninitialised.
        if(appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return
        }

        appWidgetManager = AppWidgetManager.getInstance(this)
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        // This catches any exception from the network fetch or the widget lookups, so a failed
        // refresh ends in onUpdateError instead of crashing the job.
        try {
            updateCurrencies()
        }
        catch(e: Exception) {
            onUpdateError()
        }
    }

    private fun updateCurrencies() {
        val list = RatesApi.fetchRates()
        val currency = WidgetUtils.getWidgetCurrency(sharedPreferences, appWidgetId)

        if(currency.isEmpty()) {
            val views = RemoteViews(packageName, R.layout.item_widget)
            views.run {
                setTextViewText(R.id.txt_widget_direction, getString(R.string.txt_widget_no_data))
                setTextViewText(R.id.txt_widget_currency, "")
                setTextViewText(R.id.txt_widget_rate, "")
                // A null intent removes the tap action, so a widget with no chosen currency does
                // nothing when tapped.
                setOnClickPendingIntent(R.id.widget_root, null)
            }

            appWidgetManager.updateAppWidget(appWidgetId, views)
            return
        }

        val mode = WidgetUtils.getWidgetMode(this, appWidgetId)

        // OPTION_UNDEFINED selects the big layout with both rates; any other mode shows one rate
        // and a direction label.
        val layout = if(mode != WidgetMode.OPTION_UNDEFINED) R.layout.item_widget else R.layout.item_widget_big
        val views = RemoteViews(packageName, layout)

        // With an empty list, or an unknown code, the layout is still pushed but no text is set.
        if(list.isNotEmpty()) {
            // onHandleWork runs on a worker thread, so the toast is posted to the main looper.
            Handler(mainLooper).post {
                Toast.makeText(this, getString(R.string.toast_widget_update), Toast.LENGTH_SHORT).show()
            }

            // The match ignores case, so a saved "eur" finds "EUR", and the first match wins.
            val widgetCurrency = list.find { it.code.equals(currency, ignoreCase = true) }

            if(widgetCurrency != null) {
                if(mode != WidgetMode.OPTION_UNDEFINED) {
                    views.setTextViewText(R.id.txt_widget_rate, WidgetUtils.getRate(widgetCurrency, mode))
                    views.setTextViewText(R.id.txt_widget_currency, widgetCurrency.code)
                    views.setTextViewText(R.id.txt_widget_direction, getString(WidgetUtils.getModeStringRes(mode)))
                } else {
                    views.setTextViewText(R.id.txt_widget_currency, widgetCurrency.code)
                    views.setTextViewText(R.id.txt_widget_rate_buy, WidgetUtils.getRate(widgetCurrency, WidgetMode.OPTION_WIDGET_BUY))
                    views.setTextViewText(R.id.txt_widget_rate_sell, WidgetUtils.getRate(widgetCurrency, WidgetMode.OPTION_WIDGET_SELL))

                    // Only the big-layout path saves this timestamp, which onUpdateError later
                    // reads to judge staleness.
                    WidgetUtils.setWidgetTimestamp(this, appWidgetId, Date().time)
                    views.setTextViewText(R.id.txt_widget_timestamp, sdf.format(Date().time))

                }
            }
        }

        appWidgetManager.updateAppWidget(appWidgetId, views)
    }

    private fun onUpdateError() {
        if(WidgetUtils.getWidgetMode(this, appWidgetId) == WidgetMode.OPTION_UNDEFINED) {
            val timestamp = WidgetUtils.getWidgetTimestamp(this, appWidgetId)
            // A value of 0 is treated as no successful update ever, so "---" is shown.
            if(timestamp == 0L) {
                val views = RemoteViews(packageName, R.layout.item_widget_big)
                views.setTextViewText(R.id.txt_widget_timestamp, "---")
                // A partial update replaces only the timestamp text and keeps the rates already on
                // screen.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
            }

            // last successful update is older than one day (in milliseconds)
            else if(Date().time - timestamp > 86400000L) {
                val views = RemoteViews(packageName, R.layout.item_widget_big)
                // For example, a timestamp two days old is shown with its date. Within one day
                // nothing changes, so the earlier HH:mm time stays on screen.
                views.setTextViewText(R.id.txt_widget_timestamp, sdfDate.format(Date(timestamp)))
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views)
            }
        }
    }
}
