/*
 * Money formatting and context helpers shared by the SDK's screens.
 */
package com.vellazo.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import java.util.Locale

/** Two decimals, no grouping: 1000.0 -> "1000.00". */
fun Double.roundTwoDecimalString(): String = String.format(Locale.US, "%.2f", this)

/** Two decimals with thousands grouping: 1000.0 -> "1,000.00". */
fun Double.roundTwoDecimalStringFormatted(): String = String.format(Locale.US, "%,.2f", this)

/** A whole amount without decimals, any other with two: 98.0 -> "98", 97.5 -> "97.50". */
fun wholeNumberOrRoundTwoDecimalString(value: Double): String =
    if (value % 1.0 == 0.0) value.toLong().toString() else value.roundTwoDecimalString()

/** The Activity this context belongs to, unwrapping ContextWrappers; null when there is none. */
fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
