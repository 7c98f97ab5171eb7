/*
 * Configures a kotlinx Json builder to pretty-print with one-space indentation.
 */
package fleet.ai.frontend.api.agent.project

import kotlinx.serialization.json.JsonBuilder

internal val prettyJsonBuilderConfig: JsonBuilder.() -> Unit
  get() = {
    prettyPrint = true
    prettyPrintIndent = " "
  }
