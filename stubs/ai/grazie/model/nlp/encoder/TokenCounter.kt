// Stand-in for the LLM service client's tokenizer interface (ai.grazie).
package ai.grazie.model.nlp.encoder

interface TokenCounter {
  fun count(text: String): Int
  fun encode(text: String): List<Int>
  fun decode(tokens: List<Int>): String
}
