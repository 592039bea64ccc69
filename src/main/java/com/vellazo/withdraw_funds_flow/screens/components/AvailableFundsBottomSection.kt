/*
 * Draws a full-width footer on the inverse background that shows the signed-in user's available
 * balance, with an info icon beside it. A column stacks a caption, a gap and a row holding the
 * amount and the icon. Taps on the icon go to the caller through onInfoClick. The composable holds
 * no state of its own, and the preview shows it with no user.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.vellazo.LucraUser
import com.vellazo.common.roundTwoDecimalString
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H2Font
import com.vellazo.core.designsystem.theme.LucraTheme
import com.vellazo.core.designsystem.theme.backgroundInverseColor
import com.vellazo.core.designsystem.theme.onBackgroundInverseColor

/**
 * The caller's modifier comes first in the chain, so any size or padding it sets sits outside the
 * inverse background and the inner padding.
 */
@Composable
fun AvailableFundsBottomSection(
    currentUser: LucraUser?,
    onInfoClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The padding comes after the background, so the coloured area also covers the 18 dp gap above
    // and the 44 dp gap below the content.
    Column(
        modifier = modifier
            .background(color = backgroundInverseColor())
            .padding(top = 18.dp, bottom = 44.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "AVAILABLE FUNDS",
            color = onBackgroundInverseColor(),
            style = CaptionFont(),
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))

        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // If the user, their private info or their balance is null, the text falls back to the
            // literal "0.00", so a missing user looks the same as a zero balance.
            Text(
                text = currentUser?.privateInfo?.balance?.roundTwoDecimalString() ?: "0.00",
                style = H2Font(),
                color = onBackgroundInverseColor()
            )

            Spacer(modifier = Modifier.width(8.dp))

            // Only the 16 dp icon handles taps; the amount text beside it is not clickable.
            Icon(
                painter = painterResource(LucraIcons.infoIcon),
                contentDescription = null,
                modifier = Modifier
                    .size(16.dp)
                    .clickable { onInfoClick() },
                tint = onBackgroundInverseColor()
            )
        }
    }
}

@Preview
@Composable
private fun AvailableFundsBottomSectionPreview() {
    LucraTheme {
        // A null user here shows the "0.00" fallback.
        AvailableFundsBottomSection(
            currentUser = null,
            onInfoClick = {}
        )
    }
}
