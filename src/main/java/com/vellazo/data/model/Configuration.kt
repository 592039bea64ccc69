/*
 * The SDK's remote configuration, as far as withdrawals read it.
 */
package com.vellazo.data.model

/**
 * Every field has a default, so Configuration() means zero limits and fees, every flag off and
 * empty texts; fees are fixed amounts taken off the withdrawal, 100 less 2 giving 98.
 */
data class Configuration(
    val minWithdrawalAmount: Double = 0.0,
    val maxWithdrawalAmount: Double = 0.0,
    val requireSSNForWithdrawal: Boolean = false,
    val paypalVenmoEnabled: Boolean = false,
    val paypalWithdrawFeeFixed: Double = 0.0,
    val venmoWithdrawFeeFixed: Double = 0.0,
    val achWithdrawalLimit: Int = 0,
    val achWithdrawalFeeFixed: Double = 0.0,
    val achWithdrawalDelay: String = "",
    val checkWithdrawalFeeFixed: Double = 0.0,
    val checkWithdrawalDelay: String = "",
    val withdrawRulesWarningMessage: String = "",
)
