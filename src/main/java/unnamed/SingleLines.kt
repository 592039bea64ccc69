/*
 * One-line notices: an error in red and a warning with the caller's icon.
 */
package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.onBackgroundColor

/**
 * A fixed red outside the theme, so error text keeps this colour whatever scheme encloses it.
 */
private val ErrorRed = Color(0xFFC62828)

@Composable
fun SingleLineError(text: String, modifier: Modifier = Modifier) {
    // The icon is always the design system's error drawable; only the text takes ErrorRed.
    SingleLine(painterResource(LucraIcons.error), text, ErrorRed, modifier)
}

/**
 * Here the caller picks the icon, and the text takes the theme's onBackground colour.
 */
@Composable
fun SingleLineWarning(icon: Painter, text: String, modifier: Modifier = Modifier) {
    SingleLine(icon, text, onBackgroundColor(), modifier)
}

@Composable
private fun SingleLine(icon: Painter, text: String, color: Color, modifier: Modifier) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // Color.Unspecified draws the drawable in its own colours instead of tinting it; a null
        // contentDescription leaves the icon to the text for accessibility.
        Icon(icon, contentDescription = null, tint = Color.Unspecified, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(8.dp))
        // Caption style, 12 sp on 16 sp lines, the same height as the 16 dp icon.
        Text(text, color = color, style = CaptionFont())
    }
}
