/*
 * The SDK's design-system theme: one light colour scheme on Material3, the text styles the screens
 * use, and the safe-area padding the host may provide.
 */
package com.vellazo.core.designsystem.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A top-level value rather than a scheme role, so it stays white whatever theme encloses the
 * caller.
 */
val white = Color.White

/**
 * Only these roles are set; lightColorScheme fills every other role, such as error or outline,
 * with Material3's light defaults.
 */
private val LucraColorScheme = lightColorScheme(
    primary = Color(0xFFFF5A00),
    secondary = Color(0xFF7B3FE4),
    background = Color(0xFFF4F4F8),
    onBackground = Color(0xFF15151B),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF15151B),
    surfaceDim = Color(0xFF7A7A86),
    surfaceVariant = Color(0xFFE9E9F0),
    onSurfaceVariant = Color(0xFF55556A),
    inverseSurface = Color(0xFF15151B),
    inverseOnSurface = Color(0xFFFFFFFF),
)

/**
 * The colour accessors below read MaterialTheme.colorScheme, so they give these values only inside
 * LucraTheme; outside it they give Material3's defaults.
 */
@Composable
fun LucraTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LucraColorScheme, content = content)
}

/**
 * Several accessor names differ from the roles they read: backgroundDim reads surfaceVariant, and
 * the inverse pair reads inverseSurface and inverseOnSurface.
 */
@Composable fun backgroundColor(): Color = MaterialTheme.colorScheme.background
@Composable fun backgroundDimColor(): Color = MaterialTheme.colorScheme.surfaceVariant
@Composable fun backgroundInverseColor(): Color = MaterialTheme.colorScheme.inverseSurface
@Composable fun onBackgroundInverseColor(): Color = MaterialTheme.colorScheme.inverseOnSurface
@Composable fun onBackgroundVariantColor(): Color = MaterialTheme.colorScheme.onSurfaceVariant
@Composable fun surfaceColor(): Color = MaterialTheme.colorScheme.surface
@Composable fun surfaceDimColor(): Color = MaterialTheme.colorScheme.surfaceDim
@Composable fun onSurfaceColor(): Color = MaterialTheme.colorScheme.onSurface
@Composable fun primaryColor(): Color = MaterialTheme.colorScheme.primary
@Composable fun secondaryColor(): Color = MaterialTheme.colorScheme.secondary

/** The theme's text colour on the background; fallback applies only where the theme gives none. */
@Composable
fun onBackgroundColor(fallback: Color = Color.Unspecified): Color =
    MaterialTheme.colorScheme.onBackground.takeOrElse { fallback }

/**
 * Each call returns a new TextStyle with no font family set; bold() raises any of them, so
 * CaptionFont().bold() gives 12 sp on 16 sp lines at Bold.
 */
@Composable fun CaptionFont() = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
@Composable fun BodySmallFont() = TextStyle(fontSize = 14.sp, lineHeight = 20.sp)
@Composable fun H5Font() = TextStyle(fontSize = 18.sp, lineHeight = 24.sp, fontWeight = FontWeight.SemiBold)
@Composable fun H2Font() = TextStyle(fontSize = 32.sp, lineHeight = 38.sp, fontWeight = FontWeight.Bold)

/**
 * copy keeps every other attribute; on H2Font, which is already Bold, it changes nothing.
 */
fun TextStyle.bold(): TextStyle = copy(fontWeight = FontWeight.Bold)

/** Insets the host keeps clear of system bars. */
data class SafePadding(val top: Dp = 0.dp, val bottom: Dp = 0.dp)

/**
 * Zero on both sides until the host provides a value; because it is static, a new value recomposes
 * the whole subtree under the provider.
 */
val LocalSafePadding = staticCompositionLocalOf { SafePadding() }
