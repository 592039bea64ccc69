/*
 * Shows an error snackbar with the message carried by a failed-withdrawal side effect. If the user
 * presses its SUPPORT action, it calls the contact-support navigation.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect

suspend fun showWithdrawFailedSnackbar(
    snackbarHostState: SnackbarHostState,
    sideEffect: WithdrawFundsSideEffect,
    navigateToContactSupport: () -> Unit
) {
    val result = snackbarHostState.showSnackbar(
        visuals = LucraSnackbarVisuals(
            messageType = SnackbarMessageType.Error,
            message = (sideEffect as WithdrawFundsSideEffect.ShowFailedSnackBar).message,
            actionLabel = "SUPPORT",
            duration = SnackbarDuration.Indefinite,
        )
    )
    // Indefinite duration keeps the call suspended until the user acts or dismisses it; dismissal
    // does nothing.
    if (result == SnackbarResult.ActionPerformed) {
        navigateToContactSupport()
    }
}
