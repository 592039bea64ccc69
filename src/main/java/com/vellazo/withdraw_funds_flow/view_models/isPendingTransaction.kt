/*
 * Checks a transaction-list result for a pending status.
 */
package com.vellazo.withdraw_funds_flow.view_models

import com.vellazo.LucraTransaction
import com.vellazo.common.Async
import com.vellazo.common.Success
import com.vellazo.data.model.TransactionStatus

// True when the most recent transaction is still pending.
internal fun isPendingTransaction(response: Async<List<LucraTransaction>?>): Boolean {
    // A result that is not a Success, a null or empty list, or a null status all give false, and
    // the match ignores case.
    return if(response is Success){
        response()?.firstOrNull()?.status?.equals(TransactionStatus.PENDING.rawValue, ignoreCase = true) ?: false
    } else false
}
