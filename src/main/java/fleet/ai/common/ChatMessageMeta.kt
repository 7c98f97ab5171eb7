/*
 * Marks a chat message as in progress, failed or warned, using a sealed serializable hierarchy so
 * that a `when` over the three cases can be exhaustive.
 */
package fleet.ai.common

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
sealed class ChatMessageMeta {
    /**
     * Only progressText is required, and renderWithContent defaults to false.
     */
    @Serializable
    data class InProgress(
        val progressText: String,
        val renderWithContent: Boolean = false,
        // Not serialized; always null after deserialization.
        @Transient val cancel: (suspend () -> Unit)? = null,
    ) : ChatMessageMeta()

    /**
     * Error and Warning have the same fields, and originalContent is optional and null by default.
     */
    @Serializable
    data class Error(val title: String, val description: String, val originalContent: String? = null) :
        ChatMessageMeta()

    @Serializable
    data class Warning(val title: String, val description: String, val originalContent: String? = null) :
        ChatMessageMeta()
}
