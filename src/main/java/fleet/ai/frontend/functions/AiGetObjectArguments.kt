/*
 * Holds the arguments the model passes to find a named class, function or field, read from the raw
 * parameter map.
 */
package fleet.ai.frontend.functions

import fleet.ai.frontend.api.internal.AiFunctionArguments

class AiGetObjectArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val entityName: String by parameter("The name of the class, function or field to find")
  val entityType: EntityType by parameter("The kind of the object: FIELD, CLASS, FUNCTION or ANY")
}
