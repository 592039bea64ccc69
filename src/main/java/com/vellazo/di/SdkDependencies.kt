/*
 * What the SDK's screens are built from; the host provides it through LocalSdkDependencies.
 */
package com.vellazo.di

import androidx.compose.runtime.staticCompositionLocalOf
import com.protocol2.sardine_sdk.SardineHandler
import com.vellazo.common.convert_credit.ConvertToCreditService
import com.vellazo.data.repository.ConfigurationRepository
import com.vellazo.data.repository.FundsRepository
import com.vellazo.data.repository.TransactionsRepository
import com.vellazo.data.repository.UserRepository
import com.vellazo.data.repository.feature_flag.FeatureFlagRepository
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.logger.LucraLogger
import kotlinx.coroutines.CoroutineDispatcher

/**
 * A plain holder with no logic; each repository is an interface, so one object may fill several of
 * them, as WithdrawFundsHost does with its backend. ioDispatcher is the dispatcher given for
 * blocking work.
 */
class SdkDependencies(
    val sardineHandler: SardineHandler,
    val configurationRepository: ConfigurationRepository,
    val fundsRepository: FundsRepository,
    val userRepository: UserRepository,
    val transactionsRepository: TransactionsRepository,
    val featureFlagRepository: FeatureFlagRepository,
    val convertToCreditService: ConvertToCreditService,
    val deviceSecurity: DeviceSecurity,
    val lucraLogger: LucraLogger,
    val packageName: String,
    val ioDispatcher: CoroutineDispatcher,
)

/**
 * Static, so providing a different object recomposes the whole subtree under the provider.
 */
val LocalSdkDependencies = staticCompositionLocalOf<SdkDependencies> {
    /**
     * Reading it with no provider above fails at once instead of handing the screens a default.
     */
    error("No SdkDependencies provided")
}
