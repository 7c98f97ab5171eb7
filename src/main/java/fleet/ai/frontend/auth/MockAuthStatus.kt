package fleet.ai.frontend.auth

import kotlinx.serialization.Serializable

/**
 * The authentication status to show instead of the real one, for trying the screens out.
 */
@Serializable
enum class MockAuthStatus {
  Real,
  NoAuthentication,
  NoLicense,
  WaitingForToken,
  InternalError,
  TrialActive,
  TrialExpired,
  TrialOutOfCredits,
  TrialWaitingForConsent,
  ProActive,
  ProExpired,
  ProOutOfCredits,
}
