// Stand-in for the LLM service client's text search model (ai.grazie.code.files.model): a match of text in a file, and the searches that find them.
package ai.grazie.code.files.model

import kotlinx.coroutines.flow.Flow

/** [lineNumber] is the match's line; [start] and [end] its columns in that line. */
data class TextMatch<P>(val path: P, val lineNumber: Int, val start: Int, val end: Int)

interface TextSearchProvider {
  interface Plain<P> {
    suspend fun searchIn(path: P, query: String, recursive: Boolean): Flow<TextMatch<P>>
    suspend fun searchEverywhere(query: String): Flow<TextMatch<P>>
  }

  interface Regex<P> {
    suspend fun searchIn(path: P, regex: kotlin.text.Regex, recursive: Boolean): Flow<TextMatch<P>>
    suspend fun searchEverywhere(regex: kotlin.text.Regex): Flow<TextMatch<P>>
  }
}
