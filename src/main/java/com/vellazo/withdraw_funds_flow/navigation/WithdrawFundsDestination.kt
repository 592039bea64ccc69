/*
 * Defines the route of the withdraw funds screen, which the ACH and check screens pop back to,
 * and registers that screen in the navigation graph.
 */
package com.vellazo.withdraw_funds_flow.navigation

import androidx.compose.material3.SnackbarHostState
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.vellazo.LucraNavigationDestination
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.withdraw_funds_flow.screens.WithdrawFundRoute
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlinx.coroutines.CoroutineScope

object WithdrawFundsDestination : LucraNavigationDestination
{
    override val route: String = "withdraw_funds_route"
    val destination = "withdraw_funds_destination"
}

/**
 * Registers the withdraw funds screen. Its WithdrawFundsViewModel lives on this entry, where the
 * ACH, check and withdraw-method screens look it up.
 */
fun NavGraphBuilder.withdrawFundsGraph(
    onBackClick: () -> Unit,
    showSSNFormScreen: () -> Unit,
    navigateToIdVerification: () -> Unit,
    navigateToContactSupport: () -> Unit,
    snackbarHostState: SnackbarHostState,
    sdkScope: CoroutineScope,
) {
    composable(route = WithdrawFundsDestination.route) { backStackEntry ->
        val dependencies = LocalSdkDependencies.current
        val viewModel = viewModel<WithdrawFundsViewModel>(
            viewModelStoreOwner = backStackEntry,
            factory = WithdrawFundsViewModel.Factory(dependencies)
        )
        WithdrawFundRoute(
            onBackClick = onBackClick,
            showSSNFormScreen = showSSNFormScreen,
            navigateToIdVerification = navigateToIdVerification,
            navigateToContactSupport = navigateToContactSupport,
            snackbarHostState = snackbarHostState,
            sdkScope = sdkScope,
            parentViewModel = viewModel,
        )
    }
}
