/*
 * Models the withdraw-funds dialog: either nothing is shown or an error with its message.
 */
package com.vellazo.withdraw_funds_flow.states

sealed interface WithdrawFundsDialogState {

    data object None : WithdrawFundsDialogState
    data class Error(val message: String) : WithdrawFundsDialogState
}
