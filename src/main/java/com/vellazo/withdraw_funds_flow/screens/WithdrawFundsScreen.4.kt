/*
 * Builds the withdraw-funds screen body as a single composable that only renders and forwards
 * events; it holds no state except the scroll position. The caller passes in the amount text,
 * configuration, visibility flags and callbacks, and every user action goes back out through those
 * callbacks. Each payout option follows the same pattern: log an analytics event, report the
 * chosen WithdrawMethod, then write it into the shared WithdrawInfo. A scrolling column with the
 * options sits under an available-funds section anchored to the bottom of the enclosing Box. That
 * section's only effect here is to set the caller-owned showAvailableFunds flag to true.
 */
package com.vellazo.withdraw_funds_flow.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellazo.LucraUser
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.LucraTopAppBar
import com.vellazo.core.designsystem.component.PoweredByLucraBanner
import com.vellazo.core.designsystem.component.button.BrandedButton
import com.vellazo.core.designsystem.component.button.ListButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.LocalSafePadding
import com.vellazo.core.designsystem.theme.backgroundDimColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceDimColor
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.feature.withdraw_funds_flow.R
import com.vellazo.withdraw_funds_flow.analytic.WithdrawFundsAnalytics
import com.vellazo.withdraw_funds_flow.screens.components.AvailableFundsBottomSection
import com.vellazo.withdraw_funds_flow.screens.components.ConvertToCreditListItem
import com.vellazo.withdraw_funds_flow.screens.components.WithdrawAmountInput
import unnamed.SingleLineWarning

// Scrollable content of the withdraw screen: the amount input, the convert-to-credit row,
// the PayPal, Venmo and bank transfer options, and the available-funds section.
@Composable
private fun WithdrawFundsContent(
    currentUser: LucraUser,
    paddingBottom: Dp,
    maxWithdrawAmount: Double,
    onBackClick: () -> Unit,
    withdrawAmountText: String,
    config: Configuration,
    updateAmountText: (String) -> Unit,
    shouldShowPaypal: Boolean,
    setWithdrawMethod: (WithdrawMethod) -> Unit,
    trackAnalytic: (Any) -> Unit,
    withdrawInfoState: WithdrawInfo,
    activity: Context,
    shouldShowVenmo: Boolean,
    isConvertToCreditAvailable: Boolean,
    convertToCreditError: String,
    isCalculatingCreditAmount: Boolean,
    updateShowConvertToCreditBottomSheet: (Boolean) -> Unit,
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod,
    showAvailableFunds: MutableState<Boolean>
) {
    // The safe padding is read once: its top inset goes to the app bar and its bottom inset is
    // added to the scroll column's bottom padding.
    val safePadding = LocalSafePadding.current

    // The Box lets the available-funds section be drawn over the bottom of the scrolling column
    // instead of after it in the flow.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundDimColor()),
    ) {
        // The bottom padding is paddingBottom plus the safe inset, so the last options can scroll
        // clear of the overlaid bottom section, as long as paddingBottom covers that section's
        // height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = paddingBottom + safePadding.bottom),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The app bar sits inside the scrolling column, so it scrolls away with the content
            // rather than staying pinned.
            LucraTopAppBar(
                modifier = Modifier.padding(top = safePadding.top),
                title = R.string.withdraw_funds_page_title,
                onNavigateBack = onBackClick,
                height = 62.dp,
            )

            // The 16dp horizontal padding applies to everything below the app bar, which keeps the
            // bar itself full width.
            Column(
                modifier = Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The minimum is passed as already-formatted text, while the maximum goes to the
                // input as the raw Double.
                val min = wholeNumberOrRoundTwoDecimalString(config.minWithdrawalAmount)
                // The input does not own the text: each change goes to updateAmountText, and the
                // field shows only what the caller passes back as withdrawAmountText.
                WithdrawAmountInput(
                    withdrawText = withdrawAmountText,
                    maxWithdraw = maxWithdrawAmount,
                    minWithdraw = min,
                    onValueChange = { updateAmountText(it) },
                    trackAnalytic = trackAnalytic,
                )

                // The spacer is always present, so the gap stays even when the warning below is
                // hidden.
                Spacer(modifier = Modifier.height(12.dp))

                // The warning appears only when the configured message has non-whitespace content;
                // an empty or blank message hides it entirely.
                if (config.withdrawRulesWarningMessage.isNotBlank()) {
                    SingleLineWarning(
                        painterResource(LucraIcons.thinWarning),
                        config.withdrawRulesWarningMessage,
                    )
                }

                // The spacedBy arrangement puts 16dp only between items that are actually emitted,
                // so hidden options leave no empty gaps.
                Column(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The convert-to-credit row is wrapped so that each toggle goes through
                    // onConvertToCreditToggled, along with the analytics hook, the caller's
                    // bottom-sheet setter and the new Boolean value.
                    if (isConvertToCreditAvailable) {
                        ConvertToCreditListItem(
                            convertToCreditError, isCalculatingCreditAmount,
                            activity, setWithdrawMethod, withdrawInfoState,
                            updateShowConvertToCreditBottomSheet = {
                                onConvertToCreditToggled(
                                    trackAnalytic, updateShowConvertToCreditBottomSheet, it
                                )
                            },
                            convertToCreditWithdrawMethod = convertToCreditWithdrawMethod
                        )
                    }

                    // PayPal and Venmo each depend on their own caller-supplied flag; the bank
                    // transfer option further down has no flag and is always shown.
                    if (shouldShowPaypal) {
                        // Only a fee strictly above 0.0 produces a "$… Flat Fee" subtitle. Zero or
                        // a negative value falls through to the "No Fee | Instant Transfer!" text.
                        BrandedButton(
                            subtitleText = if (config.paypalWithdrawFeeFixed > 0.0) {
                                "$" + "${wholeNumberOrRoundTwoDecimalString(config.paypalWithdrawFeeFixed)} " +
                                        "Flat Fee | Instant Transfer!"
                            } else {
                                "No Fee | Instant Transfer!"
                            },
                            subtitleColor = surfaceDimColor(),
                            titleColor = onSurfaceColor(),
                            onClick = {
                                trackAnalytic(WithdrawFundsAnalytics.paypalPressed)
                                setWithdrawMethod(WithdrawMethod.PayPal)
                                withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.PayPal
                            },
                            leftIcon = painterResource(LucraIcons.paypalUnfilled),
                            modifier = Modifier.height(90.dp),
                            rightIcon = painterResource(LucraIcons.rightArrow),
                        )
                    }

                    // The click handler runs its steps in a fixed order: analytics, then
                    // setWithdrawMethod, then the write to
                    // withdrawInfoState.lastSelectWithdrawType. Any other holder of the same
                    // WithdrawInfo instance sees Venmo as the last choice.
                    if (shouldShowVenmo) {
                        // The Venmo subtitle uses the same fee rule as PayPal, but reads
                        // venmoWithdrawFeeFixed, so the two options can show different fees.
                        BrandedButton(
                            subtitleText = if (config.venmoWithdrawFeeFixed > 0.0) {
                                "$" + "${wholeNumberOrRoundTwoDecimalString(config.venmoWithdrawFeeFixed)} " +
                                        "Flat Fee | Instant Transfer!"
                            } else {
                                "No Fee | Instant Transfer!"
                            },
                            subtitleColor = surfaceDimColor(),
                            titleColor = onSurfaceColor(),
                            onClick = {
                                trackAnalytic(WithdrawFundsAnalytics.venmoPressed)
                                setWithdrawMethod(WithdrawMethod.Venmo)
                                withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.Venmo
                            },
                            leftIcon = painterResource(LucraIcons.venmoUnfilled),
                            modifier = Modifier
                                .height(90.dp),
                            rightIcon = painterResource(LucraIcons.rightArrow),
                        )
                    }

                    // Bank account option
                    ListButton(
                        title = "Instant Bank Transfer",
                        subtitleColor = surfaceDimColor(),
                        titleColor = onSurfaceColor(),
                        subtitleText = "$" + "${wholeNumberOrRoundTwoDecimalString(config.achWithdrawalFeeFixed)} " +
                                "Fee | Instant Transfer!",
                        onClick = {
                            trackAnalytic(WithdrawFundsAnalytics.bankAccountPressed)
                            setWithdrawMethod(WithdrawMethod.Nuvei)
                            withdrawInfoState.lastSelectWithdrawType = WithdrawMethod.Nuvei
                        },
                        modifier = Modifier,
                        rightIcon = painterResource(LucraIcons.rightArrow),
                    )

                    // The banner's own align call overrides the parent column's Start alignment,
                    // so it is centred below the options while the rows stay left-aligned.
                    PoweredByLucraBanner(
                        modifier = Modifier
                            .width(104.dp)
                            .align(Alignment.CenterHorizontally)
                            .padding(horizontal = 0.dp, vertical = 0.dp),
                    )
                }
            }
        }

        // Bottom section with available funds
        AvailableFundsBottomSection(
            currentUser = currentUser,
            onShowAvailableFunds = { showAvailableFunds.value = true },
            modifier = Modifier.align(Alignment.BottomCenter),
        )
    }
}
