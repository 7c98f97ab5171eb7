package fleet.ai.frontend.auth.enterprise

import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.time.Instant

internal val logger: KLogger = KLoggers.logger {}

internal val json = Json { ignoreUnknownKeys = true }

/**
 * A token of the enterprise account, sent as `authSchema accessToken` with [additionalHeaders].
 */
data class TbaToken(
  val accessToken: String,
  val authSchema: String,
  val expiresAt: Instant,
  val additionalHeaders: Map<String, String>,
)

/**
 * The token reply as it comes: `type` is "success" or "error".
 */
@Serializable
internal data class TbaTokenResponse(
  val type: String? = null,
  val error: String? = null,
  val message: String? = null,
  val accessToken: String? = null,
  @SerialName("expires_at") val expiresAt: Long? = null,
  val additionalHeaders: Map<String, String>? = null,
)

internal fun <T : TbaTokenResult.Failure> T.alsoWarnLog(logger: KLogger, cause: Throwable? = null): T = also {
  logger.warn(cause, message)
}
