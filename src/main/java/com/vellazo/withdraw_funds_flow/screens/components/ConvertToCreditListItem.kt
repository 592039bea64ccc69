/*
 * Draws one card that offers to convert a withdrawal into credits, or a one-line error in its
 * place. The caller passes in the error text, a loading flag and optional method data, and the
 * card's look is chosen from those three values. While loading, the text rows are empty, and the
 * arrow and amount badge are hidden. A tap is honoured only when not loading: it reports
 * ConvertToCredit through the callback, writes it onto the shared WithdrawInfo, then asks the
 * caller to show the bottom sheet.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.common.convert_credit.WithdrawCardTheme
import com.vellazo.core.designsystem.component.custom_modifiers.rotatingGradientGlow
import com.vellazo.core.designsystem.component.custom_modifiers.shimmerBrush
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.bold
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.secondaryColor
import com.vellazo.core.designsystem.theme.surfaceDimColor
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod
import unnamed.SingleLineError

/**
 * Stateless apart from the WithdrawInfo it is given, which it changes in place on click. Every
 * visible state follows from three inputs. A non-null error wins over everything else. Next, the
 * loading flag decides whether any text, arrow or badge appears. Last, a null method leaves empty
 * text and no arrow or badge.
 */
@Composable
fun ConvertToCreditListItem(
    convertToCreditError: String?,
    isCalculatingCreditAmount: Boolean,
    activity: Context,
    setWithdrawMethod: (WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo,
    updateShowConvertToCreditBottomSheet: (Boolean) -> Unit,
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod?
) {
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // Any non-null message, even an empty one, takes this branch. The card is not drawn at
        // all, so the click handler cannot run.
        if(convertToCreditError != null) {
            SingleLineError(
                modifier = Modifier.padding(8.dp),
                text = convertToCreditError,
            )
        }else {
            // The 12.dp top padding is applied before the background and border. It pushes the
            // visible card down, so the badge aligned to TopEnd of the Box overlaps the card's
            // upper edge.
            Row(
                modifier = Modifier
                    .padding(top = 12.dp)
                    .clickable(
                        onClick = {
                            if (!isCalculatingCreditAmount) {
                                // Order is callback first, then the in-place write on
                                // withdrawInfoState, then opening the sheet. When the sheet opens,
                                // both the caller's method and lastSelectWithdrawType already read
                                // ConvertToCredit.
                                setWithdrawMethod(WithdrawMethod.ConvertToCredit)
                                // apply changes the same WithdrawInfo object the caller holds, so
                                // anyone else keeping that reference sees the new
                                // lastSelectWithdrawType.
                                withdrawInfoState.apply {
                                    lastSelectWithdrawType = WithdrawMethod.ConvertToCredit
                                }
                                updateShowConvertToCreditBottomSheet(true)
                            }
                        }
                    )
                    .fillMaxWidth()
                    .background(
                        color = surfaceDimColor(),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .border(
                        width = 2.dp,
                        color = primaryColor(),
                        shape = RoundedCornerShape(16.dp)
                    )
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the text column all the width the arrow does not use, so the
                // arrow sits at the right edge.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // While loading, the text is "" even if a title exists, so only the
                    // shimmerBrush background shows. When not loading and the method is null, the
                    // elvis gives "" too.
                    Text(
                        modifier = Modifier
                            .background(shimmerBrush(isCalculatingCreditAmount))
                            .padding(bottom = 4.dp)
                            .fillMaxWidth(),
                        text = if (isCalculatingCreditAmount) "" else convertToCreditWithdrawMethod?.title
                            ?: "",
                        style = H5Font().bold(),
                        color = onSurfaceColor(),
                    )
                    // Unlike the title and description, the terms line has no shimmerBrush
                    // background, so while loading it is just an empty row.
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = if (isCalculatingCreditAmount) "" else convertToCreditWithdrawMethod?.conversionTerms
                            ?: "",
                        style = CaptionFont(),
                        color = onSurfaceColor(),
                    )
                    // Leaves a 4.dp gap between the terms and the short description.
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        modifier = Modifier
                            .background(shimmerBrush(isCalculatingCreditAmount))
                            .fillMaxWidth(),
                        text = if (isCalculatingCreditAmount) "" else convertToCreditWithdrawMethod?.shortDescription
                            ?: "",
                        style = CaptionFont(),
                        color = onSurfaceColor(),
                    )
                }

                // return@Row leaves only the Row's content lambda, not the composable. The text
                // column is already placed, and only the arrow is skipped.
                if (isCalculatingCreditAmount || convertToCreditWithdrawMethod == null) return@Row

                Icon(
                    painter = painterResource(LucraIcons.rightArrow),
                    contentDescription = "page select icon",
                    modifier = Modifier.size(18.dp),
                    tint = onSurfaceColor()
                )
            }

            // This is the same condition that lets the arrow show. The badge and arrow therefore
            // appear together, only once a method is loaded. Inside this block the method is
            // smart-cast to non-null.
            if (!isCalculatingCreditAmount && convertToCreditWithdrawMethod != null) {
                // Modifier order matters here. The glow is drawn around the outer bounds, 9.dp
                // padding insets the pill, and clip with RoundedCornerShape(50) rounds it fully.
                // The 95% alpha fill then lets a trace of the glow show through.
                Row(
                    modifier = Modifier
                        .rotatingGradientGlow(primaryColor(), secondaryColor())
                        .padding(9.dp)
                        .clip(RoundedCornerShape(50))
                        .background(
                            color = surfaceDimColor().copy(alpha = 0.95f),
                            shape = RoundedCornerShape(48.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .align(Alignment.TopEnd),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    // This is read directly, without a null check, thanks to the smart cast from
                    // the enclosing if.
                    Text(
                        text = convertToCreditWithdrawMethod.convertedAmountDisplay,
                        style = CaptionFont(),
                        color = onSurfaceColor(),
                    )
                }
            }

        }
    }
}


/**
 * Preview of the fully loaded state: no error, not calculating, and a complete sample method.
 */
@Composable
@Preview
private fun ConvertToCreditListItemPreview() {
    val activity = LocalContext.current
    // Wraps the card in LucraTheme, so the theme colour and font helpers it calls are drawn with
    // the app theme.
    LucraTheme {
        // With isCalculatingCreditAmount false and a non-null method, the preview shows the title,
        // terms, description, arrow and the "$100" badge. The callbacks are empty, so tapping does
        // nothing.
        ConvertToCreditListItem(
            convertToCreditWithdrawMethod = ConvertToCreditWithdrawMethod(
                strategyKey = "1",
                title = "100 Lucra Credits for $100",
                conversionTerms = "Convert to Lucra Credits",
                conversionRateValue = 100.0,
                withdrawAmount = 100.0,
                convertedAmountDisplay = "$100",
                shortDescription = "Get 100 Lucra Credits",
                termsAndConditions = "Convert your winnings to Lucra Credits and get a bonus.",
                null,
                null,
                withdrawCardTheme = WithdrawCardTheme(
                    prefix = "#FFFFFF",
                    postfix = "#000000",
                    flair = "#000000",
                    formattedDescription = "#FFFFFF"
                )
            ),
            convertToCreditError = null,
            isCalculatingCreditAmount = false,
            activity = activity,
            setWithdrawMethod = {},
            withdrawInfoState = WithdrawInfo(0.0),
            updateShowConvertToCreditBottomSheet = {}
        )
    }

}
