/*
 * Copies each wallet-list result onto the view model.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.data.model.UserWalletType

import kotlinx.coroutines.flow.FlowCollector

internal class UserWalletsCollector(
    private val viewModel: WithdrawFundsViewModel
): FlowCollector<Async<List<UserWalletType>>> {
    override suspend fun emit(response: Async<List<UserWalletType>>) {
        // Any result that is not a Success, loading included, replaces userWallets with an empty
        // list, so an earlier list is lost.
        viewModel.userWallets = if (response is Success) {
            response()
        } else listOf()
    }
}
