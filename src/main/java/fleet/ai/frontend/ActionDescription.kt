package fleet.ai.frontend

/**
 * An action a documentation answer suggests, shown to the model by its trigger and name.
 */
data class ActionDescription(val trigger: String, val name: String) {
  fun toFormattedString(): String = "- $name (`$trigger`)"
}
