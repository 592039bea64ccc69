/*
 * The design system's labelled text field; the caller owns the text.
 */
package com.vellazo.core.designsystem.component.text

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.vellazo.core.designsystem.theme.onBackgroundColor

/**
 * Stateless and single-line: it shows inputText and passes each edit to onInputTextChanged without
 * storing it, so the caller must write the new text back into inputText or typing has no visible
 * effect.
 */
@Composable
fun LucraTextField(
    inputText: String,
    label: String,
    onInputTextChanged: (String) -> Unit,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    labelColor: Color = onBackgroundColor(),
    enabled: Boolean = true,
) {
    // The label is drawn in labelColor, which defaults to the theme's onBackground colour; enabled
    // = false stops input.
    OutlinedTextField(
        value = inputText,
        onValueChange = onInputTextChanged,
        label = { Text(label, color = labelColor) },
        keyboardOptions = keyboardOptions,
        singleLine = true,
        enabled = enabled,
        modifier = modifier,
    )
}
