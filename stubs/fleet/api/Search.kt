// Stand-in for the host platform's text search (fleet.api): a plain or regex search through the text files under a folder on the local disk.
package fleet.api

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import java.io.File

data class TextSearchOpts(
  val caseSensitive: Boolean = false,
  val regex: Boolean = false,
  val maxResultsPerFile: Int = Int.MAX_VALUE,
  val pathMatchOnly: Boolean = false,
)

/** One hit: [start]/[end] and [lineStartOffset] are offsets in the file, [lineNumber] counts from 0. */
data class TextSearchMatch(
  val path: ProtocolPath,
  val lineNumber: Long,
  val start: Int,
  val end: Int,
  val lineStartOffset: Long,
  val linePreview: String,
)

sealed class TextSearchItem {
  data class Add(val textMatch: TextSearchMatch) : TextSearchItem()
  data object SearchComplete : TextSearchItem()
}

class TextSearchSession(val results: ReceiveChannel<TextSearchItem>)

/** The search service of a host. */
interface FindApi

object LocalFindApi : FindApi

suspend fun FindApi.findText(root: ProtocolPath, text: String, opts: TextSearchOpts, limit: Int): TextSearchSession {
  val channel = Channel<TextSearchItem>(Channel.UNLIMITED)
  LocalTextSearch.search(root.toFile(), text, opts, limit).forEach { channel.send(TextSearchItem.Add(it)) }
  channel.send(TextSearchItem.SearchComplete)
  channel.close()
  return TextSearchSession(channel)
}

/** Walks the text files under a folder (hidden entries, build output and binary files skipped) and finds [text] in them. */
object LocalTextSearch {
  private val skippedDirs = setOf("node_modules", "target", "build", "out")
  private const val MAX_FILE_SIZE = 2L * 1024 * 1024

  fun textFiles(root: File): Sequence<File> =
    if (root.isFile) sequenceOf(root).filter { isText(it) }
    else root.walkTopDown()
      .onEnter { it == root || (!it.name.startsWith(".") && it.name !in skippedDirs) }
      .filter { it.isFile && !it.name.startsWith(".") && isText(it) }
      .sortedBy { it.path }

  private fun isText(file: File): Boolean {
    if (file.length() > MAX_FILE_SIZE) return false
    val head = file.inputStream().use { it.readNBytes(8192) }
    return head.none { it == 0.toByte() }
  }

  fun search(root: File, text: String, opts: TextSearchOpts, limit: Int): List<TextSearchMatch> {
    if (text.isEmpty()) return emptyList()
    val regex = try {
      val options = if (opts.caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)
      if (opts.regex) Regex(text, options) else Regex(Regex.escape(text), options)
    }
    catch (e: IllegalArgumentException) {
      return emptyList()
    }
    val result = ArrayList<TextSearchMatch>()
    for (file in textFiles(root)) {
      if (result.size >= limit) break
      val path = ProtocolPath.of(file)
      if (opts.pathMatchOnly) {
        val relative = file.relativeToOrSelf(if (root.isFile) root.parentFile else root).path
        regex.find(relative)?.let { result += TextSearchMatch(path, 0, 0, 0, 0, relative) }
        continue
      }
      var inFile = 0
      var lineStart = 0
      val content = runCatching { file.readText() }.getOrNull() ?: continue
      for ((lineNumber, line) in content.split('\n').withIndex()) {
        for (m in regex.findAll(line)) {
          if (m.value.isEmpty()) continue
          if (inFile >= opts.maxResultsPerFile || result.size >= limit) break
          result += TextSearchMatch(path, lineNumber.toLong(), lineStart + m.range.first,
                                    lineStart + m.range.last + 1, lineStart.toLong(), line.trimEnd('\r'))
          inFile++
        }
        lineStart += line.length + 1
      }
    }
    return result
  }
}
