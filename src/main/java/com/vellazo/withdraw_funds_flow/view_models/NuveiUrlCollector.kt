/*
 * Handles the result of a request for a Nuvei withdrawal URL and drives the view model's loading
 * state, bottom sheet and snackbars. A usable URL opens the Nuvei bottom sheet and starts
 * transaction observation. A blank URL or a failure ends loading with an error snackbar, and other
 * results are ignored.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.data.model.NuveiUrlResponse
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class NuveiUrlCollector(
    private val viewModel: WithdrawFundsViewModel
): FlowCollector<Async<NuveiUrlResponse>>{
    override suspend fun emit(response: Async<NuveiUrlResponse>) {
        when(response) {
            is Success -> {
                val nuveiUrl = response()?.url

                // A null response, a null URL and a whitespace-only URL all take this error path.
                if (nuveiUrl.isNullOrBlank()) {
                    viewModel._uiState.value = WithdrawFundsUiState.Loaded
                    viewModel.emitSideEffect(
                        WithdrawFundsSideEffect.ShowFailedSnackBar(
                            GENERIC_WITHDRAW_ERROR
                        )
                    )
                } else {
                    // Transaction observation starts only on this branch, and it starts before the
                    // sheet state receives the URL.
                    viewModel.observeTransactions()
                    viewModel._nuveiBottomSheetState.value = NuveiBottomSheetState.Loaded(nuveiUrl)
                    viewModel._uiState.value = WithdrawFundsUiState.Loaded
                }
            }
            is Fail -> {
                // On Fail the sheet is hidden, and the error message is built for
                // WithdrawMethod.Nuvei because this collector is given no method.
                viewModel.hideNuveiBottomSheet()
                viewModel._uiState.value = WithdrawFundsUiState.Loaded
                viewModel.emitSideEffect(
                    WithdrawFundsSideEffect.ShowFailedSnackBar(
                        viewModel.withdrawalErrorMessage(
                            response.error,
                            WithdrawMethod.Nuvei
                        )
                    )
                )
            }
            else -> {}
        }
    }

}
