/*
 * Builds a withdrawal-success dialog whose message gives the net amount the user will receive and
 * the ACH delay in business days, both taken from Configuration. It shows only an "Ok" button.
 * That button's handler defaults to onDismiss, so unless a caller passes its own, pressing "Ok"
 * and dismissing outside run the same callback.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.dialog.SlottedDialog
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo

@Composable
fun NuveiSuccessWithdrawDialog(
    withdrawInfoState: WithdrawInfo,
    config: Configuration,
    onDismiss: () -> Unit,
    onPrimaryButtonClicked: (() -> Unit)? = onDismiss,
) {
    // The fixed ACH fee is subtracted from the requested amount and the result is formatted with
    // wholeNumberOrRoundTwoDecimalString. With the preview data this is 125.32 − 4.99, about
    // 120.33.
    val finalAmount = wholeNumberOrRoundTwoDecimalString(withdrawInfoState.amount - config.achWithdrawalFeeFixed)
    // In "$$finalAmount" the first $ is a literal dollar sign and the second starts the string
    // template.
    val subtitle =
        "You will receive $$finalAmount in ${config.achWithdrawalDelay} business days. A business day is Mon-Fri 9 AM to 5 PM local time & excludes weekends & public holidays."
    SlottedDialog(
        icon = {},
        title = "Withdraw Success",
        subtitle = subtitle,
        textColor = Color.Black,
        backgroundColor = Color.White,
        primaryButtonText = "Ok",
        primaryButtonColor = Color.Black,
        primaryButtonTextColor = Color.White,
        onPrimaryButtonClicked = onPrimaryButtonClicked,
        onDismiss = onDismiss
    )
}

@Preview
@Composable
private fun NuveiSuccessWithdrawDialogPreview() {
    LucraTheme {
        // These values give a 4.99 fee on 125.32 and a 5 business day delay. The limit field does
        // not affect the dialog's text.
        NuveiSuccessWithdrawDialog(
            withdrawInfoState = WithdrawInfo(amount = 125.32),
            config = Configuration(achWithdrawalLimit = 100, achWithdrawalFeeFixed = 4.99, achWithdrawalDelay = "5"),
            onDismiss = {}
        )
    }
}
