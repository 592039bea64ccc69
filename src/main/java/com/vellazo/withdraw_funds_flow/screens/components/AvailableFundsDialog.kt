/*
 * Shows an informational dialog about withdrawable funds while a caller-owned boolean state is
 * true. The caller opens it by setting that state to true, and confirming or dismissing sets it
 * back to false, which hides the dialog on the next recomposition.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.vellazo.core.designsystem.component.dialog.SlottedDialog

@Composable
fun AvailableFundsDialog(showDialog: MutableState<Boolean>) {
    // Reading the state here subscribes this composable, so any write to it adds or removes the
    // dialog.
    if (showDialog.value) {
        SlottedDialog(
            icon = { },
            title = "AVAILABLE FUNDS",
            subtitle = "Available funds are deposits or winnings that can be withdrawn.\n\nPromotional funds don't appear here and must be used in a matchup before they can be withdrawn.",
            backgroundColor = Color.Black,
            textColor = Color.White,
            primaryButtonText = "Ok",
            primaryButtonColor = Color.Black,
            primaryButtonTextColor = Color.White,
            onPrimaryButtonClicked = remember(showDialog) { { showDialog.value = false } },
            onDismiss = remember(showDialog) { { showDialog.value = false } },
        )
    }
}

@Preview
@Composable
private fun AvailableFundsDialogPreview() {
    // Starts true so the preview renders the dialog open.
    val showDialog = remember { mutableStateOf(true) }
    AvailableFundsDialog(showDialog = showDialog)
}
