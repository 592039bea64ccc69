/*
 * Holds one shared composable lambda that draws AvailableFundsBottomSection with a null user and a
 * callback that does nothing. The object builds the lambda once, the first time it is accessed.
 * Each call from composition goes to a private body. That body either composes the section between
 * optional trace markers, or skips its group when the composer reports that nothing needs to run.
 */
package com.vellazo.withdraw_funds_flow.screens.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.cache
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.vellazo.LucraUser

// Composable lambda singletons used by AvailableFundsBottomSection.kt
object ComposableSingletonsAvailableFundsBottomSectionKt {
    /**
     * Built once when the object initialises, so every caller shares one instance. Its key
     * 1971789543 is the same key the body gives to traceEventStart. The cast lets callers invoke
     * it as a plain (Composer, Int) -> Unit.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$1971789543`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1971789543,
        false,
        @Composable { composer: Composer, changed: Int -> lambda1971789543Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda1971789543Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C80@2935L2,78@2848L99:AvailableFundsBottomSection.kt#sf3tva")
        // The first argument is false only when the low two bits of changed equal 2. For example,
        // changed = 6 gives 6 and 3 = 2, so the composer may skip. changed = 0 gives 0, which is
        // not 2, so a run is requested.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    1971789543,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$AvailableFundsBottomSectionKt.lambda\$1971789543.<anonymous> (AvailableFundsBottomSection.kt:78)",
                )
            }
            val user: LucraUser? = null
            sourceInformationMarkerStart(composer, 809176393, "CC(remember):AvailableFundsBottomSection.kt#9igjgp")
            // cache(false) keeps the lambda it stored on the first composition and returns it on
            // every recomposition, so the section keeps getting the same callback instance.
            val callback: () -> Unit = composer.cache(false) { {} }
            sourceInformationMarkerEnd(composer)
            AvailableFundsBottomSection(
                user,
                callback,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when shouldExecute returns false. The composer jumps past this group and
            // keeps what it emitted last time.
            composer.skipToGroupEnd()
        }
    }
}
