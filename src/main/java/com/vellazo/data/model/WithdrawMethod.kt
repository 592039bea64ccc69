/*
 * The ways funds can leave the user's balance.
 */
package com.vellazo.data.model

/**
 * The five data objects are singletons, but ACHDeposit and PhysicalCheck are plain classes without
 * equals, so two instances are never equal; WithdrawInfo.isFilledOut and the dialog test match
 * them with is.
 */
sealed class WithdrawMethod {
    data object PayPal : WithdrawMethod(), BrainTreeSupportedWithdrawMethod
    data object Venmo : WithdrawMethod(), BrainTreeSupportedWithdrawMethod
    data object Nuvei : WithdrawMethod()
    data object ConvertToCredit : WithdrawMethod()
    data object Unknown : WithdrawMethod()
    class ACHDeposit : WithdrawMethod()
    class PhysicalCheck : WithdrawMethod()
}

/** Methods paid out through the wallet provider: PayPal and Venmo. */
sealed interface BrainTreeSupportedWithdrawMethod {
    companion object {
        /**
         * The when needs no else branch because PayPal and Venmo are the only implementations of
         * this sealed interface.
         */
        fun BrainTreeSupportedWithdrawMethod.getHumanFriendlyName(): String = when (this) {
            WithdrawMethod.PayPal -> "PayPal"
            WithdrawMethod.Venmo -> "Venmo"
        }
    }
}

enum class UserWalletType { PAYPAL, VENMO }

/**
 * rawValue is the same text as each constant's name.
 */
enum class TransactionStatus(val rawValue: String) {
    PENDING("PENDING"),
    COMPLETED("COMPLETED"),
    FAILED("FAILED"),
    UNKNOWN("UNKNOWN"),
}

enum class NuveiUrlPaymentMethod { ACH }

data class NuveiUrlResponse(val url: String?)

data class ConvertToCreditResponse(val status: String)
