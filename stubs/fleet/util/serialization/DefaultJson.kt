// Stand-in for the host platform's utilities (fleet.util.serialization): the shared Json settings.
package fleet.util.serialization

import kotlinx.serialization.json.Json

val defaultJson: Json = Json {
  ignoreUnknownKeys = true
  encodeDefaults = true
  isLenient = true
}
