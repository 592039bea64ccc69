/*
 * Defines the route of the withdraw funds screen, which the ACH and check screens pop back to.
 */
package com.vellazo.withdraw_funds_flow.navigation

import com.vellazo.LucraNavigationDestination

object WithdrawFundsDestination : LucraNavigationDestination
{
    override val route: String = "withdraw_funds_route"
    val destination = "withdraw_funds_destination"
}
