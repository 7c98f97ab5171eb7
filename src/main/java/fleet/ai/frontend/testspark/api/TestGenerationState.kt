/*
 * Serializable test-generation progress: optional snippet UID (via UID.Serializer), text delta,
 * completion flag and optional error.
 */
package fleet.ai.frontend.testspark.api

import fleet.util.UID

import kotlinx.serialization.Serializable

@Serializable
data class TestGenerationState(
  @Serializable(UID.Serializer::class) val testSuiteSnippetUID: UID? = null,
  val delta: String = "",
  val completed: Boolean = false,
  val error: String? = null,
)
