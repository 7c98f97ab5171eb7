/*
 * Declares the AI frontend's setting keys, each pairing a string id with a default, a lazily built
 * type and a lazily built schema. All seven keys have the same scope: stored locally, left out of
 * the default profile, and available on Linux, Windows and macOS. Because type and schema are
 * wrapped in lazy, reflection and schema generation run only when first read, not when the file's
 * class initializes. JvmName fixes the generated class name that Java callers see.
 */
@file:JvmName("AiSettingsKt")

package fleet.ai.frontend.settings

import fleet.ai.frontend.QAServiceSource
import fleet.ai.frontend.auth.MockAuthStatus
import fleet.api.Os
import fleet.common.settings.SettingsKey
import fleet.common.settings.SettingsLocation
import fleet.schema.common.schemaForType
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * Its id sits under the terminal prefix, not ai; the default is false, so the hint stays shown
 * until a user sets it.
 */
val aiSettingTerminalDisableAiHint: SettingsKey<Boolean> = SettingsKey<Boolean>(
  id = "terminal.hideAIHint",
  default = false,
  type =  lazy { typeOf<Boolean>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<Boolean>(), false) },
)

/**
 * Unlike the other keys, this one gets a kotlinx serializer instead of a KType, and its default is
 * itself lazy; the schema repeats fleet_kotlin, so both defaults must change together.
 */
val aiSettingQaSources: SettingsKey<QAServiceSource> = SettingsKey<QAServiceSource>(
  id = "ai.documentationSources",
  default = lazy { QAServiceSource.fleet_kotlin },
  type =  lazy { serializer<QAServiceSource>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<QAServiceSource>(), QAServiceSource.fleet_kotlin) },
)

/**
 * MockAuthStatus.Real is both the key default and the schema default, and the two must be kept in
 * step.
 */
val aiSettingDebugMockAuthStatus: SettingsKey<MockAuthStatus> = SettingsKey<MockAuthStatus>(
  id = "ai.debug.mockAuthStatus",
  default = MockAuthStatus.Real,
  type =  lazy { typeOf<MockAuthStatus>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<MockAuthStatus>(), MockAuthStatus.Real) },
)

/**
 * Defaults to true, and the schema default mirrors it.
 */
val aiSettingEnterpriseAuth: SettingsKey<Boolean> = SettingsKey<Boolean>(
  id = "ai.enterprise.auth",
  default = true,
  type =  lazy { typeOf<Boolean>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<Boolean>(), true) },
)

val aiSettingFileNameSuggestEnabled: SettingsKey<Boolean> = SettingsKey<Boolean>(
  id = "ai.file.name.suggest.enabled",
  default = true,
  type =  lazy { typeOf<Boolean>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<Boolean>(), true) },
)

/**
 * Off by default, with the schema default matching.
 */
val aiSettingNewProjectInDocker: SettingsKey<Boolean> = SettingsKey<Boolean>(
  id = "ai.workspace.in.docker",
  default = false,
  type =  lazy { typeOf<Boolean>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<Boolean>(), false) },
)

/**
 * Off by default; the id differs from the property name, so look it up by id.
 */
val aiSettingNewProjectDebug: SettingsKey<Boolean> = SettingsKey<Boolean>(
  id = "ai.workspace.debug.data",
  default = false,
  type =  lazy { typeOf<Boolean>() } ,
  includeInDefaultProfile = false,
  availableOn = setOf(Os.Linux,Os.Windows,Os.Macos),
  locations = setOf(SettingsLocation.LOCAL),
  schema = lazy { schemaForType(typeOf<Boolean>(), false) },
)
