/*
 * Maps currency codes to flag drawables and supplies fixed-precision formatters for exchange rates
 * (four decimals) and amounts (two decimals).
 */
package com.jalvatec.internetowykantor.utils

import com.jalvatec.internetowykantor.R

import java.text.DecimalFormat

object CurrencyUtils {

    /**
     * Matching is exact and case-sensitive, so "usd", null or any code not listed falls back to
     * the EUR flag.
     */
    fun getCurrencyFlagResource(currency: String?): Int {
        return when (currency) {
            null -> R.drawable.ic_flag_eur
            "USD" -> R.drawable.ic_flag_usd
            "GBP" -> R.drawable.ic_flag_gbp
            "CHF" -> R.drawable.ic_flag_chf
            "EUR" -> R.drawable.ic_flag_eur
            "AUD" -> R.drawable.ic_flag_aud
            "NZD" -> R.drawable.ic_flag_nzd
            "CAD" -> R.drawable.ic_flag_cad
            "SEK" -> R.drawable.ic_flag_sek
            "DKK" -> R.drawable.ic_flag_dkk
            "NOK" -> R.drawable.ic_flag_nok
            "SGD" -> R.drawable.ic_flag_sgd
            "JPY" -> R.drawable.ic_flag_jpy
            "HKD" -> R.drawable.ic_flag_hkd
            "ZAR" -> R.drawable.ic_flag_zar
            "RUB" -> R.drawable.ic_flag_rub
            "TRY" -> R.drawable.ic_flag_try
            "CZK" -> R.drawable.ic_flag_czk
            "HUF" -> R.drawable.ic_flag_huf
            "HRK" -> R.drawable.ic_flag_hrk
            "BGN" -> R.drawable.ic_flag_bgn
            "RON" -> R.drawable.ic_flag_ron
            "MXN" -> R.drawable.ic_flag_mxn
            "PLN" -> R.drawable.ic_flag_pln
            else -> R.drawable.ic_flag_eur
        }
    }

    /**
     * This is a getter, so each read builds a fresh formatter whose decimal separator follows the
     * default locale. Because the integer part is "#", 4.21 becomes "4.2100" and 0.5 becomes
     * ".5000".
     */
    val rateFormat: DecimalFormat
        get() = DecimalFormat("#.####").apply {
            minimumFractionDigits = 4
            maximumFractionDigits = 4
        }

    /**
     * Works the same way with two fixed decimals, so 12.5 becomes "12.50".
     */
    val currencyFormat: DecimalFormat
        get() = DecimalFormat("#.##").apply {
            minimumFractionDigits = 2
            maximumFractionDigits = 2
        }

}
