/*
 * Shows a warning-styled snackbar with a fixed withdrawal-pending message for the long duration,
 * suspending until the snackbar is dismissed.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType

suspend fun showWithdrawPendingSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    // The result is ignored because no action label is set.
    snackbarHostState.showSnackbar(
        visuals = LucraSnackbarVisuals(
            messageType = SnackbarMessageType.Warning,
            message = "Funds withdrawal pending",
            duration = SnackbarDuration.Long,
        )
    )
}
