/*
 * Device security: whether the device has a lock set, and the prompt that confirms the user before
 * money moves. The device side is handed in with the SDK's dependencies.
 */
package com.vellazo.devicesecurity

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

interface DeviceSecurity {
    fun isDeviceSecured(context: Context): Boolean

    fun promptForDeviceSecurity(activity: FragmentActivity, onResult: (SecurityPromptResult) -> Unit)

    fun promptForDeviceSecurity(fragment: Fragment, onResult: (SecurityPromptResult) -> Unit)

    sealed interface SecurityPromptResult {
        data object Success : SecurityPromptResult
        /** The user could not be confirmed. */
        data object Fail : SecurityPromptResult
        /** The prompt could not be shown. */
        data object Error : SecurityPromptResult
    }
}
