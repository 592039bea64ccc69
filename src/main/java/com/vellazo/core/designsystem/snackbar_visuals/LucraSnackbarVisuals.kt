/*
 * A snackbar message with the kind of outcome it reports, which the host's SnackbarHost colours.
 */
package com.vellazo.core.designsystem.snackbar_visuals

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

enum class SnackbarMessageType { Success, Warning, Error }

data class LucraSnackbarVisuals(
    val messageType: SnackbarMessageType,
    override val message: String,
    override val actionLabel: String? = null,
    override val duration: SnackbarDuration = SnackbarDuration.Short,
    override val withDismissAction: Boolean = false,
) : SnackbarVisuals
