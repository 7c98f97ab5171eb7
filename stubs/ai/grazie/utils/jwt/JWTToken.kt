// Stand-in for the LLM service client's JWT reader (ai.grazie.utils.jwt): decodes a token's payload and reads its expiry; a token that can't be read counts as expired.
package ai.grazie.utils.jwt

import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import java.util.Base64

class JWTToken(val token: String) {
  val payload: JsonObject? by lazy {
    runCatching {
      val part = token.split('.')[1]
      Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(part.trimEnd('=')))).jsonObject
    }.getOrNull()
  }

  val expiration: Timestamp
    get() = payload?.get("exp")?.jsonPrimitive?.longOrNull?.let { Timestamp.fromEpochSeconds(it) } ?: Timestamp(0)
}
