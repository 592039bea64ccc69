/*
 * Backs the withdraw-funds route and screen with a preview and small helpers that read observed
 * state, forward user actions to WithdrawFundsViewModel and manage the location-permission step. A
 * withdraw tap is checked against full KYC first. If that check does not send the user to ID
 * verification, the actual withdrawal is wrapped in a deferred action and stored in a shared
 * MutableState, and the permission flag is raised. The stored action must be set before the flag
 * so that it is ready when the flag is observed.
 */
package com.vellazo.withdraw_funds_flow.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview
import androidx.fragment.app.Fragment
import com.vellazo.LucraUser
import com.vellazo.VerificationProcedure
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the screen with fixed sample state: credit calculation in progress, no SSN form needed,
 * onboarding data complete and a withdraw amount of "999".
 */
@Preview
@Composable
private fun WithdrawFundScreenPreview() {
    LucraTheme {
        WithdrawFundScreen(
            isCalculatingCredit = true,
            needSSNInfo = false,
            snackbarHostState = remember { SnackbarHostState() },
            uiState = WithdrawFundsUiState(
                lucraUser = LucraUserFactory.make(
                    ssnLast4Digits = "",
                    enoughRequiredOnboardingData = true
                ),
                withdrawAmount = "999",
                sweepUrl = WithdrawUrlTO()
            )
        )
    }
}

// Readers for the state values the route observes.
private fun withdrawFundRouteUiState(uiState: State<WithdrawFundsUiState>) = uiState.value

private fun withdrawFundRouteIsCalculatingCredit(isCalculatingCredit: State<Boolean>) =
    isCalculatingCredit.value

private fun withdrawFundRouteNeedSsnInfo(needSSNInfo: State<Boolean>) = needSSNInfo.value

private fun withdrawFundRouteDialogState(dialogState: State<WithdrawFundsDialogState>) =
    dialogState.value

private fun withdrawFundRouteNuveiBottomSheetState(nuveiBottomSheetState: State<NuveiBottomSheetState>) =
    nuveiBottomSheetState.value

/**
 * Passes both the Context and the Fragment through to the view model's withdrawFunds.
 */
private fun withdrawFundRouteWithdrawFunds(
    parentViewModel: WithdrawFundsViewModel,
    fragment: Fragment,
    context: Context,
) {
    parentViewModel.withdrawFunds(context = context, fragment = fragment)
}

/**
 * Forwards the requested visibility of the convert-to-credit bottom sheet to the view model
 * unchanged.
 */
private fun withdrawFundRouteUpdateConvert(
    parentViewModel: WithdrawFundsViewModel,
    showConvertToCredit: Boolean,
) {
    parentViewModel.updateShowConvertToCreditBottomSheet(showConvertToCredit = showConvertToCredit)
}

// Re-invokes the route with the same arguments when its scope recomposes.
@Composable
private fun withdrawFundRouteRetry(
    onBackClick: () -> Unit,
    showSSNFormScreen: () -> Unit,
    navigateToIdVerification: () -> Unit,
    navigateToContactSupport: () -> Unit,
    snackbarHostState: SnackbarHostState,
    sdkScope: CoroutineScope,
    parentViewModel: WithdrawFundsViewModel,
) {
    // All seven arguments pass through unchanged, so the re-invoked route shares the caller's view
    // model, scope and snackbar host.
    WithdrawFundRoute(
        onBackClick = onBackClick,
        showSSNFormScreen = showSSNFormScreen,
        navigateToIdVerification = navigateToIdVerification,
        navigateToContactSupport = navigateToContactSupport,
        snackbarHostState = snackbarHostState,
        sdkScope = sdkScope,
        parentViewModel = parentViewModel
    )
}

/**
 * Ignores its argument and returns Unit.
 */
private fun withdrawFundScreenOnText(text: String) = Unit

private fun withdrawFundScreenOnContext(context: Context) = Unit

private fun withdrawFundScreenShowLocationPermission(showLocationPermission: MutableState<Boolean>) =
    showLocationPermission.value

private fun withdrawFundScreenSetShowLocationPermission(
    showLocationPermission: MutableState<Boolean>,
    value: Boolean,
) {
    showLocationPermission.value = value
}

/**
 * Returns the stored action without invoking it; the caller decides when to run it.
 */
private fun withdrawFundScreenAfterLocationPermitted(afterLocationPermitted: MutableState<() -> Unit>) =
    afterLocationPermitted.value

private fun withdrawFundScreenSetAfterLocationPermitted(
    afterLocationPermitted: MutableState<() -> Unit>,
    function: () -> Unit,
) {
    // Overwrites any earlier action, so only the most recently chosen withdraw method runs after
    // permission is granted.
    afterLocationPermitted.value = function
}

// Sends unverified users to ID verification; otherwise asks for location permission
// and withdraws through the chosen method once it is granted.
private fun withdrawFundScreenOnWithdrawMethod(
    currentUser: LucraUser?,
    navigateToIdVerification: () -> Unit,
    generateNuveiUrl: () -> Unit,
    withdrawFunds: (Context) -> Unit,
    context: Context,
    afterLocationPermitted: MutableState<() -> Unit>,
    showLocationPermission: MutableState<Boolean>,
    withdrawMethod: WithdrawMethod,
) {
    // The safe call compared with true sends a null user down the permission path; only a non-null
    // user needing full KYC goes to ID verification.
    if (currentUser?.isVerificationRequired(VerificationProcedure.FullKYCVerification) == true) {
        navigateToIdVerification()
    } else {
        // Nothing is withdrawn here; the choice of method is only captured in a lambda for later.
        withdrawFundScreenSetAfterLocationPermitted(afterLocationPermitted = afterLocationPermitted) {
            // For Nuvei, a URL is generated first instead of withdrawing directly. Any other
            // method calls withdrawFunds with the captured context.
            if (withdrawMethod is WithdrawMethod.Nuvei) {
                generateNuveiUrl()
            } else {
                withdrawFunds(context)
            }
        }
        // The flag is raised only after the action is stored, so whoever reacts to it finds the
        // matching action already in place.
        withdrawFundScreenSetShowLocationPermission(
            showLocationPermission = showLocationPermission,
            value = true
        )
    }
}
