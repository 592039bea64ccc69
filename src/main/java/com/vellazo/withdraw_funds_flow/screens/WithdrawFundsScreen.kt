/*
 * Hosts the withdraw-funds screen. The route reads state flows and plain properties from
 * WithdrawFundsViewModel and passes them, with the view model's handlers, into WithdrawFundScreen.
 * It overlays a loading dialog, the payment web-view sheet and the device-security dialog.
 * One-shot side effects become snackbars launched in the caller's sdkScope; success and pending
 * also leave the screen. The message-icon action captures the fragment's view into an image file
 * and either shares it or, once permission is granted, downloads it, reporting each outcome to
 * analytics.
 */
/*
 * Builds the withdraw-funds screen by wrapping the inner WithdrawFundsContent with a location permission
 * prompt, an error dialog, an available-funds dialog and three bottom sheets. The physical check,
 * terms and convert-to-credit sheets all start a withdrawal through one shared lambda,
 * withdrawFundLocal. That lambda sends a user who owes full KYC to ID verification, and otherwise
 * runs the withdrawal after the location prompt is accepted. The prompt and the deferred action share two remembered states, and the
 * available-funds flag is shared between the inner screen and its dialog.
 */
/*
 * Backs the withdraw-funds route and screen with a preview and small helpers that read observed
 * state, forward user actions to WithdrawFundsViewModel and manage the location-permission step. A
 * withdraw tap is checked against full KYC first. If that check does not send the user to ID
 * verification, the actual withdrawal is wrapped in a deferred action and stored in a shared
 * MutableState, and the permission flag is raised. The stored action must be set before the flag
 * so that it is ready when the flag is observed.
 */
/*
 * Builds the withdraw-funds screen body as a single composable that only renders and forwards
 * events; it holds no state except the scroll position. The caller passes in the amount text,
 * configuration, visibility flags and callbacks, and every user action goes back out through those
 * callbacks. Each payout option follows the same pattern: log an analytics event, report the
 * chosen WithdrawMethod, then write it into the shared WithdrawInfo. A scrolling column with the
 * options sits under an available-funds section anchored to the bottom of the enclosing Box. That
 * section's only effect here is to set the caller-owned showAvailableFunds flag to true.
 */
/*
 * Private building blocks for the withdraw funds screen: small handlers that forward user input to
 * state-update callbacks, and composables for the physical-check and terms confirmation bottom
 * sheets. None of them hold state. Each one reads the WithdrawInfo passed in and reports changes
 * or withdrawal requests through the lambdas it receives, so the caller owns the state and
 * recomposes with new values.
 */
/*
 * Renders the convert-to-credit option of the withdraw flow as a private composable. A rounded
 * card shows the cash amount from the WithdrawInfo state, a downward arrow and the converted
 * amount from the optional ConvertToCreditWithdrawMethod. Below the card come that method's long
 * description and a button. The screen holds no state of its own: it only reads its inputs, and
 * the button reports the choice through the withdrawFundLocal callback, which the caller handles.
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
import com.vellazo.common.FileAction
import com.vellazo.common.FileActionResult
import com.vellazo.common.captureViewToFile
import com.vellazo.common.findActivity
import com.vellazo.common.launchFile
import com.vellazo.common.showShareImageIntentChoiceChooser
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.tooling.preview.Preview
import com.vellazo.VerificationProcedure
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.PoweredByLucraBanner
import com.vellazo.core.designsystem.component.button.BrandedButton
import com.vellazo.core.designsystem.component.button.ListButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.LocalSafePadding
import com.vellazo.core.designsystem.theme.backgroundDimColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceDimColor
import com.vellazo.feature.withdraw_funds_flow.R
import com.vellazo.withdraw_funds_flow.screens.components.AvailableFundsBottomSection
import com.vellazo.withdraw_funds_flow.screens.components.ConvertToCreditListItem
import com.vellazo.withdraw_funds_flow.screens.components.WithdrawAmountInput
import unnamed.SingleLineWarning
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.ui.text.style.TextAlign
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.withdraw_funds_flow.screens.components.PhysicalCheckConfirmationBottomSheet
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.ui.unit.sp
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.surfaceColor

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
    // nothing. Once the SSN form is opened, the view model is told via sentToSSNForm.
    LaunchedEffect(needSSNInfo) {
        if (needSSNInfo) {
            showSSNFormScreen()
            parentViewModel.sentToSSNForm()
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
                sdkScope.launch { showWithdrawSuccessSnackbar(snackbarHostState) }
                onBackClick()
            }
            is WithdrawFundsSideEffect.ShowFailedSnackBar -> {
                // A failure does not navigate back, so the user stays on the form; the snackbar
                // can route to contact support.
                sdkScope.launch {
                    showWithdrawFailedSnackbar(
                        snackbarHostState = snackbarHostState,
                        sideEffect = sideEffect,
                        navigateToContactSupport = {
                            navigateToContactSupport()
                        }
                    )
                }
            }
            // A pending result is handled like success: show the snackbar, then leave the screen.
            WithdrawFundsSideEffect.ShowPendingSnackBar -> {
                sdkScope.launch { showWithdrawPendingSnackbar(snackbarHostState) }
                onBackClick()
            }
        }
    }

    // Forwards every transaction status from the payment flow to the view model while the
    // collecting coroutine runs.
    OnComposableAppear {
        parentViewModel.nuveiTransactionStatus
            .collect(NuveiTransactionCollector(parentViewModel))
    }

    OnComposableAppear {
        parentViewModel.trackAnalytic(WithdrawFundsAnalytics.loadWithdrawFunds)
    }

    // Most callbacks are view-model method references, so user input goes straight to the view
    // model and returns as state.
    WithdrawFundScreen(
        onBackClick = onBackClick,
        withdrawInfoState = withdrawInfoState,
        withdrawAmountText = withdrawAmountText,
        updateAmountText = parentViewModel::updateAmountText,
        maxWithdrawAmount = maxWithdrawalAmount,
        isCalculatingCreditAmount = isCalculatingCredit,
        convertToCreditWithdrawMethod = convertToCreditWithdrawMethod,
        navigateToIdVerification = navigateToIdVerification,
        currentUser = currentUser,
        convertToCreditError = convertToCreditError,
        config = configuration,
        withdrawFunds = { context -> withdrawFundRouteWithdrawFunds(parentViewModel, fragment, context) },
        onMessageIconClick = { context ->
            fragment.onMessageIconClick(
                context = context,
                viewModel = parentViewModel
            )
        },
        updateAddressConfirmation = parentViewModel::updateAddressConfirmation,
        showPhysicalCheckBottomSheet = showPhysicalCheckBottomSheet,
        showConvertToCreditBottomSheet = showConvertToCreditBottomSheet,
        termsConfirmationBottomSheetFee = termsConfirmationBottomSheetFee,
        hideTermsConfirmationBottomSheet = parentViewModel::hideTermsConfirmationBottomSheet,
        updateShowPhysicalCheckBottomSheet = parentViewModel::updateShowPhysicalCheckBottomSheet,
        updateShowACHBottomSheet = parentViewModel::updateShowACHBottomSheet,
        generateNuveiUrl = parentViewModel::generateNuveiUrl,
        updateShowConvertToCreditBottomSheet = { withdrawFundRouteUpdateConvert(parentViewModel, it) },
        dialogState = dialogState,
        shouldShowPaypal = shouldShowPaypal,
        shouldShowVenmo = shouldShowVenmo,
        setWithdrawMethod = parentViewModel::setWithdrawMethod,
        isConvertToCreditAvailable = c2CAvailable,
        navigateToContactSupport = navigateToContactSupport,
        clearDialogState = parentViewModel::clearErrors,
        trackAnalytic = parentViewModel::trackAnalytic,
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
        fromParts = WithdrawFundsAnalytics.WithdrawFundsMessageIcon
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
                        fromParts = WithdrawFundsAnalytics.WithdrawFundsSendFileSuccess
                    )
                }
            }
            is FileActionResult.FailedResponse -> {
                // Capture or write failures are only reported to analytics; the user sees nothing
                // from this path.
                viewModel.trackAnalytic(
                    fromParts = WithdrawFundsAnalytics.WithdrawFundsSendFileError
                )
            }
        }
    }
}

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
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod?,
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
    onMessageIconClick: (Context) -> Unit = {},
) {
    val context = LocalContext.current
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
                onDismiss = clearDialogState,
                onContactSupportClicked = navigateToContactSupport,
                errorMessage = dialogState.message,
            )
        }
    }

    val availableFundsDialog = remember { mutableStateOf(false) }

    val bottomPadding = 156.dp

    // Keyed on the user, the callbacks and the context, so the lambda is rebuilt when any of them
    // changes and does not call stale ones. withdrawFundScreenOnWithdrawMethod sends a user who
    // owes full KYC to ID verification, and otherwise stores the method's own action (Nuvei
    // generates the URL, the rest withdraw) to run once the location prompt is accepted.
    val withdrawFundLocal = remember(currentUser, navigateToIdVerification, generateNuveiUrl, withdrawFunds, context) {
        { method: WithdrawMethod ->
            withdrawFundScreenOnWithdrawMethod(
                currentUser, navigateToIdVerification, generateNuveiUrl, withdrawFunds, context,
                afterLocationPermitted, showLocationPermission, method,
            )
        }
    }
    LucraTheme {

        // Arguments are passed by position, so their order must match WithdrawFundsContent's
        // parameters exactly. availableFundsDialog is passed as the MutableState itself, so the
        // inner screen can open the dialog below.
        WithdrawFundsContent(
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
            context,
            setWithdrawMethod,
            withdrawInfoState,
            updateShowConvertToCreditBottomSheet,
            convertToCreditWithdrawMethod,
            shouldShowPaypal,
            shouldShowVenmo,
            availableFundsDialog,
            onMessageIconClick,
        )
    }

    AvailableFundsDialog(
        showDialog = availableFundsDialog
    )

    // Shown only when the flag is set and the user has privateInfo; for example, a null user keeps
    // the sheet hidden even when the flag is true.
    BottomSheetModal(
        contentSpec = null,
        onWillDismiss = remember(updateShowPhysicalCheckBottomSheet) { { updateShowPhysicalCheckBottomSheet(false) } },
        isPresented = currentUser?.privateInfo != null && showPhysicalCheckBottomSheet,
        title = "Physical Check Confirmation",
    ) {
        PhysicalCheckSheet(updateAddressConfirmation, withdrawInfoState, withdrawFundLocal, currentUser, config)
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
        WithdrawConfirmationContent(withdrawInfoState, termsConfirmationBottomSheetFee.orEmpty(), hideTermsConfirmationBottomSheet, withdrawFundLocal)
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

/**
 * Renders the screen with fixed sample state: credit calculation in progress, no SSN form needed,
 * onboarding data complete and a withdraw amount of "999".
 */
@Preview
@Composable
private fun WithdrawFundScreenPreview() {
    LucraTheme {
        withdrawFundScreenPreviewContent()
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

// Scrollable content of the withdraw screen: the amount input, the convert-to-credit row,
// the PayPal, Venmo and bank transfer options, and the available-funds section.
@Composable
private fun WithdrawFundsContent(
    paddingBottom: Dp,
    currentUser: LucraUser?,
    onBackClick: () -> Unit,
    withdrawAmountText: String,
    maxWithdrawAmount: Double,
    config: Configuration,
    updateAmountText: (String) -> Unit,
    trackAnalytic: (AnalyticParts) -> Unit,
    isConvertToCreditAvailable: Boolean,
    convertToCreditError: String?,
    isCalculatingCreditAmount: Boolean,
    activity: Context,
    setWithdrawMethod: (WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo,
    updateShowConvertToCreditBottomSheet: (Boolean) -> Unit,
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod?,
    shouldShowPaypal: Boolean,
    shouldShowVenmo: Boolean,
    showAvailableFunds: MutableState<Boolean>,
    onMessageIconClick: (Context) -> Unit,
) {
    // The safe padding is read once: its top inset goes to the app bar and its bottom inset is
    // added to the scroll column's bottom padding.
    val safePadding = LocalSafePadding.current

    // The Box lets the available-funds section be drawn over the bottom of the scrolling column
    // instead of after it in the flow.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundDimColor()),
    ) {
        // The bottom padding is paddingBottom plus the safe inset, so the last options can scroll
        // clear of the overlaid bottom section, as long as paddingBottom covers that section's
        // height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = paddingBottom + safePadding.bottom),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The app bar sits inside the scrolling column, so it scrolls away with the content
            // rather than staying pinned.
            LucraTopAppBar(
                modifier = Modifier.padding(top = safePadding.top),
                titleRes = R.string.withdraw_funds_page_title,
                onBackClick = onBackClick,
                onMessageClick = { onMessageIconClick(activity) },
            )

            // The 16dp horizontal padding applies to everything below the app bar, which keeps the
            // bar itself full width.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The minimum is passed as already-formatted text, while the maximum goes to the
                // input as the raw Double.
                val min = wholeNumberOrRoundTwoDecimalString(config.minWithdrawalAmount)
                // The input does not own the text: each change goes to updateAmountText, and the
                // field shows only what the caller passes back as withdrawAmountText.
                WithdrawAmountInput(
                    amountText = withdrawAmountText,
                    maxValue = maxWithdrawAmount,
                    minimumWithdrawAmount = min,
                    onAmountTextChange = { updateAmountText(it) },
                    trackAnalytic = trackAnalytic,
                )

                // The spacer is always present, so the gap stays even when the warning below is
                // hidden.
                Spacer(modifier = Modifier.height(12.dp))

                // The warning appears only when the configured message has non-whitespace content;
                // an empty or blank message hides it entirely.
                if (config.withdrawRulesWarningMessage.isNotBlank()) {
                    SingleLineWarning(
                        painterResource(LucraIcons.thinWarning),
                        config.withdrawRulesWarningMessage,
                    )
                }

                // The spacedBy arrangement puts 16dp only between items that are actually emitted,
                // so hidden options leave no empty gaps.
                Column(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The convert-to-credit row is wrapped so that each toggle goes through
                    // convertToCreditToggled, along with the analytics hook, the caller's
                    // bottom-sheet setter and the new Boolean value.
                    if (isConvertToCreditAvailable) {
                        ConvertToCreditListItem(
                            convertToCreditError, isCalculatingCreditAmount,
                            activity, setWithdrawMethod, withdrawInfoState,
                            updateShowConvertToCreditBottomSheet = {
                                convertToCreditToggled(
                                    trackAnalytic, updateShowConvertToCreditBottomSheet, it
                                )
                            },
                            convertToCreditWithdrawMethod = convertToCreditWithdrawMethod
                        )
                    }

                    // PayPal and Venmo each depend on their own caller-supplied flag; the bank
                    // transfer option further down has no flag and is always shown.
                    if (shouldShowPaypal) {
                        // Only a fee strictly above 0.0 produces a "$… Flat Fee" subtitle. Zero or
                        // a negative value falls through to the "No Fee | Instant Transfer!" text.
                        BrandedButton(
                            subtitleText = if (config.paypalWithdrawFeeFixed > 0.0) {
                                "$" + "${wholeNumberOrRoundTwoDecimalString(config.paypalWithdrawFeeFixed)} " +
                                        "Flat Fee | Instant Transfer!"
                            } else {
                                "No Fee | Instant Transfer!"
                            },
                            subtitleColor = surfaceDimColor(),
                            titleColor = onSurfaceColor(),
                            onClick = {
                                trackAnalytic(WithdrawFundsAnalytics.paypalPressed)
                                setWithdrawMethod(WithdrawMethod.PayPal)
                                withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.PayPal
                            },
                            leftIcon = painterResource(LucraIcons.paypalUnfilled),
                            modifier = Modifier.height(90.dp),
                            rightIcon = painterResource(LucraIcons.rightArrow),
                        )
                    }

                    // The click handler runs its steps in a fixed order: analytics, then
                    // setWithdrawMethod, then the write to
                    // withdrawInfoState.lastSelectWithdrawType. Any other holder of the same
                    // WithdrawInfo instance sees Venmo as the last choice.
                    if (shouldShowVenmo) {
                        // The Venmo subtitle uses the same fee rule as PayPal, but reads
                        // venmoWithdrawFeeFixed, so the two options can show different fees.
                        BrandedButton(
                            subtitleText = if (config.venmoWithdrawFeeFixed > 0.0) {
                                "$" + "${wholeNumberOrRoundTwoDecimalString(config.venmoWithdrawFeeFixed)} " +
                                        "Flat Fee | Instant Transfer!"
                            } else {
                                "No Fee | Instant Transfer!"
                            },
                            subtitleColor = surfaceDimColor(),
                            titleColor = onSurfaceColor(),
                            onClick = {
                                trackAnalytic(WithdrawFundsAnalytics.venmoPressed)
                                setWithdrawMethod(WithdrawMethod.Venmo)
                                withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.Venmo
                            },
                            leftIcon = painterResource(LucraIcons.venmoUnfilled),
                            modifier = Modifier
                                .height(90.dp),
                            rightIcon = painterResource(LucraIcons.rightArrow),
                        )
                    }

                    // Bank account option
                    ListButton(
                        title = "Instant Bank Transfer",
                        subtitleColor = surfaceDimColor(),
                        titleColor = onSurfaceColor(),
                        subtitleText = "$" + "${wholeNumberOrRoundTwoDecimalString(config.achWithdrawalFeeFixed)} " +
                                "Fee | Instant Transfer!",
                        onClick = {
                            trackAnalytic(WithdrawFundsAnalytics.bankAccountPressed)
                            setWithdrawMethod(WithdrawMethod.Nuvei)
                            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.Nuvei
                        },
                        modifier = Modifier,
                        rightIcon = painterResource(LucraIcons.rightArrow),
                    )

                    // The banner's own align call overrides the parent column's Start alignment,
                    // so it is centred below the options while the rows stay left-aligned.
                    PoweredByLucraBanner(
                        modifier = Modifier
                            .width(104.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 0.dp, vertical = 0.dp),
                    )
                }
            }
        }

        // Bottom section with available funds
        AvailableFundsBottomSection(
            currentUser = currentUser,
            onInfoClick = { showAvailableFunds.value = true },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}

private fun amountTextChanged(
    updateAmountText: (String) -> Unit,
    newText: String,
) {
    // Forwards the raw text unchanged, so any parsing or validation happens in the callback.
    updateAmountText(newText)
}

private fun convertToCreditToggled(
    trackAnalytic: (AnalyticParts) -> Unit,
    updateShowConvertToCreditBottomSheet: (Boolean) -> Unit,
    it: Boolean,
) {
    // The press event is tracked only when the toggle turns on; turning it off just updates the
    // sheet flag.
    if (it) {
        trackAnalytic(WithdrawFundsAnalytics.c2CPressed)
    }
    updateShowConvertToCreditBottomSheet(it)
}

@Composable
private fun PhysicalCheckSheet(
    updateAddressConfirmation: (Boolean) -> Unit,
    withdrawInfoState: WithdrawInfo,
    withdrawFundLocal: (WithdrawMethod) -> Unit,
    currentUser: LucraUser?,
    config: Configuration,
) {
    // Requires a non-null currentUser with non-null privateInfo, because both are force-unwrapped
    // while the sheet is built.
    PhysicalCheckConfirmationBottomSheet(
        updateConfirmation = { updateAddressConfirmation(it) },
        withdrawFunds = {
            if (withdrawInfoState.checkAddress.confirmAddress) {
                // A confirm tap does nothing while the address is unconfirmed, so the confirmation
                // checkbox gates the request.
                withdrawFundLocal(WithdrawMethod.PhysicalCheck())
            }
        },
        isChecked = withdrawInfoState.checkAddress.confirmAddress,
        privateInfo = currentUser!!.privateInfo!!,
        config = config,
    )
}

@Composable
private fun WithdrawConfirmationContent(
    withdrawInfoState: WithdrawInfo,
    termsConfirmationBottomSheetFee: String,
    hideTermsConfirmationBottomSheet: () -> Unit,
    withdrawFundLocal: (WithdrawMethod) -> Unit,
) {
    Column(
        modifier =
            Modifier
                .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Any method other than PayPal or Venmo, including Nuvei, is described as a bank transfer.
        val withdrawalMethodName =
            when (withdrawInfoState.withdrawMethod) {
                WithdrawMethod.PayPal -> "PayPal"
                WithdrawMethod.Venmo -> "Venmo"
                else -> "bank"
            }
        // The backslash-escaped dollar sign is literal, so a fee string of 1.50 reads as $1.50.
        Text(
            text = "I understand that $withdrawalMethodName transfers will complete momentarily and there is a \$$termsConfirmationBottomSheetFee processing fee.",
            modifier = Modifier.padding(horizontal = 8.dp),
            color = onBackgroundColor(),
            textAlign = TextAlign.Center,
            style = CaptionFont(),
        )
        Spacer(modifier = Modifier.height(32.dp))
        PrimaryButton(
            modifier = Modifier.fillMaxWidth(),
            text = "Withdraw $${wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount)}",
            onClick = {
                hideTermsConfirmationBottomSheet()
                when (withdrawInfoState.withdrawMethod) {
                    WithdrawMethod.PayPal -> withdrawFundLocal(WithdrawMethod.PayPal)
                    WithdrawMethod.Venmo -> withdrawFundLocal(WithdrawMethod.Venmo)
                    // Physical check falls to the else branch here because it is requested through
                    // its own sheet instead.
                    WithdrawMethod.Nuvei -> withdrawFundLocal(WithdrawMethod.Nuvei)
                    else -> { /* Ignore other withdraw methods */
                    }
                }
            },
        )
        Spacer(modifier = Modifier.height(24.dp))
    }
}

// Content of the convert-to-credit option: the cash amount, the converted amount,
// the description and the convert button.
@Composable
private fun ConvertToCreditSheet(
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod?,
    withdrawFundLocal: (WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo
) {
    // The 24dp horizontal padding on the outer column sets the width shared by the card, the
    // description and the full-width button.
    Column(modifier = Modifier.padding(horizontal = 24.dp)) {
        // Background and border use the same colour and the same 8dp shape, so the 3dp border
        // blends into the fill. Padding comes last in the modifier chain, so the 16dp gap sits
        // inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(surfaceColor(), RoundedCornerShape(8.dp))
                .border(
                    width = 3.dp, color = surfaceColor(), RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // cash amount before conversion
            Text(
                text = "$" + wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount) + " Cash",
                color = onSurfaceColor(),
                style = BodySmallFont().copy(
                    fontSize = 20.sp
                )
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A null contentDescription marks the arrow as decorative, so accessibility services
            // skip it.
            Icon(
                painter = painterResource(id = LucraIcons.negativeArrow),
                contentDescription = null,
                modifier = Modifier.size(25.dp),
                tint = onSurfaceColor()
            )
            Spacer(modifier = Modifier.height(12.dp))

            // amount after conversion
            Text(
                text = convertToCreditWithdrawMethod?.convertedAmountDisplay ?: "",
                color = onSurfaceColor(),
                style = H5Font().copy(
                    fontSize = 20.sp
                )
            )

        }
        Spacer(modifier = Modifier.height(16.dp))
        // If no convert method is given, the text falls back to an empty string rather than being
        // removed.
        Text(
            text = convertToCreditWithdrawMethod?.longDescription ?: "",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = onBackgroundColor(),
            style = CaptionFont(),
            textAlign = TextAlign.Center
        )
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // The click always sends WithdrawMethod.ConvertToCredit, even when
        // convertToCreditWithdrawMethod is null, so any check for a missing method is up to the
        // caller.
        PrimaryButton(
            text = "Convert Funds",
            onClick = {
                withdrawFundLocal(WithdrawMethod.ConvertToCredit)
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // The bottom spacer matches the 24dp side padding, which keeps the button away from
        // whatever is laid out below it.
        Spacer(
            modifier = Modifier.height(24.dp)
        )
    }

}
