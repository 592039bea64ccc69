/*
 * Passes each Nuvei transaction status into the view model's status flow, or shows an error
 * snackbar when the fetch fails.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.data.model.TransactionStatus
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow

internal class NuveiTransactionCollector(
    private val viewModel: WithdrawFundsViewModel
) : FlowCollector<Async<TransactionStatus?>> {
    /**
     * On Success the status, null included, goes out through tryEmit after nuveiTransactionStatus
     * is cast to MutableSharedFlow, and the cast throws if that flow is not mutable.
     */
    override suspend fun emit(response: Async<TransactionStatus?>) {
        when (response) {
            is Success -> {
                (viewModel.nuveiTransactionStatus as MutableSharedFlow<TransactionStatus?>).tryEmit(response())
            }
            is Fail -> {
                // Fail leaves the UI state unchanged and only sends the generic snackbar.
                viewModel.emitSideEffect(WithdrawFundsSideEffect.ShowFailedSnackBar(
                    GENERIC_WITHDRAW_ERROR
                ))
            }
            else -> {}
        }
    }

}
