/*
 * A Compose screen where the user enters a bank routing number and account number, picks checking
 * or savings, and accepts an authorization agreement before a withdrawal continues.
 * ACHInformationRoute wires the screen to a shared WithdrawFundsViewModel by passing its state and
 * method references. The screen itself keeps no form state: it renders withdrawInfoState and the
 * error text, and sends every edit back through updateACHInfo, keyed by ACHInfoType. The Continue
 * button validates first, then clears errors, records an ACH deposit withdraw method and
 * navigates, in that order.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.LucraGroupedRadioButton
import com.vellazo.core.designsystem.component.LucraLabeledCheckBox
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.button.LucraTextButton
import com.vellazo.core.designsystem.component.text.LucraTextField
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.data.model.ACHInfoType
import com.vellazo.data.model.AccountType
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.feature.withdraw_funds_flow.R
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import unnamed.SingleLineError

/**
 * Binds the stateless screen to the parent view model: withdrawInfoState and bankAccountError are
 * read here and passed down as values, while the actions are passed as method references.
 */
@Composable
fun ACHInformationRoute(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    navigateToWithdrawFunds: () -> Unit,
    parentViewModel: WithdrawFundsViewModel
) {
    ACHInformationScreen(
        modifier = modifier,
        setWithdrawMethod = parentViewModel::setWithdrawMethod,
        withdrawInfoState = parentViewModel.withdrawInfoState,
        updateACHInfo = parentViewModel::updateACHInfo,
        updateAuthorizationAgreement = parentViewModel::updateAuthorizationAgreement,
        onBackClick = onBackClick,
        navigateToWithdrawFunds = navigateToWithdrawFunds,
        validateACHInfo = parentViewModel::validateACHInfo,
        clearErrors = parentViewModel::clearErrors,
        validationError = parentViewModel.bankAccountError
    )
}

/**
 * Renders purely from its parameters, so each change depends on the caller recomposing it with new
 * withdrawInfoState and validationError values.
 */
@Composable
fun ACHInformationScreen(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    setWithdrawMethod: (WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo,
    updateACHInfo: (ACHInfoType, Any) -> Unit,
    updateAuthorizationAgreement: ((Boolean) -> Unit)? = { },
    navigateToWithdrawFunds: () -> Unit,
    validateACHInfo: () -> Boolean,
    clearErrors: () -> Unit,
    validationError: String,
) {
    LucraTheme {
        // The outer column starts from a fresh Modifier, so the caller's modifier is not applied
        // to the screen's root.
        Column(modifier = Modifier
            .background(color = backgroundColor())) {
            LucraTopAppBar(
                modifier = Modifier,
                titleRes = R.string.enter_ach_information,
                subtitle = "Please enter the following account details.",
                onBackClick = onBackClick
            )
            Column(modifier = Modifier
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
                .fillMaxWidth()) {
                Spacer(Modifier.height(32.dp))
                // A blank or whitespace-only validationError counts as "no error", and the banner
                // is left out of the layout.
                if (validationError.isNotBlank()) {
                    SingleLineError(
                        text = validationError,
                        modifier = Modifier.padding(
                            bottom = 20.dp,
                        )
                    )
                }
                // A controlled field: the shown text always comes from state, and each keystroke
                // sends the raw String to updateACHInfo as the Any value. KeyboardType.Number only
                // chooses the on-screen keyboard and does not filter what is typed.
                LucraTextField(
                    inputText = withdrawInfoState.achInfo.routingNumber,
                    label = "Routing Number",
                    onInputTextChanged = { input ->
                        updateACHInfo(ACHInfoType.RoutingNumber, input)
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    labelColor = onBackgroundColor())
                Spacer(Modifier.height(16.dp))
                LucraTextField(
                    inputText = withdrawInfoState.achInfo.accountNumber,
                    label = "Account Number",
                    onInputTextChanged = { input ->
                        updateACHInfo(ACHInfoType.AccountNumber, input)
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    labelColor = onBackgroundColor())
                Spacer(Modifier.height(16.dp))
                // The confirmation is stored under its own ACHInfoType key rather than being
                // checked here, so any comparison with the account number happens outside this
                // screen.
                LucraTextField(
                    inputText = withdrawInfoState.achInfo.confirmAccountNumber,
                    label = "Confirm Account Number",
                    onInputTextChanged = { input ->
                        updateACHInfo(ACHInfoType.ConfirmAccountNumber, input)
                    },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.fillMaxWidth(),
                    labelColor = onBackgroundColor())
                Spacer(Modifier.height(16.dp))
                // Radio options and the selection are matched by displayName strings; a null
                // accountType leaves neither option selected.
                val radioItems = listOf(AccountType.Checking.displayName, AccountType.Savings.displayName)
                val selectedItem = withdrawInfoState.achInfo.accountType?.displayName
                LucraGroupedRadioButton(
                    radioItems = radioItems,
                    selectedItem = selectedItem,
                    modifier = Modifier.fillMaxWidth(),
                    onSelectedItemChange = { item, index ->
                        if (item == AccountType.Checking.displayName) {
                            updateACHInfo(ACHInfoType.AccountType, AccountType.Checking)
                        } else {
                            updateACHInfo(ACHInfoType.AccountType, AccountType.Savings)
                        }
                    }
                )
                Spacer(Modifier.height(16.dp))
                // The checked state comes from approvesAuthorizationAgreement, and toggles go
                // straight to updateAuthorizationAgreement, which defaults to a no-op.
                LucraLabeledCheckBox(
                    checked = withdrawInfoState.achInfo.approvesAuthorizationAgreement,
                    onCheckedChange = updateAuthorizationAgreement,
                    label = stringResource(R.string.ach_authorizing_text),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(16.dp))
                LucraTextButton(
                    text = "Continue",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = withdrawInfoState.achInfo.isFilledOut()) {
                    // If validation returns false, the handler stops here: it neither clears
                    // errors nor navigates, so whatever error state validation set stays visible.
                    if (validateACHInfo()) {
                        // Errors are cleared before the method is set and navigation happens, so
                        // this screen's error text is reset on a successful continue.
                        clearErrors()
                        // Creates a new ACHDeposit using its default constructor arguments; the
                        // entered details stay in the view model's ACH info.
                        setWithdrawMethod(WithdrawMethod.ACHDeposit())
                        navigateToWithdrawFunds()
                    }
                }
                // This bottom spacer is the only place the caller's modifier is applied.
                Spacer(modifier = modifier.height(16.dp))
            }
        }
    }
}
