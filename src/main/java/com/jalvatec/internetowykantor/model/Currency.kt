/*
 * Immutable record of one currency's code with its buy, sell and average rates.
 */
package com.jalvatec.internetowykantor.model

data class Currency (val code: String, val buyRate: Float, val sellRate: Float, val avgRate: Float)
