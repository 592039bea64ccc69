/*
 * STAND-IN for the integrating app's convert-to-credit provider: it offers credits for the amount
 * at a fixed rate (1.2 credits a dollar unless told otherwise).
 */
package com.vellazo.stubs

import com.vellazo.common.convert_credit.ConvertToCreditProvider
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.common.convert_credit.WithdrawCardTheme
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString

class RateConvertToCreditProvider(private val rate: Double = 1.2) : ConvertToCreditProvider {
    override suspend fun getCreditAmount(withdrawAmount: Double): ConvertToCreditWithdrawMethod {
        val cash = wholeNumberOrRoundTwoDecimalString(withdrawAmount)
        val credits = wholeNumberOrRoundTwoDecimalString(withdrawAmount * rate)
        return ConvertToCreditWithdrawMethod(
            strategyKey = "rate-$rate",
            title = "$credits Credits for $$cash",
            conversionTerms = "Convert at ${rate}x",
            conversionRateValue = rate,
            withdrawAmount = withdrawAmount,
            convertedAmountDisplay = "$credits Credits",
            shortDescription = "Get $credits credits to play with",
            termsAndConditions = "Credits can't be withdrawn as cash.",
            longDescription = "Your $$cash cash becomes $credits credits, usable right away.",
            formattedDescription = null,
            withdrawCardTheme = WithdrawCardTheme("#FFFFFF", "#000000", "#FF5A00", "#FFFFFF"),
        )
    }
}
