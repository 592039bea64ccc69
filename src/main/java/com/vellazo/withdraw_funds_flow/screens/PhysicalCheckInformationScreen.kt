/*
 * Shows the screen where the user confirms the mailing address for a physical-check withdrawal.
 * PhysicalCheckInformationRoute reads the shared WithdrawInfo and the error text from
 * WithdrawFundsViewModel and passes them, with the confirmation callback, to
 * PhysicalCheckInformation. The checkbox sends its changes back through the view model. The
 * Continue button stays disabled until confirmAddress is true. When pressed, it records
 * PhysicalCheck as the chosen withdraw method on the shared WithdrawInfo and then navigates back
 * to the withdraw funds flow.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.AddressTextFields
import com.vellazo.core.designsystem.component.LucraLabeledCheckBox
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.feature.withdraw_funds_flow.R
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import unnamed.SingleLineError

@Composable
internal fun PhysicalCheckInformationRoute(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    navigateToWithdrawFunds: () -> Unit,
    parentViewModel: WithdrawFundsViewModel,
) {
    // Delegating to the property reference means each read calls the view model's getter again, so
    // this local always reflects the view model's current value instead of a copy taken once.
    val withdrawInfoState by parentViewModel::withdrawInfoState

    PhysicalCheckInformation(
        modifier = modifier,
        onBackClick = onBackClick,
        withdrawInfoState = withdrawInfoState,
        updateAddressConfirmation = parentViewModel::updateAddressConfirmation,
        navigateToWithdrawFunds = navigateToWithdrawFunds,
        validationError = parentViewModel.bankAccountError,
    )
}

@Composable
fun PhysicalCheckInformation(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    withdrawInfoState: WithdrawInfo,
    updateAddressConfirmation: (Boolean) -> Unit = { },
    navigateToWithdrawFunds: () -> Unit,
    validationError: String
){
    LucraTheme {
        Column(
            modifier = Modifier.background(backgroundColor()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            LucraTopAppBar(
                modifier = Modifier,
                titleRes = R.string.receive_physical_check,
                subtitle = "Your account address.",
                onBackClick = onBackClick,
            )
            Spacer(modifier = Modifier.height(32.dp))
            // Only this inner column scrolls, so the top app bar and the 32dp spacer above stay
            // fixed while the form moves under them.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState())
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // isNotBlank hides the error for an empty or whitespace-only string, so the view
                // model clears the message by setting it to blank.
                if (validationError.isNotBlank()) {
                    SingleLineError(
                        modifier = Modifier.padding(bottom = 20.dp),
                        text = validationError
                    )
                }
                // The saveAddress lambda ignores both of its arguments, so this screen stores
                // nothing typed into the fields and shows only the address already in
                // checkAddress.
                AddressTextFields(
                    saveAddress = { _, _ -> },
                    address = withdrawInfoState.checkAddress,
                    false,
                    false,
                )

                Spacer(modifier = Modifier.height(8.dp))
                // The checked state is read from confirmAddress and changes only through
                // updateAddressConfirmation, so the box shows whatever the view model holds.
                LucraLabeledCheckBox(
                    modifier = Modifier.fillMaxWidth(),
                    checked = withdrawInfoState.checkAddress.confirmAddress,
                    label = "I confirm the information above is correct and a physical check will be mailed to the above address.",
                    onCheckedChange = {
                        updateAddressConfirmation(it)
                    },
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The click handler tests confirmAddress again, so navigation needs the
                // confirmation even if enabled were ignored.
                LucraTextButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = "Continue",
                    onClick = {
                        if(withdrawInfoState.checkAddress.confirmAddress) {
                            // This writes directly to the WithdrawInfo object passed in, not
                            // through a view model call, and it runs before navigating so the
                            // value is in place when the next screen appears.
                            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.PhysicalCheck()
                            navigateToWithdrawFunds()
                        }
                    },
                    enabled = withdrawInfoState.checkAddress.confirmAddress
                )
                Spacer(modifier = modifier.height(16.dp))
            }
        }
    }
}
