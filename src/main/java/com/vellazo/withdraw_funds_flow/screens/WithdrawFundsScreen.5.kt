/*
 * Private building blocks for the withdraw funds screen: small handlers that forward user input to
 * state-update callbacks, and composables for the physical-check and terms confirmation bottom
 * sheets. None of them hold state. Each one reads the WithdrawInfo passed in and reports changes
 * or withdrawal requests through the lambdas it receives, so the caller owns the state and
 * recomposes with new values.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.LucraUser
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.withdraw_funds_flow.analytic.WithdrawFundsAnalytics
import com.vellazo.withdraw_funds_flow.screens.components.PhysicalCheckConfirmationBottomSheet

private fun amountTextChanged(
    updateAmountText: (String) -> Unit,
    newText: String,
) {
    // Forwards the raw text unchanged, so any parsing or validation happens in the callback.
    updateAmountText(newText)
}

private fun convertToCreditToggled(
    trackAnalytic: (AnalyticWrapper) -> Unit,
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
    config: Configuration?,
) {
    // Requires a non-null currentUser with non-null privateInfo, because both are force-unwrapped
    // while the sheet is built.
    PhysicalCheckConfirmationBottomSheet(
        onAddressConfirmationChanged = { updateAddressConfirmation(it) },
        onConfirm = {
            if (withdrawInfoState.checkAddress.confirmAddress) {
                // A confirm tap does nothing while the address is unconfirmed, so the confirmation
                // checkbox gates the request.
                withdrawFundLocal(WithdrawMethod.PhysicalCheck())
            }
        },
        confirmAddress = withdrawInfoState.checkAddress.confirmAddress,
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
