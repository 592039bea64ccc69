/*
 * The start: the smallest host that opens the withdraw-funds flow. An activity shows one Fragment
 * whose compose tree provides the SDK's dependencies and the hosting Fragment, a snackbar host and
 * a NavHost with the withdraw-funds, withdraw-method, ACH and physical-check screens, which share
 * the withdraw-funds entry's view model. The dependencies are built from the stand-ins in stubs/.
 * The SSN form, ID verification and contact support are flows of the larger SDK: the host only
 * logs that they were asked for.
 */
package com.vellazo.withdraw_funds_flow.host

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.common.convert_credit.ConvertToCreditService
import com.vellazo.core.designsystem.ext.LocalFragment
import com.vellazo.core.designsystem.snackbar_visuals.LucraSnackbarVisuals
import com.vellazo.core.designsystem.snackbar_visuals.SnackbarMessageType
import com.vellazo.di.LocalSdkDependencies
import com.vellazo.di.SdkDependencies
import com.vellazo.logger.LucraLogger
import com.vellazo.stubs.InMemoryBackend
import com.vellazo.stubs.KeyguardDeviceSecurity
import com.vellazo.stubs.RateConvertToCreditProvider
import com.vellazo.withdraw_funds_flow.navigation.ACHInformationDestination
import com.vellazo.withdraw_funds_flow.navigation.WithdrawFundsDestination
import com.vellazo.withdraw_funds_flow.navigation.achInformationGraph
import com.vellazo.withdraw_funds_flow.navigation.physicalCheckInformationGraph
import com.vellazo.withdraw_funds_flow.navigation.withdrawFundsGraph
import com.vellazo.withdraw_funds_flow.screens.WithdrawMethodRoute
import com.vellazo.withdraw_funds_flow.view_models.WithdrawFundsViewModel
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/** The host's stand-in services; a new backend or fraud handler may be set before the activity starts. */
object WithdrawFundsHost {
    /**
     * Shared by every dependencies() call; a replacement reaches only dependencies built
     * afterwards, because a fragment already composed keeps the set it remembered.
     */
    var backend = InMemoryBackend()
    var sardineHandler = SardineHandler()

    /**
     * One backend object serves all five repositories, so a withdrawal written through
     * FundsRepository shows up in the user, configuration and transaction flows of the same
     * object. The credit service, device security and logger are new on each call.
     */
    fun dependencies(context: Context) = SdkDependencies(
        sardineHandler = sardineHandler,
        configurationRepository = backend,
        fundsRepository = backend,
        userRepository = backend,
        transactionsRepository = backend,
        featureFlagRepository = backend,
        convertToCreditService = ConvertToCreditService(RateConvertToCreditProvider()),
        deviceSecurity = KeyguardDeviceSecurity(),
        lucraLogger = LucraLogger(),
        packageName = context.packageName,
        ioDispatcher = Dispatchers.IO,
    )
}

/**
 * The withdraw-method screen's route, registered straight in the NavHost below rather than through
 * a graph function.
 */
const val WITHDRAW_METHOD_ROUTE = "withdraw_method_route"

class WithdrawFundsHostActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the FragmentManager restores its fragment, and a
        // new replace would throw that restored instance away.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment synchronously, so it is in place before onCreate
            // returns.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, WithdrawFundsHostFragment())
                .commitNow()
        }
    }
}

class WithdrawFundsHostFragment : Fragment() {
    /** The flow's navigation; the larger SDK opens the withdraw-method screen through it. */
    lateinit var navController: NavHostController
        /**
         * Assigned only in onCreateView's composition; reading it before the view is composed
         * throws UninitializedPropertyAccessException.
         */
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // remember keeps one set of dependencies across recompositions; a recreated view
                // builds a new set, still over the same shared backend.
                val dependencies = remember { WithdrawFundsHost.dependencies(requireContext()) }
                CompositionLocalProvider(
                    LocalSdkDependencies provides dependencies,
                    LocalFragment provides this@WithdrawFundsHostFragment,
                ) {
                    // rememberNavController returns the same controller across recompositions, and
                    // also stores it in the field each time this runs.
                    WithdrawFundsNavHost(rememberNavController().also { navController = it })
                }
            }
        }

    @Composable
    private fun WithdrawFundsNavHost(navController: NavHostController) {
        // One snackbar state for every destination, so messages from any screen appear in the
        // single host at the bottom.
        val snackbarHostState = remember { SnackbarHostState() }
        // This scope belongs to the NavHost's composable, not to one destination, so work started
        // in it survives moving between screens and is cancelled when the fragment's composition
        // ends.
        val sdkScope = rememberCoroutineScope()
        // Every destination gets this same back action; when popBackStack reports that nothing was
        // popped, the activity is finished instead.
        val back: () -> Unit = { if (!navController.popBackStack()) requireActivity().finish() }
        Box(Modifier.fillMaxSize()) {
            // The withdraw-funds entry is where the shared view model is stored, so the screens
            // above it can reach it only while that entry stays on the back stack.
            NavHost(navController = navController, startDestination = WithdrawFundsDestination.route) {
                // The graph gets the shared snackbar state and scope; each of its three flow
                // callbacks only writes a Timber line.
                withdrawFundsGraph(
                    onBackClick = back,
                    showSSNFormScreen = { Timber.i("Host: SSN form requested") },
                    navigateToIdVerification = { Timber.i("Host: ID verification requested") },
                    navigateToContactSupport = { Timber.i("Host: contact support requested") },
                    snackbarHostState = snackbarHostState,
                    sdkScope = sdkScope,
                )
                // getBackStackEntry throws IllegalArgumentException when the withdraw-funds entry
                // is not on the back stack; remember(entry) looks it up once for each entry of
                // this route.
                composable(WITHDRAW_METHOD_ROUTE) { entry ->
                    val parentEntry = remember(entry) { navController.getBackStackEntry(WithdrawFundsDestination.route) }
                    // The factory is built from the current dependencies, but viewModel calls it
                    // only when the parent entry holds no WithdrawFundsViewModel yet; otherwise it
                    // returns the existing one, the same instance the withdraw-funds screen uses.
                    WithdrawMethodRoute(
                        onBackClick = back,
                        navigateToAchInformation = { navController.navigate(ACHInformationDestination.route) },
                        parentViewModel = viewModel(
                            viewModelStoreOwner = parentEntry,
                            factory = WithdrawFundsViewModel.Factory(LocalSdkDependencies.current),
                        ),
                    )
                }
                // Both graphs get the controller itself and navigate on their own, with the same
                // back action.
                achInformationGraph(onBackClick = back, navController = navController)
                physicalCheckInformationGraph(onBackClick = back, navController = navController)
            }
            // Visuals of type LucraSnackbarVisuals pick a colour by message type; any other
            // SnackbarVisuals gives null and the neutral dark colour.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter)) { data ->
                val type = (data.visuals as? LucraSnackbarVisuals)?.messageType
                Snackbar(
                    snackbarData = data,
                    containerColor = when (type) {
                        SnackbarMessageType.Success -> Color(0xFF1B5E20)
                        SnackbarMessageType.Warning -> Color(0xFF8A5A00)
                        SnackbarMessageType.Error -> Color(0xFFB71C1C)
                        null -> Color(0xFF303036)
                    },
                    contentColor = Color.White,
                    actionColor = Color.White,
                )
            }
        }
    }
}
