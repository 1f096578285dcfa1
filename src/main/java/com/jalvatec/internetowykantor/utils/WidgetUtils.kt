/*
 * Keeps per-widget settings in the app's default SharedPreferences and formats a currency's rate
 * or picks a label for a widget mode. Each widget's currency code, mode and timestamp sit under
 * the "currency_", "mode_" and "timestamp_" prefixes followed by the widget id. The setters write
 * these keys and the getters read them back with fallback values. The Context overloads of the
 * getters, setWidgetTimestamp and removeWidget fetch the default preferences and hand off to the
 * SharedPreferences overloads. Every write uses apply, which queues the disk write instead of
 * finishing it before returning.
 */
package com.jalvatec.internetowykantor.utils

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.jalvatec.internetowykantor.R
import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.model.WidgetMode

import java.util.Date

object WidgetUtils {
    /**
     * Default for getInt when no mode was saved, so a widget without a stored mode passes -1 to
     * WidgetMode.fromInt.
     */
    private const val UNKNOWN_MODE = -1

    /**
     * Picks the rate that matches the mode and formats it with the shared CurrencyUtils formatter;
     * any other mode gives an empty string.
     */
    fun getRate(currency: Currency, widgetMode: WidgetMode): String {
        return when (widgetMode) {
            WidgetMode.OPTION_WIDGET_BUY -> CurrencyUtils.rateFormat.format(currency.buyRate)
            WidgetMode.OPTION_WIDGET_SELL -> CurrencyUtils.rateFormat.format(currency.sellRate)
            WidgetMode.OPTION_WIDGET_AVERAGE -> CurrencyUtils.rateFormat.format(currency.avgRate)
            else -> ""
        }
    }

    /**
     * Any mode outside the three gives 0, which Android never uses as a resource id.
     */
    fun getModeStringRes(widgetMode: WidgetMode): Int {
        return when (widgetMode) {
            WidgetMode.OPTION_WIDGET_BUY -> R.string.txt_widget_buy
            WidgetMode.OPTION_WIDGET_SELL -> R.string.txt_widget_sell
            WidgetMode.OPTION_WIDGET_AVERAGE -> R.string.txt_widget_average
            else -> 0
        }
    }

    /**
     * Writes the code and the mode but leaves the stored timestamp unchanged, then returns the
     * same preferences so the caller can read them without fetching again.
     */
    fun setWidgetCurrency(
        context: Context, appWidgetId: Int, currency: Currency, widgetMode: WidgetMode
    ): SharedPreferences {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
            .putString("currency_$appWidgetId", currency.code)
            .putInt("mode_$appWidgetId", widgetMode.value)
            .apply()
        return prefs
    }

    /**
     * Writes the code and stamps the current time in epoch milliseconds, leaving any stored mode
     * unchanged.
     */
    fun setWidgetCurrency(
        context: Context, appWidgetId: Int, currency: Currency
    ): SharedPreferences {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        prefs.edit()
            .putString("currency_$appWidgetId", currency.code)
            .putLong("timestamp_$appWidgetId", Date().time)
            .apply()
        return prefs
    }

    fun getWidgetCurrency(context: Context, appWidgetId: Int): String {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return getWidgetCurrency(prefs, appWidgetId)
    }

    fun getWidgetCurrency(prefs: SharedPreferences, appWidgetId: Int): String {
        // A missing key gives an empty string, and the elvis also turns a null result into an
        // empty string.
        return prefs.getString("currency_$appWidgetId", "") ?: ""
    }

    fun getWidgetMode(context: Context, appWidgetId: Int): WidgetMode {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return getWidgetMode(prefs, appWidgetId)
    }

    fun getWidgetMode(prefs: SharedPreferences, appWidgetId: Int): WidgetMode {
        val widgetMode = prefs.getInt("mode_$appWidgetId", UNKNOWN_MODE)
        return WidgetMode.fromInt(widgetMode)
    }

    fun getWidgetTimestamp(context: Context, appWidgetId: Int): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return getWidgetTimestamp(prefs, appWidgetId)
    }

    fun getWidgetTimestamp(prefs: SharedPreferences, appWidgetId: Int): Long {
        // A result of 0 means no timestamp was saved for this id.
        return prefs.getLong("timestamp_$appWidgetId", 0)
    }

    fun setWidgetTimestamp(context: Context, appWidgetId: Int, timestamp: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        setWidgetTimestamp(prefs, appWidgetId, timestamp)
    }

    fun setWidgetTimestamp(prefs: SharedPreferences, appWidgetId: Int, timestamp: Long) {
        prefs.edit().putLong("timestamp_$appWidgetId", timestamp).apply()
    }

    fun removeWidget(context: Context, appWidgetId: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        removeWidget(prefs, appWidgetId)
    }

    /**
     * Clears all three keys in one edit, so later reads for this id fall back to their defaults.
     */
    fun removeWidget(prefs: SharedPreferences, appWidgetId: Int) {
        prefs.edit()
            .remove("mode_$appWidgetId")
            .remove("currency_$appWidgetId")
            .remove("timestamp_$appWidgetId")
            .apply()
    }

}
