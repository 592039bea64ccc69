/*
 * Applies a loaded configuration to the view model, or shows an error dialog when none arrived.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.data.model.Configuration
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState

internal fun WithdrawFundsViewModel.applyConfiguration(latestConfiguration: Configuration?) {
    // On null the UI state stays as it was, and only the dialog state is set.
    if(latestConfiguration == null) {
        _dialogState.value = WithdrawFundsDialogState.Error("There has been an error loading this page")
    } else {
        _uiState.value = WithdrawFundsUiState.Loaded
        paypalVenmoEnabled = latestConfiguration.paypalVenmoEnabled
        configuration = latestConfiguration
    }
}
