/*
 * Convert-to-credit: the integrating app may hand in a provider that turns a cash withdrawal into
 * its own credit; the service offers it to the withdraw flow when there is one.
 */
package com.vellazo.common.convert_credit

/** Implemented by the integrating app. */
fun interface ConvertToCreditProvider {
    suspend fun getCreditAmount(withdrawAmount: Double): ConvertToCreditWithdrawMethod?
}

class ConvertToCreditService(val convertToCreditProvider: ConvertToCreditProvider?) {
    fun isAvailable(): Boolean = convertToCreditProvider != null

    suspend fun getConvertToCreditWithdrawMethod(amount: Double): ConvertToCreditWithdrawMethod? =
        convertToCreditProvider?.getCreditAmount(amount)
}

data class ConvertToCreditWithdrawMethod(
    val strategyKey: String,
    val title: String,
    val conversionTerms: String,
    val conversionRateValue: Double,
    val withdrawAmount: Double,
    val convertedAmountDisplay: String,
    val shortDescription: String,
    val termsAndConditions: String,
    val longDescription: String?,
    val formattedDescription: String?,
    val withdrawCardTheme: WithdrawCardTheme,
)

/** Colours, as hex strings, of the parts of the convert-to-credit card. */
data class WithdrawCardTheme(
    val prefix: String,
    val postfix: String,
    val flair: String,
    val formattedDescription: String,
)
