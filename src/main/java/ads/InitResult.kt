package ads

/**
 * The result of a manager's initialization; error is null on success.
 */
class InitResult(
    val error: String?,
    val manager: AdManagerCore,
    val countryCode: String?,
    val isConsentRequired: Boolean,
    val consentFlowStatus: Int
)
