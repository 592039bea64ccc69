/*
 * Describes whether the withdraw-funds screen is loading, with overlay text defaulting to
 * "Loading...", or loaded.
 */
package com.vellazo.withdraw_funds_flow.states

sealed interface WithdrawFundsUiState {
    data class Loading(val overlayText: String = "Loading...") : WithdrawFundsUiState
    data object Loaded : WithdrawFundsUiState
}
