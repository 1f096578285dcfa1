/*
 * Pairs a currency pair label with its direct exchange offer figures.
 */
package com.jalvatec.internetowykantor.model

data class CurrencyPair (val pair: String, val directExchangeOffers: ExchangeOffers)
