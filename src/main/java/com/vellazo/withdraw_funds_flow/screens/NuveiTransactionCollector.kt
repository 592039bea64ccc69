/*
 * Receives transaction statuses from a flow and acts on them only while the Nuvei bottom sheet is
 * not hidden. Completion and failure each hide the sheet and update the withdraw view model, and
 * every other status is dropped.
 */
package com.vellazo.withdraw_funds_flow.screens

import com.vellazo.data.model.TransactionStatus
import com.vellazo.nuvei.NuveiBottomSheetState
import com.vellazo.withdraw_funds_flow.states.WithdrawFundsSideEffect
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel

import kotlinx.coroutines.flow.FlowCollector

internal class NuveiTransactionCollector (
    private val parentViewModel: WithdrawFundsViewModel
): FlowCollector<TransactionStatus> {
    override suspend fun emit(transactionStatus: TransactionStatus) {

        // Status updates only matter while the Nuvei bottom sheet is showing
        val isInNuveiFlow = parentViewModel.nuveiBottomSheetState.value !is NuveiBottomSheetState.Hidden

        if (isInNuveiFlow) {
            when (transactionStatus) {
                TransactionStatus.COMPLETED -> {
                    parentViewModel.completedNuveiTransaction()
                    parentViewModel.hideNuveiBottomSheet()

                    // Only completion emits a snackbar side effect; the failure branch emits none
                    // here.
                    parentViewModel.emitSideEffect(WithdrawFundsSideEffect.ShowSuccessSnackBar)
                }
                TransactionStatus.FAILED -> {
                    // On failure the sheet is hidden before the failure is recorded, the reverse
                    // of the completion branch's order.
                    parentViewModel.hideNuveiBottomSheet()
                    parentViewModel.failedNuveiTransaction()
                }
                else -> {}
            }
        }
    }
}
