/*
 * Compose helpers: the Fragment that hosts a compose tree, and a block run once on first
 * composition.
 */
package com.vellazo.core.designsystem.ext

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope

val LocalFragment = staticCompositionLocalOf<Fragment> { error("No hosting Fragment provided") }

/** Runs block once when the caller enters the composition; it is cancelled when the caller leaves. */
@Composable
fun OnComposableAppear(block: suspend CoroutineScope.() -> Unit) {
    LaunchedEffect(Unit, block)
}
