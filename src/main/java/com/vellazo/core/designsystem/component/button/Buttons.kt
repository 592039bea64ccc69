/*
 * The design system's buttons: the payout-option rows and the plain action buttons.
 */
package com.vellazo.core.designsystem.component.button

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onSurfaceColor
import com.vellazo.core.designsystem.theme.primaryColor
import com.vellazo.core.designsystem.theme.surfaceColor
import com.vellazo.core.designsystem.theme.surfaceDimColor
import com.vellazo.core.designsystem.theme.white

/** A payout option whose brand logo stands in for its title, with a subtitle and an arrow. */
@Composable
fun BrandedButton(
    subtitleText: String,
    onClick: () -> Unit,
    leftIcon: Painter,
    rightIcon: Painter,
    modifier: Modifier = Modifier,
    titleColor: Color = onSurfaceColor(),
    subtitleColor: Color = surfaceDimColor(),
    containerColor: Color = surfaceColor(),
) {
    // No title text is drawn here, so titleColor only tints the arrow.
    OptionRow(onClick, rightIcon, titleColor, containerColor, modifier) {
        // The logo has no content description, so only the subtitle text describes the option.
        Image(leftIcon, contentDescription = null, modifier = Modifier.size(32.dp))
        Text(subtitleText, color = subtitleColor, style = CaptionFont())
    }
}

/** A payout option with a title, a subtitle, an optional leading icon and an arrow. */
@Composable
fun ListButton(
    title: String,
    subtitleText: String,
    onClick: () -> Unit,
    rightIcon: Painter,
    modifier: Modifier = Modifier,
    leftIcon: Painter? = null,
    titleColor: Color = onSurfaceColor(),
    subtitleColor: Color = surfaceDimColor(),
) {
    // Unlike BrandedButton, the container colour can't be changed; it is always the surface
    // colour.
    OptionRow(onClick, rightIcon, titleColor, surfaceColor(), modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The spacer comes with the icon, so without an icon the title starts at the left
            // edge.
            if (leftIcon != null) {
                Image(leftIcon, contentDescription = null, modifier = Modifier.size(24.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(title, color = titleColor, style = H5Font())
        }
        Text(subtitleText, color = subtitleColor, style = CaptionFont())
    }
}

/**
 * Both payout buttons share this row: the caller's content fills the left column and the arrow
 * sits at the right end.
 */
@Composable
private fun OptionRow(
    onClick: () -> Unit,
    rightIcon: Painter,
    arrowColor: Color,
    containerColor: Color,
    modifier: Modifier,
    content: @Composable () -> Unit,
) {
    // Modifier order matters: clipping before background rounds the fill, and clickable before
    // padding makes the whole padded row the tap target, with the ripple clipped to the corners.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(containerColor)
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted column takes all the width left after the arrow, so the arrow stays at the
        // right edge.
        Column(Modifier.weight(1f)) { content() }
        Icon(rightIcon, contentDescription = null, tint = arrowColor, modifier = Modifier.size(18.dp))
    }
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // This button is always enabled; LucraTextButton is the one that can be disabled.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(containerColor = primaryColor(), contentColor = white),
    ) { Text(text) }
}

@Composable
fun LucraTextButton(text: String, modifier: Modifier = Modifier, enabled: Boolean = true, onClick: () -> Unit) {
    // When disabled, the container turns to the dim surface colour and the text stays white.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors = ButtonDefaults.buttonColors(
            containerColor = primaryColor(),
            contentColor = white,
            disabledContainerColor = surfaceDimColor(),
            disabledContentColor = white,
        ),
    ) { Text(text) }
}
