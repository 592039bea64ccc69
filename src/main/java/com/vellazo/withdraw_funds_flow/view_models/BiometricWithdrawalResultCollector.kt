/*
 * Turns each result of a biometric-confirmed withdrawal into UI state and a snackbar on the shared
 * view model. Success and Fail both reset the screen to Loaded before a snackbar side effect is
 * sent, and loading or other results are ignored. Which snackbar appears depends on whether the
 * withdraw method is BrainTree-supported.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.data.model.BrainTreeSupportedWithdrawMethod
import com.vellazo.data.model.WithdrawMethod
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsUiState

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class BiometricWithdrawalResultCollector(
    private val viewModel: WithdrawFundsViewModel,
    private val withdrawMethod: WithdrawMethod
): FlowCollector<Async<Boolean?>> {
    override suspend fun emit(response: Async<Boolean?>) {
        when (response) {
            is Success -> {
                viewModel._uiState.value = WithdrawFundsUiState.Loaded
                if (withdrawMethod is BrainTreeSupportedWithdrawMethod) {
                    // Only BrainTree-supported methods read the Boolean, and a null value here
                    // throws because of the !! operator.
                    if (response()!!) {
                        viewModel.emitSideEffect(WithdrawFundsSideEffect.ShowSuccessSnackBar)
                    } else {
                        viewModel.emitSideEffect(
                            WithdrawFundsSideEffect.ShowFailedSnackBar(
                                GENERIC_WITHDRAW_ERROR
                            )
                        )
                    }
                } else {
                    // Any other method gets the pending snackbar, whatever the Boolean holds.
                    viewModel.emitSideEffect(
                        WithdrawFundsSideEffect.ShowPendingSnackBar
                    )
                }
            }
            is Fail -> {
                // The Fail message comes from the view model and depends on the error and on this
                // collector's withdraw method.
                Timber.e(response.error, "Unable to withdraw")
                viewModel._uiState.value = WithdrawFundsUiState.Loaded
                viewModel.emitSideEffect(
                    WithdrawFundsSideEffect.ShowFailedSnackBar(
                        viewModel.withdrawalErrorMessage(
                            response.error,
                            withdrawMethod
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
