/*
 * Refreshes each small widget from a fetched currency list. For every widget id it reads the
 * stored currency code and mode, finds the matching currency, and pushes a new RemoteViews with
 * the rate, code and mode label. A widget whose stored code is not in the list keeps its old
 * contents.
 */
package com.jalvatec.internetowykantor.widget

import android.widget.RemoteViews

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.utils.WidgetUtils

class RatesWidgetProvider: BaseRatesWidget() {

    override fun handleResponse(currencies: List<Currency>) {
        appWidgetIds.forEach { widgetId ->
            val widgetCurrencyCode = WidgetUtils.getWidgetCurrency(context, widgetId)
            val mode = WidgetUtils.getWidgetMode(context, widgetId)
            // Case-insensitive match, so a stored "usd" finds "USD". The first match wins.
            val currency = currencies.firstOrNull {
                it.code.equals(widgetCurrencyCode, true)
            }
            currency?.let {
                val views = RemoteViews(context.packageName, R.layout.item_widget)
                views.setTextViewText(R.id.txt_widget_rate, WidgetUtils.getRate(it, mode))
                views.setTextViewText(R.id.txt_widget_currency, currency.code)
                views.setTextViewText(R.id.txt_widget_direction,
                        context.getString(WidgetUtils.getModeStringRes(mode)))
                // The new RemoteViews replaces the whole widget layout, so the click intent has to
                // be attached again.
                setClickPendingIntent(views, widgetId)
                appWidgetManager.updateAppWidget(widgetId, views)
            }
        }
    }
}
