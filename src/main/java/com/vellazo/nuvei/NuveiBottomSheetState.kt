/*
 * The payment provider's web-view sheet: hidden, waiting for its URL, or showing it.
 */
package com.vellazo.nuvei

sealed interface NuveiBottomSheetState {
    data object Hidden : NuveiBottomSheetState
    data object Loading : NuveiBottomSheetState
    data class Loaded(val url: String) : NuveiBottomSheetState
}
