/*
 * Builds the withdraw-funds screen by wrapping an inner screen overload with a location permission
 * prompt, an error dialog, an available-funds dialog and three bottom sheets. The physical check,
 * terms and convert-to-credit sheets all start a withdrawal through one shared lambda,
 * withdrawFundLocal. That lambda runs the withdrawal either right away or after the location
 * prompt is accepted. The prompt and the deferred action share two remembered states, and the
 * available-funds flag is shared between the inner screen and its dialog.
 */
package com.vellazo.withdraw_funds_flow.screens

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellazo.LucraUser
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.core.designsystem.component.PermissionActionContents
import com.vellazo.core.designsystem.component.PermissionActions
import com.vellazo.core.designsystem.component.bottom_sheet.BottomSheetModal
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.logger.model.AnalyticParts
import com.vellazo.withdraw_funds_flow.screens.components.AvailableFundsDialog
import com.vellazo.withdraw_funds_flow.screens.components.GeneralErrorDialog
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState

/**
 * Stateless toward the caller: amounts, sheet flags, dialog state and the current user come in as
 * parameters, and every change goes back out through a callback.
 */
@Composable
fun WithdrawFundScreen(
    onBackClick: () -> Unit,
    withdrawInfoState: WithdrawInfo,
    withdrawAmountText: String = "20",
    updateAmountText: (String) -> Unit = {},
    maxWithdrawAmount: Double,
    isCalculatingCreditAmount: Boolean,
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod,
    navigateToIdVerification: () -> Unit,
    currentUser: LucraUser?,
    convertToCreditError: String?,
    config: Configuration,
    withdrawFunds: (Context) -> Unit = {},
    updateAddressConfirmation: (Boolean) -> Unit,
    showPhysicalCheckBottomSheet: Boolean,
    showConvertToCreditBottomSheet: Boolean,
    termsConfirmationBottomSheetFee: String?,
    hideTermsConfirmationBottomSheet: () -> Unit,
    updateShowPhysicalCheckBottomSheet: (Boolean) -> Unit,
    updateShowACHBottomSheet: (Boolean) -> Unit,
    generateNuveiUrl: () -> Unit,
    updateShowConvertToCreditBottomSheet: (Boolean) -> Unit,
    dialogState: WithdrawFundsDialogState,
    shouldShowPaypal: Boolean,
    shouldShowVenmo: Boolean,
    setWithdrawMethod: (WithdrawMethod) -> Unit,
    isConvertToCreditAvailable: Boolean,
    navigateToContactSupport: () -> Unit,
    clearDialogState: () -> Unit,
    trackAnalytic: (analyticParts: AnalyticParts) -> Unit,
) {
    val activity = LocalContext.current
    // Drives the location permission prompt; true shows it, and both dismissing and accepting set
    // it back to false.
    val showLocationPermission = remember { mutableStateOf(false) }
    // Holds the action to run once the location prompt is accepted; it is a no-op until
    // withdrawFundLocal stores a withdrawal here.
    val afterLocationPermitted = remember { mutableStateOf<() -> Unit>({}) }

    // On accept, the prompt is hidden, the stored action runs, and then the action is reset to a
    // no-op so a later accept cannot repeat the same withdrawal.
    PermissionActions(
        contents = PermissionActionContents.Location,
        show = showLocationPermission.value,
        onDismiss = remember { { showLocationPermission.value = false } },
        onAction = remember { { showLocationPermission.value = false; afterLocationPermitted.value(); afterLocationPermitted.value = {} } },
    )

    // Any Error state first closes the physical check and ACH sheets and then shows the error
    // dialog; None draws nothing.
    when (dialogState) {
        WithdrawFundsDialogState.None -> {}
        is WithdrawFundsDialogState.Error -> {
            updateShowPhysicalCheckBottomSheet(false)
            updateShowACHBottomSheet(false)
            GeneralErrorDialog(
                clearDialogState = clearDialogState,
                navigateToContactSupport = navigateToContactSupport,
                message = dialogState.message,
            )
        }
    }

    val context = LocalContext.current
    val availableFundsDialog = remember { mutableStateOf(false) }

    val bottomPadding = 156.dp

    // Keyed on the user, the callbacks and the context, so the lambda is rebuilt when any of them
    // changes and does not call stale ones. The location branch always stores
    // withdrawFunds(context), whatever the method, while the other branch also lets ActionManager
    // choose between withdrawing and opening ID verification.
    val withdrawFundLocal = remember(currentUser, navigateToIdVerification, generateNuveiUrl, withdrawFunds, context) {
        { method: WithdrawMethod ->
            ActionManager.invoke(locationAction = {
                // Run the withdrawal once the location permission prompt is accepted
                afterLocationPermitted.value = { withdrawFunds(context) }
                showLocationPermission.value = true
            }, originalAction = {
                ActionManager.invoke(idAction = {
                    if (currentUser != null) {
                        // With a null user nothing happens; NUVEI only requests a URL through
                        // generateNuveiUrl, and every other method calls withdrawFunds with the
                        // current context.
                        if (method == WithdrawMethod.NUVEI) {
                            generateNuveiUrl()
                        } else {
                            withdrawFunds(context)
                        }
                    }
                }, verificationAction = {
                    navigateToIdVerification()
                })
            })
        }
    }
    LucraTheme {

        // Arguments are passed by position, so their order must match the inner overload's
        // parameters exactly. availableFundsDialog is passed as the MutableState itself, so the
        // inner screen can open the dialog below.
        WithdrawFundScreen(
            bottomPadding,
            currentUser,
            onBackClick,
            withdrawAmountText,
            maxWithdrawAmount,
            config,
            updateAmountText,
            trackAnalytic,
            isConvertToCreditAvailable,
            convertToCreditError,
            isCalculatingCreditAmount,
            activity,
            setWithdrawMethod,
            withdrawInfoState,
            updateShowConvertToCreditBottomSheet,
            convertToCreditWithdrawMethod,
            shouldShowPaypal,
            shouldShowVenmo,
            availableFundsDialog
        )
    }

    AvailableFundsDialog(
        show = availableFundsDialog
    )

    // Shown only when the flag is set and the user has privateInfo; for example, a null user keeps
    // the sheet hidden even when the flag is true.
    BottomSheetModal(
        contentSpec = null,
        onWillDismiss = remember(updateShowPhysicalCheckBottomSheet) { { updateShowPhysicalCheckBottomSheet(false) } },
        isPresented = currentUser?.privateInfo != null && showPhysicalCheckBottomSheet,
        title = "Physical Check Confirmation",
    ) {
        PhysicalCheckContent(updateAddressConfirmation, withdrawInfoState, withdrawFundLocal, currentUser, config)
    }

    // Visibility comes only from the fee: null, empty or blank hides the sheet, and dismissing it
    // calls hideTermsConfirmationBottomSheet.
    BottomSheetModal(
        contentSpec = null,
        onWillDismiss = remember(hideTermsConfirmationBottomSheet) { { hideTermsConfirmationBottomSheet() } },
        isPresented = termsConfirmationBottomSheetFee != null && termsConfirmationBottomSheetFee.isNotBlank(),
        title = "TERMS",
        showDragHandle = true,
    ) {
        TermsConfirmationSheet(withdrawInfoState, termsConfirmationBottomSheetFee, hideTermsConfirmationBottomSheet, withdrawFundLocal)
    }

    // Shown while the flag is true; dismissing it sets the flag back to false through the update
    // callback.
    BottomSheetModal(
        contentSpec = null,
        onWillDismiss = remember(updateShowConvertToCreditBottomSheet) { { updateShowConvertToCreditBottomSheet(false) } },
        isPresented = showConvertToCreditBottomSheet,
        title = "CONVERT TO CREDIT",
    ) {
        ConvertToCreditSheet(convertToCreditWithdrawMethod, withdrawFundLocal, withdrawInfoState)
    }

}
