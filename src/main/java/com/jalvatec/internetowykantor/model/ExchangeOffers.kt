/*
 * Holds the current and previous buy, sell and forex figures of an offer, any of which may be
 * null.
 */
package com.jalvatec.internetowykantor.model

data class ExchangeOffers (val buyNow: Float?, val buyOld: Float?, val sellNow: Float?, val sellOld: Float?, val forexNow: Float?, val forexOld: Float?)
