/*
 * Decorations: a shimmer for content still loading and a glow turning around a badge.
 */
package com.vellazo.core.designsystem.component.custom_modifiers

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import kotlin.math.cos
import kotlin.math.sin

/** A grey sweep while loading, nothing otherwise. */
@Composable
fun shimmerBrush(showShimmer: Boolean): Brush {
    // When not loading, a transparent brush is returned and no animation is started.
    if (!showShimmer) return SolidColor(Color.Transparent)
    val transition = rememberInfiniteTransition(label = "shimmer")
    // The offset runs linearly from 0 to 1000 px in 1200 ms, then jumps back to 0.
    val offset by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1000f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing), RepeatMode.Restart),
        label = "shimmerOffset",
    )
    // The light band is 300 px wide and ends at the offset: at offset 500 it runs from x 200 to
    // 500. Outside the band the clamped gradient keeps its edge colour, alpha 0.6.
    return Brush.linearGradient(
        colors = listOf(Color.LightGray.copy(alpha = 0.6f), Color.LightGray.copy(alpha = 0.2f), Color.LightGray.copy(alpha = 0.6f)),
        start = Offset(offset - 300f, 0f),
        end = Offset(offset, 0f),
    )
}

/** Draws a gradient of the two colours behind the content, turning once every three seconds. */
@Composable
fun Modifier.rotatingGradientGlow(firstColor: Color, secondColor: Color): Modifier {
    val transition = rememberInfiniteTransition(label = "glow")
    // The angle runs linearly from 0 to 360 degrees in 3000 ms, then starts again, making one full
    // turn each cycle.
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(3000, easing = LinearEasing), RepeatMode.Restart),
        label = "glowAngle",
    )
    return drawBehind {
        val radians = Math.toRadians(angle.toDouble())
        // This is a vector half the larger side long, pointing along the angle: for a 200 by 40
        // box at 90 degrees it is (0, 100).
        val direction = Offset(cos(radians).toFloat(), sin(radians).toFloat()) * (size.maxDimension / 2)
        // The gradient runs from center minus direction to center plus direction, so it turns as
        // the angle moves. A corner radius of half the height gives the glow round ends, and it
        // covers the whole area behind the content.
        drawRoundRect(
            brush = Brush.linearGradient(listOf(firstColor, secondColor), center - direction, center + direction),
            cornerRadius = CornerRadius(size.height / 2, size.height / 2),
        )
    }
}
