// Stand-in for the host platform's addressing (fleet.api): hosts, paths and file addresses, here all on the local disk.
package fleet.api

import java.io.File
import java.nio.file.Path
import java.nio.file.Paths

@kotlinx.serialization.Serializable
data class HostId(val id: String) {
  companion object {
    /** The only host there is here: this machine. */
    val local: HostId = HostId("local")
  }
}

enum class Os { Linux, Windows, Macos }

/** An absolute path: its root (such as "/" or "C:\") and the names below it. */
@kotlinx.serialization.Serializable
data class ProtocolPath(val root: Root, val components: List<String>) {
  @kotlinx.serialization.Serializable
  data class Root(val prefix: String, val separatorChar: Char) {
    fun separator(): Char = separatorChar
  }

  val name: String get() = components.lastOrNull() ?: ""

  fun parent(): ProtocolPath? = if (components.isEmpty()) null else ProtocolPath(root, components.dropLast(1))

  fun child(name: String): ProtocolPath = ProtocolPath(root, components + name.split('/', root.separatorChar).filter { it.isNotEmpty() })

  fun joinToString(): String = root.prefix + components.joinToString(root.separatorChar.toString())

  fun toPath(): Path = Paths.get(joinToString())

  fun toFile(): File = toPath().toFile()

  override fun toString(): String = joinToString()

  companion object {
    fun of(path: Path): ProtocolPath {
      val abs = path.toAbsolutePath().normalize()
      val root = Root(abs.root?.toString() ?: File.separator, File.separatorChar)
      return ProtocolPath(root, abs.map { it.toString() })
    }

    fun of(path: String): ProtocolPath = of(Paths.get(path))

    fun of(file: File): ProtocolPath = of(file.toPath())

    /** Null for a path that is not absolute or not valid. */
    fun ofOrNull(path: String): ProtocolPath? =
      runCatching { Paths.get(path) }.getOrNull()?.takeIf { it.isAbsolute }?.let { of(it) }
  }
}

@kotlinx.serialization.Serializable
data class FileAddress(val hostId: HostId, val path: ProtocolPath) {
  val name: String get() = path.name

  override fun toString(): String = path.joinToString()

  companion object {
    fun local(file: File): FileAddress = FileAddress(HostId.local, ProtocolPath.of(file))
  }
}

@JvmName("nameOf")
fun FileAddress.getName(): String = path.name

/** The file name of a path (also reachable as a member). */
val ProtocolPath.name: String get() = components.lastOrNull() ?: ""

fun FileAddress.child(name: String): FileAddress = FileAddress(hostId, path.child(name))

fun FileAddress.resolveChild(name: String): FileAddress = child(name)
