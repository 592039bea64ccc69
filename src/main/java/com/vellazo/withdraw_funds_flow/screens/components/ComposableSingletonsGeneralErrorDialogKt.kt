/*
 * Provides one shared composable lambda for GeneralErrorDialog that draws nothing. The object
 * builds the lambda on first access, and each invocation goes to a private body. When the composer
 * says to execute, the body only brackets an empty trace section. Otherwise it skips to the end of
 * its group.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Composable lambda singletons used by GeneralErrorDialog.kt
object ComposableSingletonsGeneralErrorDialogKt {
    /**
     * A single instance, created during object initialisation; its key 1049208771 also serves as
     * the trace key in the body.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1049208771`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1049208771,
        false,
        @Composable { composer: Composer, changed: Int -> lambda1049208771Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda1049208771Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:GeneralErrorDialog.kt#sf3tva")
        // With changed = 3, (3 and 3) is 3, which is not 2, so the first argument is true and the
        // body runs.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1049208771,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$GeneralErrorDialogKt.lambda\$1049208771.<anonymous> (GeneralErrorDialog.kt:18)",
                )
            }
            // The trace end is guarded by the same check as the start, so no end event is written
            // unless tracing is active at this point.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
