/*
 * Builds the dialog shown after a withdrawal finishes. The composable passes the withdrawal info
 * and configuration to getDialogContent to get a subtitle, then hands that text, fixed labels and
 * fixed colors to SlottedDialog. The message depends on the chosen withdrawal method, and most
 * methods show the amount minus that method's fixed fee from the configuration. Ok and dismissing
 * both call onDismiss, and the transaction-history button also calls onDismiss unless the caller
 * passes its own callback.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.dialog.SlottedDialog
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod

/**
 * onTransactionHistoryClicked is nullable and goes straight to SlottedDialog's negative-button
 * handler.
 */
@Composable
internal fun WithdrawCompleteDialog(
    withdrawInfoState: WithdrawInfo,
    config: Configuration,
    onDismiss: () -> Unit,
    onTransactionHistoryClicked: (() -> Unit)? = onDismiss
) {
    // The subtitle is recomputed from the current state and config on every recomposition; it is
    // not remembered.
    val subTitle = getDialogContent(withdrawInfoState = withdrawInfoState, config = config)
    SlottedDialog(
        title = "WITHDRAWAL COMPLETE",
        subtitle = subTitle,
        textColor = Color.Black,
        backgroundColor = Color.White,
        primaryButtonText = "Ok",
        primaryButtonTextColor = Color.Black,
        primaryButtonColor = Color.White,
        secondaryButtonText = "Transaction history",
        secondaryButtonTextColor = Color.Black,
        secondaryButtonColor = Color.Black,
        onPrimaryButtonClicked = onDismiss,
        onSecondaryButtonClicked = onTransactionHistoryClicked,
        onDismiss = onDismiss
    )
}

/**
 * The message is built from up to two sentences, while Nuvei and Unknown return a complete
 * two-paragraph text directly.
 */
private fun getDialogContent(withdrawInfoState: WithdrawInfo, config: Configuration): String {
    var firstSentence = ""
    var secondSentence = ""
    when (withdrawInfoState.lastSelectWithdrawType) {
        is WithdrawMethod.ACHDeposit -> {
            // The fixed ACH fee is subtracted before formatting, so an amount of 50.0 with a fee
            // of 1.5 gives 48.5.
            val amountAfterFee = wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount - config.achWithdrawalFeeFixed)
            // The doubled dollar sign emits a literal dollar sign in front of the interpolated
            // amount.
            firstSentence = "You will receive $$amountAfterFee in ${config.achWithdrawalDelay} business days."
            // This sentence starts with a space so the plain concatenation at the end leaves a gap
            // after the first sentence.
            secondSentence =
                " A business day is Mon-Fri 9 AM to 5 PM local time & excludes weekends & public holidays"
        }
        WithdrawMethod.PayPal -> {
            val amountAfterFee = wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount - config.paypalWithdrawFeeFixed)
            firstSentence = "You should have received a $$amountAfterFee in your PayPal account."
        }
        WithdrawMethod.Venmo -> {
            val amountAfterFee = wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount - config.venmoWithdrawFeeFixed)
            firstSentence = "You should have received a $$amountAfterFee in your Venmo account."
        }
        is WithdrawMethod.PhysicalCheck -> {
            val amountAfterFee = wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount - config.checkWithdrawalFeeFixed)
            firstSentence = "You will receive a $$amountAfterFee check at the address on file in ${config.checkWithdrawalDelay} business days."
            secondSentence =
                " A business day is Mon-Fri 9 AM to 5 PM local time & excludes weekends & public holidays"
        }
        // This message shows no amount and deducts no fee.
        WithdrawMethod.ConvertToCredit -> {
            firstSentence = "Your cash has successfully been converted to credit."
        }
        WithdrawMethod.Nuvei -> {
            return "Your withdrawal has been completed.\n\nYour balance and transaction history have been updated."
        }
        WithdrawMethod.Unknown -> {
            // The full amount is shown with no fee deducted.
            return "Your $${wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount)} withdrawal has been completed.\n\nYour balance and transaction history have been updated."
        }
    }

    // For PayPal, Venmo and ConvertToCredit, secondSentence stays empty, so only the first
    // sentence is returned.
    return firstSentence + secondSentence
}

@Preview
@Composable
private fun WithdrawCompleteDialogPreview() {
    // The preview renders only sample text inside the theme, not the dialog itself.
    LucraTheme {
        Text(text = "You will receive an ACH deposit of 0.00 in 4 business days\n A business day is Mon-Fri 9 AM to 5 PM local time & excludes weekends & public holidays")
    }
}
