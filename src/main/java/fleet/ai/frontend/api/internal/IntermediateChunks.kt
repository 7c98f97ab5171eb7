package fleet.ai.frontend.api.internal

/** A piece of an LLM answer: markdown text, or a fenced code block. */
sealed interface IntermediateChunk {
  data class MarkdownText(val content: String) : IntermediateChunk

  /** The [identity]-th code block of the answer (counted from 0), its [language] tag and its code. */
  data class CodeSnippet(val identity: Int, val language: String?, val content: String) : IntermediateChunk
}

private val fence = Regex("^\\s{0,3}(```+|~~~+)\\s*([^`\\s]*)[^`]*$")

/**
 * Splits [text] into markdown and fenced code blocks, in order. A code block still open at the end (an answer
 * being streamed) is a code snippet with the code so far. Blank text between blocks is left out.
 */
fun buildIntermediateChunks(text: String): List<IntermediateChunk> {
  val chunks = mutableListOf<IntermediateChunk>()
  val markdown = StringBuilder()
  var code: StringBuilder? = null
  var fenceMark = ""
  var language: String? = null
  var identity = 0
  fun flushMarkdown() {
    if (markdown.isNotBlank()) chunks += IntermediateChunk.MarkdownText(markdown.toString().trim('\n'))
    markdown.clear()
  }
  fun flushCode() {
    chunks += IntermediateChunk.CodeSnippet(identity++, language, code.toString().removeSuffix("\n"))
    code = null
  }
  for (line in text.lineSequence()) {
    val open = code
    if (open == null) {
      val match = fence.matchEntire(line)
      if (match != null) {
        flushMarkdown()
        fenceMark = match.groupValues[1]
        language = match.groupValues[2].ifEmpty { null }
        code = StringBuilder()
      }
      else markdown.append(line).append('\n')
    }
    else if (line.trim().startsWith(fenceMark) && line.trim().all { it == fenceMark[0] }) flushCode()
    else open.append(line).append('\n')
  }
  if (code != null) flushCode() else flushMarkdown()
  return chunks
}

@JvmName("buildIntermediateChunksOf")
fun String.buildIntermediateChunks(): List<IntermediateChunk> = buildIntermediateChunks(this)
