package fleet.ai.common

/**
 * How a prompt message is shown in the chat.
 */
sealed interface MessagePresentation {
  object Hidden : MessagePresentation

  sealed interface Text : MessagePresentation {
    val text: String
    val meta: ChatMessageMeta?

    data class Plain(override val text: String, override val meta: ChatMessageMeta? = null) : Text
    data class Markdown(override val text: String, override val meta: ChatMessageMeta? = null) : Text
  }

  data class CodeSnippet(
    val presentablePrompt: String,
    val selectedText: String,
    val fileName: String?,
    val language: String?,
    val meta: ChatMessageMeta? = null,
  ) : MessagePresentation

  /**
   * [repositoryFileAddress] is the repository's file address as JSON.
   */
  data class ExplainCommits(
    val oids: List<String>,
    val repositoryFileAddress: String,
    val meta: ChatMessageMeta? = null,
  ) : MessagePresentation
}
