/*
 * Holds fixed AnalyticParts values for the withdraw funds page: one for loading the page and one
 * for each pressed control. Callers log an event by passing one of these shared values instead of
 * building the parts each time.
 */
package com.vellazo.withdraw_funds_flow.analytic

import com.vellazo.logger.model.AnalyticParts
import com.vellazo.logger.model.AnalyticsActions
import com.vellazo.logger.model.AnalyticsPages

object WithdrawFundsAnalytics
{
    // Sets only the page and leaves field and action to AnalyticParts' defaults, so it tags the
    // page load rather than a control.
    val loadWithdrawFunds =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
        )

    val c2CPressed =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "C2C",
            action = AnalyticsActions.Pressed,
        )

    val paypalPressed =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "Paypal",
            action = AnalyticsActions.Pressed,
        )

    val venmoPressed =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "Venmo",
            action = AnalyticsActions.Pressed,
        )

    val bankAccountPressed =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "BankAccount",
            action = AnalyticsActions.Pressed,
        )

    val changeAmountPressed =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "ChangeAmount",
            action = AnalyticsActions.Pressed,
        )

    val WithdrawFundsMessageIcon =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "MessageIcon",
            action = AnalyticsActions.Pressed,
        )

    val WithdrawFundsSendFileSuccess =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "SendFile",
            action = AnalyticsActions.Succeeded,
        )

    val WithdrawFundsSendFileError =
        AnalyticParts(
            page = AnalyticsPages.WithdrawFunds,
            field = "SendFile",
            action = AnalyticsActions.Failed,
        )
}
