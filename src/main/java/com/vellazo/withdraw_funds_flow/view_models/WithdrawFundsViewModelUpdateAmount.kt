/*
 * Asks the convert-to-credit provider to turn the withdraw amount held in the view model's shared
 * state into a credit method.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod

// Returns null when no convert-to-credit provider is available.
internal suspend fun WithdrawFundsViewModel.updateAmountCreditMethod(): ConvertToCreditWithdrawMethod? {
    val provider = convertToCreditService.convertToCreditProvider ?: return null
    // The amount is read at call time, after the provider check has passed.
    return provider.getCreditAmount(withdrawInfoState.amount)
}
