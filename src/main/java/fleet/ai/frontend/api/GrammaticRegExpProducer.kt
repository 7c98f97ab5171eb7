package fleet.ai.frontend.api

/**
 * Per-language source of declaration-matching regexes. Each method may return several patterns,
 * one per declaration form for the given identifier name.
 */
interface GrammaticRegExpProducer {

  /**
   * Produces all possible valid variants or the most popular code declaration variants of a function node in the specific language
   *
   * @param nameOfObject name of the object function's identifier
   * @return list of possible mathing regexes
   */
  fun produceFunctionExpressions(nameOfObject: String): List<String>

  /**
   * Produces all possible valid variants or the most popular code declaration variants of a class node in the specific language
   *
   * @param nameOfObject name of the object class's identifier
   * @return list of possible mathing regexes
   */
  fun produceClassExpressions(nameOfObject: String): List<String>

  /**
   * Produces all possible valid variants or the most popular code declaration variants of a field node in the specific language
   *
   * @param nameOfObject name of the object field's identifier
   * @return list of possible mathing regexes
   */
  fun produceFieldExpressions(nameOfObject: String): List<String>

}
