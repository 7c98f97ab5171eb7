/*
 * Works out the current user's AI cloud authentication status and turns it into either a cloud
 * configuration or a user-facing error. obtainAiCloudAuthenticationStatus first reads the
 * enterprise availability entity, when the enterprise setting allows it. Otherwise it falls back
 * to JBA login, the user's licenses, the per-user auth state, the cloud token and the quota
 * entities. obtainGrazieCloudConfiguration turns the three Active statuses into a configuration
 * and sends every other status through toError to an error result. withActiveGrazieConfiguration
 * runs a block only while a freshly recomputed configuration still equals the given one.
 */
package fleet.ai.frontend.api.cloud

import ai.grazie.quota.Quota
import ai.grazie.utils.mpp.time.Timestamp

import com.jetbrains.rhizomedb.entities

import fleet.ai.frontend.api.Result
import fleet.ai.frontend.auth.AuthenticationActionIds
import fleet.ai.frontend.auth.enterprise.AiEnterpriseAvailability
import fleet.ai.frontend.auth.enterprise.AiEnterpriseAvailabilityProviderEntity
import fleet.ai.frontend.auth.enterprise.TbaToken
import fleet.ai.frontend.auth.mockAuthStatus
import fleet.ai.frontend.settings.aiSettingEnterpriseAuth
import fleet.authentication.AuthenticationActionId
import fleet.authentication.JbaAuthenticationStatus
import fleet.authentication.JbaUser
import fleet.authentication.jbaAuthenticationStatus
import fleet.common.license.ProductLicenseData
import fleet.common.license.isExpired
import fleet.common.license.toProductLicenseData
import fleet.common.settings.querySettingsKey
import fleet.kernel.rete.UnsatisfiedMatchException
import fleet.kernel.withCondition
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers

import kotlinx.coroutines.CoroutineScope

/**
 * Of all variants, only Trial.Active, Pro.Active and Enterprise.Active produce a configuration;
 * toError returns null for exactly these three.
 */
sealed interface AiCloudAuthenticationStatus {
  sealed interface Authenticated : AiCloudAuthenticationStatus {
    /**
     * JBA login succeeded but aiLicense() found neither a Pro nor a trial license.
     */
    data object NoLicense : Authenticated

    /**
     * A license exists but the cloud user state has no token yet; for trials, pending consent is
     * reported before this.
     */
    data object WaitingForToken : Authenticated

    sealed interface Trial : Authenticated {
      data class Active(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      data class Expired(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      data class OutOfCredits(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      /**
       * Has no token field because it is chosen before the token check in the trial branch.
       */
      data class WaitingForConsent(val license: ProductLicenseData) : Trial
    }

    sealed interface Pro : Authenticated {
      data class Active(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro

      data class Expired(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro

      data class OutOfCredits(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro
    }

    sealed interface Enterprise : Authenticated {
      /**
       * Shared by both enterprise variants, so Prohibited can carry the company name without a
       * token.
       */
      val companyName: String

      data class Active(val token: TbaToken, val serviceUrl: String, override val companyName: String) : Enterprise

      data class Prohibited(override val companyName: String) : Enterprise
    }
  }

  /**
   * Produced when JBA is not authenticated or enterprise provisioning reported an error.
   */
  data object NoAuthentication : AiCloudAuthenticationStatus

  /**
   * Each variant mirrors an AuthFailure value stored on AuthUserStateEntity; AuthFailure.OTHER
   * also becomes FailedToLogIn.
   */
  sealed interface AuthenticationError : AiCloudAuthenticationStatus {
    data object FailedToLogIn : AuthenticationError

    data object AiServiceUnavailable : AuthenticationError

    data object TooManyRequests : AuthenticationError

    data object TerritoryLimitation : AuthenticationError

    data object TrialNotAvailable : AuthenticationError

    data object Banned : AuthenticationError
  }

  /**
   * Produced by the final else of the license check; toError pairs it with "Failed to Log In" and
   * contact support.
   */
  data object InternalError : AiCloudAuthenticationStatus
}

/**
 * Used only for the debug message in withActiveGrazieConfiguration.
 */
private val logger: KLogger by lazy { KLoggers.logger {} }

/**
 * With forceJbaAuth = true the enterprise state is ignored and only the JBA path is evaluated. The
 * debug logging uses this to compare both results.
 */
fun obtainAiCloudAuthenticationStatus(forceJbaAuth: Boolean = false): AiCloudAuthenticationStatus {
  // Enterprise availability only counts when the enterprise auth setting is on and JBA auth is not forced
  val enterpriseStatus: AiEnterpriseAvailability = AiEnterpriseAvailabilityProviderEntity.singleOrNull()?.availabilityState?.value
    ?.takeIf { !forceJbaAuth && querySettingsKey(aiSettingEnterpriseAuth) }
    ?: AiEnterpriseAvailability.Fallback.UnknownToProvisioner

  // Fallback, including the UnknownToProvisioner default used when the provider is missing or the
  // setting is off, drops through to JBA-based checks.
  return when (enterpriseStatus) {
    is AiEnterpriseAvailability.Enabled ->
      AiCloudAuthenticationStatus.Authenticated.Enterprise.Active(
        enterpriseStatus.token,
        enterpriseStatus.serviceUrl,
        enterpriseStatus.companyName,
      )

    is AiEnterpriseAvailability.Disabled.Prohibited ->
      AiCloudAuthenticationStatus.Authenticated.Enterprise.Prohibited(enterpriseStatus.companyName)

    is AiEnterpriseAvailability.Disabled.ProvisioningError ->
      AiCloudAuthenticationStatus.NoAuthentication

    is AiEnterpriseAvailability.Fallback -> {
      // Anything other than an authenticated JBA status ends here as NoAuthentication.
      val jbaStatus = jbaAuthenticationStatus()

      if (jbaStatus !is JbaAuthenticationStatus.Authenticated) {
        return AiCloudAuthenticationStatus.NoAuthentication
      }

      val jbaUser: JbaUser = jbaStatus.user
      // singleOrNull yields null both when no entity exists and when more than one does.
      val authUserState: AuthUserStateEntity? = entities(AuthUserStateEntity.user, jbaUser).singleOrNull()
      val aiLicense: ProductLicenseData? = jbaUser.aiLicense()
      val cloudUserState: GrazieCloudUserStateEntity? = entities(GrazieCloudUserStateEntity.user, jbaUser).singleOrNull()

      // A non-null mocked status skips every license, failure and quota check below.
      mockAuthStatus(cloudUserState?.token)?.let {
        return it
      }

      // Quota stays null when there is no cloud user state or no quota entity for it.
      val quota: Quota? = cloudUserState?.let {
        entities(GrazieCloudQuotaStateEntity.userState, it).singleOrNull()?.quota
      }

      return when {
        // A missing license wins over any recorded auth failure.
        aiLicense == null -> AiCloudAuthenticationStatus.Authenticated.NoLicense

        // Failures are checked before the license kind, so a Pro or trial user with a stored
        // failure sees the error, not the license state.
        authUserState?.failure == AuthFailure.AI_SERVICE_UNAVAILABLE ->
          AiCloudAuthenticationStatus.AuthenticationError.AiServiceUnavailable
        authUserState?.failure == AuthFailure.TERRITORY_LIMITATION ->
          AiCloudAuthenticationStatus.AuthenticationError.TerritoryLimitation
        authUserState?.failure == AuthFailure.TRIAL_IS_NOT_AVAILABLE ->
          AiCloudAuthenticationStatus.AuthenticationError.TrialNotAvailable
        authUserState?.failure == AuthFailure.FAILED_TO_LOGIN ->
          AiCloudAuthenticationStatus.AuthenticationError.FailedToLogIn
        authUserState?.failure == AuthFailure.USER_WAS_BANNED ->
          AiCloudAuthenticationStatus.AuthenticationError.Banned
        authUserState?.failure == AuthFailure.TOO_MANY_REQUESTS ->
          AiCloudAuthenticationStatus.AuthenticationError.TooManyRequests
        authUserState?.failure == AuthFailure.OTHER ->
          AiCloudAuthenticationStatus.AuthenticationError.FailedToLogIn

        aiLicense.isPro() ->
          when {
            // After this check fails, both cloudUserState and its token are known non-null, which
            // lets the branches below pass the token directly.
            cloudUserState?.token == null -> AiCloudAuthenticationStatus.Authenticated.WaitingForToken

            // The license expiry short-circuits the quota check; otherwise a quota entity must
            // exist once a token does, since quota!! throws on null. After this line quota is
            // smart-cast to non-null.
            aiLicense.isExpired() || quota!!.isExpired() ->
              AiCloudAuthenticationStatus.Authenticated.Pro.Expired(cloudUserState.token, aiLicense)

            // For example, a current amount of 100 against a maximum of 100 already counts as out
            // of credits.
            quota.isOutOfCredits() ->
              AiCloudAuthenticationStatus.Authenticated.Pro.OutOfCredits(cloudUserState.token, aiLicense)

            else ->
              AiCloudAuthenticationStatus.Authenticated.Pro.Active(cloudUserState.token, aiLicense)
          }

        aiLicense.isTrial() ->
          when {
            // Consent is checked before the token, so a trial awaiting consent is reported as such
            // even without a token.
            authUserState?.consent == ConsentResult.Waiting ->
              AiCloudAuthenticationStatus.Authenticated.Trial.WaitingForConsent(aiLicense)

            cloudUserState?.token == null ->
              AiCloudAuthenticationStatus.Authenticated.WaitingForToken

            aiLicense.isExpired() || quota!!.isExpired() ->
              AiCloudAuthenticationStatus.Authenticated.Trial.Expired(cloudUserState.token, aiLicense)

            quota.isOutOfCredits() ->
              AiCloudAuthenticationStatus.Authenticated.Trial.OutOfCredits(cloudUserState.token, aiLicense)

            else ->
              AiCloudAuthenticationStatus.Authenticated.Trial.Active(cloudUserState.token, aiLicense)
          }

        else -> AiCloudAuthenticationStatus.InternalError
      }
    }
  }
}

/**
 * The predicate re-derives the configuration from the current status. The block only runs while it
 * equals the given configuration.
 */
suspend fun <ResultType> withActiveGrazieConfiguration(configuration: GrazieCloudConfiguration, block: suspend CoroutineScope.(GrazieCloudConfiguration) -> ResultType): ResultType =
  try {
    // When the match no longer holds, withCondition throws UnsatisfiedMatchException, which is
    // caught below only for logging and then rethrown unchanged.
    withCondition({ obtainGrazieCloudConfiguration().valueOrNull() == configuration }) { block(configuration) }
  } catch (ex: UnsatisfiedMatchException) {
    // Both statuses are computed only when debug logging is on, since each computation queries
    // several entities.
    if (logger.isDebugEnabled) {
      val status = obtainAiCloudAuthenticationStatus()
      // Computing the status without the enterprise check shows what the JBA path alone would
      // give, next to the combined status.
      val statusWithoutEnterpriseCheck = obtainAiCloudAuthenticationStatus(forceJbaAuth = true)
      logger.debug { "Match cancelled in withActiveGrazieConfiguration with $ex.\nStatus: ($status; $statusWithoutEnterpriseCheck)." }
    }
    throw ex
  }

/**
 * True exactly when the current status is one of the three Active variants.
 */
fun isAiLicenseActive(): Boolean =
  obtainGrazieCloudConfiguration().valueOrNull() != null

/**
 * until must be set, or requireNotNull throws IllegalArgumentException. The quota is expired once
 * the current time is after until.
 */
private fun Quota.isExpired(): Boolean =
  until.run { requireNotNull(this) { "ai.grazie.quota.Quota.until can't be null in AI Light and AI Pro" } }.run { Timestamp.now() after this }

/**
 * Uses >= so reaching the maximum exactly already blocks further use.
 */
private fun Quota.isOutOfCredits(): Boolean =
  current.amount >= maximum.amount

// Prefers active Pro, then active trial, then expired Pro, then expired trial licenses
fun JbaUser.aiLicense(): ProductLicenseData? {
  // flatMap is used because each license converts to a collection of product licenses.
  val productLicenses = licenses.flatMap { it.toProductLicenseData() }
  val proLicenses = productLicenses.filter { it.isPro() }
  val trialLicenses = productLicenses.filter { it.isTrial() }
  val activeProLicenses = proLicenses.filter { !it.isExpired() }
  val activeTrialLicenses = trialLicenses.filter { !it.isExpired() }
  val expiredProLicenses = proLicenses.filter { it.isExpired() }
  val expiredTrialLicenses = trialLicenses.filter { it.isExpired() }

  // Within each group the first license in the original order wins; with no matching license at
  // all the result is null.
  return activeProLicenses.firstOrNull() ?: activeTrialLicenses.firstOrNull()
  ?: expiredProLicenses.firstOrNull() ?: expiredTrialLicenses.firstOrNull()
}

/**
 * Trial means the product code equals AIL's code; Pro means AIP's code, so a license is never
 * both.
 */
private fun ProductLicenseData.isTrial(): Boolean =
  product.code == AiLicenseKind.AIL.code

private fun ProductLicenseData.isPro(): Boolean =
  product.code == AiLicenseKind.AIP.code

/**
 * Recomputes the full status on every call; nothing is cached.
 */
fun obtainGrazieCloudConfiguration(): Result<GrazieCloudConfiguration, AiAuthenticationError> {
  return obtainGrazieCloudConfiguration(obtainAiCloudAuthenticationStatus())
}

fun obtainGrazieCloudConfiguration(status: AiCloudAuthenticationStatus): Result<GrazieCloudConfiguration, AiAuthenticationError> {
  return when (status) {
    is AiCloudAuthenticationStatus.Authenticated.Trial.Active -> {
      Result.Ok(GrazieCloudConfiguration.from(status.token))
    }

    is AiCloudAuthenticationStatus.Authenticated.Pro.Active -> {
      Result.Ok(GrazieCloudConfiguration.from(status.token))
    }

    is AiCloudAuthenticationStatus.Authenticated.Enterprise.Active -> {
      Result.Ok(GrazieCloudConfiguration.from(status.serviceUrl, status.token))
    }

    else -> {
      // toError is null only for the Active statuses handled above, so error() is reached only if
      // that pairing breaks; it throws IllegalStateException naming the status class.
      val error = status.toError() ?: error("Failed to obtain error associated with current authentication status (was ${status::class.qualifiedName})")
      Result.Error(error)
    }
  }
}


/**
 * Returns null for the three Active statuses. Every other status gets a message and an optional
 * fix action; the when must stay exhaustive over the sealed hierarchy.
 */
fun AiCloudAuthenticationStatus.toError(): AiAuthenticationError? {
  val (message, fix) = when (this) {
    AiCloudAuthenticationStatus.NoAuthentication -> "Log in to JetBrains AI to continue" to AuthenticationActionId.JBALogIn
    AiCloudAuthenticationStatus.InternalError -> "Failed to Log In" to AuthenticationActionIds.contactSupport

    is AiCloudAuthenticationStatus.Authenticated.Pro.Active -> return null
    is AiCloudAuthenticationStatus.Authenticated.Pro.Expired -> "Your AI License has expired" to AuthenticationActionId.JBAManageLicenses
    is AiCloudAuthenticationStatus.Authenticated.Pro.OutOfCredits -> "Your AI License ran out of volume" to AuthenticationActionIds.requestLimitsIncrease

    is AiCloudAuthenticationStatus.Authenticated.Trial.Active -> return null
    is AiCloudAuthenticationStatus.Authenticated.Trial.Expired -> "Your AI Trial has expired" to AuthenticationActionIds.getProLicense
    is AiCloudAuthenticationStatus.Authenticated.Trial.OutOfCredits -> "Your AI Trial ran out of volume" to AuthenticationActionIds.getProLicense
    is AiCloudAuthenticationStatus.Authenticated.Trial.WaitingForConsent -> "Agree with Terms of Service to start the trial" to AuthenticationActionIds.activateLicense

    is AiCloudAuthenticationStatus.Authenticated.Enterprise.Active -> return null
    is AiCloudAuthenticationStatus.Authenticated.Enterprise.Prohibited -> "JetBrains AI is prohibited by your organization" to null

    // Shares the activateLicense fix with WaitingForConsent.
    AiCloudAuthenticationStatus.Authenticated.WaitingForToken -> "Welcome to JetBrains AI" to AuthenticationActionIds.activateLicense
    AiCloudAuthenticationStatus.Authenticated.NoLicense -> "No active AI license found" to AuthenticationActionIds.getProLicense

    is AiCloudAuthenticationStatus.AuthenticationError.FailedToLogIn -> "Failed to Log In" to AuthenticationActionIds.contactSupport
    is AiCloudAuthenticationStatus.AuthenticationError.TerritoryLimitation -> "Failed to access due to regional restrictions" to null
    is AiCloudAuthenticationStatus.AuthenticationError.TooManyRequests -> "Too many requests to JetBrains AI" to AuthenticationActionId.JBALogIn
    is AiCloudAuthenticationStatus.AuthenticationError.TrialNotAvailable -> "Trial is not available" to AuthenticationActionIds.getProLicense
    is AiCloudAuthenticationStatus.AuthenticationError.Banned -> "Authentication error" to AuthenticationActionIds.contactSupport
    is AiCloudAuthenticationStatus.AuthenticationError.AiServiceUnavailable -> "AI service is not availble at the moment" to AuthenticationActionIds.contactSupport
  }
  // A null fix, as for Prohibited and TerritoryLimitation, yields an error with no fix attached.
  return AiAuthenticationError(message, fix?.let { AiAuthenticationError.Fix.from(it) })
}
