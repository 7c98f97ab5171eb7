/*
 * Each call creates a new Json set up by the pretty-print configuration.
 */
package fleet.ai.frontend.api.agent.project

import kotlinx.serialization.json.Json

private val prettyPrintJson: () -> Json
  get() = { Json(builderAction = prettyJsonBuilderConfig) }
