// Stand-in for the LLM service client's commit message feature (ai.grazie.code.features.vcs): takes the diff from its provider and streams the client's answer.
package ai.grazie.code.features.vcs

import ai.grazie.api.gateway.client.TasksWithStreamData
import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitRef
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

class VcsGenerateCommitMessageFeature<R, D>(
  private val diffProvider: GitDiffProvider<R, D>,
  private val tasks: TasksWithStreamData,
) {
  /** A message for the changes staged in [repositoryRoot]. */
  fun generate(repositoryRoot: R): Flow<String> = flow { emitAll(ask(diffProvider.diff(repositoryRoot))) }

  /** A message for the commit [ref]. */
  fun generate(ref: GitRef<R>): Flow<String> = flow { emitAll(ask(diffProvider.diff(ref))) }

  private fun ask(diff: D): Flow<String> = tasks.stream(listOf(
    LLMChatSystemMessage("Write a commit message for the diff below."),
    LLMChatUserMessage(diff.toString()),
  ))
}
