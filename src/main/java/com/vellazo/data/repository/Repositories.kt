/*
 * The SDK's data sources that the withdraw flow reads and writes through.
 */
package com.vellazo.data.repository

import com.vellazo.LucraTransaction
import com.vellazo.LucraUser
import com.vellazo.common.Async
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.ConvertToCreditResponse
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserWalletType
import com.vellazo.data.model.WithdrawInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

interface ConfigurationRepository {
    /** The current configuration, then each update; null while none could be loaded. */
    fun getLatestConfiguration(): Flow<Configuration?>
}

interface UserRepository {
    /** The signed-in user, then each change (a new balance after a withdrawal, say). */
    fun getCurrentUserFlow(): Flow<LucraUser?>
}

interface FundsRepository {
    fun fetchUserWallets(userId: String): Flow<Async<List<UserWalletType>>>

    /** ACH and check withdrawals; Success(true) once the withdrawal is recorded. */
    fun withdrawFunds(withdrawInfo: WithdrawInfo, configuration: Configuration): Flow<Async<Boolean?>>

    fun withdrawFundsViaPaypal(amount: Double): Flow<Async<Boolean?>>

    fun withdrawFundsViaVenmo(amount: Double): Flow<Async<Boolean?>>

    fun withdrawWithConvertToCredit(method: ConvertToCreditWithdrawMethod): Flow<Async<ConvertToCreditResponse>>

    /** Opens a payment session for the amount and answers the URL of its page. */
    fun getNuveiProviderUrl(
        baseUrl: String,
        returnUrl: String,
        amount: Double,
        isWithdrawal: Boolean,
        urlPaymentMethod: NuveiUrlPaymentMethod,
    ): Flow<Async<String>>
}

interface TransactionsRepository {
    /** The user's transactions, newest first: the current list, then each change. */
    fun observeTransactions(): Flow<Async<List<LucraTransaction>>>

    /** The status of one transaction, then each change, while the scope is active. */
    fun transactionSubscription(id: String, coroutineScope: CoroutineScope): Flow<TransactionStatus>
}
