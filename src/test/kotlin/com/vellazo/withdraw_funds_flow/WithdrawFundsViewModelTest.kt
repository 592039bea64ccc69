/*
 * Exercises WithdrawFundsViewModel directly, without any screen. Each test builds it from
 * SdkDependencies whose repositories are all one InMemoryBackend, waits until the user and
 * configuration have loaded, then calls its methods. It checks the state fields, the error dialog,
 * the side effects and the backend's balance. Side effects are read by collecting the container's
 * sideEffectFlow on a background scope, and awaitMain polls until a condition holds. JUnit makes a
 * new test object per test, so each test gets a fresh backend. Tests change the user or
 * configuration before calling viewModel() unless they are checking a live update.
 */
package com.vellazo.withdraw_funds_flow

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.MutableCreationExtras
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.common.convert_credit.ConvertToCreditProvider
import com.vellazo.common.convert_credit.ConvertToCreditService
import com.vellazo.data.model.ACHInfoType
import com.vellazo.data.model.AccountType
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserWalletType
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.stubs.InMemoryBackend
import com.vellazo.stubs.KeyguardDeviceSecurity
import com.vellazo.stubs.RateConvertToCreditProvider
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawFundsViewModelTest {
    /**
     * The default 250.0 balance, with 100 ms payment-session steps so the bank-page test completes
     * quickly.
     */
    private val backend = InMemoryBackend(sessionStepMillis = 100)
    /**
     * Cancelled in tearDown so side-effect and status collectors do not outlive their test.
     */
    private val collectors = CoroutineScope(Dispatchers.Default)
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        setDeviceSecure(true)
        // withdrawFunds takes an activity, so a real set-up FragmentActivity is built for it.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = collectors.cancel()

    /**
     * Passing null or a throwing lambda reaches ConvertToCreditService unchanged. This lets a test
     * exercise a failing offer lookup.
     */
    private fun viewModel(provider: ConvertToCreditProvider? = RateConvertToCreditProvider()): WithdrawFundsViewModel {
        val deps = SdkDependencies(
            sardineHandler = SardineHandler(),
            configurationRepository = backend,
            fundsRepository = backend,
            userRepository = backend,
            transactionsRepository = backend,
            featureFlagRepository = backend,
            convertToCreditService = ConvertToCreditService(provider),
            deviceSecurity = KeyguardDeviceSecurity(),
            lucraLogger = LucraLogger(),
            packageName = "com.example.host",
            ioDispatcher = Dispatchers.IO,
        )
        val viewModel = WithdrawFundsViewModel.Factory(deps).create(WithdrawFundsViewModel::class.java, MutableCreationExtras())
        // A positive maximum, 500 from the backend, shows that the backend configuration has
        // replaced whatever the view model held before.
        awaitMain { viewModel.currentUser != null && viewModel.configuration.maxWithdrawalAmount > 0 }
        return viewModel
    }

    private fun WithdrawFundsViewModel.nextSideEffect(): WithdrawFundsSideEffect {
        var effect: WithdrawFundsSideEffect? = null
        // first() takes one effect and ends its collection. The value is written on a background
        // thread, and awaitMain waits for it.
        collectors.launch { effect = container.sideEffectFlow.first() }
        awaitMain { effect != null }
        return effect!!
    }

    private fun WithdrawFundsViewModel.withdraw(method: WithdrawMethod, amount: String) {
        // The order matters: the amount and method must be set before withdrawFunds reads them.
        updateAmountText(amount)
        setWithdrawMethod(method)
        withdrawFunds(activity, null)
    }

    private val WithdrawFundsViewModel.dialogMessage
        get() = (dialogState.value as? WithdrawFundsDialogState.Error)?.message

    @Test
    fun typingAnAmountReloadsTheConvertToCreditOfferAndBadTextCountsAsZero() {
        val viewModel = viewModel()
        viewModel.updateAmountText("35")
        // The offer reloads asynchronously after the amount changes, so the test waits for one
        // built for 35.
        awaitMain { viewModel.convertToCreditWithdrawMethod?.withdrawAmount == 35.0 }
        assertEquals("42 Credits for $35", viewModel.convertToCreditWithdrawMethod?.title)

        viewModel.updateAmountText("abc")
        // Text that does not parse leaves an amount of 0.0 instead of throwing.
        assertEquals(0.0, viewModel.withdrawInfoState.amount, 0.0)
    }

    @Test
    fun aFailedConvertToCreditLookupSetsTheErrorLine() {
        // A lambda that throws stands in for the provider, through SAM conversion.
        val viewModel = viewModel(provider = { error("provider down") })
        awaitMain { viewModel.convertToCreditError != null }
        assertEquals("There has been an error loading the convert to credit info.", viewModel.convertToCreditError)
    }

    @Test
    fun paypalShowsOnlyOnceTheConfigurationAndTheUsersWalletAllowIt() {
        // Only PayPal is linked, so Venmo stays hidden even though the configuration enables both.
        backend.wallets = listOf(UserWalletType.PAYPAL)
        val viewModel = viewModel()
        awaitMain { viewModel.userWallets != null && !viewModel.isLoadingWallets }
        assertTrue(viewModel.shouldShowPaypal)
        assertFalse(viewModel.shouldShowVenmo)
    }

    @Test
    fun amountLimitsAreInclusiveAndOutsideThemTheErrorDialogShows() {
        val viewModel = viewModel()
        // 500.01 is just above the 500.0 maximum. 9.99 below is just under the 10.0 minimum.
        viewModel.withdraw(WithdrawMethod.PayPal, "500.01")
        assertEquals("Please enter an amount between $10.00 and $500.00", viewModel.dialogMessage)
        viewModel.clearErrors()

        viewModel.withdraw(WithdrawMethod.PayPal, "9.99")
        assertEquals("Please enter an amount between $10.00 and $500.00", viewModel.dialogMessage)
        viewModel.clearErrors()

        // Exactly 10 passes, so both limits are inclusive: 250 − 10 = 240.
        viewModel.withdraw(WithdrawMethod.PayPal, "10")
        assertEquals(WithdrawFundsSideEffect.ShowSuccessSnackBar, viewModel.nextSideEffect())
        assertEquals(240.0, backend.balance, 0.0)
    }

    @Test
    fun paypalWithdrawalLowersTheBalanceAndPostsSuccess() {
        val viewModel = viewModel()
        viewModel.withdraw(WithdrawMethod.PayPal, "20")
        assertEquals(WithdrawFundsSideEffect.ShowSuccessSnackBar, viewModel.nextSideEffect())
        assertEquals(230.0, backend.balance, 0.0)
        // The backend's user flow emits the lowered balance, and the view model's user catches up
        // with it.
        awaitMain { viewModel.currentUser?.privateInfo?.balance == 230.0 }
    }

    @Test
    fun aWithdrawalAboveTheBalanceShowsItsFailureMessage() {
        // A 15.0 balance is below the 20 asked for, so the backend's debit refuses it.
        backend.changeUser { it.copy(privateInfo = it.privateInfo!!.copy(balance = 15.0)) }
        val viewModel = viewModel()
        viewModel.withdraw(WithdrawMethod.Venmo, "20")
        assertEquals(
            WithdrawFundsSideEffect.ShowFailedSnackBar("Insufficient funds: your available balance is $15.00."),
            viewModel.nextSideEffect(),
        )
        assertEquals(15.0, backend.balance, 0.0)
    }

    @Test
    fun aDepositFirstErrorNamesTheWalletAndABlankOneGetsTheDefaultText() {
        val viewModel = viewModel()
        assertEquals(
            "You must deposit via PayPal in order to withdraw using this method.",
            viewModel.withdrawalErrorMessage(Exception("You must deposit via card first"), WithdrawMethod.PayPal),
        )
        assertEquals(
            "You must deposit via bank in order to withdraw using this method.",
            viewModel.withdrawalErrorMessage(Exception("You must deposit via card first"), WithdrawMethod.ACHDeposit()),
        )
        assertEquals(
            "There was an error with the withdrawal. You can try again or contact our support for assistance.",
            viewModel.withdrawalErrorMessage(Exception(" "), WithdrawMethod.PayPal),
        )
    }

    @Test
    fun aUserOwingTaxInfoIsSentToTheSsnFormOnlyWhenTheConfigurationRequiresIt() {
        backend.changeUser { it.copy(privateInfo = it.privateInfo!!.copy(taxInfoCollected = false)) }
        val viewModel = viewModel()
        viewModel.withdraw(WithdrawMethod.PayPal, "20")
        // The first attempt only raises the SSN dialog, so the balance is untouched.
        assertTrue(viewModel.shouldShowSSNDialog.value)
        assertEquals(250.0, backend.balance, 0.0)

        viewModel.sentToSSNForm()
        backend.configuration.value = backend.configuration.value!!.copy(requireSSNForWithdrawal = false)
        awaitMain { !viewModel.configuration.requireSSNForWithdrawal }
        // The amount and method are still set from the first withdraw call, so only withdrawFunds
        // is repeated.
        viewModel.withdrawFunds(activity, null)
        assertFalse(viewModel.shouldShowSSNDialog.value)
        assertEquals(WithdrawFundsSideEffect.ShowSuccessSnackBar, viewModel.nextSideEffect())
    }

    @Test
    fun anUnsecuredDeviceIsAskedToBeSecuredAndNothingMoves() {
        setDeviceSecure(false)
        val viewModel = viewModel()
        viewModel.withdraw(WithdrawMethod.PayPal, "20")
        assertTrue(viewModel.deviceSecurityRequired)
        assertEquals(250.0, backend.balance, 0.0)
    }

    @Test
    fun achWithdrawalNeedsTheFilledOutFormThenPostsPending() {
        val viewModel = viewModel()
        viewModel.withdraw(WithdrawMethod.ACHDeposit(), "50")
        // Without routing, account and type details, the ACH attempt is refused before any money
        // moves.
        assertEquals("Please fill out all the withdraw information", viewModel.dialogMessage)
        viewModel.clearErrors()

        viewModel.updateACHInfo(ACHInfoType.RoutingNumber, "021000021")
        viewModel.updateACHInfo(ACHInfoType.AccountNumber, "12345678")
        viewModel.updateACHInfo(ACHInfoType.ConfirmAccountNumber, "12345678")
        viewModel.updateACHInfo(ACHInfoType.AccountType, AccountType.Checking)
        viewModel.updateAuthorizationAgreement(true)
        // The routing number is 9 digits, the two account numbers match, the account type is set
        // and the authorization is agreed.
        assertTrue(viewModel.validateACHInfo())
        viewModel.withdrawFunds(activity, null)
        assertEquals(WithdrawFundsSideEffect.ShowPendingSnackBar, viewModel.nextSideEffect())
        // The backend records ACH withdrawals as PENDING and debits at once: 250 − 50 = 200.
        assertEquals(200.0, backend.balance, 0.0)
    }

    @Test
    fun aConvertToCreditConversionTheBackendRefusesShowsTheFailureSnackbar() {
        backend.changeUser { it.copy(privateInfo = it.privateInfo!!.copy(balance = 15.0)) }
        val viewModel = viewModel()
        viewModel.updateAmountText("20")
        // The test waits for the offer for 20 before choosing it, so the conversion uses that
        // amount.
        awaitMain { viewModel.convertToCreditWithdrawMethod?.withdrawAmount == 20.0 }
        viewModel.setWithdrawMethod(WithdrawMethod.ConvertToCredit)
        viewModel.withdrawFunds(activity, null)
        // The backend answers Success with status FAILED when the debit is refused, and the view
        // model still posts a failure.
        assertTrue(viewModel.nextSideEffect() is WithdrawFundsSideEffect.ShowFailedSnackBar)
        assertEquals(15.0, backend.balance, 0.0)
    }

    @Test
    fun nuveiUrlRequestShowsTheSessionAndItsCompletedStatusArrives() {
        val viewModel = viewModel()
        val statuses = CopyOnWriteArrayList<TransactionStatus>()
        // Collection starts before the URL is requested so no status is missed.
        collectors.launch { viewModel.nuveiTransactionStatus.collect { statuses += it } }
        viewModel.updateAmountText("40")
        viewModel.generateNuveiUrl()

        awaitMain { viewModel.nuveiBottomSheetState.value is NuveiBottomSheetState.Loaded }
        val url = (viewModel.nuveiBottomSheetState.value as NuveiBottomSheetState.Loaded).url
        // Exactly one session id in the URL must map to the 40 that was asked for.
        assertEquals(40.0, backend.sessions.entries.single { url.contains(it.key) }.value, 0.0)
        // The package name from the dependencies appears in the URL, through the return address it
        // is built with.
        assertTrue(url.contains("com.example.host"))
        // The backend debits after one session step, then marks the transaction COMPLETED after a
        // second step.
        awaitMain { TransactionStatus.COMPLETED in statuses }
        // 250 − 40 = 210.
        assertEquals(210.0, backend.balance, 0.0)
    }
}
