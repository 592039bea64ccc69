/*
 * Renders a bottom sheet that shows the payout address for a mailed check and asks the user to
 * confirm it before withdrawing. The sheet holds no state of its own: the caller passes the
 * checkbox state in as isChecked and gets toggles back through updateConfirmation, then recomposes
 * with the new value. The withdraw button follows that same flag, so withdrawFunds can only be
 * triggered after the caller has recorded a checked confirmation.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.vellazo.PrivateInfo
import com.vellazo.VerificationStatus
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.LucraLabeledCheckBox
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceColor
import com.vellazo.core.designsystem.theme.white
import com.vellazo.data.model.Configuration

@Composable
fun PhysicalCheckConfirmationBottomSheet(
    updateConfirmation: (Boolean) -> Unit,
    withdrawFunds: () -> Unit,
    isChecked: Boolean,
    privateInfo: PrivateInfo,
    config: Configuration,
) {
    // Theme colors and the text style are resolved once here and handed down to
    // AddressInfoSection, so the heading and the address block share the same h5 style.
    val surfaceColor = surfaceColor()
    val onSurfaceColor = onSurfaceColor()
    val onBackgroundColor = onBackgroundColor(white)
    val textStyle = H5Font()

    // The 24dp spacing applies between every child: heading, address block, checkbox and button.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "Your check will be sent to this address...",
            modifier = Modifier.fillMaxWidth(),
            color = onBackgroundColor,
            textAlign = TextAlign.Center,
            style = textStyle,
        )

        // Positional arguments must stay in the order privateInfo, surface, onSurface, style to
        // match AddressInfoSection's parameter list.
        AddressInfoSection(privateInfo, surfaceColor, onSurfaceColor, textStyle)

        // A whole fee shows without cents and any other with two: 10.0 shows as "$10" and 2.99 as
        // "$2.99". In "$${...}", the first dollar sign is a literal character and the second opens
        // the template. checkWithdrawalDelay is inserted as given, so "5-7" reads "within 5-7
        // business days".
        LucraLabeledCheckBox(
            modifier = Modifier.fillMaxWidth(),
            checked = isChecked,
            label = "I confirm the information above is correct and a physical check will be mailed to the above address within ${config.checkWithdrawalDelay} business days. I understand that there is a $${wholeNumberOrRoundTwoDecimalString(config.checkWithdrawalFeeFixed)} processing fee for physical checks.",
            onCheckedChange = updateConfirmation,
        )

        // Enabled only while isChecked is true. Unchecking the box through updateConfirmation
        // therefore disables the withdrawal again.
        LucraTextButton(
            modifier = Modifier.fillMaxWidth(),
            enabled = isChecked,
            text = "Withdraw Funds",
            onClick = withdrawFunds,
        )
    }
}

@Composable
private fun AddressInfoSection(
    privateInfo: PrivateInfo,
    surfaceColor: Color,
    onSurfaceColor: Color,
    textStyle: TextStyle,
) {
    // The surface background is drawn before the inner padding, so the colored panel covers the
    // 24dp inset around the address lines.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(surfaceColor)
                .padding(horizontal = 24.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "${privateInfo.firstName} ${privateInfo.lastName}",
            color = onSurfaceColor,
            style = textStyle,
        )
        // A null address falls back to an empty string, which leaves an empty line rather than the
        // text "null".
        Text(
            text = "${privateInfo.address ?: ""}",
            color = onSurfaceColor,
            style = textStyle,
        )
        // A second address line, such as an apartment or suite, shows only when there is one.
        privateInfo.addressLine2?.let {
            Text(
                text = it,
                color = onSurfaceColor,
                style = textStyle,
            )
        }
        // City, state and zip are joined as "City, ST 12345". In the preview data this gives
        // "Anytown, CA 90210".
        Text(
            text = "${privateInfo.city}, ${privateInfo.state} ${privateInfo.zip}",
            color = onSurfaceColor,
            style = textStyle,
        )
    }
}

@Preview
@Composable
private fun PhysicalCheckConfirmationBottomSheetPreview() {
    // The preview passes isChecked as true, so it shows the button in its enabled state, and its
    // callbacks do nothing.
    PhysicalCheckConfirmationBottomSheet(
        updateConfirmation = { _ -> },
        withdrawFunds = { },
        isChecked = true,
        privateInfo =
            PrivateInfo(
                address = "123 Main St",
                addressLine2 = null,
                city = "Anytown",
                email = "john.doe@example.com",
                balance = 1000.0,
                lastName = "Doe",
                firstName = "John",
                phoneNumber = "555-123-4567",
                state = "CA",
                zip = "90210",
                idVerificationUrl = null,
                verificationStatus = VerificationStatus.Verified,
                dateOfBirth = null,
                signupOfferEligible = true,
                marketingOptIn = true,
                idVerificationStatus = null,
            ),
        config =
            Configuration(
                checkWithdrawalDelay = "5-7",
                checkWithdrawalFeeFixed = 10.0,
            ),
    )
}
