/*
 * Hosts the withdraw-funds screen. The route reads state flows and plain properties from
 * WithdrawFundsViewModel and passes them, with the view model's handlers, into WithdrawFundScreen.
 * It overlays a loading dialog, the payment web-view sheet and the device-security dialog.
 * One-shot side effects become snackbars launched in the caller's sdkScope; success and pending
 * also leave the screen. The message-icon action captures the fragment's view into an image file
 * and either shares it or, once permission is granted, downloads it, reporting each outcome to
 * analytics.
 */
package com.vellazo.withdraw_funds_flow.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.vellazo.common.findActivity
import com.vellazo.core.designsystem.component.SecurityRequiredDialog
import com.vellazo.core.designsystem.component.dialog.LoadingDialog
import com.vellazo.core.designsystem.ext.LocalFragment
import com.vellazo.core.designsystem.ext.OnComposableAppear
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.nuvei.NuveiWebViewBottomSheet
import com.vellazo.withdraw_funds_flow.analytic.WithdrawFundsAnalytics
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.orbitmvi.orbit.compose.collectSideEffect

/**
 * Wires the view model into the stateless WithdrawFundScreen. Flow-backed values are collected
 * here so that a new emission recomposes the route and passes fresh values down.
 */
@Composable
internal fun WithdrawFundRoute(
    onBackClick: () -> Unit,
    showSSNFormScreen: () -> Unit,
    navigateToIdVerification: () -> Unit,
    navigateToContactSupport: () -> Unit,

    /**
     * Snackbar host state needed to display the right message based on the transaction
     * status (success, failure, pending)
     */
    snackbarHostState: SnackbarHostState,

    /**
     * Coroutine scope for the sdk, needed for the snackbar
     */
    sdkScope: CoroutineScope,

    /**
     * The view model that provides the data and actions for this screen
     */
    parentViewModel: WithdrawFundsViewModel
) {
    // Nullable because findActivity may not find an activity in the context chain; it is only
    // needed by SecurityRequiredDialog below.
    val activity = LocalContext.current.findActivity()
    /**
     * Fragment hosting this compose tree, needed for the message icon action
     */
    val fragment = LocalFragment.current

    // Collect all the states in the screens
    val state by parentViewModel.uiState.collectAsState()
    // These four flows are collected as Compose state, unlike the properties read directly further
    // down.
    val isCalculatingCredit by parentViewModel.isCalculatingCreditAmount.collectAsState()
    val needSSNInfo by parentViewModel.shouldShowSSNDialog.collectAsState()
    val dialogState by parentViewModel.dialogState.collectAsState()
    val nuveiBottomSheetState by parentViewModel.nuveiBottomSheetState.collectAsState()

    /**
     * State used inside the function
     */
    val withdrawInfoState = parentViewModel.withdrawInfoState
    val withdrawAmountText = parentViewModel.withdrawAmountText
    val maxWithdrawalAmount = parentViewModel.configuration.maxWithdrawalAmount
    val configuration = parentViewModel.configuration
    val convertToCreditWithdrawMethod = parentViewModel.convertToCreditWithdrawMethod
    val currentUser = parentViewModel.currentUser
    val convertToCreditError = parentViewModel.convertToCreditError
    val showPhysicalCheckBottomSheet = parentViewModel.showPhysicalCheckBottomSheet
    val showConvertToCreditBottomSheet = parentViewModel.showConvertToCreditBottomSheet
    val termsConfirmationBottomSheetFee = parentViewModel.termsConfirmationBottomSheetFee
    val shouldShowPaypal = parentViewModel.shouldShowPaypal
    val shouldShowVenmo = parentViewModel.shouldShowVenmo
    val c2CAvailable = parentViewModel.isC2CAvailable

    // Keyed on needSSNInfo, so the effect restarts only when the flag changes; a false value does
    // nothing. Once the SSN form is opened, the view model is told via sentToSSNFOrm.
    LaunchedEffect(needSSNInfo) {
        if (needSSNInfo) {
            showSSNFormScreen()
            parentViewModel.sentToSSNFOrm()
        }
    }

    (state as? WithdrawFundsUiState.Loading)?.let {
        // Shown only while the UI state is Loading; back press cannot dismiss it, so the user
        // cannot leave mid-request.
        LoadingDialog(
            dismissOnBackPress = false,
            overlayText = it.overlayText
        )
    }

    // Each side effect is handled once, as it is delivered, rather than being kept in the UI
    // state.
    parentViewModel.collectSideEffect { sideEffect ->
        when (sideEffect) {
            WithdrawFundsSideEffect.ShowSuccessSnackBar -> {
                // The snackbar runs in sdkScope, not in a composition scope, so it can keep
                // showing after onBackClick leaves this screen.
                sdkScope.launch { showSuccessSnackBar(snackbarHostState) }
                onBackClick()
            }
            is WithdrawFundsSideEffect.ShowFailedSnackBar -> {
                // A failure does not navigate back, so the user stays on the form; the snackbar
                // can route to contact support.
                sdkScope.launch {
                    showFailedSnackBar(
                        snackbarHostState = snackbarHostState,
                        showFailedSnackBar = sideEffect,
                        navigateToContactSupport = {
                            navigateToContactSupport()
                        }
                    )
                }
            }
            // A pending result is handled like success: show the snackbar, then leave the screen.
            WithdrawFundsSideEffect.ShowPendingSnackBar -> {
                sdkScope.launch { showPendingSnackBar(snackbarHostState) }
                onBackClick()
            }
        }
    }

    // Forwards every transaction status from the payment flow to the view model while the
    // collecting coroutine runs.
    OnComposableAppear {
        parentViewModel.nuveiTransactionStatus
            .collect { status -> parentViewModel.onNuveiTransactionStatus(status) }
    }

    OnComposableAppear {
        parentViewModel.trackAnalytic(WithdrawFundsAnalytics.loadWithdrawFunds)
    }

    // Most callbacks are view-model method references, so user input goes straight to the view
    // model and returns as state.
    WithdrawFundScreen(
        onBackClick = onBackClick,
        withdrawInfoState = withdrawInfoState,
        amountText = withdrawAmountText,
        onAmountTextChange = parentViewModel::updateAmountText,
        maxWithdrawalAmount = maxWithdrawalAmount,
        isCalculatingCreditAmount = isCalculatingCredit,
        convertToCreditWithdrawMethod = convertToCreditWithdrawMethod,
        navigateToIdVerification = navigateToIdVerification,
        currentUser = currentUser,
        convertToCreditError = convertToCreditError,
        configuration = configuration,
        onMessageIconClick = { context ->
            fragment.onMessageIconClick(
                context = context,
                viewModel = parentViewModel
            )
        },
        onCityAddressPermission = parentViewModel::updateAddressConfirmation,
        showPhysicalCheckBottomSheet = showPhysicalCheckBottomSheet,
        showConvertToCreditBottomSheet = showConvertToCreditBottomSheet,
        showACHBottomSheet = termsConfirmationBottomSheetFee,
        hideACHBottomSheet = parentViewModel::hideTermsConfirmationBottomSheet,
        updateShowPhysicalCheck = parentViewModel::updateShowPhysicalCheckBottomSheet,
        updateShowACHBottomSheet = parentViewModel::updateShowACHBottomSheet,
        generateUrl = parentViewModel::generateNuveiUrl,
        onAddCardClick = {
            parentViewModel.nuveiPayCall(shouldOpenCardList = it)
        },
        dialogState = dialogState,
        shouldShowPaypal = shouldShowPaypal,
        shouldShowVenmo = shouldShowVenmo,
        setWithdrawMethod = parentViewModel::setWithdrawMethod,
        isC2CAvailable = c2CAvailable,
        navigateToContactSupport = navigateToContactSupport,
        clearError = parentViewModel::clearErrors,
        trackEvent = parentViewModel::trackAnalytic,
    )

    // The sheet is composed only while its state is not Hidden; dismissing it asks the view model
    // to hide it.
    if (nuveiBottomSheetState != NuveiBottomSheetState.Hidden) {
        NuveiWebViewBottomSheet(
            nuveiBottomSheetState = nuveiBottomSheetState,
            onDismiss = parentViewModel::hideNuveiBottomSheet,
        )
    }

    // Always composed, with visibility driven by deviceSecurityRequired. Dismissing it tells the
    // view model to clear that requirement.
    SecurityRequiredDialog(
        context = activity!!,
        onDismiss = {
            parentViewModel.hideSecurityRequired()
        },
        visible = parentViewModel.deviceSecurityRequired
    )
}

/**
 * Tracks the icon tap, then hands two actions to launchFile. Share captures and shares
 * immediately. The permission callback downloads only when its flag is true, so a denied
 * permission produces no file.
 */
private fun Fragment.onMessageIconClick(
    context: Context,
    viewModel: WithdrawFundsViewModel
) {
    viewModel.trackAnalytic(
        event = WithdrawFundsAnalytics.WithdrawFundsMessageIcon
    )
    launchFile(
        context = context,
        fileAction = {
            operation(context, viewModel, FileAction.Share)
        },
        permissionAction = {
            if (it) operation(context, viewModel, FileAction.Download)
        },
        timeFormatter = null //We can change this and customize the time format of the image file in the download process
    )
}

/**
 * Captures the fragment's root view to a file for the given action. requireView throws if the
 * fragment has no view. A null capture result ends the call silently.
 */
private fun Fragment.operation(
    context: Context,
    viewModel: WithdrawFundsViewModel,
    fileAction: FileAction
) {
    captureViewToFile(
        context = context,
        view = requireView(),
        fileAction = fileAction
    )?.let {
        when (it) {
            is FileActionResult.FileUri -> {
                // The authority must match a FileProvider declared by the app. This content URI is
                // what lets another app read the private file through the share chooser.
                val uri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.fileprovider.withdrawrequested",
                    it.file
                )
                // The file is marked for deletion when the JVM exits, so the shared or downloaded
                // copy is not kept past process shutdown.
                it.file.deleteOnExit()
                // Only Share opens a chooser. Download needs no further step here, so it just
                // records success.
                if (it.fileAction == FileAction.Share) {
                    context.showShareImageIntentChoiceChooser(uri)
                } else {
                    viewModel.trackAnalytic(
                        event = WithdrawFundsAnalytics.WithdrawFundsSendFileSuccess
                    )
                }
            }
            is FileActionResult.FailedResponse -> {
                // Capture or write failures are only reported to analytics; the user sees nothing
                // from this path.
                viewModel.trackAnalytic(
                    event = WithdrawFundsAnalytics.WithdrawFundsSendFileError
                )
            }
        }
    }
}
