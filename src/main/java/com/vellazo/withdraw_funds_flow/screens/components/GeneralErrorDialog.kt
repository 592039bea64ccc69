/*
 * Shows an error dialog with the given message, a primary "Ok" button and a secondary "Contact
 * support" button. "Ok" and outside dismissal both call onDismiss directly, while "Contact
 * support" runs a combined callback that closes the dialog and then opens support.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.vellazo.core.designsystem.component.dialog.SlottedDialog

@Composable
fun GeneralErrorDialog(
    onDismiss: () -> Unit,
    onContactSupportClicked: () -> Unit,
    errorMessage: String
) {
    // Keyed on both callbacks, so the combined lambda is rebuilt only when one of them changes and
    // SlottedDialog receives the same instance across recompositions.
    val onDismissAndContact = remember(onDismiss, onContactSupportClicked) {
        {
            // Dismissal runs before the support callback, so the dialog closes first.
            onDismiss()
            onContactSupportClicked()
        }
    }
    SlottedDialog(
        icon = {},
        title = "ERROR",
        subtitle = errorMessage,
        textColor = Color.Black,
        backgroundColor = Color.White,
        primaryButtonText = "Ok",
        primaryButtonColor = Color.Black,
        primaryButtonTextColor = Color.White,
        secondaryButtonText = "Contact support",
        secondaryButtonColor = Color.Black,
        secondaryButtonTextColor = Color.Black,
        onPrimaryButtonClicked = onDismiss,
        onSecondaryButtonClicked = onDismissAndContact,
        onDismiss = onDismiss
    )
}

@Preview
@Composable
private fun GeneralErrorDialogPreview() {
    GeneralErrorDialog(
        onDismiss = {},
        onContactSupportClicked = {},
        errorMessage = "Something went wrong. Code: ex012"
    )
}
