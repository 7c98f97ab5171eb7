package fleet.ai.common

import ai.grazie.model.nlp.encoder.TokenCounter

interface TrimStrategy<T> {
  suspend fun trim(tc: TokenCounter, alloc: Int, content: T): TrimResult

  /**
   * [length] is the length of the text that stays.
   */
  data class TrimResult(val text: String, val length: Int)
}
