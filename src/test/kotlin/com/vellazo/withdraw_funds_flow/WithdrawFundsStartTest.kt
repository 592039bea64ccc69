/*
 * Drives the withdraw-funds screens end to end under Robolectric. Each test hands an
 * InMemoryBackend to WithdrawFundsHost, launches WithdrawFundsHostActivity, then clicks and types
 * through the Compose semantics tree and checks what is shown, the backend's balance and the
 * messages logged through Timber. Every lookup polls the semantics tree until its node appears or
 * a timeout throws, so no test sleeps for fixed times on screen content. The backend, the log
 * recorder and the scenario are per-test state, and start must run in every test because tearDown
 * closes the scenario. Later screens are reached either by clicking or by navigating the host
 * fragment's NavController straight to a route.
 */
package com.vellazo.withdraw_funds_flow

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.VerificationStatus
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.stubs.InMemoryBackend
import com.vellazo.withdraw_funds_flow.host.WITHDRAW_METHOD_ROUTE
import com.vellazo.withdraw_funds_flow.host.WithdrawFundsHost
import com.vellazo.withdraw_funds_flow.host.WithdrawFundsHostActivity
import com.vellazo.withdraw_funds_flow.host.WithdrawFundsHostFragment
import com.vellazo.withdraw_funds_flow.navigation.PhysicalCheckInformationDestination
import com.vellazo.withdraw_funds_flow.navigation.WithdrawFundsDestination
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import timber.log.Timber

/**
 * Every test runs on a 360 by 900 dp screen. The compose rule below is empty because the activity
 * is launched by ActivityScenario in start, not by the rule.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
class WithdrawFundsStartTest {
    /**
     * Compose effects here run on a StandardTestDispatcher, which queues coroutines instead of
     * running them eagerly.
     */
    @get:Rule
    val compose = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    /**
     * Tests look up event names such as WithdrawFunds_Paypal_Pressed and host messages such as
     * "Host: SSN form requested" in its messages.
     */
    private val log = LogRecorder()
    /**
     * Set only by start. Tests then read its balance and sessions after driving the UI.
     */
    private lateinit var backend: InMemoryBackend
    /**
     * A lateinit that start assigns. tearDown reads it, so a test that never calls start fails in
     * tearDown with UninitializedPropertyAccessException.
     */
    private lateinit var scenario: ActivityScenario<WithdrawFundsHostActivity>

    @Before
    fun setUp() {
        // Timber's forest is global, so the recorder is planted per test and uprooted in tearDown.
        // Without that, recorders from earlier tests would pile up and see later messages.
        Timber.plant(log)
        // The device starts out secure. anUnsecuredDeviceShowsTheSecurityRequiredDialog flips this
        // before calling start.
        setDeviceSecure(true)
    }

    @After
    fun tearDown() {
        Timber.uproot(log)
        scenario.close()
    }

    /**
     * The host's static backend and SardineHandler are set before the launch so the activity finds
     * them when it starts. A fresh SardineHandler per test keeps flow names from earlier tests out
     * of the once-only check in the last test. Awaiting "250.00", the default 250.0 balance shown
     * with two decimals, means the user has loaded before any step runs. Every backend passed in
     * here keeps that balance.
     */
    private fun start(backend: InMemoryBackend = InMemoryBackend(sessionStepMillis = 100)) {
        this.backend = backend
        WithdrawFundsHost.backend = backend
        WithdrawFundsHost.sardineHandler = SardineHandler()
        scenario = ActivityScenario.launch(WithdrawFundsHostActivity::class.java)
        awaitText("250.00")
    }

    /**
     * A node matches if any of its Text entries, or its EditableText, equals the text, or contains
     * it when substring is true. For example, the amount field's "20" is found through the
     * EditableText branch. waitUntil polls for up to 10 seconds and throws on timeout.
     */
    private fun awaitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        compose.onAllNodes(SemanticsMatcher("shows $text") { node ->
            val shown = node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
                listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text)
            shown.any { if (substring) it.contains(text) else it == text }
        }).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Unlike awaitText, this checks only Text and only exact equality, so a long dialog body must
     * be passed in full.
     */
    private fun awaitGone(text: String) = compose.waitUntil(5_000) {
        compose.onAllNodes(SemanticsMatcher("shows $text") { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text }
        }).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Waiting first means the node exists before onNode runs. Requiring a click action skips plain
     * labels with the same text. onNode still throws if more than one clickable node carries the
     * text.
     */
    private fun click(text: String) {
        awaitText(text)
        compose.onNode(hasText(text) and hasClickAction()).performClick()
    }

    private fun fragment(): WithdrawFundsHostFragment {
        lateinit var fragment: WithdrawFundsHostFragment
        // single() throws unless the activity holds exactly one fragment. onActivity runs the
        // block before returning, so the lateinit is set by the time it is read.
        scenario.onActivity { fragment = it.supportFragmentManager.fragments.single() as WithdrawFundsHostFragment }
        return fragment
    }

    private fun navigate(route: String) {
        // Jumps to a route without the clicks that would lead there. waitForIdle lets the new
        // destination compose before the test looks for its text.
        fragment().navController.navigate(route)
        compose.waitForIdle()
    }

    private fun viewModel(): WithdrawFundsViewModel {
        val fragment = fragment()
        // getBackStackEntry throws IllegalArgumentException if the start destination is not on the
        // back stack.
        val entry = fragment.navController.getBackStackEntry(WithdrawFundsDestination.route)
        // The provider is scoped to the start destination's back stack entry. It returns the
        // instance already stored there, the one the screens use, so the factory only builds one
        // if none exists.
        return ViewModelProvider(entry, WithdrawFundsViewModel.Factory(WithdrawFundsHost.dependencies(fragment.requireContext())))[WithdrawFundsViewModel::class.java]
    }

    private fun finished(): Boolean {
        // Starts as true, and isFinishing overwrites it from the activity.
        var finishing = true
        scenario.onActivity { finishing = it.isFinishing }
        return finishing
    }

    /** Opens an option's terms sheet (checking its text when given), withdraws and accepts the location prompt. */
    private fun withdrawThroughTerms(option: String, amount: String = "20", terms: String? = null) {
        click(option)
        terms?.let { awaitText(it) }
        // The first $ is literal and the second interpolates, so the default amount gives
        // "Withdraw $20".
        click("Withdraw $$amount")
        click("Allow")
    }

    @Test
    fun theFlowOpensWithTheBalanceTheAllowedOptionsAndTheRulesWarning() {
        start()
        // Built from the backend's minWithdrawalAmount of 10.0.
        awaitText("$10 minimum withdrawal")
        awaitText("Withdrawals are reviewed before they are paid out.")
        // The fee labels come from paypalWithdrawFeeFixed 1.0 and venmoWithdrawFeeFixed 1.5 in the
        // backend configuration.
        awaitText("$1 Flat Fee | Instant Transfer!")
        awaitText("$1.50 Flat Fee | Instant Transfer!")
        awaitText("Instant Bank Transfer")
        // The amount field opens holding "20".
        compose.onNode(hasSetTextAction()).assertTextEquals("20")
        // Polled rather than asserted at once, so the page-load event may arrive after the screen
        // shows.
        compose.waitUntil(5_000) { "WithdrawFunds" in log.messages }
    }

    @Test
    fun typingAnAmountUpdatesTheConvertToCreditCard() {
        start()
        awaitText("24 Credits for $20")
        compose.onNode(hasSetTextAction()).performTextReplacement("35")
        // Both expected titles keep the same ratio: 24 / 20 = 42 / 35 = 1.2 credits per dollar.
        awaitText("42 Credits for $35")
    }

    @Test
    fun theInfoIconOpensTheAvailableFundsDialogAndOkClosesIt() {
        start()
        // The info icon carries no text, content description or editable text. This matcher relies
        // on it being the only clickable node like that, because onNode throws on several matches.
        compose.onNode(hasClickAction() and SemanticsMatcher("unlabelled") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
                SemanticsProperties.EditableText !in it.config
        }).performClick()
        awaitText("Available funds are deposits", substring = true)
        click("Ok")
        awaitGone("Available funds are deposits or winnings that can be withdrawn.\n\nPromotional funds don't appear here and must be used in a matchup before they can be withdrawn.")
    }

    @Test
    fun anAmountAboveTheMaximumShowsTheErrorDialogWhoseContactSupportCallsTheHost() {
        start()
        // 600 is above the backend's maxWithdrawalAmount of 500.0, so the withdrawal is refused
        // before any money moves.
        compose.onNode(hasSetTextAction()).performTextReplacement("600")
        withdrawThroughTerms("$1 Flat Fee | Instant Transfer!", amount = "600")
        awaitText("Please enter an amount between $10.00 and $500.00")
        click("Contact support")
        awaitGone("Please enter an amount between $10.00 and $500.00")
        assertTrue("Host: contact support requested" in log.messages)
        // The balance stays at 250 because the refusal happens before the backend is called.
        assertEquals(250.0, backend.balance, 0.0)
    }

    @Test
    fun aUserOwingTaxInfoIsSentToTheSsnForm() {
        // With taxInfoCollected false and the default requireSSNForWithdrawal true, the withdrawal
        // is diverted to the host's SSN form.
        start(InMemoryBackend().apply { changeUser { it.copy(privateInfo = it.privateInfo!!.copy(taxInfoCollected = false)) } })
        withdrawThroughTerms("$1 Flat Fee | Instant Transfer!")
        compose.waitUntil(5_000) { "Host: SSN form requested" in log.messages }
        assertEquals(250.0, backend.balance, 0.0)
    }

    @Test
    fun aUserNeedingFullKycIsSentToIdVerification() {
        start(InMemoryBackend().apply { changeUser { it.copy(privateInfo = it.privateInfo!!.copy(verificationStatus = VerificationStatus.Unverified)) } })
        click("$1 Flat Fee | Instant Transfer!")
        // Calls click directly instead of withdrawThroughTerms, because no location prompt appears
        // for an unverified user.
        click("Withdraw $20")
        compose.waitUntil(5_000) { "Host: ID verification requested" in log.messages }
        // Counts nodes rather than asserting absence with onNode, which would throw when nothing
        // matches.
        assertTrue(compose.onAllNodesWithTextCount("Allow") == 0)
    }

    private fun androidx.compose.ui.test.junit4.ComposeTestRule.onAllNodesWithTextCount(text: String) =
        onAllNodes(SemanticsMatcher("shows $text") { n -> n.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == text } })
            .fetchSemanticsNodes().size

    @Test
    fun anUnsecuredDeviceShowsTheSecurityRequiredDialog() {
        // Set before start so the flow starts with an insecure device.
        setDeviceSecure(false)
        start()
        withdrawThroughTerms("$1 Flat Fee | Instant Transfer!")
        awaitText("SECURITY REQUIRED")
        assertEquals(250.0, backend.balance, 0.0)
    }

    @Test
    fun paypalShowsItsFeeThenWithdrawsAndGoesBackWithTheSuccessSnackbar() {
        start()
        withdrawThroughTerms("$1 Flat Fee | Instant Transfer!", terms = "I understand that PayPal transfers will complete momentarily and there is a $1 processing fee.")
        awaitText("Funds withdrawal successful")
        // 250 − 20 = 230: the backend debits only the amount, and the $1 fee is not taken off the
        // balance.
        assertEquals(230.0, backend.balance, 0.0)
        // The host activity finishes after a successful withdrawal.
        assertTrue(finished())
        assertTrue("WithdrawFunds_Paypal_Pressed" in log.messages)
    }

    @Test
    fun venmoShowsItsFeeThenWithdrawsAndGoesBackWithTheSuccessSnackbar() {
        start()
        withdrawThroughTerms("$1.50 Flat Fee | Instant Transfer!", terms = "I understand that Venmo transfers will complete momentarily and there is a $1.50 processing fee.")
        awaitText("Funds withdrawal successful")
        assertEquals(230.0, backend.balance, 0.0)
        assertTrue("WithdrawFunds_Venmo_Pressed" in log.messages)
    }

    @Test
    fun instantBankTransferLoadsTheSessionPageAndItsCompletionShowsSuccess() {
        // Each session step is 2.5 s. The backend records the PENDING debit after the first step
        // and COMPLETED after the second, which leaves time to see the payment page before it
        // closes.
        start(InMemoryBackend(sessionStepMillis = 2_500))
        // The $2.50 in the terms comes from the backend's achWithdrawalFeeFixed of 2.5.
        withdrawThroughTerms("Instant Bank Transfer", terms = "I understand that bank transfers will complete momentarily and there is a $2.50 processing fee.")
        // The sheet's WebView lives in its own window, so Compose waits cannot see it. The loop
        // polls window roots until the page has loaded a URL.
        settleUntil { webViews().isNotEmpty() && shadowOf(webViews().single()).lastLoadedUrl != null }
        val sessionId = backend.sessions.keys.single()
        // The backend builds the page URL as baseUrl/pay/sessionId plus query, so the id opened in
        // sessions must appear in it.
        assertTrue(shadowOf(webViews().single()).lastLoadedUrl.contains(sessionId))
        awaitText("Funds withdrawal successful")
        // The sheet's window goes away once the completed status arrives.
        settleUntil { webViews().isEmpty() }
        assertEquals(230.0, backend.balance, 0.0)
        assertTrue("WithdrawFunds_BankAccount_Pressed" in log.messages)
    }

    /** Lets the windows settle (a sheet's window shows through the main looper) until the condition holds. */
    private fun settleUntil(condition: () -> Boolean) {
        // The deadline uses the wall clock, and check throws IllegalStateException once 10 seconds
        // pass. Between checks it sleeps 50 ms and lets Compose and the main looper run pending
        // work.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "condition not met in time" }
            Thread.sleep(50)
            compose.waitForIdle()
        }
    }

    private fun webViews(): List<WebView> {
        val global = WindowManagerGlobal.getInstance()
        // Depth-first search over ViewGroup children. It returns every WebView under the view, in
        // child order.
        fun find(view: View): List<WebView> = when (view) {
            is WebView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Walks every root registered with WindowManagerGlobal, so windows of dialogs and sheets
        // are searched as well as the activity's.
        return global.viewRootNames.flatMap { find(global.getRootView(it)) }
    }

    @Test
    fun convertToCreditShowsTheConversionAndConvertsTheFunds() {
        start()
        // The offer title uses the default amount of 20.
        click("24 Credits for $20")
        awaitText("$20 Cash")
        awaitText("Your $20 cash becomes 24 credits, usable right away.")
        click("Convert Funds")
        click("Allow")
        awaitText("Funds withdrawal successful")
        // Conversion also debits the backend by the amount: 250 − 20 = 230.
        assertEquals(230.0, backend.balance, 0.0)
        assertTrue("WithdrawFunds_C2C_Pressed" in log.messages)
    }

    @Test
    fun aPhysicalCheckChosenOnTheMethodScreenIsConfirmedAndWithdrawnAsPending() {
        start(InMemoryBackend(sessionStepMillis = 100).apply {
            // The fees are overridden so the labels below can be told apart from the defaults of
            // 2.5 and 5.0.
            configuration.update { it!!.copy(achWithdrawalFeeFixed = 2.75, checkWithdrawalFeeFixed = 2.99) }
            changeUser { it.copy(privateInfo = it.privateInfo!!.copy(addressLine2 = "Apt 4")) }
        })
        navigate(WITHDRAW_METHOD_ROUTE)
        // Built from the fee and the delay: 2.75 with "1-3" gives "$2.75 Flat Fee | 1-3 biz days".
        awaitText("$2.75 Flat Fee | 1-3 biz days")
        awaitText("$2.99 Flat Fee | 5-7 biz days")
        compose.onNodeWithContentDescription("Powered by").assertIsDisplayed()
        click("Physical Check")
        awaitText("Your check will be sent to this address...")
        awaitText("Apt 4")
        // City, state and zip of the default user: Springfield, IL, 62701.
        awaitText("Springfield, IL 62701")
        awaitText("I understand that there is a $2.99 processing fee for physical checks.", substring = true)
        // The button stays disabled until the agreement toggle, the only toggleable node, is
        // checked.
        compose.onNode(hasText("Withdraw Funds") and hasClickAction()).assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        click("Withdraw Funds")
        click("Allow")
        // Check withdrawals go through the backend's withdrawFunds, which records the transaction
        // as PENDING.
        awaitText("Funds withdrawal pending")
        // The default amount of 20 is debited: 250 − 20 = 230.
        assertEquals(230.0, backend.balance, 0.0)
    }

    @Test
    fun achInformationShowsItsValidationErrorThenRecordsTheMethodAndPopsBack() {
        start()
        navigate(WITHDRAW_METHOD_ROUTE)
        click("ACH Deposit")
        awaitText("Enter ACH Information")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        // Five digits, so Continue must surface the 9-digit routing error.
        compose.onNodeWithText("Routing Number").performTextInput("12345")
        compose.onNodeWithText("Account Number").performTextInput("12345678")
        compose.onNodeWithText("Confirm Account Number").performTextInput("12345678")
        click("Checking")
        compose.onNode(isToggleable()).performClick()
        click("Continue")
        awaitText("Routing number must be 9 digits")
        // Nine digits, so the form now passes and pops back to the start screen.
        compose.onNodeWithText("Routing Number").performTextReplacement("021000021")
        click("Continue")
        awaitText("AVAILABLE FUNDS")
        // The start screen's view model keeps the method chosen on the information screen.
        assertTrue(viewModel().withdrawInfoState.lastSelectWithdrawType is WithdrawMethod.ACHDeposit)
    }

    @Test
    fun physicalCheckInformationShowsTheUsersAddressAndContinuesOnceConfirmed() {
        start(InMemoryBackend().apply { changeUser { it.copy(privateInfo = it.privateInfo!!.copy(addressLine2 = "Apt 4")) } })
        navigate(PhysicalCheckInformationDestination.route)
        awaitText("Receive Physical Check")
        // The default user's street address.
        awaitText("12 Elm Street")
        awaitText("Apt 4")
        compose.onNodeWithText("Continue").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Continue").assertIsEnabled().performClick()
        awaitText("AVAILABLE FUNDS")
        assertTrue(viewModel().withdrawInfoState.lastSelectWithdrawType is WithdrawMethod.PhysicalCheck)
    }

    @Test
    fun theMessageIconSharesTheScreenAsAPngAndDownloadsItOnlyWithTheStoragePermission() {
        start()
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val message = SemanticsMatcher.expectValue(SemanticsProperties.ContentDescription, listOf("Message"))
        // Opens the message icon's menu and picks an item by index in the latest AlertDialog.
        // Index 0 shares and index 1 downloads.
        fun choose(item: Int) {
            compose.onNode(message).performClick()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
            compose.waitForIdle()
        }

        choose(0)
        var chooser: Intent? = null
        scenario.onActivity { chooser = shadowOf(it).nextStartedActivity }
        // The share goes out as a chooser that wraps the actual send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        assertEquals("com.vellazo.feature.withdraw_funds_flow.fileprovider.withdrawrequested", uri.authority)
        val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // A PNG file begins with byte 0x89 followed by the ASCII letters P, N, G. copyOfRange(1,
        // 4) takes indices 1 to 3, which are those three letters.
        assertEquals("PNG", bytes.copyOfRange(1, 4).decodeToString())
        assertTrue("WithdrawFunds_MessageIcon_Pressed" in log.messages)

        // The app-specific Downloads folder under the external files dir, where the download is
        // expected to land.
        val downloads = java.io.File(context.getExternalFilesDir(null), android.os.Environment.DIRECTORY_DOWNLOADS)
        choose(1)
        // listFiles gives null when the folder does not exist yet, which is why isNullOrEmpty is
        // used.
        assertTrue(downloads.listFiles().isNullOrEmpty())
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        choose(1)
        // After the permission is granted, exactly one non-empty file must exist.
        assertTrue(downloads.listFiles()!!.single().length() > 0)
        assertTrue("WithdrawFunds_SendFile_Succeeded" in log.messages)
    }

    @Test
    fun thePageLoadTheAmountFocusAndTheFlowNameAreReportedOnce() {
        start()
        // Clicking the field focuses it, which logs WithdrawFunds_ChangeAmount_Pressed.
        compose.onNode(hasSetTextAction()).performClick()
        compose.waitUntil(5_000) { "WithdrawFunds_ChangeAmount_Pressed" in log.messages }
        // The page-load event is logged once, even though the amount field recomposed after the
        // click.
        assertEquals(1, log.messages.count { it == "WithdrawFunds" })
        // start gave this test a fresh SardineHandler, so the list holds only this launch's flow
        // names, with the name spelled as it stands.
        assertEquals(listOf("withdrawlFunds"), WithdrawFundsHost.sardineHandler.flows)
    }
}
