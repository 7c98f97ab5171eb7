/*
 * Counts and cuts text by tokens of the cl100k_base encoding, and builds a code excerpt centred on
 * a selection that fits a token budget. The suspend helpers get their counter from getTokenizer.
 * take encodes the text, keeps the first tokens and decodes them. getRequestPrompt spends its
 * budget first on the tags, then on the selection, then on whole lines taken alternately before
 * and after it.
 */
package fleet.ai.common

import ai.grazie.model.nlp.encoder.TokenCounter
import ai.grazie.nlp.encoder.tiktoken.cl100k.TiktokenCL100KBaseEncoder
import com.knuddels.jtokkit.Encodings
import com.knuddels.jtokkit.api.EncodingType

/**
 * The encoding comes from jtokkit's lazy registry, so it is built only when first requested.
 */
internal object CL100KLoader : TiktokenCL100KBaseEncoder.Loader {
  override suspend fun load() = Encodings.newLazyEncodingRegistry().getEncoding(EncodingType.CL100K_BASE)
}

suspend fun countAiTokens(text: String): Int = getTokenizer().count(text)

/**
 * The first [maxAiTokens] tokens of [text].
 */
suspend fun takeAiTokens(text: String, maxAiTokens: Int): String = getTokenizer().take(text, maxAiTokens)

/**
 * Without this JvmName, the extension and the top-level function would both compile to
 * takeAiTokens(String, int) and clash on the JVM.
 */
@JvmName("takeAiTokensOf")
suspend fun String.takeAiTokens(maxAiTokens: Int): String = takeAiTokens(this, maxAiTokens)

internal fun TokenCounter.take(text: String, maxTokens: Int): String {
  val tokens = encode(text)
  // Text that already fits is returned unchanged, with no decode round trip; a negative maxTokens
  // keeps zero tokens.
  return if (tokens.size <= maxTokens) text else decode(tokens.take(maxOf(maxTokens, 0)))
}

/**
 * The code with the selection between [beginTag] and [endTag], and as many whole lines around it,
 * nearest first, as [maxTokens] allows. A selection longer than that is cut.
 */
suspend fun getRequestPrompt(
  code: String,
  selectionStart: Int,
  selectionEnd: Int,
  beginTag: String,
  endTag: String,
  tokenCounter: TokenCounter,
  maxTokens: Int,
): TrimStrategy.TrimResult {
  // The tags cost three pieces: the begin tag line, the newline that closes the selection, and the
  // end tag line.
  val tagsTokens = listOf("$beginTag\n", "\n", "$endTag\n").sumOf(tokenCounter::count)
  val selection = tokenCounter.take(code.substring(selectionStart, selectionEnd), maxTokens - tagsTokens)
  // The lines of context share whatever the tags and the cut selection leave.
  var budget = maxTokens - tagsTokens - tokenCounter.count(selection)
  // The lookbehind split keeps each "\n" at the end of its line, so "a\nb\n" gives "a\n" and
  // "b\n"; the empty trailing piece is filtered out.
  val before = ArrayDeque(code.substring(0, selectionStart).split(lineEnd).filter { it.isNotEmpty() })
  val after = ArrayDeque(code.substring(selectionEnd).split(lineEnd).filter { it.isNotEmpty() })
  val keptBefore = ArrayDeque<String>()
  val keptAfter = ArrayDeque<String>()
  // Each round tries the nearest unused line before and then after. A line that does not fit
  // clears its side, so no farther line is kept past the gap, while the other side goes on.
  while (before.isNotEmpty() || after.isNotEmpty()) {
    val line = before.removeLastOrNull()
    if (line != null) {
      val cost = tokenCounter.count(line)
      // addFirst keeps the kept lines in document order while they are taken from the end inward.
      if (cost <= budget) { keptBefore.addFirst(line); budget -= cost } else before.clear()
    }
    val next = after.removeFirstOrNull()
    if (next != null) {
      val cost = tokenCounter.count(next)
      if (cost <= budget) { keptAfter.addLast(next); budget -= cost } else after.clear()
    }
  }
  // A selection that starts mid-line leaves a partial line: in "ab\ncd" with the selection at
  // offset 4, the prefix "ab\nc" gets a "\n" so the begin tag starts its own line.
  val prefix = keptBefore.joinToString("").let { if (it.isEmpty() || it.endsWith("\n")) it else "$it\n" }
  val core = beginTag + "\n" + selection.let { if (it.endsWith("\n")) it else "$it\n" } + endTag + "\n"
  // The end tag line already ends in "\n", so a leading newline of the following text is dropped
  // to avoid an empty line.
  val text = prefix + core + keptAfter.joinToString("").removePrefix("\n")
  return TrimStrategy.TrimResult(text, text.length)
}

/**
 * The zero-width lookbehind splits after each newline without removing it.
 */
private val lineEnd = Regex("(?<=\n)")
