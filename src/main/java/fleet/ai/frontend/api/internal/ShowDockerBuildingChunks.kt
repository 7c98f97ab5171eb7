/*
 * Supplies a single Markdown heading chunk announcing that a Docker container is being built for
 * the workspace.
 */
package fleet.ai.frontend.api.internal

internal object ShowDockerBuildingChunks : () -> List<ChatMessageChunk> {
  override fun invoke(): List<ChatMessageChunk> {
    return listOf(ChatMessageChunk.Text.Markdown("### Building Docker container for workspace according it's content"))
  }
}
