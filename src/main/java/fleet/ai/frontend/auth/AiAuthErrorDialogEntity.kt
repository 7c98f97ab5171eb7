package fleet.ai.frontend.auth

import fleet.ai.frontend.api.cloud.AiAuthenticationError
import fleet.frontend.layout.DialogEntity

/**
 * The dialog that tells why the AI service can't be used, with its fix as the default action.
 */
interface AiAuthErrorDialog : DialogEntity {
  var error: AiAuthenticationError
}
