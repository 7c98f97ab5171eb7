/*
 * Shared git diff flags: minimal diff, whitespace changes ignored.
 */
package fleet.ai.frontend.vcs.providers

internal val VcsAiGenerateCommitMessageDefaultGitArgs: List<String> = listOf(
  "--minimal",
  "--ignore-all-space"
)
