/*
 * STAND-IN for the SDK's backend, which can't be had here: one in-memory server behind every
 * repository the withdraw flow uses. It holds a signed-in user (balance, private info, linked
 * wallets), a configuration, the feature gates and the transaction history, newest first.
 * Withdrawals really move money: one above the balance fails with a message, one that passes
 * lowers the balance (the user flow emits the new user) and records a transaction. A payment-page
 * request opens a session for the amount; sessionStepMillis later it becomes a PENDING
 * transaction and as long again after that COMPLETED.
 */
package com.vellazo.stubs

import com.vellazo.LucraTransaction
import com.vellazo.LucraUser
import com.vellazo.PrivateInfo
import com.vellazo.VerificationStatus
import com.vellazo.common.Async
import com.vellazo.common.Fail
import com.vellazo.common.Success
import com.vellazo.common.convert_credit.ConvertToCreditWithdrawMethod
import com.vellazo.common.roundTwoDecimalStringFormatted
import com.vellazo.data.model.Configuration
import com.vellazo.data.model.ConvertToCreditResponse
import com.vellazo.data.model.NuveiUrlPaymentMethod
import com.vellazo.data.model.TransactionStatus
import com.vellazo.data.model.UserWalletType
import com.vellazo.data.model.WithdrawInfo
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.FundsRepository
import com.vellazo.data.repository.TransactionsRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.data.repository.feature_flag.impl.Gate
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class InMemoryBackend(
    configuration: Configuration = Configuration(
        minWithdrawalAmount = 10.0,
        maxWithdrawalAmount = 500.0,
        requireSSNForWithdrawal = true,
        paypalVenmoEnabled = true,
        paypalWithdrawFeeFixed = 1.0,
        venmoWithdrawFeeFixed = 1.5,
        achWithdrawalFeeFixed = 2.5,
        achWithdrawalDelay = "1-3",
        checkWithdrawalFeeFixed = 5.0,
        checkWithdrawalDelay = "5-7",
        withdrawRulesWarningMessage = "Withdrawals are reviewed before they are paid out.",
    ),
    user: LucraUser = LucraUser(
        id = "user-1",
        privateInfo = PrivateInfo(
            address = "12 Elm Street", addressLine2 = null, city = "Springfield", email = "pat@example.com",
            balance = 250.0, lastName = "Lee", firstName = "Pat", phoneNumber = "555-0100", state = "IL",
            zip = "62701", idVerificationUrl = null, verificationStatus = VerificationStatus.Verified,
            dateOfBirth = null, signupOfferEligible = false, marketingOptIn = false, idVerificationStatus = null,
            taxInfoCollected = true,
        ),
    ),
    var wallets: List<UserWalletType> = listOf(UserWalletType.PAYPAL, UserWalletType.VENMO),
    var openGates: Set<Gate> = setOf(Gate.CONVERT_TO_CREDIT),
    private val sessionStepMillis: Long = 300,
) : ConfigurationRepository, UserRepository, FundsRepository, TransactionsRepository, FeatureFlagRepository {

    val configuration = MutableStateFlow<Configuration?>(configuration)
    val user = MutableStateFlow<LucraUser?>(user)
    val transactions = MutableStateFlow<List<LucraTransaction>>(emptyList())

    /** Payment-page sessions opened so far, by id: the amount each was opened for. */
    val sessions = mutableMapOf<String, Double>()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val balance: Double get() = user.value?.privateInfo?.balance ?: 0.0

    override fun getLatestConfiguration(): Flow<Configuration?> = configuration

    override fun getCurrentUserFlow(): Flow<LucraUser?> = user

    override suspend fun checkGate(gate: Gate): Boolean = gate in openGates

    override fun fetchUserWallets(userId: String): Flow<Async<List<UserWalletType>>> = flow {
        emit(if (userId == user.value?.id) Success(wallets) else Fail(IllegalArgumentException("Unknown user $userId")))
    }

    override fun withdrawFunds(withdrawInfo: WithdrawInfo, configuration: Configuration): Flow<Async<Boolean?>> =
        flow { emit(debit(withdrawInfo.amount, TransactionStatus.PENDING)) }

    override fun withdrawFundsViaPaypal(amount: Double): Flow<Async<Boolean?>> =
        flow { emit(debit(amount, TransactionStatus.COMPLETED)) }

    override fun withdrawFundsViaVenmo(amount: Double): Flow<Async<Boolean?>> =
        flow { emit(debit(amount, TransactionStatus.COMPLETED)) }

    override fun withdrawWithConvertToCredit(method: ConvertToCreditWithdrawMethod): Flow<Async<ConvertToCreditResponse>> =
        flow {
            val status = if (debit(method.withdrawAmount, TransactionStatus.COMPLETED) is Success) "COMPLETED" else "FAILED"
            emit(Success(ConvertToCreditResponse(status)))
        }

    override fun getNuveiProviderUrl(
        baseUrl: String,
        returnUrl: String,
        amount: Double,
        isWithdrawal: Boolean,
        urlPaymentMethod: NuveiUrlPaymentMethod,
    ): Flow<Async<String>> = flow {
        if (amount > balance) {
            emit(Fail(insufficientFunds()))
            return@flow
        }
        val sessionId = UUID.randomUUID().toString()
        synchronized(sessions) { sessions[sessionId] = amount }
        scope.launch {
            delay(sessionStepMillis)
            val transaction = debit(amount, TransactionStatus.PENDING)
            delay(sessionStepMillis)
            if (transaction is Success) setStatus(transactions.value.first().id, TransactionStatus.COMPLETED)
        }
        emit(Success("$baseUrl/pay/$sessionId?method=${urlPaymentMethod.name}&amount=$amount&return=$returnUrl"))
    }

    override fun observeTransactions(): Flow<Async<List<LucraTransaction>>> = transactions.map { Success(it) }

    /**
     * coroutineScope is ignored in this stub, so the flow runs for as long as its collector does,
     * whereas the repository's contract ties it to the scope being active.
     */
    override fun transactionSubscription(id: String, coroutineScope: CoroutineScope): Flow<TransactionStatus> =
        transactions
            .map { list -> list.firstOrNull { it.id == id }?.status?.let(TransactionStatus::valueOf) }
            .filterNotNull()
            .distinctUntilChanged()

    private fun setStatus(transactionId: String, status: TransactionStatus) = transactions.update { list ->
        list.map { if (it.id == transactionId) it.copy(status = status.rawValue) else it }
    }

    /** Takes the amount off the balance and records the transaction, unless it is above the balance. */
    @Synchronized
    private fun debit(amount: Double, status: TransactionStatus): Async<Boolean?> {
        val current = user.value ?: return Fail(IllegalStateException("No user is signed in."))
        val info = current.privateInfo ?: return Fail(IllegalStateException("No account details."))
        if (amount > (info.balance ?: 0.0)) return Fail(insufficientFunds())
        user.value = current.copy(privateInfo = info.copy(balance = (info.balance ?: 0.0) - amount))
        transactions.update { listOf(LucraTransaction(UUID.randomUUID().toString(), status.rawValue)) + it }
        return Success(true)
    }

    private fun insufficientFunds() =
        IllegalStateException("Insufficient funds: your available balance is $${balance.roundTwoDecimalStringFormatted()}.")
}
