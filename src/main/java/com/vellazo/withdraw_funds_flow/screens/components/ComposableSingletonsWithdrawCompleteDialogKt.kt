/*
 * Holds one shared composable lambda that draws WithdrawCompleteDialog with a fixed WithdrawInfo,
 * a Configuration of positional literals and an empty callback. The object builds the lambda on
 * first access and routes each call to a private body. When the composer asks to execute, the body
 * builds these values, remembers the callback and calls the dialog between optional trace markers.
 * Otherwise it skips its group.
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
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.model.WithdrawMethod

// Composable lambda singletons used by WithdrawCompleteDialog.kt
object ComposableSingletonsWithdrawCompleteDialogKt {
    /**
     * Created once, during object initialisation. The key -2069192013 matches the key given to
     * traceEventStart in the body.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$_2069192013`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -2069192013,
        false,
        @Composable { composer: Composer, changed: Int -> lambda_2069192013Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda_2069192013Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C105@4103L2,99@3833L282:WithdrawCompleteDialog.kt#sf3tva")
        // changed = 6 gives (6 and 3) = 2, so the first argument is false and the group may be
        // skipped. Any other value in the low two bits requests a run.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2069192013,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$WithdrawCompleteDialogKt.lambda\$-2069192013.<anonymous> (WithdrawCompleteDialog.kt:99)",
                )
            }
            // Passes 100.0 and a withdraw method, leaving the three arguments between them at their defaults.
            val info = WithdrawInfo(100.0, lastSelectWithdrawType = WithdrawMethod.PayPal)
            // The only value that is not the default is the 2.0 PayPal fee.
            val configuration = Configuration(paypalWithdrawFeeFixed = 2.0)
            sourceInformationMarkerStart(composer, 76342517, "CC(remember):WithdrawCompleteDialog.kt#9igjgp")
            // The empty callback is cached in the composer. Recompositions reuse the stored
            // instance instead of creating a new one.
            val callback: () -> Unit = composer.cache(false) { {} }
            sourceInformationMarkerEnd(composer)
            // Receives the info, the configuration and the cached callback. The callback is empty,
            // so any action the dialog routes through it does nothing.
            WithdrawCompleteDialog(
                info,
                configuration,
                callback,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Reached when shouldExecute is false; the composer keeps the dialog it emitted before
            // and moves to the end of the group.
            composer.skipToGroupEnd()
        }
    }
}
