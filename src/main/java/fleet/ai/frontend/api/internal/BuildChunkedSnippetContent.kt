/*
 * Overwrites a whole document with the content of a code-snippet chunk.
 */
package fleet.ai.frontend.api.internal

import andel.editor.MutableDocument
import andel.editor.replaceRange
import andel.text.TextRange

internal class BuildChunkedSnippetContent(private val chunk: IntermediateChunk) : (MutableDocument) -> Unit {
  override fun invoke(document: MutableDocument) {
    // The range runs from 0 to the current char count, so a 10-char document is fully replaced;
    // other chunk types throw ClassCastException.
    document.replaceRange(TextRange(0, document.text.charsCount()), (chunk as IntermediateChunk.CodeSnippet).content)
  }
}
