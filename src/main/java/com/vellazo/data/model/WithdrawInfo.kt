/*
 * What the user has entered for a withdrawal: the amount, the chosen method and the details that
 * the ACH and check methods need.
 */
package com.vellazo.data.model

import com.vellazo.data.util.State

data class WithdrawInfo(
    val amount: Double,
    val withdrawMethod: WithdrawMethod? = null,
    val achInfo: ACHInfo = ACHInfo(),
    val checkAddress: CheckAddress = CheckAddress(),
    var lastSelectWithdrawType: WithdrawMethod = WithdrawMethod.Unknown,
) {
    /** Whether the details of the last selected method are complete. */
    fun isFilledOut(): Boolean = when (lastSelectWithdrawType) {
        is WithdrawMethod.ACHDeposit -> achInfo.isFilledOut()
        is WithdrawMethod.PhysicalCheck -> checkAddress.isFilledOut()
        else -> true
    }
}

data class ACHInfo(
    val routingNumber: String = "",
    val accountNumber: String = "",
    val confirmAccountNumber: String = "",
    val accountType: AccountType? = null,
    val approvesAuthorizationAgreement: Boolean = false,
) {
    fun isFilledOut(): Boolean =
        routingNumber.isNotBlank() && accountNumber.isNotBlank() && confirmAccountNumber.isNotBlank() &&
            accountType != null && approvesAuthorizationAgreement

    /** The first problem with the entered numbers, or null when they are valid. */
    val validate: String?
        get() = when {
            !routingNumber.matches(Regex("\\d{9}")) -> "Routing number must be 9 digits"
            !accountNumber.matches(Regex("\\d{4,17}")) -> "Account number must be 4 to 17 digits"
            accountNumber != confirmAccountNumber -> "Account numbers do not match"
            else -> null
        }
}

data class CheckAddress(
    val firstName: String? = null,
    val lastName: String? = null,
    val address: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val state: State? = null,
    val zip: String? = null,
    val phoneNumber: String? = null,
    val confirmAddress: Boolean = false,
) {
    private val fields get() = listOf(firstName, lastName, address, city, state?.abbrev, zip)

    fun isFilledOut(): Boolean = fields.none { it.isNullOrBlank() }

    fun isAnyFilledOut(): Boolean = fields.any { !it.isNullOrBlank() }
}

enum class AccountType(val displayName: String) {
    Checking("Checking"),
    Savings("Savings"),
}

sealed class ACHInfoType {
    data object RoutingNumber : ACHInfoType()
    data object AccountNumber : ACHInfoType()
    data object ConfirmAccountNumber : ACHInfoType()
    data object AccountType : ACHInfoType()
}
