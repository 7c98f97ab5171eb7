/*
 * Picks an authentication status from a debug setting so the AI UI can be driven into any status
 * without a matching real account. Statuses that carry a license share one fixed license object,
 * and statuses that carry a token use the real token when given.
 */
package fleet.ai.frontend.auth

import fleet.ai.frontend.api.cloud.AiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.cloud.UrlTiedGrazieToken
import fleet.ai.frontend.settings.aiSettingDebugMockAuthStatus
import fleet.common.license.ProductLicenseData
import fleet.common.settings.querySettingsKey
import fleet.dock.connectors.ProductData

/**
 * Null means the Real setting is chosen and the caller should keep the actual status.
 */
fun mockAuthStatus(realToken: UrlTiedGrazieToken?) : AiCloudAuthenticationStatus? {
  // The one license object handed to every variant that needs a license; its fields are empty
  // strings, false flags and a fixed number.
  val mockLicense = ProductLicenseData("", "", "", "", "", false, "", "",
                                       100500, false, ProductData("", null, null, null, emptyMap()))

  // With no real token, token-carrying variants get a token built from empty values and no third
  // argument.
  val mockToken = realToken ?: UrlTiedGrazieToken(GrazieToken(""), "", null)

  // The when has no else branch, so every MockAuthStatus value needs its own case here.
  return when (querySettingsKey(aiSettingDebugMockAuthStatus)) {
    MockAuthStatus.Real -> null
    MockAuthStatus.NoAuthentication -> AiCloudAuthenticationStatus.NoAuthentication
    MockAuthStatus.NoLicense -> AiCloudAuthenticationStatus.Authenticated.NoLicense
    MockAuthStatus.WaitingForToken -> AiCloudAuthenticationStatus.Authenticated.WaitingForToken
    MockAuthStatus.InternalError -> AiCloudAuthenticationStatus.InternalError
    MockAuthStatus.TrialActive -> AiCloudAuthenticationStatus.Authenticated.Trial.Active(mockToken, mockLicense)
    MockAuthStatus.TrialExpired -> AiCloudAuthenticationStatus.Authenticated.Trial.Expired(mockToken, mockLicense)
    MockAuthStatus.TrialOutOfCredits -> AiCloudAuthenticationStatus.Authenticated.Trial.OutOfCredits(mockToken, mockLicense)
    // This variant is built from the license alone and carries no token.
    MockAuthStatus.TrialWaitingForConsent -> AiCloudAuthenticationStatus.Authenticated.Trial.WaitingForConsent(mockLicense)
    MockAuthStatus.ProActive -> AiCloudAuthenticationStatus.Authenticated.Pro.Active(mockToken, mockLicense)
    MockAuthStatus.ProExpired -> AiCloudAuthenticationStatus.Authenticated.Pro.Expired(mockToken, mockLicense)
    MockAuthStatus.ProOutOfCredits -> AiCloudAuthenticationStatus.Authenticated.Pro.OutOfCredits(mockToken, mockLicense)
  }
}
