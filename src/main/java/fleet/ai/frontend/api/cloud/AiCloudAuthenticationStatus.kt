package fleet.ai.frontend.api.cloud

import fleet.ai.frontend.auth.enterprise.TbaToken
import fleet.common.license.ProductLicenseData

/**
 * Sealed hierarchy, so a `when` over it must cover every state; adding a state forces every such
 * `when` to handle it.
 */
sealed interface AiCloudAuthenticationStatus {
  /**
   * Being authenticated does not imply a token: NoLicense and WaitingForToken carry none.
   */
  sealed interface Authenticated : AiCloudAuthenticationStatus {
    data object NoLicense : Authenticated

    data object WaitingForToken : Authenticated

    sealed interface Trial : Authenticated {
      data class Active(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      data class Expired(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      data class OutOfCredits(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Trial

      /**
       * The only Trial state without a token, so code reading the token must treat it separately.
       */
      data class WaitingForConsent(val license: ProductLicenseData) : Trial
    }

    sealed interface Pro : Authenticated {
      data class Active(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro

      data class Expired(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro

      data class OutOfCredits(val token: UrlTiedGrazieToken, val license: ProductLicenseData) : Pro
    }

    /**
     * Enterprise states carry a TbaToken and their own service URL instead of a UrlTiedGrazieToken
     * and license.
     */
    sealed interface Enterprise : Authenticated {
      val companyName: String

      data class Active(val token: TbaToken, val serviceUrl: String, override val companyName: String) : Enterprise

      data class Prohibited(override val companyName: String) : Enterprise
    }
  }

  data object NoAuthentication : AiCloudAuthenticationStatus

  sealed interface AuthenticationError : AiCloudAuthenticationStatus {
    data object FailedToLogIn : AuthenticationError

    data object AiServiceUnavailable : AuthenticationError

    data object TooManyRequests : AuthenticationError

    data object TerritoryLimitation : AuthenticationError

    data object TrialNotAvailable : AuthenticationError

    data object Banned : AuthenticationError
  }

  data object InternalError : AiCloudAuthenticationStatus
}
