/*
 * Keeps one shared composable lambda for AvailableFundsDialog that emits no UI. The object creates
 * the lambda on first access and sends each call to a private body. That body checks whether the
 * composer needs to execute. If it does, the body only opens and closes a trace section; if not,
 * it skips the group.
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

// Composable lambda singletons used by AvailableFundsDialog.kt
object ComposableSingletonsAvailableFundsDialogKt {
    /**
     * Created once, when the object initialises, so every use shares this instance and its key
     * -890856554.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$_890856554`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -890856554,
        false,
        @Composable { composer: Composer, changed: Int -> lambda_890856554Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda_890856554Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:AvailableFundsDialog.kt#sf3tva")
        // Same gate as the other bodies: with changed = 2, (2 and 3) equals 2, so the first
        // argument is false and the composer may skip.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -890856554,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$AvailableFundsDialogKt.lambda\$-890856554.<anonymous> (AvailableFundsDialog.kt:22)",
                )
            }
            // Nothing is composed between the start and end calls, so a run adds only an empty
            // trace section.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping leaves the group as it was, which here holds no emitted content.
            composer.skipToGroupEnd()
        }
    }
}
