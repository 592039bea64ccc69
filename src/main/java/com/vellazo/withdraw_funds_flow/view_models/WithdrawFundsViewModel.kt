/*
 * Declares a generic user-facing error message for the withdrawal flow.
 */
/*
 * Drives the withdraw-funds screen: it holds the amount, the chosen method, bank and check details
 * and Compose-observable flags, and turns a withdraw request into a repository call. On creation
 * it works out whether convert-to-credit is available and then loads the configuration and the
 * current user. The user's arrival prefills the check address and loads linked wallets. A withdraw
 * must pass amount limits, the SSN requirement and a device-secured check, then a device-security
 * prompt; only a successful prompt submits through FundsRepository, and failures appear as error
 * dialogs. The Nuvei path instead loads a provider URL into a bottom sheet, waits for the next new
 * transaction and relays its status through nuveiTransactionStatus. Screen state is spread over
 * _uiState, _dialogState, _nuveiBottomSheetState, Compose state properties and the Orbit
 * container, which the shown code uses only to post side effects.
 */
package com.vellazo.withdraw_funds_flow.view_models

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.vellazo.LucraUser
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.common.findActivity
import com.vellazo.common.map
import com.vellazo.common.roundTwoDecimalStringFormatted
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.common.convert_credit.ConvertToCreditService
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.data.model.ACHInfoType
import com.vellazo.data.model.AccountType
import com.vellazo.data.model.BrainTreeSupportedWithdrawMethod
import com.vellazo.data.model.BrainTreeSupportedWithdrawMethod.Companion.getHumanFriendlyName
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserWalletType
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.FundsRepository
import com.vellazo.data.repository.TransactionsRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import com.vellazo.data.util.State
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.logger.model.AnalyticParts
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState
import com.protocol2.sardine_sdk.SardineHandler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import timber.log.Timber

internal const val GENERIC_WITHDRAW_ERROR =
    "There was an error with the withdrawal. You can try again or contact our support for assistance."

/**
 * Collaborators come in through the constructor; sardineHandler is used only in init, so it is not
 * kept as a property.
 */
class WithdrawFundsViewModel(
    sardineHandler: SardineHandler,
    private val configurationRepository: ConfigurationRepository,
    private val fundsRepository: FundsRepository,
    private val userRepository: UserRepository,
    private val logger: LucraLogger,
    private val deviceSecurity: DeviceSecurity,
    private val ioDispatcher: CoroutineDispatcher,
    val convertToCreditService: ConvertToCreditService,
    val featureFlagRepository: FeatureFlagRepository,
    private val packageName: String,
    private val transactionsRepository: TransactionsRepository
) : ViewModel(), ContainerHost<WithdrawFundsUiState, WithdrawFundsSideEffect> {

    companion object {
        /**
         * Builds the view model from SdkDependencies for a ViewModelProvider. Each named argument
         * is taken straight from the matching dependency, and packageName later goes into the
         * Nuvei return link.
         */
        fun Factory(deps: SdkDependencies): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                WithdrawFundsViewModel(
                    sardineHandler = deps.sardineHandler,
                    configurationRepository = deps.configurationRepository,
                    fundsRepository = deps.fundsRepository,
                    logger = deps.lucraLogger,
                    userRepository = deps.userRepository,
                    deviceSecurity = deps.deviceSecurity,
                    ioDispatcher = deps.ioDispatcher,
                    convertToCreditService = deps.convertToCreditService,
                    featureFlagRepository = deps.featureFlagRepository,
                    packageName = deps.packageName,
                    transactionsRepository = deps.transactionsRepository,
                )
            }
        }
    }

    /**
     * The Orbit container starts in Loading. In the shown code it serves emitSideEffect, while
     * screen state is published through uiState.
     */
    override val container: Container<WithdrawFundsUiState, WithdrawFundsSideEffect> =
        container(WithdrawFundsUiState.Loading())

    /**
     * Holds Loaded or Loading(message). It becomes Loading only while a prompt-approved withdrawal
     * is submitting, and goes back to Loaded when the submit flow reports Success or Fail.
     */
    internal val _uiState = MutableStateFlow<WithdrawFundsUiState>(WithdrawFundsUiState.Loading())
    internal val uiState: StateFlow<WithdrawFundsUiState> = _uiState

    /**
     * Holds at most one dialog: a new error replaces the current one, and clearErrors resets it to
     * None.
     */
    internal val _dialogState = MutableStateFlow<WithdrawFundsDialogState>(WithdrawFundsDialogState.None)
    internal val dialogState: StateFlow<WithdrawFundsDialogState> = _dialogState

    /**
     * The amount and its text both start at 20. updateAmountText keeps them in step, while
     * updateAmount on its own changes only the number.
     */
    var withdrawInfoState by mutableStateOf(WithdrawInfo(amount = 20.0))
    var withdrawAmountText by mutableStateOf("20")

    /**
     * Only validateACHInfo writes this, using the message returned by achInfo.validate.
     */
    var bankAccountError by mutableStateOf("")

    /**
     * Raised when a withdraw or a Nuvei URL request needs SSN first; sentToSSNForm lowers it.
     */
    var shouldShowSSNDialog = MutableStateFlow(false)

    /**
     * Set when deviceSecurity.isDeviceSecured reports false during withdrawFunds;
     * hideSecurityRequired resets it.
     */
    var deviceSecurityRequired by mutableStateOf(false)

    /**
     * Replaced by every emission of the configuration flow. Until the first one arrives, limits,
     * fees and the SSN flag come from a default Configuration().
     */
    var configuration by mutableStateOf(Configuration())

    /**
     * Result of the latest convert-to-credit lookup. It is null before the first lookup finishes
     * or after a 15 second timeout; when a lookup throws, the previous value is kept.
     */
    var convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod? by mutableStateOf(null)

    /**
     * Latest value from the user flow, read by setCheckAddressFromUser and shouldShowSSNPopup.
     */
    var currentUser: LucraUser? by mutableStateOf(null)

    var convertToCreditError: String? by mutableStateOf(null)

    var showPhysicalCheckBottomSheet by mutableStateOf(false)

    private var showACHBottomSheet by mutableStateOf(false)

    var showConvertToCreditBottomSheet by mutableStateOf(false)

    /**
     * A non-null value both shows the terms confirmation sheet and supplies its fee text;
     * hideTermsConfirmationBottomSheet sets it back to null.
     */
    var termsConfirmationBottomSheetFee: String? by mutableStateOf(null)

    /**
     * Whether the withdraw amount is being validated/calculated for convert-to-credit.
     */
    private val _isCalculatingCreditAmount = MutableStateFlow(false)
    /**
     * Read-only view, so callers can watch the flag but not change it.
     * performConvertToCreditWithdraw suspends on it until it reads false.
     */
    val isCalculatingCreditAmount: StateFlow<Boolean>
        get() = _isCalculatingCreditAmount.asStateFlow()

    /**
     * Whether PayPal/Venmo withdrawal is enabled
     */
    internal var paypalVenmoEnabled by mutableStateOf(false)

    /**
     * Whether convert-to-credit withdrawal is available (service available + feature flag)
     */
    var isC2CAvailable by mutableStateOf(false)

    /**
     * User's saved wallets (PayPal/Venmo)
     */
    var userWallets by mutableStateOf<List<UserWalletType>?>(null)
    /**
     * True while fetchUserWallets is collecting; shouldShowPaypal and shouldShowVenmo stay false
     * during that time, and also while userWallets is still null.
     */
    var isLoadingWallets by mutableStateOf(false)

    /**
     * Whether PayPal withdrawal should be shown (feature enabled + user has PayPal wallet)
     */
    val shouldShowPaypal: Boolean
        get() = paypalVenmoEnabled && !isLoadingWallets && userWallets?.contains(UserWalletType.PAYPAL) == true

    /**
     * Whether Venmo withdrawal should be shown (feature enabled + user has Venmo wallet)
     */
    val shouldShowVenmo: Boolean
        get() = paypalVenmoEnabled && !isLoadingWallets && userWallets?.contains(UserWalletType.VENMO) == true

    /**
     * The lookup currently in flight. Each updateAmount cancels it, so only the newest amount's
     * result is applied.
     */
    private var updateAmountJob: Job? = null

    /**
     * fetchConfiguration only launches a coroutine, so uiState is already Loaded before
     * configuration or the user has arrived.
     */
    init {
        fetchConfiguration()
        _uiState.value = WithdrawFundsUiState.Loaded
        // Reports the flow name to sardineHandler once per view model instance.
        sardineHandler.updateFlow("withdrawlFunds")
    }

    private fun fetchConfiguration() {
        viewModelScope.launch {
            // Convert-to-credit is offered only when the service reports it is available and the
            // CONVERT_TO_CREDIT gate also passes; the gate is not checked when the service is
            // unavailable.
            isC2CAvailable = if (convertToCreditService.isAvailable()) {
                featureFlagRepository.checkGate(Gate.CONVERT_TO_CREDIT)
            } else {
                false
            }

            // Starts the first lookup for the default amount of 20 once availability is known.
            updateAmount(withdrawInfoState.amount)

            // launchIn(this) makes the configuration and user collectors children of this launch,
            // so they keep running until viewModelScope is cancelled. They start right after the
            // lookup is launched, without waiting for it to finish.
            configurationRepository.getLatestConfiguration()
                .onEach { latestConfiguration ->
                    applyConfiguration(latestConfiguration)
                }
                .launchIn(this)

            // Fetch current user
            userRepository.getCurrentUserFlow()
                .onEach { user ->
                    currentUser = user
                    // Each user emission may prefill the check address and then starts a fresh
                    // wallet fetch; a null user skips the fetch.
                    setCheckAddressFromUser()
                    user?.let { fetchUserWallets(it.id) }
                }
                .launchIn(this)
        }
    }


    fun updateAmountText(newText: String) {
        withdrawAmountText = newText
        val newAmount = newText.toDoubleOrNull() ?: 0.0
        updateAmount(if (newAmount.isFinite()) newAmount else 0.0)
    }

    /**
     * Stores the amount right away and restarts the lookup. A timeout after 15 seconds yields null
     * and clears the error. Any other exception keeps the previous method and sets
     * convertToCreditError. Cancellation by a newer call changes neither. The finally block clears
     * the calculating flag in every case.
     */
    fun updateAmount(newAmount: Double) {
        withdrawInfoState = withdrawInfoState.copy(amount = newAmount)

        updateAmountJob?.cancel()
        updateAmountJob = viewModelScope.launch {
            _isCalculatingCreditAmount.value = true
            try {
                convertToCreditWithdrawMethod = withTimeoutOrNull(15_000) {
                    convertToCreditService.getConvertToCreditWithdrawMethod(withdrawInfoState.amount)
                }
                convertToCreditError = null
            } catch (_: CancellationException) {
                // do nothing, job was cancelled
            } catch (_: Exception) {
                convertToCreditError = "There has been an error loading the convert to credit info."
            } finally {
                _isCalculatingCreditAmount.value = false
            }

        }
    }

    fun updateShowPhysicalCheckBottomSheet(showPhysicalCheck: Boolean) {
        showPhysicalCheckBottomSheet = showPhysicalCheck
    }

    fun updateShowACHBottomSheet(showAch: Boolean) {
        showACHBottomSheet = showAch
    }

    fun updateShowConvertToCreditBottomSheet(showConvertToCredit: Boolean) {
        showConvertToCreditBottomSheet = showConvertToCredit
    }

    fun hideTermsConfirmationBottomSheet() {
        termsConfirmationBottomSheetFee = null
    }

    /**
     * Records the method as withdrawMethod and opens that method's sheet. PayPal, Venmo and Nuvei
     * open the terms confirmation by setting its fee from the matching configuration field; the
     * other three raise their own sheet flag.
     */
    fun setWithdrawMethod(withdrawMethod: WithdrawMethod) {
        withdrawInfoState = withdrawInfoState.copy(
            withdrawMethod = withdrawMethod
        )
        // withdrawFunds and the prompt result read this field, not withdrawMethod, to choose how
        // to submit.
        withdrawInfoState.lastSelectWithdrawType = withdrawMethod
        when (withdrawMethod) {
            WithdrawMethod.PayPal -> {
                // PayPal withdraw method bottom sheet is terms confirmation
                termsConfirmationBottomSheetFee =
                    wholeNumberOrRoundTwoDecimalString(configuration.paypalWithdrawFeeFixed)
            }
            WithdrawMethod.Venmo -> {
                // Venmo withdraw method bottom sheet is terms confirmation
                termsConfirmationBottomSheetFee =
                    wholeNumberOrRoundTwoDecimalString(configuration.venmoWithdrawFeeFixed)
            }
            is WithdrawMethod.Nuvei -> termsConfirmationBottomSheetFee =
                wholeNumberOrRoundTwoDecimalString(configuration.achWithdrawalFeeFixed)
            is WithdrawMethod.PhysicalCheck -> showPhysicalCheckBottomSheet = true
            is WithdrawMethod.ConvertToCredit -> showConvertToCreditBottomSheet = true
            is WithdrawMethod.ACHDeposit -> showACHBottomSheet = true
            // Unknown updates the selection but opens no sheet.
            WithdrawMethod.Unknown -> Unit
        }
    }

    /**
     * Updates the one ACH field chosen by achInfoType, leaving the others as they were. The number
     * fields take value.toString(). AccountType needs an AccountType instance, or the cast throws
     * ClassCastException. Every call also resets uiState to Loaded.
     */
    fun updateACHInfo(achInfoType: ACHInfoType, value: Any) {
        _uiState.value = WithdrawFundsUiState.Loaded
        val newAchInfo = when (achInfoType) {
            is ACHInfoType.AccountNumber -> withdrawInfoState.copy(
                achInfo = withdrawInfoState.achInfo.copy(
                    accountNumber = value.toString()
                )
            )
            is ACHInfoType.AccountType -> withdrawInfoState.copy(
                achInfo = withdrawInfoState.achInfo.copy(
                    accountType = value as AccountType
                )
            )
            is ACHInfoType.ConfirmAccountNumber -> withdrawInfoState.copy(
                achInfo = withdrawInfoState.achInfo.copy(
                    confirmAccountNumber = value.toString()
                )
            )
            is ACHInfoType.RoutingNumber -> withdrawInfoState.copy(
                achInfo = withdrawInfoState.achInfo.copy(
                    routingNumber = value.toString()
                )
            )
        }
        withdrawInfoState = newAchInfo
    }

    /**
     * Returns false and publishes the message when achInfo.validate yields one. A valid form
     * returns true and leaves bankAccountError as it was.
     */
    fun validateACHInfo(): Boolean {
        val validate = withdrawInfoState.achInfo.validate
        if (validate != null) {
            bankAccountError = validate
            return false
        }
        return true
    }

    fun clearErrors() {
        _dialogState.value = WithdrawFundsDialogState.None
    }

    fun updateAuthorizationAgreement(isAgreed: Boolean) {
        withdrawInfoState = withdrawInfoState.copy(
            achInfo = withdrawInfoState.achInfo.copy(approvesAuthorizationAgreement = isAgreed)
        )
    }

    /**
     * Only the isAgreed flag changes; the entered address fields are kept.
     */
    fun updateAddressConfirmation(isAgreed: Boolean) {
        withdrawInfoState = withdrawInfoState.copy(
            checkAddress = withdrawInfoState.checkAddress.copy(confirmAddress = isAgreed)
        )
    }

    /**
     * Private Nuvei controls
     */
    val nuveiTransactionStatus = MutableSharedFlow<TransactionStatus>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    /**
     * Nuvei tracking has two stages: observeTransactionsJob waits for a new transaction, and
     * nuveiTransactionJob follows its status. cancelNuveiTransactionJobIfAvailable stops both.
     */
    private var observeTransactionsJob: Job? = null
    private var nuveiTransactionJob: Job? = null
    internal val _nuveiBottomSheetState = MutableStateFlow<NuveiBottomSheetState>(NuveiBottomSheetState.Hidden)

    val nuveiBottomSheetState: StateFlow<NuveiBottomSheetState> = _nuveiBottomSheetState

    /**
     * Stops at the SSN dialog when it is required. Otherwise it requests an ACH provider URL for
     * the current amount on ioDispatcher, with a return link that carries packageName. Success
     * shows the sheet with the URL and starts waiting for the resulting transaction. Fail hides
     * the sheet and posts the failure snackbar. Other states are ignored.
     */
    internal fun generateNuveiUrl() {
        if (shouldShowSSNPopup()) {
            shouldShowSSNDialog.value = true
            return
        }

        viewModelScope.launch(ioDispatcher) {
            _nuveiBottomSheetState.value = NuveiBottomSheetState.Loading
            fundsRepository.getNuveiProviderUrl(
                "https://app.example",
                "lucra://returntowithdraw/$packageName",
                withdrawInfoState.amount,
                true,
                urlPaymentMethod = NuveiUrlPaymentMethod.ACH
            ).collect { async ->
                when (async) {
                    is Success -> {
                        _nuveiBottomSheetState.value = NuveiBottomSheetState.Loaded(async())
                        // Watching begins only after a URL is shown, so only transaction lists
                        // that arrive from then on can match.
                        observeTransactions()
                    }
                    is Fail -> {
                        _nuveiBottomSheetState.value = NuveiBottomSheetState.Hidden
                        failedNuveiTransaction()
                    }
                    else -> Unit
                }
            }
        }
    }

    internal fun showDialog(dialogState: WithdrawFundsDialogState) {
        _dialogState.value = dialogState
    }

    /**
     * Cancels both jobs and clears their handles, so a repeated call does nothing extra, then
     * resets listeners to UNKNOWN.
     */
    private fun cancelNuveiTransactionJobIfAvailable() {
        observeTransactionsJob?.cancel()
        observeTransactionsJob = null

        nuveiTransactionJob?.cancel()
        nuveiTransactionJob = null

        // tryEmit cannot fail here, because the one-slot buffer drops its oldest value. With no
        // collector, the UNKNOWN reset is discarded, since replay is 0.
        nuveiTransactionStatus.tryEmit(TransactionStatus.UNKNOWN)
    }

    /**
     * Resets the status stream to UNKNOWN but, unlike hideNuveiBottomSheet, leaves the
     * subscription running.
     */
    internal fun completedNuveiTransaction() {
        nuveiTransactionStatus.tryEmit(TransactionStatus.UNKNOWN)
    }

    internal fun failedNuveiTransaction() {
        emitSideEffect(
            WithdrawFundsSideEffect.ShowFailedSnackBar(
                message = GENERIC_WITHDRAW_ERROR
            )
        )
    }

    /**
     * Hiding the sheet also ends both tracking jobs.
     */
    internal fun hideNuveiBottomSheet() {
        _nuveiBottomSheetState.value = NuveiBottomSheetState.Hidden
        cancelNuveiTransactionJobIfAvailable()
    }

    /**
     * drop(1) discards the list the repository emits first. first then waits for a later non-empty
     * list, and map keeps only its first element. For example, if the stored list is [A] and a
     * later emission is [B, A], B's id is subscribed to. If the Async holds no value, nothing is
     * subscribed.
     */
    internal fun observeTransactions() {
        observeTransactionsJob = viewModelScope.launch(ioDispatcher) {
            // Skip the current value and wait for a newly arrived transaction list
            val transactionAsync = transactionsRepository.observeTransactions()
                .drop(1)
                .first { async -> async()?.isNotEmpty() == true }
                .map { transactions -> transactions.first() }

            val transaction = transactionAsync.invoke()
            if (transaction != null) {
                nuveiTransactionSubscription(transaction.id)
            }
        }
    }

    /**
     * Cancels earlier tracking first, including the observeTransactionsJob that calls it; that
     * caller has no work left afterwards. The new job is launched in viewModelScope rather than as
     * the caller's child, so it outlives that cancellation. It forwards each status into
     * nuveiTransactionStatus.
     */
    private fun nuveiTransactionSubscription(id: String) {
        cancelNuveiTransactionJobIfAvailable()
        nuveiTransactionJob = viewModelScope.launch {
            transactionsRepository.transactionSubscription(
                id = id,
                coroutineScope = this
            ).collect { status ->
                nuveiTransactionStatus.emit(status)
            }
        }
    }

    /**
     * Suspends until no lookup is running, then submits the stored method. A null method closes
     * the sheet, returns uiState to Loaded and posts the failure snackbar. ConvertToCreditCollector
     * turns the answered status into the success or failure snackbar.
     */
    private fun performConvertToCreditWithdraw() {
        viewModelScope.launch(Dispatchers.IO) {
            val isCalculating = isCalculatingCreditAmount.first { calculating -> !calculating }
            if (convertToCreditWithdrawMethod == null || isCalculating) {
                showConvertToCreditBottomSheet = false
                _uiState.value = WithdrawFundsUiState.Loaded
                emitSideEffect(
                    WithdrawFundsSideEffect.ShowFailedSnackBar(
                        message = GENERIC_WITHDRAW_ERROR
                    )
                )
                return@launch
            }

            showConvertToCreditBottomSheet = false

            fundsRepository.withdrawWithConvertToCredit(
                convertToCreditWithdrawMethod!!
            ).collect(ConvertToCreditCollector(this@WithdrawFundsViewModel))
        }
    }

    /**
     * Copies name, both address lines, city, state, zip and phone from the user's private info, with the
     * state abbreviation mapped through State.findByAbbrev. This runs only while no check-address
     * field is filled, so text the user has entered survives later user emissions.
     */
    internal fun setCheckAddressFromUser() {
        if (!withdrawInfoState.checkAddress.isAnyFilledOut()) {
            currentUser?.privateInfo?.let { privateInfo ->
                withdrawInfoState = withdrawInfoState.copy(
                    checkAddress = withdrawInfoState.checkAddress.copy(
                        firstName = privateInfo.firstName,
                        lastName = privateInfo.lastName,
                        address = privateInfo.address,
                        addressLine2 = privateInfo.addressLine2,
                        city = privateInfo.city,
                        state = State.findByAbbrev(privateInfo.state),
                        zip = privateInfo.zip,
                        phoneNumber = privateInfo.phoneNumber
                    )
                )
            }
        }
    }

    /**
     * Sets the wallets from Success. Fail and a thrown exception both give an empty list, so the
     * PayPal and Venmo options end up hidden rather than left pending. isLoadingWallets is cleared
     * in finally whatever the outcome.
     */
    internal fun fetchUserWallets(userId: String) {
        viewModelScope.launch {
            isLoadingWallets = true
            try {
                fundsRepository.fetchUserWallets(userId).collect { async ->
                    when (async) {
                        is Success -> userWallets = async()
                        is Fail -> {
                            // On error, assume no wallets linked (safe default)
                            userWallets = emptyList()
                        }
                        else -> Unit
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Failed to fetch user wallets")
                userWallets = emptyList()
            } finally {
                isLoadingWallets = false
            }
        }
    }

    /**
     * True only when private info exists, reports taxInfoCollected as false, and the configuration
     * requires SSN. A missing user, missing private info or a null taxInfoCollected all make
     * notCollectedTaxInfo false, and so the result is false.
     */
    private fun shouldShowSSNPopup(): Boolean {
        val privateInfo = currentUser?.privateInfo
        val notCollectedTaxInfo = privateInfo?.taxInfoCollected?.not() ?: false
        val isSSNMandatoryFromConfig = configuration.requireSSNForWithdrawal
        return notCollectedTaxInfo && isSSNMandatoryFromConfig
    }

    fun sentToSSNForm() {
        shouldShowSSNDialog.value = false
    }

    fun hideSecurityRequired() {
        deviceSecurityRequired = false
    }

    /**
     * Checks run in this order and the first failure wins: amount outside the limits, SSN needed,
     * device not secured, then method readiness. Both limits are inclusive: with a range of 10 to
     * 500, 5 fails and 10 passes. ConvertToCredit, PayPal and Venmo go straight to the prompt. ACH
     * and check first need isFilledOut. Unknown shows the fill-out error.
     */
    fun withdrawFunds(context: Context, fragment: Fragment?) {
        if (withdrawInfoState.amount > configuration.maxWithdrawalAmount ||
            withdrawInfoState.amount < configuration.minWithdrawalAmount
        ) {
            _dialogState.value = WithdrawFundsDialogState.Error(
                message = "Please enter an amount between $${configuration.minWithdrawalAmount.roundTwoDecimalStringFormatted()} and $${configuration.maxWithdrawalAmount.roundTwoDecimalStringFormatted()}"
            )
            return
        }

        if (shouldShowSSNPopup()) {
            shouldShowSSNDialog.value = true
            return
        }

        if (deviceSecurity.isDeviceSecured(context).not()) {
            deviceSecurityRequired = true
            return
        }

        when (withdrawInfoState.lastSelectWithdrawType) {
            WithdrawMethod.ConvertToCredit, WithdrawMethod.PayPal, WithdrawMethod.Venmo -> promptDeviceSecurityForWithdrawal(context, fragment)
            is WithdrawMethod.ACHDeposit, is WithdrawMethod.PhysicalCheck -> {
                if (withdrawInfoState.isFilledOut()) {
                    promptDeviceSecurityForWithdrawal(context, fragment)
                } else {
                    _dialogState.value = WithdrawFundsDialogState.Error(
                        message = "Please fill out all the withdraw information"
                    )
                }
            }
            WithdrawMethod.Unknown -> _dialogState.value = WithdrawFundsDialogState.Error(
                message = "Please fill out all the withdraw information"
            )
            else -> {} //do nothing
        }
    }

    /**
     * Prompts for device security through the host FragmentActivity, falling back to the given fragment.
     */
    private fun promptDeviceSecurityForWithdrawal(context: Context, fragment: Fragment?) {
        // Either prompt sends its result to evaluateBiometricResultForWithdrawal. If neither host
        // is usable, the error is logged and shown as a dialog without prompting.
        val fragmentActivity = context.findActivity() as? FragmentActivity
        if (fragmentActivity != null) {
            deviceSecurity.promptForDeviceSecurity(activity = fragmentActivity) { result ->
                evaluateBiometricResultForWithdrawal(result)
            }
        } else if (fragment != null) {
            deviceSecurity.promptForDeviceSecurity(fragment = fragment) { result ->
                evaluateBiometricResultForWithdrawal(result)
            }
        } else {
            Timber.e("Unable to prompt device security: host is not a FragmentActivity and no Fragment was provided.")
            _dialogState.value = WithdrawFundsDialogState.Error(
                "Unable to verify device security. Please try again."
            )
        }
    }

    /**
     * Fail and Error show different error dialogs, and only Success submits. Submission first sets
     * Loading with a message. ConvertToCredit then hands off to performConvertToCreditWithdraw,
     * which starts its own coroutine.
     */
    private fun evaluateBiometricResultForWithdrawal(result: DeviceSecurity.SecurityPromptResult) {
        when (result) {
            is DeviceSecurity.SecurityPromptResult.Fail -> {
                _dialogState.value = WithdrawFundsDialogState.Error(
                    message = "There has been an error launching biometrics. Please try again later."
                )
            }

            is DeviceSecurity.SecurityPromptResult.Error -> {
                _dialogState.value = WithdrawFundsDialogState.Error(
                    "Unable to verify device security. Please try again."
                )
            }

            is DeviceSecurity.SecurityPromptResult.Success -> {
                viewModelScope.launch(Dispatchers.IO) {
                    _uiState.value = WithdrawFundsUiState.Loading(
                        overlayText = "Submitting withdrawal..."
                    )

                    val withdrawType = withdrawInfoState.lastSelectWithdrawType
                    if (withdrawType == WithdrawMethod.ConvertToCredit) {
                        performConvertToCreditWithdraw()
                        return@launch
                    }

                    // ACH and check send the whole withdrawInfoState along with configuration,
                    // while PayPal and Venmo send only the amount. Unknown shows the fill-out
                    // error and returns. Any other method yields an empty flow, so the collect
                    // below ends without a result.
                    val withdrawFunds = when (withdrawType) {
                        is WithdrawMethod.ACHDeposit,
                        is WithdrawMethod.PhysicalCheck -> {
                            fundsRepository.withdrawFunds(
                                withdrawInfoState,
                                configuration
                            )
                        }
                        WithdrawMethod.PayPal -> {
                            fundsRepository.withdrawFundsViaPaypal(withdrawInfoState.amount)
                        }
                        WithdrawMethod.Venmo -> {
                            fundsRepository.withdrawFundsViaVenmo(withdrawInfoState.amount)
                        }
                        WithdrawMethod.Unknown -> {
                            _dialogState.value = WithdrawFundsDialogState.Error(
                                message = "Please fill out all the withdraw information"
                            )
                            return@launch
                        }
                        WithdrawMethod.ConvertToCredit -> {
                            flowOf(
                                Fail(
                                    error = Exception("There has been a error.")
                                )
                            )
                        }
                        else -> flowOf()
                    }

                    // Success and Fail both end the Loading state, and each posts its snackbar; a
                    // failure's text comes from withdrawalErrorMessage.
                    withdrawFunds.collect(BiometricWithdrawalResultCollector(this@WithdrawFundsViewModel, withdrawType))
                }
            }
        }
    }

    /**
     * Turns a failure into dialog text. A null or blank message gives the default text. Any other
     * message is shown as it is, unless it contains "You must deposit via"; then the sentence is
     * rebuilt with the method's friendly name, falling back to "bank" when the method is not a
     * BrainTreeSupportedWithdrawMethod. For example, such an error for ACHDeposit reads "You must
     * deposit via bank in order to withdraw using this method."
     */
    internal fun withdrawalErrorMessage(error: Throwable?, method: WithdrawMethod): String {
        val errorMessage = error?.message

        return when {
            errorMessage.isNullOrBlank() -> GENERIC_WITHDRAW_ERROR

            errorMessage.contains("You must deposit via") -> {
                val methodName = (method as? BrainTreeSupportedWithdrawMethod)?.getHumanFriendlyName() ?: "bank"
                "You must deposit via $methodName in order to withdraw using this method."
            }

            else -> errorMessage
        }
    }

    /**
     * Emit
     */
    internal fun emitSideEffect(effect: WithdrawFundsSideEffect) = intent {
        // Posts through the Orbit container inside an intent, so the effect reaches whoever
        // collects the container's side effects.
        postSideEffect(effect)
    }

    /**
     * Track
     */
    internal fun trackAnalytic(fromParts: AnalyticParts) {
        // Passes the analytic parts to the logger unchanged.
        logger.trackFromParts(parts = fromParts)
    }
}
