/*
 * The design system's components: the top bar, the footer banner, the amount and address fields,
 * the check box and radio group, and the permission and security prompts.
 */
package com.vellazo.core.designsystem.component

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellazo.core.designsystem.component.dialog.SlottedDialog
import com.vellazo.core.designsystem.component.text.LucraTextField
import com.vellazo.core.designsystem.icon.LucraIcons
import com.vellazo.core.designsystem.theme.BodySmallFont
import com.vellazo.core.designsystem.theme.CaptionFont
import com.vellazo.core.designsystem.theme.H2Font
import com.vellazo.core.designsystem.theme.H5Font
import com.vellazo.core.designsystem.theme.onBackgroundColor
import com.vellazo.core.designsystem.theme.onBackgroundVariantColor
import com.vellazo.data.model.CheckAddress

/** Back button, centred title and, when given, a message button; the subtitle goes underneath. */
@Composable
fun LucraTopAppBar(
    titleRes: Int,
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    onMessageClick: (() -> Unit)? = null,
) {
    // The top row holds the buttons and title; the subtitle, when there is one, goes in a second
    // row underneath.
    Column(modifier = modifier.fillMaxWidth().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBackClick) {
                Icon(painterResource(LucraIcons.backArrow), contentDescription = "Back", tint = onBackgroundColor())
            }
            // weight(1f) gives the title all the width left between the two side slots, so
            // centring it centres it in the bar.
            Text(
                text = stringResource(titleRes),
                modifier = Modifier.weight(1f),
                color = onBackgroundColor(),
                style = H5Font(),
                textAlign = TextAlign.Center,
            )
            if (onMessageClick != null) {
                IconButton(onClick = onMessageClick) {
                    Icon(painterResource(LucraIcons.message), contentDescription = "Message", tint = onBackgroundColor())
                }
            } else {
                // Takes the message button's place when there is none, so the back button stays
                // balanced and the title stays centred.
                Spacer(Modifier.size(48.dp))
            }
        }
        // Only a null subtitle is left out; an empty string still adds a line.
        if (subtitle != null) {
            Text(
                text = subtitle,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color = onBackgroundVariantColor(),
                style = CaptionFont(),
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
fun PoweredByLucraBanner(modifier: Modifier = Modifier) {
    // The size is fixed at 24 dp on top of whatever modifier the caller passes.
    Image(painterResource(LucraIcons.poweredBy), contentDescription = "Powered by", modifier = modifier.size(24.dp))
}

/**
 * A large amount field. It takes digits and one decimal point, at most as many whole digits as
 * maxValue has plus two decimals; whether the amount is allowed is the caller's check.
 */
@Composable
fun DecimalAmountTextField(
    amountText: String,
    onAmountTextChange: (String) -> Unit,
    onFocusChanged: (Boolean) -> Unit,
    maxValue: Double,
    modifier: Modifier = Modifier,
) {
    // The allowed length is the whole digits of maxValue plus three, for the point and two
    // decimals: 1000.0 gives "1000", so 7 characters and "1000.00" fits. toLong truncates, so
    // 999.99 gives 6.
    val maxLength = maxValue.toLong().toString().length + 3
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text("$", style = H2Font(), color = onBackgroundColor())
        // An edit longer than maxLength never reaches onAmountTextChange, so the field keeps
        // showing amountText; the width stays at 160 dp whatever the number of digits.
        BasicTextField(
            value = amountText,
            onValueChange = { if (it.length <= maxLength) onAmountTextChange(it) },
            modifier = Modifier.width(IntrinsicAmountWidth).onFocusChanged { onFocusChanged(it.isFocused) },
            textStyle = H2Font().copy(color = onBackgroundColor()),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
            cursorBrush = SolidColor(onBackgroundColor()),
        )
    }
}

private val IntrinsicAmountWidth = 160.dp

/**
 * The address fields of a mailing address; each edit goes to saveAddress as (field label, text).
 * Read-only unless enabled; the phone number shows only when asked for, and the second address
 * line only when there is one.
 */
@Composable
fun AddressTextFields(
    saveAddress: (String, String) -> Unit,
    address: CheckAddress,
    enabled: Boolean,
    showPhoneNumber: Boolean,
) {
    // listOfNotNull drops the second address line when it is null and the phone number when it
    // isn't asked for; other fields with null values stay and show empty. State shows its
    // abbreviation.
    val fields = listOfNotNull(
        "First Name" to address.firstName,
        "Last Name" to address.lastName,
        "Address" to address.address,
        address.addressLine2?.let { "Address Line 2" to it },
        "City" to address.city,
        "State" to address.state?.abbrev,
        "Zip" to address.zip,
        if (showPhoneNumber) "Phone Number" to address.phoneNumber else null,
    )
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The label is also the key passed to saveAddress, so the caller must match on these exact
        // strings.
        fields.forEach { (label, value) ->
            LucraTextField(
                inputText = value.orEmpty(),
                label = label,
                onInputTextChanged = { saveAddress(label, it) },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
            )
        }
    }
}

@Composable
fun LucraLabeledCheckBox(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    label: String,
    modifier: Modifier = Modifier,
) {
    // Only the check box takes taps; the label beside it is plain text. A null onCheckedChange
    // leaves the box unclickable.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = checked, onCheckedChange = onCheckedChange)
        Text(label, color = onBackgroundColor(), style = BodySmallFont())
    }
}

/** One choice of radioItems; selecting an item reports it with its index. */
@Composable
fun LucraGroupedRadioButton(
    radioItems: List<String>,
    selectedItem: String?,
    onSelectedItemChange: (String, Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
        // An item counts as selected by string equality, so two equal items would both show as
        // selected; the index in the callback tells them apart.
        radioItems.forEachIndexed { index, item ->
            Row(
                modifier = Modifier.selectable(
                    selected = item == selectedItem,
                    onClick = { onSelectedItemChange(item, index) },
                    role = Role.RadioButton,
                ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The radio button takes no clicks of its own; the selectable row around it
                // handles the tap, so the whole row is the target.
                RadioButton(selected = item == selectedItem, onClick = null)
                Text(item, color = onBackgroundColor(), style = BodySmallFont())
            }
        }
    }
}

/** What a permission prompt says. */
enum class PermissionActionContents(val title: String, val message: String, val actionText: String) {
    /**
     * This is the only kind of prompt defined here.
     */
    Location(
        title = "LOCATION",
        message = "We check where you are before funds move, as the law requires. Allow the location check to continue.",
        actionText = "Allow",
    ),
}

/** Asks for a permission: the action button accepts, "Not now" and dismissing decline. */
@Composable
fun PermissionActions(
    contents: PermissionActionContents,
    show: Boolean,
    onDismiss: () -> Unit,
    onAction: () -> Unit,
) {
    // The dialog shows only while show is true; neither button hides it, so the caller has to
    // clear show from onDismiss or onAction.
    if (show) {
        // "Not now" and dismissing both call onDismiss, so the caller can't tell them apart.
        SlottedDialog(
            title = contents.title,
            subtitle = contents.message,
            onDismiss = onDismiss,
            primaryButtonText = contents.actionText,
            onPrimaryButtonClicked = onAction,
            secondaryButtonText = "Not now",
            onSecondaryButtonClicked = onDismiss,
        )
    }
}

/** Tells the user to set a screen lock; "Settings" opens the system's security settings. */
@Composable
fun SecurityRequiredDialog(context: Context, onDismiss: () -> Unit, visible: Boolean) {
    // As with the permission prompt, the caller controls visibility; the dialog does not hide
    // itself.
    if (visible) {
        // "Settings" calls onDismiss before it opens the security settings, so the prompt is asked
        // to close as the user leaves.
        SlottedDialog(
            title = "SECURITY REQUIRED",
            subtitle = "Set a screen lock on this device to withdraw funds.",
            onDismiss = onDismiss,
            primaryButtonText = "Settings",
            onPrimaryButtonClicked = {
                onDismiss()
                context.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
            },
            secondaryButtonText = "Cancel",
            onSecondaryButtonClicked = onDismiss,
        )
    }
}
