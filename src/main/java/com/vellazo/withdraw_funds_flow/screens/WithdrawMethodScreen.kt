/*
 * Renders the screen where the user picks how to withdraw funds. WithdrawMethodRoute pulls the
 * setter, configuration and shared WithdrawInfo out of the parent WithdrawFundsViewModel and
 * passes them to WithdrawMethodScreen. WithdrawMethodScreen lays out a top bar, a column of method
 * buttons and a bottom banner. When a button selects a method, it writes the choice both through
 * setWithdrawMethod and onto withdrawInfoState.lastSelectWithdrawType, then calls onBackClick. The
 * ACH button is the exception: it only navigates onward and records nothing here.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.PoweredByLucraBanner
import com.vellazo.core.designsystem.component.button.BrandedButton
import com.vellazo.core.designsystem.component.button.ListButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.feature.withdraw_funds_flow.R
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlin.math.abs

/**
 * Passes the view model's setWithdrawMethod as a function reference, so the screen can change the
 * selection without holding the view model itself.
 */
@Composable
fun WithdrawMethodRoute(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    navigateToAchInformation: () -> Unit,
    parentViewModel: WithdrawFundsViewModel,
) {
    // configuration and withdrawInfoState are read once per recomposition, and WithdrawInfo is
    // passed as the same object the view model holds, so writes made on it by the button handlers
    // land on the shared instance.
    WithdrawMethodScreen(
        modifier = modifier,
        onBackClick = onBackClick,
        navigateToAchInformation = navigateToAchInformation,
        setWithdrawMethod = parentViewModel::setWithdrawMethod,
        config = parentViewModel.configuration,
        withdrawInfoState = parentViewModel.withdrawInfoState,
    )
}

@Composable
private fun WithdrawMethodScreen(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    navigateToAchInformation: () -> Unit,
    config: Configuration,
    setWithdrawMethod: (withdrawMethod: WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo,
) {
    // LucraTheme wraps the whole screen, so backgroundColor() and the design-system components
    // below resolve against it.
    LucraTheme {
        Column(
            modifier = modifier
                .background(backgroundColor())
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            LucraTopAppBar(
                modifier = Modifier,
                titleRes = R.string.withdraw_method_title,
                subtitle = "Choose how you would like to withdraw funds.",
                onBackClick = onBackClick,
            )

            // The inner column holds the method buttons, with 16dp side padding and 40dp top
            // padding that separate them from the app bar.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, top = 40.dp, end = 16.dp, bottom = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Only the InterchexWithdrawMethodColumn set of buttons is composed here, so this
                // screen offers ACH and physical check.
                InterchexWithdrawMethodColumn(
                    navigateToAchInformation = navigateToAchInformation,
                    onBackClick = onBackClick,
                    setWithdrawMethod = setWithdrawMethod,
                    config = config,
                    withdrawInfoState = withdrawInfoState,
                )
            }

            // The weighted Spacer takes up the leftover height of the outer Column, which pushes
            // the banner toward the bottom edge.
            Spacer(modifier = Modifier.weight(1f))
            PoweredByLucraBanner(
                modifier = Modifier
                    .padding(bottom = 64.dp)
                    .width(300.dp)
            )
        }
    }
}

/**
 * Shows two buttons that each pick a method (WithdrawMethod.PayPal or WithdrawMethod.Venmo), store
 * it in two places and then return to the previous screen.
 */
@Composable
private fun BraintreeWithdrawMethodColumn(
    onBackClick: () -> Unit,
    setWithdrawMethod: (withdrawMethod: WithdrawMethod) -> Unit,
    config: Configuration,
    withdrawInfoState: WithdrawInfo
) {
    // The fee label appears only when the fixed fee is strictly positive, and the Double is
    // concatenated as is, so 1.5 reads "$1.5 Flat Fee…" and 2.0 reads "$2.0 Flat Fee…". A zero or
    // negative fee shows "No Fee".
    BrandedButton(
        subtitleText = if (config.paypalWithdrawFeeFixed > 0.0) "$" + config.paypalWithdrawFeeFixed + " Flat Fee | Instant Transfer!" else "No Fee | Instant Transfer!",
        containerColor = Color(0xFFF6C657),
        titleColor = Color(0xFF001448),
        onClick = {
            setWithdrawMethod(WithdrawMethod.PayPal)
            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.PayPal
            onBackClick()
        },
        leftIcon = painterResource(LucraIcons.paypalUnfilled),
        modifier = Modifier.height(90.dp),
        rightIcon = painterResource(LucraIcons.rightArrow),
    )
    Spacer(Modifier.height(16.dp))
    // Follows the same fee rule and click order as the button above, using venmoWithdrawFeeFixed
    // and WithdrawMethod.Venmo.
    BrandedButton(
        subtitleText = if (config.venmoWithdrawFeeFixed > 0.0) "$" + config.venmoWithdrawFeeFixed + " Flat Fee | Instant Transfer!" else "No Fee | Instant Transfer!",
        containerColor = Color(0xFF449BD9),
        titleColor = Color.White,
        onClick = {
            setWithdrawMethod(WithdrawMethod.Venmo)
            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.Venmo
            onBackClick()
        },
        leftIcon = painterResource(LucraIcons.venmoUnfilled),
        modifier = Modifier.height(90.dp),
        rightIcon = painterResource(LucraIcons.rightArrow),
    )
}

/**
 * Lists ACH and physical check. Each subtitle combines the fee, with cents unless it is whole,
 * with the configured delay in business days.
 */
@Composable
private fun InterchexWithdrawMethodColumn(
    navigateToAchInformation: () -> Unit,
    onBackClick: () -> Unit,
    setWithdrawMethod: (withdrawMethod: WithdrawMethod) -> Unit,
    config: Configuration,
    withdrawInfoState: WithdrawInfo
) {
    // The fee is shown without its sign, so -2.75 shows "$2.75 Flat Fee | 3 biz days" when
    // achWithdrawalDelay is 3. Clicking only navigates to the ACH details and sets no method.
    ListButton(
        title = "ACH Deposit",
        subtitleText = "$" + wholeNumberOrRoundTwoDecimalString(abs(config.achWithdrawalFeeFixed)) + " Flat Fee | " + "${config.achWithdrawalDelay} biz days",
        onClick = { navigateToAchInformation() },
        modifier = Modifier.height(90.dp),
        leftIcon = painterResource(LucraIcons.bank),
        rightIcon = painterResource(LucraIcons.rightArrow),
    )
    Spacer(Modifier.height(16.dp))
    // On click, the handler calls PhysicalCheck() separately for the setter and for
    // lastSelectWithdrawType, so each gets its own instance, then it goes back. The fee is shown
    // the same way as in the ACH subtitle.
    ListButton(
        title = "Physical Check",
        subtitleText = "$" + wholeNumberOrRoundTwoDecimalString(abs(config.checkWithdrawalFeeFixed)) + " Flat Fee | " + "${config.checkWithdrawalDelay} biz days",
        onClick = {
            setWithdrawMethod(WithdrawMethod.PhysicalCheck())
            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.PhysicalCheck()
            onBackClick()
        },
        modifier = Modifier.height(90.dp),
        leftIcon = painterResource(LucraIcons.mailCheck),
        rightIcon = painterResource(LucraIcons.rightArrow),
    )
}
