// Stand-in for the LLM service client's git model (ai.grazie.code.vcs.model): where a diff comes from, and a commit in a repository.
package ai.grazie.code.vcs.model

/** Gives the staged diff of a repository [R], or the diff of one commit, as [D]. */
interface GitDiffProvider<R, D> {
  suspend fun diff(repositoryRoot: R): D
  suspend fun diff(ref: GitRef<R>): D
}

data class GitRef<R>(val repositoryRoot: R, val commit: Commit) {
  data class Commit(val hash: String)
}
