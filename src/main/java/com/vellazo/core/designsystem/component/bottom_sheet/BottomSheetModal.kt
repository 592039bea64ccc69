/*
 * The design system's modal bottom sheet, with a title over its content.
 */
package com.vellazo.core.designsystem.component.bottom_sheet

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.backgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundColor

/** Shown while isPresented; dismissing it calls onWillDismiss. contentSpec styles the content. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheetModal(
    contentSpec: Modifier?,
    onWillDismiss: () -> Unit,
    isPresented: Boolean,
    title: String,
    showDragHandle: Boolean = false,
    content: @Composable () -> Unit,
) {
    // When not presented, the sheet leaves the composition entirely instead of animating shut.
    if (!isPresented) return
    // Dismissal only calls onWillDismiss, so the caller must set isPresented to false to remove
    // the sheet. Skipping the partially expanded state makes it open fully.
    ModalBottomSheet(
        onDismissRequest = onWillDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = backgroundColor(),
        dragHandle = if (showDragHandle) ({ BottomSheetDefaults.DragHandle() }) else null,
    ) {
        Text(
            text = title,
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = onBackgroundColor(),
            style = H5Font(),
            textAlign = TextAlign.Center,
        )
        // With a null contentSpec the content sits in a plain Column.
        Column(modifier = contentSpec ?: Modifier) { content() }
    }
}
