/*
 * The payment provider's page in a bottom sheet: a spinner while its URL is on the way, then a
 * WebView that loads it.
 */
package com.vellazo.nuvei

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView

/**
 * The sheet opens whenever this is composed, whatever the state: Hidden and Loading both draw the
 * spinner, so the caller hides it by leaving this out of composition. Dismissing only calls
 * onDismiss, and the caller owns the state.
 */
@SuppressLint("SetJavaScriptEnabled")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NuveiWebViewBottomSheet(nuveiBottomSheetState: NuveiBottomSheetState, onDismiss: () -> Unit) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The fixed 560 dp height keeps the sheet from resizing when the spinner gives way to the
        // WebView.
        Box(modifier = Modifier.fillMaxWidth().height(560.dp), contentAlignment = Alignment.Center) {
            // factory builds the WebView once; update runs on each recomposition and loads only
            // when the URL differs from webView.url, so recomposing with the same Loaded state
            // does not reload the page.
            when (nuveiBottomSheetState) {
                is NuveiBottomSheetState.Loaded -> AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            // A plain WebViewClient keeps link navigation inside this WebView
                            // instead of handing it to an outside browser.
                            webViewClient = WebViewClient()
                            settings.javaScriptEnabled = true
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(560.dp).testTag("nuvei_web_view"),
                    update = { webView -> if (webView.url != nuveiBottomSheetState.url) webView.loadUrl(nuveiBottomSheetState.url) },
                )
                else -> CircularProgressIndicator()
            }
        }
    }
}
