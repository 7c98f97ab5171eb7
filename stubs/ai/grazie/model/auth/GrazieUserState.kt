// Stand-in for the LLM service client's account state (ai.grazie.model.auth): what the service says of a registered user.
package ai.grazie.model.auth

import kotlinx.serialization.Serializable

@Serializable
enum class GrazieUserState { ACTIVE, LICENSE_OUTDATED }
