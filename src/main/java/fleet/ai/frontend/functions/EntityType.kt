package fleet.ai.frontend.functions

/**
 * The kind of code object the model asks for.
 */
enum class EntityType { FIELD, CLASS, FUNCTION, ANY }
