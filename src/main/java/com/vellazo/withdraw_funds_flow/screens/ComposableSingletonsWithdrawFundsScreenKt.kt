/*
 * Holds a composable lambda that renders WithdrawFundScreen with fixed arguments, so the layout
 * can be shown without a view model or live data.
 */
package com.vellazo.withdraw_funds_flow.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsDialogState

// Preview content: the withdraw screen with sample values and no-op callbacks.
internal val withdrawFundScreenPreviewContent: @Composable () -> Unit = {
    val (displayData) = remember {
        // Destructuring calls component1, so displayData is the WithdrawInfo value itself, read
        // once; nothing ever writes this state, so remember only keeps the same instance across
        // recompositions.
        mutableStateOf(
            WithdrawInfo(20.0)
        )
    }
    WithdrawFundScreen(
        {},
        displayData,
        "20",
        {},
        200.0,
        false,
        null,
        {},
        null,
        null,
        Configuration(),
        {},
        {},
        false,
        false,
        "0.25",
        {},
        {},
        {},
        {},
        {},
        WithdrawFundsDialogState.None,
        false,
        false,
        {},
        true,
        {},
        {},
        {}
    )
}
