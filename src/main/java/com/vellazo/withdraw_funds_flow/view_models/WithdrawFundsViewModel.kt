/*
 * Declares a generic user-facing error message for the withdrawal flow.
 */
package com.vellazo.withdraw_funds_flow.view_models

private const val GENERIC_WITHDRAW_ERROR =
    "There was an error with the withdrawal. You can try again or contact our support for assistance."
