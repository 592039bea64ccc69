/*
 * Feature gates of the SDK, checked before a feature is offered.
 */
package com.vellazo.data.repository.feature_flag

import com.vellazo.data.repository.feature_flag.impl.Gate

interface FeatureFlagRepository {
    suspend fun checkGate(gate: Gate): Boolean
}
