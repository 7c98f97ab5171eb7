/*
 * Produces git diff text, either of a repository's staged changes or of the changes one commit
 * made; both paths share a helper that runs git and returns its stdout.
 */
package fleet.ai.frontend.vcs.providers

import ai.grazie.code.vcs.model.GitDiffProvider
import ai.grazie.code.vcs.model.GitRef
import fleet.git.frontend.RepositoryEntity
import fleet.git.frontend.withGit
import fleet.git.frontend.worktree
import fleet.kernel.withEntities

object FleetGitDiffProvider : GitDiffProvider<RepositoryEntity, String> {
  /**
   * --cached compares the index with HEAD, so only staged changes appear.
   */
  override suspend fun diff(repositoryRoot: RepositoryEntity): String = git(
    "diff",
    VcsAiGenerateCommitMessageDefaultGitArgs + "--cached",
    repositoryRoot
  )

  override suspend fun diff(ref: GitRef<RepositoryEntity>): String {
    val commit = ref.commit.hash
    // Diffing the commit's parent against the commit shows what that commit changed.
    return git(
      "diff",
      VcsAiGenerateCommitMessageDefaultGitArgs + listOf("$commit~", commit),
      ref.repositoryRoot
    )
  }

  private suspend fun git(
    command: String,
    arguments: List<String>,
    repositoryRoot: RepositoryEntity
  ): String = withEntities(repositoryRoot) {
    withGit(repositoryRoot) { binary ->
      binary.exec(
        command,
        arguments,
        repositoryRoot.worktree
      ).stdout
    }
  }
}
