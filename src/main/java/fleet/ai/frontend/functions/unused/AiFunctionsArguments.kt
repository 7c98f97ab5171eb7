/*
 * Defines argument classes for three model functions, each reading one typed value from the raw
 * map under the description given to parameter.
 */
package fleet.ai.frontend.functions.unused

import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.ai.frontend.functions.EntityType

/**
 * Shares its name with the class in fleet.ai.frontend.functions, but takes a matched line's
 * content instead of a name and kind.
 */
class AiGetObjectArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val content: String by parameter("The \"Matched Line Content\" of the object, as get_object_mentions printed it")
}

class AiGetObjectMentionsArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val regExpPattern: String by parameter("The regular expression to search the project's sources for")
}

class AiGetThisCodeArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val entityType: EntityType by parameter("The kind of the code under the caret: FIELD, CLASS, FUNCTION or ANY")
}
