/*
 * Registers the ACH information screen in the navigation graph and ties it to the withdraw funds
 * flow. The screen gets its WithdrawFundsViewModel from the withdraw funds back stack entry, so
 * that entry must already be on the stack when this route opens.
 */
package com.vellazo.withdraw_funds_flow.navigation

import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.vellazo.LucraNavigationDestination
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.withdraw_funds_flow.screens.ACHInformationRoute
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel

object ACHInformationDestination : LucraNavigationDestination
{
    override val route: String = "ach_information_route"
    val destination = "ach_information_destination"
    // This is the same route the composable below uses to find the shared view model.
    override val requiredParentRoute: String = WithdrawFundsDestination.route
}
fun NavGraphBuilder.achInformationGraph(onBackClick: () -> Unit, navController:NavHostController)
{
    composable(route = ACHInformationDestination.route) { backStackEntry ->

        val dependencies = LocalSdkDependencies.current
        // The view model is shared with the parent withdraw funds flow
        val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(
            WithdrawFundsDestination.route) }
        val viewModel = viewModel<WithdrawFundsViewModel>(
            viewModelStoreOwner = parentEntry,
            factory = WithdrawFundsViewModel.Factory(dependencies)
        )

        // onDone pops down to the withdraw funds entry but keeps it (inclusive = false), so the
        // shared view model survives and that screen shows again.
        ACHInformationRoute(
            onBackClick = onBackClick,
            navigateToWithdrawFunds = { navController.popBackStack(WithdrawFundsDestination.route,inclusive = false)},
            parentViewModel = viewModel,
        )
    }
}
