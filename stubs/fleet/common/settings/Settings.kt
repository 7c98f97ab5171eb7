// Stand-in for the host platform's settings (fleet.common.settings): keys with defaults, values kept in memory by HostSettings.
package fleet.common.settings

import fleet.api.Os
import java.util.concurrent.ConcurrentHashMap

enum class SettingsLocation { LOCAL, WORKSPACE, USER }

class SettingsKey<T> private constructor(
  val id: String,
  private val defaultValue: Lazy<T>,
  val locations: Set<SettingsLocation>,
  val availableOn: Set<Os>,
) {
  val default: T get() = defaultValue.value

  constructor(
    key: String,
    defaultValue: T,
    supportContexts: Boolean = false,
    location: SettingsLocation = SettingsLocation.LOCAL,
    operatingSystems: Set<Os> = Os.entries.toSet(),
  ) : this(key, lazyOf(defaultValue), setOf(location), operatingSystems)

  constructor(
    id: String,
    default: T,
    type: Lazy<Any>,
    includeInDefaultProfile: Boolean = false,
    availableOn: Set<Os> = Os.entries.toSet(),
    locations: Set<SettingsLocation> = setOf(SettingsLocation.LOCAL),
    schema: Lazy<Any?>? = null,
  ) : this(id, lazyOf(default), locations, availableOn)

  constructor(
    id: String,
    default: Lazy<T>,
    type: Lazy<Any>,
    includeInDefaultProfile: Boolean = false,
    availableOn: Set<Os> = Os.entries.toSet(),
    locations: Set<SettingsLocation> = setOf(SettingsLocation.LOCAL),
    schema: Lazy<Any?>? = null,
  ) : this(id, default, locations, availableOn)

  override fun toString(): String = "SettingsKey($id)"
}

/** The values set so far, by key id; a key that was never set reads as its default. */
object HostSettings {
  private val values = ConcurrentHashMap<String, Any?>()

  fun <T> set(key: SettingsKey<T>, value: T) {
    values[key.id] = value
  }

  fun reset(key: SettingsKey<*>) {
    values.remove(key.id)
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: SettingsKey<T>): T = if (values.containsKey(key.id)) values[key.id] as T else key.default
}

fun <T> querySettingsKey(key: SettingsKey<T>): T = HostSettings.get(key)
