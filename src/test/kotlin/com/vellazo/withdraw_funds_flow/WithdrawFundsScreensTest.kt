/*
 * Robolectric tests of the two completion dialogs and of ACH validation. The dialog tests render a
 * dialog over a Configuration with fixed fees and delays and look for exact texts: each amount
 * shown is the 100 entered less the chosen method's fee, and the ACH and check texts end with the
 * shared business-day sentence. The ACH test breaks one rule of validate at a time, in the order
 * it checks them, and then checks isFilledOut.
 */
package com.vellazo.withdraw_funds_flow

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.vellazo.data.model.ACHInfo
import com.vellazo.data.model.AccountType
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.withdraw_funds_flow.screens.components.NuveiSuccessWithdrawDialog
import com.vellazo.withdraw_funds_flow.screens.components.WithdrawCompleteDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WithdrawFundsScreensTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Fees: PayPal 2, Venmo 1.5, ACH 2.5, check 5; the limits stay at their zero defaults.
     */
    private val config = Configuration(
        paypalWithdrawFeeFixed = 2.0, venmoWithdrawFeeFixed = 1.5,
        achWithdrawalFeeFixed = 2.5, achWithdrawalDelay = "1-3",
        checkWithdrawalFeeFixed = 5.0, checkWithdrawalDelay = "5-7",
    )
    /**
     * Each string starts with the separator it needs: a space before the business-day sentence,
     * two newlines before the update sentence.
     */
    private val businessDay = " A business day is Mon-Fri 9 AM to 5 PM local time & excludes weekends & public holidays"
    private val updated = "\n\nYour balance and transaction history have been updated."

    @Test
    fun theCompletionDialogTellsEachMethodsAmountLessItsFeeAndOkAndHistoryDismiss() {
        // Snapshot state, so each assignment recomposes the same dialog with another method; the
        // rule allows setContent only once per test.
        var method by mutableStateOf<WithdrawMethod>(WithdrawMethod.PayPal)
        var dismissed = 0
        compose.setContent {
            WithdrawCompleteDialog(WithdrawInfo(100.0, lastSelectWithdrawType = method), config, onDismiss = { dismissed++ })
        }
        // 100 less each fee gives PayPal 98, Venmo 98.50, ACH 97.50 and check 95, with whole
        // dollars shown without cents; ConvertToCredit and Nuvei show no amount, and Unknown shows
        // the full 100.
        mapOf(
            WithdrawMethod.PayPal to "You should have received a $98 in your PayPal account.",
            WithdrawMethod.Venmo to "You should have received a $98.50 in your Venmo account.",
            WithdrawMethod.ACHDeposit() to "You will receive $97.50 in 1-3 business days.$businessDay",
            WithdrawMethod.PhysicalCheck() to "You will receive a $95 check at the address on file in 5-7 business days.$businessDay",
            WithdrawMethod.ConvertToCredit to "Your cash has successfully been converted to credit.",
            WithdrawMethod.Nuvei to "Your withdrawal has been completed.$updated",
            WithdrawMethod.Unknown to "Your $100 withdrawal has been completed.$updated",
        ).forEach { (shown, text) ->
            method = shown
            // The finder waits for the UI to go idle first, so the recomposition caused by the
            // assignment above has already run.
            compose.onNodeWithText(text).assertExists()
        }
        // Both buttons call onDismiss, and the dialog stays composed because the test never
        // removes it, so the second click still finds its button and dismissed ends at 2.
        compose.onNodeWithText("Ok").performClick()
        compose.onNodeWithText("Transaction history").performClick()
        assertEquals(2, dismissed)
    }

    @Test
    fun theInstantTransferSuccessDialogTellsTheAmountLessTheAchFeeAndItsDelay() {
        var dismissed = false
        // No method is set, yet the text still takes off the ACH fee, 100 − 2.5 = 97.50, and uses
        // the ACH delay; unlike the completion dialog, it ends with a full stop.
        compose.setContent { NuveiSuccessWithdrawDialog(WithdrawInfo(100.0), config, onDismiss = { dismissed = true }) }
        compose.onNodeWithText("You will receive $97.50 in 1-3 business days.$businessDay.").assertExists()
        compose.onNodeWithText("Ok").performClick()
        assertEquals(true, dismissed)
    }

    @Test
    fun achValidationNamesTheFirstProblemAndAFilledOutFormNeedsTheAgreement() {
        // The baseline passes every rule: a nine-digit routing number, the same eight-digit
        // account number twice, a type and the agreement; each copy below breaks one rule.
        val valid = ACHInfo("021000021", "12345678", "12345678", AccountType.Savings, approvesAuthorizationAgreement = true)
        assertNull(valid.validate)
        assertEquals("Routing number must be 9 digits", valid.copy(routingNumber = "02100002a").validate)
        // Both account fields change together so that only the length rule fails: 3 digits is
        // under the minimum of 4, and the match check is never reached.
        assertEquals("Account number must be 4 to 17 digits", valid.copy(accountNumber = "123", confirmAccountNumber = "123").validate)
        // Lengths stay valid and only the last digit differs, so only the equality check fails.
        assertEquals("Account numbers do not match", valid.copy(confirmAccountNumber = "12345679").validate)
        // validate ignores the agreement; isFilledOut requires it, so the form counts as
        // incomplete without it.
        assertFalse(valid.copy(approvesAuthorizationAgreement = false).isFilledOut())
    }
}
