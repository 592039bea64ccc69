/*
 * Lists the one-time snackbar events of the withdraw-funds flow: success, pending, or failure with
 * a message.
 */
package com.vellazo.withdraw_funds_flow.states

sealed interface WithdrawFundsSideEffect {
    data object ShowSuccessSnackBar : WithdrawFundsSideEffect
    data object ShowPendingSnackBar : WithdrawFundsSideEffect
    data class ShowFailedSnackBar(val message: String) : WithdrawFundsSideEffect

}
