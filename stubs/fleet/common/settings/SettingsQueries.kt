// Stand-in for the host platform's settings (fleet.common.settings): the value of a setting, asked of the key.
package fleet.common.settings

fun <T> SettingsKey<T>.querySettingsKey(): T = HostSettings.get(this)
