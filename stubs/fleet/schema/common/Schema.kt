// Stand-in for the host platform's settings schemas (fleet.schema.common): describes a value's type and default.
package fleet.schema.common

import kotlin.reflect.KType

data class TypeSchema(val type: KType, val default: Any?)

fun schemaForType(type: KType, default: Any?): TypeSchema = TypeSchema(type, default)
