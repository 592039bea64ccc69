/*
 * STAND-IN for the outside fraud-detection SDK's handler, which can't be had here. It only records
 * the flow names it is told about, in order; nothing is sent anywhere.
 */
package com.protocol2.sardine_sdk

class SardineHandler {
    private val _flows = mutableListOf<String>()
    val flows: List<String> get() = _flows

    fun updateFlow(flow: String) {
        _flows += flow
    }
}
