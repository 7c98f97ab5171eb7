package fleet.ai.frontend.api.cloud

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import fleet.ai.frontend.auth.enterprise.TbaToken
import fleet.api.Os
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.common.settings.querySettingsKey
import fleet.schema.common.schemaForType
import kotlin.reflect.typeOf

/**
 * The raw token of the AI service; it reads as its text.
 */
data class GrazieToken(val value: String) : CharSequence by value {
  override fun toString(): String = value
}

/**
 * A token with the service URL it was issued for.
 */
data class UrlTiedGrazieToken(val token: GrazieToken, val url: String, val refreshToken: GrazieToken? = null)

/**
 * Where the AI service is and how to authenticate there. Two configurations are equal when they
 * reach the same service with the same credentials.
 */
data class GrazieCloudConfiguration(val url: String, val authSchema: String, val token: String, val headers: Map<String, String>) {
  companion object {
    fun from(token: UrlTiedGrazieToken): GrazieCloudConfiguration = from(token.url, token.token)

    fun from(url: String, token: GrazieToken): GrazieCloudConfiguration =
      GrazieCloudConfiguration(url, "Bearer", token.value, emptyMap())

    fun from(url: String, token: TbaToken): GrazieCloudConfiguration =
      GrazieCloudConfiguration(url, token.authSchema, token.accessToken, token.additionalHeaders)
  }
}

sealed interface GrazieCloudUrlState {
  data class Resolved(val url: String) : GrazieCloudUrlState

  data object Unresolved : GrazieCloudUrlState
}

enum class GrazieTokenUpdateError { AiServiceUnavailable }

val aiSettingCloudUrl: SettingsKey<String> = SettingsKey<String>(
  id = "ai.cloud.url",
  default = "http://localhost:8080",
  type =  lazy { typeOf<String>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<String>(), "http://localhost:8080") },
)

fun obtainGrazieCloudUrlState(): GrazieCloudUrlState =
  querySettingsKey(aiSettingCloudUrl).takeIf { it.isNotBlank() }?.let { GrazieCloudUrlState.Resolved(it) }
  ?: GrazieCloudUrlState.Unresolved

fun createGrazieClient(configuration: GrazieCloudConfiguration): SuspendableAPIGatewayClient =
  SuspendableAPIGatewayClient(configuration.url, "${configuration.authSchema} ${configuration.token}", configuration.headers)

fun createGrazieClient(token: UrlTiedGrazieToken): SuspendableAPIGatewayClient =
  createGrazieClient(GrazieCloudConfiguration.from(token))

/**
 * A client with no token, for signing up and getting one.
 */
fun createBareGrazieClient(url: String): SuspendableAPIGatewayClient =
  SuspendableAPIGatewayClient(url)

suspend fun <T> withGrazieClient(configuration: GrazieCloudConfiguration, block: suspend (SuspendableAPIGatewayClient) -> T): T =
  block(createGrazieClient(configuration))
