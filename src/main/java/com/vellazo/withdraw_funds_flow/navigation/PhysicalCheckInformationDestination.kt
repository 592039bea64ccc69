/*
 * Registers the physical check information screen in the navigation graph with the same
 * shared-state setup as the ACH screen. The WithdrawFundsViewModel is looked up on the withdraw
 * funds back stack entry, and getBackStackEntry throws if that route is not on the stack.
 */
package com.vellazo.withdraw_funds_flow.navigation

import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import com.vellazo.LucraNavigationDestination
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.withdraw_funds_flow.screens.PhysicalCheckInformationRoute
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel

object PhysicalCheckInformationDestination : LucraNavigationDestination
{
    override val route: String = "physical_check_information_route"
    val destination = "physical_check_information_destination"
    override val requiredParentRoute: String = WithdrawFundsDestination.route
}
fun NavGraphBuilder.physicalCheckInformationGraph(onBackClick: () -> Unit, navController:NavHostController)
{
    composable(route = PhysicalCheckInformationDestination.route) { backStackEntry ->

        val dependencies = LocalSdkDependencies.current
        // The view model is shared with the parent withdraw funds flow
        val parentEntry = remember(backStackEntry) { navController.getBackStackEntry(
            WithdrawFundsDestination.route) }
        // Because the view model is scoped to parentEntry, this returns the instance already held
        // by the withdraw funds entry, and the factory only runs if no instance exists yet.
        val viewModel = viewModel<WithdrawFundsViewModel>(
            viewModelStoreOwner = parentEntry,
            factory = WithdrawFundsViewModel.Factory(dependencies)
        )


        // On done, this pops every screen above withdraw funds but not withdraw funds itself, so
        // the user returns to the flow's main screen with its state intact.
        PhysicalCheckInformationRoute(
            onBackClick = onBackClick,
            navigateToWithdrawFunds = { navController.popBackStack(WithdrawFundsDestination.route,inclusive = false)},
            parentViewModel = viewModel,
        )
    }
}
