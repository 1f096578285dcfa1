/*
 * Refreshes every large widget with the buy and sell rates of its stored currency and the current
 * time. It reads each widget's currency from the default shared preferences, opened once per call.
 * After it updates a widget, it saves that update time in the same preferences. A widget whose
 * currency is missing from the list is neither redrawn nor given a new timestamp.
 */
package com.jalvatec.internetowykantor.widget

import android.preference.PreferenceManager
import android.widget.RemoteViews

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.model.WidgetMode
import com.jalvatec.internetowykantor.utils.WidgetUtils

import java.util.Date

class RatesWidgetProviderLarge: BaseRatesWidget() {

    override fun handleResponse(currencies: List<Currency>) {
        // Opened once and reused for every widget id, both to read the currency and to save the
        // timestamp.
        val defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        appWidgetIds.forEach { widgetId ->
            val widgetCurrencyCode = WidgetUtils.getWidgetCurrency(defaultPrefs, widgetId)
            // ignoreCase is true, so "eur" matches "EUR".
            val currency = currencies.firstOrNull { it.code.equals(widgetCurrencyCode, true) }

            currency?.let {
                val views = RemoteViews(context.packageName, R.layout.item_widget_big)

                views.setTextViewText(R.id.txt_widget_currency, currency.code)
                views.setTextViewText(R.id.txt_widget_rate_buy,
                        WidgetUtils.getRate(currency, WidgetMode.OPTION_WIDGET_BUY))

                views.setTextViewText(R.id.txt_widget_rate_sell,
                        WidgetUtils.getRate(currency, WidgetMode.OPTION_WIDGET_SELL))

                // Two separate Date() calls, so the shown time and the stored millis can differ by
                // a few milliseconds.
                views.setTextViewText(R.id.txt_widget_timestamp, sdf.format(Date()))
                WidgetUtils.setWidgetTimestamp(defaultPrefs, widgetId, Date().time)
                // Reattached because updateAppWidget replaces the whole view, including its click
                // handler.
                setClickPendingIntent(views, widgetId)
                appWidgetManager.updateAppWidget(widgetId, views)
            }
        }
    }
}
