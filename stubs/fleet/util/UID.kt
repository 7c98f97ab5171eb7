// Stand-in for the host platform's utilities (fleet.util): unique ids.
package fleet.util

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.UUID

/** A unique id, serialized as its string. */
@Serializable(with = UID.Serializer::class)
data class UID(val id: String) {
  override fun toString(): String = id

  companion object {
    fun random(): UID = UID(UUID.randomUUID().toString())
    fun fromString(id: String): UID = UID(id)
  }

  object Serializer : KSerializer<UID> {
    override val descriptor = PrimitiveSerialDescriptor("fleet.util.UID", PrimitiveKind.STRING)
    override fun serialize(encoder: Encoder, value: UID) = encoder.encodeString(value.id)
    override fun deserialize(decoder: Decoder): UID = UID(decoder.decodeString())
  }
}
