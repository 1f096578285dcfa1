/*
 * The configuration screen for the large widget. It follows the parent's flow, but rows show a
 * check mark instead of mode options. Save stores only the currency, then draws the large layout
 * with the buy rate, the sell rate and the current time. It finishes with the same first update
 * and RESULT_OK reply as the parent.
 */
package com.jalvatec.internetowykantor.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.widget.RemoteViews

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.model.WidgetMode
import com.jalvatec.internetowykantor.service.WidgetProvider
import com.jalvatec.internetowykantor.utils.WidgetUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WidgetPreferencesLargeActivity : WidgetPreferencesActivity() {

    /**
     * 24-hour hours and minutes in the device locale, for example 14:05.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * False makes a tapped row show the check mark, so the click handler never sets a mode.
     */
    override var adapterWithOptions = false

    override fun saveWidget() {
        val selectedCurrency = currencyListAdapter.selectedWidgetCurrency!!
        // No mode is stored, because the large layout always shows both buy and sell.
        WidgetUtils.setWidgetCurrency(this, appWidgetId, selectedCurrency)

        val views = RemoteViews(packageName, R.layout.item_widget_big)

        views.setTextViewText(R.id.txt_widget_currency, selectedCurrency.code)

        views.setTextViewText(R.id.txt_widget_rate_buy,
                WidgetUtils.getRate(selectedCurrency, WidgetMode.OPTION_WIDGET_BUY))

        views.setTextViewText(R.id.txt_widget_rate_sell,
                WidgetUtils.getRate(selectedCurrency, WidgetMode.OPTION_WIDGET_SELL))

        // format receives epoch millis as a Long, which DateFormat accepts as a Number. A time of
        // 14:05:37 shows as 14:05.
        views.setTextViewText(R.id.txt_widget_timestamp, dateFormat.format(Date().time))
        views.setOnClickPendingIntent(R.id.widget_root, WidgetProvider.createPendingIntent(applicationContext, appWidgetId))

        // As in the parent, the first widget state is pushed here, because the host will not draw
        // it on its own.
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views)

        val resultIntent = Intent()
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
