/*
 * The SDK's analytics logger: each event goes to the log under the "Analytics" tag.
 */
package com.vellazo.logger

import com.vellazo.logger.model.AnalyticParts
import timber.log.Timber

class LucraLogger {
    fun trackFromParts(parts: AnalyticParts) {
        Timber.tag("Analytics").i(parts.eventName)
    }
}
