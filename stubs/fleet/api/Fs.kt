// Stand-in for the host platform's file-system API (fleet.api): reads, lists and deletes files on the local disk.
package fleet.api

import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption

/** The outcome of a call to a host service. */
sealed class RpcResult<out T> {
  data class Success<out T>(val value: T) : RpcResult<T>()
  data class Failure(val error: IOError) : RpcResult<Nothing>()

  fun getOrNull(): T? = (this as? Success)?.value
  fun getOrThrow(): T = when (this) {
    is Success -> value
    is Failure -> throw ioException(error)
  }
}

data class IOError(val message: String, val kind: Kind = Kind.Other) {
  enum class Kind { NotFound, AccessDenied, Other }

  companion object {
    fun Other(message: String): IOError = IOError(message)
  }
}

fun ioException(error: IOError): IOException = IOException(error.message)

data class FileAttributes(val length: Long, val isHidden: Boolean, val lastModified: Long, val isDirectory: Boolean = false, val isReadonly: Boolean = false)

data class FileInfo(val name: String, val isDirectory: Boolean, val attributes: FileAttributes?)

/** File operations of one host; [LocalFsApi] serves this machine's disk. */
interface FsApi {
  suspend fun readBytes(path: ProtocolPath): RpcResult<ByteArray>
  suspend fun writeBytes(path: ProtocolPath, bytes: ByteArray): RpcResult<Unit>
  suspend fun listDirectory(path: ProtocolPath, withAttributes: Boolean): RpcResult<List<FileInfo>>
  suspend fun delete(path: ProtocolPath, recursive: Boolean = false): RpcResult<Unit>
  suspend fun canonicalize(path: ProtocolPath): RpcResult<ProtocolPath>
  suspend fun attributes(path: ProtocolPath): RpcResult<FileAttributes>
}

suspend fun FsApi.readFile(path: ProtocolPath): RpcResult<ByteArray> = readBytes(path)

suspend fun FsApi.createFile(path: ProtocolPath, content: ByteArray = ByteArray(0)): RpcResult<Unit> = writeBytes(path, content)

suspend fun FsApi.fileAttributes(path: ProtocolPath): RpcResult<FileAttributes> = attributes(path)

suspend fun FsApi.isDirectory(path: ProtocolPath): Boolean = path.toFile().isDirectory

suspend fun FsApi.createDirectoryAll(path: ProtocolPath): RpcResult<Unit> =
  if (path.toFile().isDirectory || path.toFile().mkdirs()) RpcResult.Success(Unit) else RpcResult.Failure(IOError("Could not create $path"))

open class LocalFsApi : FsApi {
  private inline fun <T> io(path: ProtocolPath, body: (File) -> T): RpcResult<T> = try {
    RpcResult.Success(body(path.toFile()))
  }
  catch (e: java.nio.file.NoSuchFileException) {
    RpcResult.Failure(IOError("No such file: $path", IOError.Kind.NotFound))
  }
  catch (e: java.io.FileNotFoundException) {
    RpcResult.Failure(IOError("No such file: $path", IOError.Kind.NotFound))
  }
  catch (e: SecurityException) {
    RpcResult.Failure(IOError("Access denied: $path", IOError.Kind.AccessDenied))
  }
  catch (e: IOException) {
    RpcResult.Failure(IOError(e.message ?: e.toString()))
  }

  private fun File.attributes() = FileAttributes(length(), isHidden, lastModified(), isDirectory, !canWrite())

  override suspend fun readBytes(path: ProtocolPath) = io(path) { Files.readAllBytes(it.toPath()) }

  override suspend fun writeBytes(path: ProtocolPath, bytes: ByteArray) = io(path) {
    it.parentFile?.mkdirs()
    it.writeBytes(bytes)
  }

  override suspend fun listDirectory(path: ProtocolPath, withAttributes: Boolean) = io(path) { dir ->
    val files = dir.listFiles() ?: throw IOException("Not a directory: $path")
    files.map { FileInfo(it.name, it.isDirectory, if (withAttributes) it.attributes() else null) }
  }

  override suspend fun delete(path: ProtocolPath, recursive: Boolean) = io(path) {
    if (!it.exists()) throw java.nio.file.NoSuchFileException(it.path)
    val ok = if (recursive) it.deleteRecursively() else it.delete()
    if (!ok) throw IOException("Could not delete $path")
  }

  override suspend fun canonicalize(path: ProtocolPath) = io(path) {
    ProtocolPath.of(it.toPath().toRealPath())
  }

  override suspend fun attributes(path: ProtocolPath) = io(path) {
    if (!Files.exists(it.toPath(), LinkOption.NOFOLLOW_LINKS)) throw java.nio.file.NoSuchFileException(it.path)
    it.attributes()
  }
}
