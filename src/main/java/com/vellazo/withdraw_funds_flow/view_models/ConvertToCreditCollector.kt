/*
 * Maps the outcome of a convert-to-credit withdrawal onto the view model's UI state and snackbars.
 * A Success is judged by its status string. A Fail always ends loading with the generic error
 * snackbar, and loading or other results change nothing.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.data.model.ConvertToCreditResponse
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState

import kotlinx.coroutines.flow.FlowCollector

internal class ConvertToCreditCollector(
    private val viewModel: WithdrawFundsViewModel
): FlowCollector<Async<ConvertToCreditResponse>>{
    override suspend fun emit(response: Async<ConvertToCreditResponse>) {
        when (response) {
            is Success -> {
                // Statuses are matched as exact, case-sensitive strings, so any other value, such
                // as "pending", leaves both state and side effects unchanged.
                when (response().status) {
                    "PENDING" -> {
                        // PENDING keeps the screen in Loading with a submitting message instead of
                        // finishing, and it sends no snackbar.
                        viewModel._uiState.value = WithdrawFundsUiState.Loading("Submitting withdrawal...")
                    }
                    "COMPLETED" -> {
                        viewModel._uiState.value = WithdrawFundsUiState.Loaded
                        viewModel.emitSideEffect(WithdrawFundsSideEffect.ShowSuccessSnackBar)
                    }
                    "FAILED" -> {
                        viewModel._uiState.value = WithdrawFundsUiState.Loaded
                        viewModel.emitSideEffect(
                            WithdrawFundsSideEffect.ShowFailedSnackBar(
                                GENERIC_WITHDRAW_ERROR
                            )
                        )
                    }

                }
            }
            is Fail -> {
                // Unlike the Nuvei URL collector's Fail path, this one uses the generic message
                // instead of withdrawalErrorMessage, and it logs nothing.
                viewModel._uiState.value = WithdrawFundsUiState.Loaded
                viewModel.emitSideEffect(WithdrawFundsSideEffect.ShowFailedSnackBar(
                    GENERIC_WITHDRAW_ERROR
                    ))
            }
            else -> {}
        }
    }

}
