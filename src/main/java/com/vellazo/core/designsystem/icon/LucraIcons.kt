/*
 * The design system's icons, as drawable resources.
 */
package com.vellazo.core.designsystem.icon

import com.vellazo.feature.withdraw_funds_flow.R

/**
 * Resource ids as Int values from the withdraw-funds-flow module's R, ready for painterResource or
 * Icon; all of them are assigned when the object is first accessed.
 */
object LucraIcons {
    val thinWarning = R.drawable.ic_thin_warning
    val paypalUnfilled = R.drawable.ic_paypal_unfilled
    val venmoUnfilled = R.drawable.ic_venmo_unfilled
    val rightArrow = R.drawable.ic_right_arrow
    val negativeArrow = R.drawable.ic_negative_arrow
    val infoIcon = R.drawable.ic_info
    val editIcon = R.drawable.ic_edit
    val bank = R.drawable.ic_bank
    val mailCheck = R.drawable.ic_mail_check
    val backArrow = R.drawable.ic_back_arrow
    val message = R.drawable.ic_message
    /**
     * The icon that SingleLineError draws beside its red text.
     */
    val error = R.drawable.ic_error
    val poweredBy = R.drawable.ic_powered_by
}
