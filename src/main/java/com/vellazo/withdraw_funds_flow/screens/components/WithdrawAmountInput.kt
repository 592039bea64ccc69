/*
 * Renders the withdrawal amount entry: an amount text field with an edit icon beside it, then a
 * caption giving the minimum withdrawal. The amount text is controlled by the caller, so each edit
 * goes out through onAmountTextChange and comes back as amountText. Only the field's focus is kept
 * here, and it decides whether the edit icon shows. An analytics event is sent each time the field
 * gains focus.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.vellazo.core.designsystem.component.DecimalAmountTextField
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor
import com.vellazo.core.designsystem.theme.white
import com.vellazo.logger.model.AnalyticParts
import com.vellazo.withdraw_funds_flow.analytic.WithdrawFundsAnalytics

@Composable
internal fun WithdrawAmountInput(
    amountText: String,
    maxValue: Double,
    minimumWithdrawAmount: String,
    onAmountTextChange: (String) -> Unit,
    trackAnalytic: (AnalyticParts) -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts false, so the edit icon shows until the field is first focused.
    var amountFieldHasFocus by remember { mutableStateOf(false) }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Keyed on trackAnalytic, so the same lambda is reused across recompositions and is
            // rebuilt only when the caller passes a different tracker.
            val onFocusChanged = remember(trackAnalytic) {
                { hasFocus: Boolean ->
                    if (hasFocus) {
                        // Sent only when focus is gained, so losing focus is not tracked.
                        trackAnalytic(WithdrawFundsAnalytics.changeAmountPressed)
                    }
                    // Writing this state recomposes the Row, which hides or shows the icon below.
                    amountFieldHasFocus = hasFocus
                }
            }

            DecimalAmountTextField(
                amountText = amountText,
                onAmountTextChange = onAmountTextChange,
                onFocusChanged = onFocusChanged,
                maxValue = maxValue,
            )
            // The icon is shown only while the field is unfocused, hinting that the amount can be
            // edited.
            if (!amountFieldHasFocus) {
                Icon(
                    painter = painterResource(LucraIcons.editIcon),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(start = 4.dp, top = 8.dp)
                        .size(16.dp),
                    tint = onBackgroundColor(white),
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        Text(
            text = "$$minimumWithdrawAmount minimum withdrawal",
            color = onBackgroundVariantColor(),
            style = CaptionFont()
        )
    }
}

@Preview
@Composable
private fun WithdrawAmountInputPreview() {
    // The preview keeps its own state so that edits made in interactive preview flow back into the
    // field.
    var amountText by remember { mutableStateOf("50") }

    LucraTheme {
        WithdrawAmountInput(
            amountText = amountText,
            maxValue = 1000.0,
            minimumWithdrawAmount = "2",
            onAmountTextChange = { amountText = it },
            trackAnalytic = { },
        )
    }
}
