/*
 * Downloads a market brief from one fixed endpoint, parses it with Gson into currency pairs and
 * turns the PLN-quoted ones into Currency values. A blocking call and a callback call share the
 * same deserializer and mapper, and differ only in how results and errors reach the caller.
 */
package com.jalvatec.internetowykantor.api

import com.jalvatec.internetowykantor.model.Currency
import com.jalvatec.internetowykantor.model.CurrencyPair
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.Reader

object RatesApi {
    private const val WIDGET_RATES_URL = "https://rates.example/api/public/marketBrief/"

    fun fetchRates(): List<Currency> {
        val (_, _, result) = Fuel.get(WIDGET_RATES_URL).response(MarketBriefDeserializable())
        // Result.get throws the request or parse failure instead of returning it, so callers of
        // this overload must catch it.
        return result.get().run(::mapToCurrencyList)
    }

    fun fetchRates(onResponse: (List<Currency>) -> Unit, onError: (Throwable) -> Unit) {
        Fuel.get(WIDGET_RATES_URL).response(MarketBriefDeserializable()) { _, _, result ->
            result.success { r -> onResponse(mapToCurrencyList(r)) }
            // Only one of these two branches runs for a given result.
            result.failure { e -> onError(e.exception) }
        }
    }

    private class MarketBriefDeserializable : ResponseDeserializable<List<CurrencyPair>> {
        private val gson = Gson()
        /**
         * The anonymous TypeToken keeps the list's element type, which erasure would otherwise
         * lose.
         */
        override fun deserialize(reader: Reader): List<CurrencyPair> =
            gson.fromJson(reader, object : TypeToken<List<CurrencyPair>>() {}.type)
    }

    // Keeps only pairs quoted against PLN; the first three letters name the currency.
    private fun mapToCurrencyList(marketBrief: List<CurrencyPair>): List<Currency> {
        return marketBrief.filter { e -> e.pair.contains("_PLN") }
            .map {
                // For "EUR_PLN" the code becomes "EUR", and any missing offer becomes 0.
                Currency(
                    it.pair.substring(0, 3),
                    it.directExchangeOffers.buyNow ?: 0f,
                    it.directExchangeOffers.sellNow ?: 0f,
                    it.directExchangeOffers.forexNow ?: 0f
                )
            }
    }
}
