/*
 * The signed-in user of the SDK, as the withdraw flow reads it: the id, the private details and
 * which verification procedures are still owed.
 */
package com.vellazo

data class LucraUser(
    val id: String,
    val privateInfo: PrivateInfo? = null,
) {
    /** Full KYC is owed until the private info reports the user as verified. */
    fun isVerificationRequired(procedure: VerificationProcedure): Boolean = when (procedure) {
        VerificationProcedure.FullKYCVerification -> privateInfo?.verificationStatus != VerificationStatus.Verified
    }
}

data class PrivateInfo(
    val address: String?,
    val addressLine2: String?,
    val city: String?,
    val email: String?,
    val balance: Double?,
    val lastName: String?,
    val firstName: String?,
    val phoneNumber: String?,
    val state: String?,
    val zip: String?,
    val idVerificationUrl: String?,
    val verificationStatus: VerificationStatus?,
    val dateOfBirth: String?,
    val signupOfferEligible: Boolean,
    val marketingOptIn: Boolean,
    val idVerificationStatus: String?,
    val taxInfoCollected: Boolean? = null,
)

enum class VerificationStatus { Verified, Unverified }

enum class VerificationProcedure { FullKYCVerification }

/** One entry of the user's transaction history; status holds a TransactionStatus rawValue. */
data class LucraTransaction(
    val id: String,
    val status: String?,
)

/** A screen of the SDK's navigation graph, optionally nested under a parent route. */
interface LucraNavigationDestination {
    val route: String
    val requiredParentRoute: String?
        get() = null
}
