/*
 * The names of the SDK's feature gates.
 */
package com.vellazo.data.repository.feature_flag.impl

enum class Gate { CONVERT_TO_CREDIT }
