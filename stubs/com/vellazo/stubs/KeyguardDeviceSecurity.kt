/*
 * STAND-IN for the device side of DeviceSecurity (the system's biometric or credential prompt).
 * The device counts as secured when KeyguardManager says so; the prompt shows nothing and answers
 * at once: Success on a secured device, Fail otherwise.
 */
package com.vellazo.stubs

import android.app.KeyguardManager
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vellazo.devicesecurity.DeviceSecurity
import com.vellazo.devicesecurity.DeviceSecurity.SecurityPromptResult

class KeyguardDeviceSecurity : DeviceSecurity {
    override fun isDeviceSecured(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    override fun promptForDeviceSecurity(activity: FragmentActivity, onResult: (SecurityPromptResult) -> Unit) =
        onResult(if (isDeviceSecured(activity)) SecurityPromptResult.Success else SecurityPromptResult.Fail)

    override fun promptForDeviceSecurity(fragment: Fragment, onResult: (SecurityPromptResult) -> Unit) =
        promptForDeviceSecurity(fragment.requireActivity(), onResult)
}
