/*
 * Stores a loaded user on the view model, then sets the check address and fetches that user's
 * wallets.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.LucraUser
import com.vellazo.common.Async

internal fun WithdrawFundsViewModel.handleLoadedUser(loadedUser: Async<LucraUser?>) {
    val user = loadedUser()
    if (user != null) {
        this.currentUser = user
        setCheckAddressFromUser()
        fetchUserWallets(user.id)
    }
}
