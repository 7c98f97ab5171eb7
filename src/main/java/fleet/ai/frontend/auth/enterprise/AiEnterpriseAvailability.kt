package fleet.ai.frontend.auth.enterprise

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.flow.StateFlow
import java.net.URI

/**
 * Whether the enterprise's provisioning gives this machine the AI service.
 */
sealed interface AiEnterpriseAvailability {
  data class Enabled(val token: TbaToken, val serviceUrl: String, val companyName: String) : AiEnterpriseAvailability

  sealed interface Disabled : AiEnterpriseAvailability {
    data class Prohibited(val companyName: String) : Disabled

    data object ProvisioningError : Disabled
  }

  sealed interface Fallback : AiEnterpriseAvailability {
    data object UnknownToProvisioner : Fallback
  }
}

/**
 * Provided by the enterprise provisioning, where the machine has one.
 */
data class AiEnterpriseAvailabilityProviderEntity(override val eid: EID) : Entity {
  val availabilityState: StateFlow<AiEnterpriseAvailability?> by AvailabilityState

  companion object : EntityType<AiEnterpriseAvailabilityProviderEntity>(AiEnterpriseAvailabilityProviderEntity::class, ::AiEnterpriseAvailabilityProviderEntity) {
    val AvailabilityState = requiredTransient<StateFlow<AiEnterpriseAvailability?>>("availabilityState")
  }
}

/**
 * A server URL must be given and use https, unless it points to the local machine.
 */
fun isTbeServerUrlValid(url: String?): Boolean {
  val uri = url?.let { runCatching { URI(it) }.getOrNull() } ?: return false
  return when (uri.scheme) {
    "https" -> uri.host != null
    "http" -> uri.host == "localhost" || uri.host == "127.0.0.1"
    else -> false
  }
}
