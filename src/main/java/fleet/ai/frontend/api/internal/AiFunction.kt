package fleet.ai.frontend.api.internal

import kotlin.properties.PropertyDelegateProvider
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.full.isSubclassOf

/**
 * A function the LLM may call: [function] gets the arguments the model gave, parsed into
 * [argumentsClass], and answers with the text the model reads.
 */
class AiFunction<A : AiFunctionArguments>(
  val name: String,
  val description: String,
  val argumentsClass: KClass<A>,
  val function: suspend (A) -> String,
)

/**
 * The arguments of an [AiFunction], read from the model's raw values; each property declared
 * `by parameter(description)` is one parameter of the function.
 */
open class AiFunctionArguments(val rawParameters: Map<String, Any?>) {
  class Parameter(val name: String, val description: String, val type: KType)

  val parameters: MutableList<Parameter> = mutableListOf()

  protected fun <T> parameter(description: String) =
    PropertyDelegateProvider<AiFunctionArguments, ReadOnlyProperty<AiFunctionArguments, T>> { _, property ->
      parameters += Parameter(property.name, description, property.returnType)
      ReadOnlyProperty { _, p ->
        @Suppress("UNCHECKED_CAST")
        convert(rawParameters[p.name], p.returnType) as T
      }
    }

  private fun convert(value: Any?, type: KType): Any? {
    val kClass = type.classifier as? KClass<*> ?: return value
    if (value == null) {
      require(type.isMarkedNullable) { "Missing argument of type $type" }
      return null
    }
    return when {
      kClass == String::class -> value.toString()
      kClass == Int::class -> (value as? Number)?.toInt() ?: value.toString().toInt()
      kClass == Long::class -> (value as? Number)?.toLong() ?: value.toString().toLong()
      kClass == Double::class -> (value as? Number)?.toDouble() ?: value.toString().toDouble()
      kClass == Boolean::class -> value as? Boolean ?: value.toString().toBoolean()
      kClass.isSubclassOf(Enum::class) -> kClass.java.enumConstants.first { (it as Enum<*>).name.equals(value.toString(), ignoreCase = true) }
      else -> value
    }
  }
}

class AiEmptyArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters)
