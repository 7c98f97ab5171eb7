// Stand-in for the host platform's git support (fleet.git.frontend): a repository entity for a worktree on the local disk, and the machine's git run in it.
package fleet.git.frontend

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.serializer
import java.nio.file.Path

/** A git repository whose worktree is the local folder [worktreePath]. */
data class RepositoryEntity(override val eid: EID) : Entity {
  val worktreePath: String by WorktreePath

  companion object : EntityType<RepositoryEntity>(RepositoryEntity::class, ::RepositoryEntity) {
    val WorktreePath = requiredValue("worktreePath", String.serializer())
  }
}

val RepositoryEntity.worktree: Path get() = Path.of(worktreePath)

class GitResult(val exitCode: Int, val stdout: String, val stderr: String)

/** The machine's `git` program. */
class GitBinary(val executable: String = "git") {
  /** Runs `git [command] [arguments]` in [worktree] and waits for it. */
  suspend fun exec(command: String, arguments: List<String>, worktree: Path): GitResult = withContext(Dispatchers.IO) {
    val process = ProcessBuilder(listOf(executable, command) + arguments).directory(worktree.toFile()).start()
    process.outputStream.close()
    coroutineScope {
      val stdout = async { process.inputStream.bufferedReader().readText() }
      val stderr = async { process.errorStream.bufferedReader().readText() }
      GitResult(process.waitFor(), stdout.await(), stderr.await())
    }
  }
}

suspend fun <T> withGit(repository: RepositoryEntity, body: suspend (GitBinary) -> T): T = body(GitBinary())
