/*
 * Renders the convert-to-credit option of the withdraw flow as a private composable. A rounded
 * card shows the cash amount from the WithdrawInfo state, a downward arrow and the converted
 * amount from the optional ConvertToCreditWithdrawMethod. Below the card come that method's long
 * description and a button. The screen holds no state of its own: it only reads its inputs, and
 * the button reports the choice through the withdrawFundLocal callback, which the caller handles.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.common.wholeNumberOrRoundTwoDecimalString
import com.vellazo.core.designsystem.component.button.PrimaryButton
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.h5Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.surfaceColor
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod

// Content of the convert-to-credit option: the cash amount, the converted amount,
// the description and the convert button.
@Composable
private fun withdrawFundScreenContent(
    convertToCreditWithdrawMethod: ConvertToCreditWithdrawMethod?,
    withdrawFundLocal: (WithdrawMethod) -> Unit,
    withdrawInfoState: WithdrawInfo
) {
    // The 24dp horizontal padding on the outer column sets the width shared by the card, the
    // description and the full-width button.
    Column(modifier = Modifier.padding(horizontal = 24.dp)) {
        // Background and border use the same colour and the same 8dp shape, so the 3dp border
        // blends into the fill. Padding comes last in the modifier chain, so the 16dp gap sits
        // inside the border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(surfaceColor(), RoundedCornerShape(8.dp))
                .border(
                    width = 3.dp, color = surfaceColor(), RoundedCornerShape(8.dp)
                )
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // cash amount before conversion
            Text(
                text = "$" + withdrawInfoState.amount.wholeNumberOrRoundTwoDecimalString() + " Cash",
                color = onSurfaceColor(),
                style = BodySmallFont().copy(
                    fontSize = 20.sp
                )
            )
            Spacer(modifier = Modifier.height(12.dp))
            // A null contentDescription marks the arrow as decorative, so accessibility services
            // skip it.
            Icon(
                painter = painterResource(id = LucraIcons.negativeArrow),
                contentDescription = null,
                modifier = Modifier.size(25.dp),
                tint = onSurfaceColor()
            )
            Spacer(modifier = Modifier.height(12.dp))

            // amount after conversion
            Text(
                text = convertToCreditWithdrawMethod?.convertedAmountDisplay ?: "",
                color = onSurfaceColor(),
                style = h5Font().copy(
                    fontSize = 20.sp
                )
            )

        }
        Spacer(modifier = Modifier.height(16.dp))
        // If no convert method is given, the text falls back to an empty string rather than being
        // removed.
        Text(
            text = convertToCreditWithdrawMethod?.longDescription ?: "",
            modifier = Modifier.padding(horizontal = 16.dp),
            color = onBackgroundColor(),
            style = CaptionFont(),
            textAlign = TextAlign.Center
        )
        Spacer(
            modifier = Modifier.height(16.dp)
        )
        // The click always sends WithdrawMethod.ConvertToCredit, even when
        // convertToCreditWithdrawMethod is null, so any check for a missing method is up to the
        // caller.
        PrimaryButton(
            text = "Convert Funds",
            onClick = {
                withdrawFundLocal(WithdrawMethod.ConvertToCredit)
            },
            modifier = Modifier.fillMaxWidth(),
        )
        // The bottom spacer matches the 24dp side padding, which keeps the button away from
        // whatever is laid out below it.
        Spacer(
            modifier = Modifier.height(24.dp)
        )
    }

}
