// Stand-in for the LLM service client's cl100k_base tokenizer (ai.grazie): hands on to jtokkit's cl100k_base encoding.
package ai.grazie.nlp.encoder.tiktoken.cl100k

import ai.grazie.model.nlp.encoder.TokenCounter
import com.knuddels.jtokkit.api.Encoding
import com.knuddels.jtokkit.api.IntArrayList

class TiktokenCL100KBaseEncoder private constructor(private val encoding: Encoding) : TokenCounter {
  /** Gives the cl100k_base encoding. */
  fun interface Loader {
    suspend fun load(): Encoding
  }

  override fun count(text: String): Int = encoding.countTokensOrdinary(text)

  override fun encode(text: String): List<Int> = encoding.encodeOrdinary(text).toArray().toList()

  override fun decode(tokens: List<Int>): String =
    encoding.decode(IntArrayList(tokens.size).apply { tokens.forEach { add(it) } })

  companion object {
    suspend fun load(loader: Loader): TiktokenCL100KBaseEncoder = TiktokenCL100KBaseEncoder(loader.load())
  }
}
