/*
 * The design system's dialogs: a message dialog with a slot for an icon and one or two buttons,
 * and a blocking progress dialog.
 */
package com.vellazo.core.designsystem.component.dialog

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.H5Font

/**
 * A title, a message and a filled primary button; a secondary outlined button shows when it has a
 * text. A null click handler leaves its button doing nothing.
 */
@Composable
fun SlottedDialog(
    title: String,
    subtitle: String,
    onDismiss: () -> Unit,
    icon: @Composable () -> Unit = {},
    textColor: Color = Color.Black,
    backgroundColor: Color = Color.White,
    primaryButtonText: String = "Ok",
    primaryButtonColor: Color = Color.Black,
    primaryButtonTextColor: Color = Color.White,
    onPrimaryButtonClicked: (() -> Unit)? = onDismiss,
    secondaryButtonText: String? = null,
    secondaryButtonColor: Color = Color.Black,
    secondaryButtonTextColor: Color = Color.Black,
    onSecondaryButtonClicked: (() -> Unit)? = null,
) {
    // Back and outside taps call onDismiss; whether the dialog goes away is up to the caller.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .background(backgroundColor, RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon slot is empty by default and, when given, sits above the title.
            icon()
            Text(title, color = textColor, style = H5Font(), textAlign = TextAlign.Center)
            Text(subtitle, color = textColor, style = BodySmallFont(), textAlign = TextAlign.Center)
            // By default the primary button calls onDismiss. With a null handler the button still
            // shows but does nothing; neither button closes the dialog by itself.
            Button(
                onClick = { onPrimaryButtonClicked?.invoke() },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = primaryButtonColor, contentColor = primaryButtonTextColor),
            ) { Text(primaryButtonText) }
            // The secondary button shows only when it has a text; with a text but no handler it
            // shows and does nothing.
            if (secondaryButtonText != null) {
                OutlinedButton(
                    onClick = { onSecondaryButtonClicked?.invoke() },
                    modifier = Modifier.fillMaxWidth(),
                    border = BorderStroke(1.dp, secondaryButtonColor),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = secondaryButtonTextColor),
                ) { Text(secondaryButtonText) }
            }
        }
    }
}

/** A spinner with a line of text over everything; it can't be dismissed by tapping outside. */
@Composable
fun LoadingDialog(dismissOnBackPress: Boolean = true, overlayText: String = "Loading...") {
    // Dismiss requests are ignored, so even when back press is allowed the dialog stays until the
    // caller stops composing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = dismissOnBackPress, dismissOnClickOutside = false),
    ) {
        // The colours are fixed at white and black whatever the theme, unlike SlottedDialog, whose
        // colours can be set.
        Column(
            modifier = Modifier
                .background(Color.White, RoundedCornerShape(16.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator(color = Color.Black)
            Text(overlayText, color = Color.Black, style = BodySmallFont())
        }
    }
}
