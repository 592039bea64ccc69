package com.vellazo.withdraw_funds_flow.view_models

// True once calculation has finished.
val isCalculatingInverter: suspend (Boolean) -> Boolean = { it: Boolean -> !it }
