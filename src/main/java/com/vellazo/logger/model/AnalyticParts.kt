/*
 * One analytics event: the page, and the control and what was done with it.
 */
package com.vellazo.logger.model

data class AnalyticParts(
    val page: AnalyticsPages,
    val field: String? = null,
    val action: AnalyticsActions? = null,
) {
    /** "WithdrawFunds", "WithdrawFunds_Paypal_Pressed" and the like. */
    val eventName: String
        get() = listOfNotNull(page.name, this.field, action?.name).joinToString("_")
}

enum class AnalyticsPages { WithdrawFunds }

enum class AnalyticsActions { Pressed, Succeeded, Failed }
