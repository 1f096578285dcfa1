/*
 * Maps widget display modes to integer values; fromInt throws NoSuchElementException when no
 * constant matches the value.
 */
package com.jalvatec.internetowykantor.model

enum class WidgetMode(val value: Int) {
    OPTION_WIDGET_BUY(1),
    OPTION_WIDGET_SELL(2),
    OPTION_WIDGET_AVERAGE(3),
    OPTION_UNDEFINED(-1);

    companion object {
        fun fromInt(value: Int) = WidgetMode.values().first { it.value == value }
    }
}
