/*
 * Holds two shared composable lambdas for the success-withdraw dialog file. The first draws the
 * dialog with a WithdrawInfo of 100.0, a Configuration built entirely from positional literals,
 * and a remembered empty callback. The second emits nothing and only brackets a trace section.
 * Each lambda is built once, on first access of the object, and forwards to a private body. That
 * body composes only when the composer's shouldExecute check passes; otherwise it skips its group.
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

// Composable lambda singletons used by NuveiSuccessWithdrawDialog.kt
object ComposableSingletonsNuveiSuccessWithdrawDialogKt {
    /**
     * Wraps the body that composes the dialog. The key -15111227 is reused as the trace key inside
     * that body.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$_15111227`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        -15111227,
        false,
        @Composable { composer: Composer, changed: Int -> lambda_15111227Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    /**
     * Wraps the body that composes nothing. Its key 250225730 is distinct from the first lambda's
     * key, so the two get separate groups.
     */
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$250225730`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        250225730,
        false,
        @Composable { composer: Composer, changed: Int -> lambda250225730Body(composer, changed) },
    ) as Function2<Composer, Int, Unit>

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda_15111227Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C46@1760L2,40@1506L266:NuveiSuccessWithdrawDialog.kt#sf3tva")
        // The low two bits decide the first argument. changed = 2 makes it false and allows a
        // skip; changed = 1 makes it true, and changed and 1 passes 1 as the flags.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -15111227,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$NuveiSuccessWithdrawDialogKt.lambda\$-15111227.<anonymous> (NuveiSuccessWithdrawDialog.kt:40)",
                )
            }
            // Only the first argument, 100.0, is given here, unlike the complete-dialog lambda,
            // which also passes a withdraw method.
            val info = WithdrawInfo(100.0)
            // Apart from the "1-3" ACH delay and the 2.5 ACH fee, every value is the default.
            val configuration = Configuration(achWithdrawalDelay = "1-3", achWithdrawalFeeFixed = 2.5)
            sourceInformationMarkerStart(composer, -1636978809, "CC(remember):NuveiSuccessWithdrawDialog.kt#9igjgp")
            // cache(false) stores the empty lambda on the first composition and hands back that
            // same instance on later recompositions, instead of making a new one each time.
            val callback: () -> Unit = composer.cache(false) { {} }
            sourceInformationMarkerEnd(composer)
            // Receives the fixed info, the configuration and the cached callback. Because the
            // callback is empty, anything the dialog triggers through it has no effect here.
            NuveiSuccessWithdrawDialog(
                info,
                configuration,
                callback,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Taken when shouldExecute is false; the dialog composed earlier stays as it was.
            composer.skipToGroupEnd()
        }
    }

    @Composable
    @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
    private fun lambda250225730Body(composer: Composer, changed: Int) {
        sourceInformation(composer, "C:NuveiSuccessWithdrawDialog.kt#sf3tva")
        // Same gate as the first body. If it passes, only the paired trace calls run, because this
        // body composes no content.
        if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    250225730,
                    changed,
                    -1,
                    "com.vellazo.withdraw_funds_flow.screens.components.ComposableSingletons\$NuveiSuccessWithdrawDialogKt.lambda\$250225730.<anonymous> (NuveiSuccessWithdrawDialog.kt:25)",
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping an empty group changes nothing on screen.
            composer.skipToGroupEnd()
        }
    }
}
