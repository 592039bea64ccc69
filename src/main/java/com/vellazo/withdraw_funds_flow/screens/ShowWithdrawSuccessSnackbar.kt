/*
 * Shows a success-styled snackbar with a fixed withdrawal-success message for the long duration,
 * suspending until the snackbar is dismissed.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType

suspend fun showWithdrawSuccessSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    // The returned result is ignored because there is no action label to press.
    snackbarHostState.showSnackbar(
        visuals = LucraSnackbarVisuals(
            messageType = SnackbarMessageType.Success,
            message = "Funds withdrawal successful",
            duration = SnackbarDuration.Long,
        )
    )
}
