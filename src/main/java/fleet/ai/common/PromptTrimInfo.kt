package fleet.ai.common

/**
 * Represents the metadata about the trimming of a prompt message.
 * The prompt message content can be trimmed due to limiting the number of tokens, and this class
 * provides information on how much of the message content has been trimmed.
 *
 * @param lengthFull The full count of items before the message was trimmed.
 * @param lengthTrimmed The count of items remaining after the message was trimmed.
 */
class PromptTrimInfo(
    val lengthFull: Int,
    val lengthTrimmed: Int,
) {
    /**
     * Any difference counts as trimmed: 10 full and 7 remaining gives true, while equal counts
     * give false.
     */
    val isTrimmed: Boolean = lengthFull != lengthTrimmed
}
