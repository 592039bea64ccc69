/*
 * Starts the host activity under Robolectric, lets it settle and prints what the screen shows: the
 * text of its Compose semantics tree. Run by the Maven profile "launch" (see README).
 */
package com.vellazo.withdraw_funds_flow.host

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric runs the activity and its Compose content on the JVM, so the screen can be printed
 * without a device.
 */
@RunWith(RobolectricTestRunner::class)
class WithdrawFundsLauncher {
    /**
     * The empty compose rule starts no activity of its own; it attaches to whatever composition
     * the ActivityScenario below brings up.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        ActivityScenario.launch(WithdrawFundsHostActivity::class.java).use {
            // Waits up to ten seconds for the backend to deliver a user; waitUntil throws on
            // timeout, which fails the run before anything is printed.
            compose.waitUntil(10_000) { WithdrawFundsHost.backend.user.value != null }
            // Lets the recomposition that follows the user's arrival settle, so the printed tree
            // shows the loaded screen.
            compose.waitForIdle()
            println("=== The withdraw-funds screen shows:")
            // The unmerged tree keeps each node's own texts instead of folding them into their
            // parents.
            printTexts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode(), 0)
        }
    }

    private fun printTexts(node: SemanticsNode, depth: Int) {
        // Gathers the node's Text entries, its EditableText and its content descriptions; each
        // missing property adds nothing.
        val texts = node.config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() +
            node.config.getOrNull(SemanticsProperties.EditableText)?.text.let { listOfNotNull(it) } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()
        // Blank entries are skipped, but a node with no text still deepens its children's indent
        // by two spaces.
        texts.filter { it.isNotBlank() }.forEach { println("  ".repeat(depth) + it) }
        node.children.forEach { printTexts(it, depth + 1) }
    }
}
