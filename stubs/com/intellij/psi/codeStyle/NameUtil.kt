// Stand-in for IntelliJ's name matching (com.intellij.psi.codeStyle): a pattern matcher where a leading "*" lets the pattern start anywhere in the name.
package com.intellij.psi.codeStyle

object NameUtil {
  enum class MatchingCaseSensitivity { NONE, FIRST_LETTER, ALL }

  fun buildMatcher(pattern: String, options: MatchingCaseSensitivity): MinusculeMatcher = MinusculeMatcher(pattern, options)
}

/** Matches names holding the pattern's text ("*" first: anywhere; else at the start); case matters as [options] say. */
class MinusculeMatcher(pattern: String, private val options: NameUtil.MatchingCaseSensitivity) {
  private val anywhere = pattern.startsWith("*")
  private val text = pattern.trimStart('*')

  /** The matched part of [name], or null when it does not match. */
  fun matchingFragments(name: String): List<IntRange>? {
    if (text.isEmpty()) return emptyList()
    val starts = if (anywhere) name.indices else 0..0
    val start = starts.firstOrNull { i ->
      name.regionMatches(i, text, 0, text.length, ignoreCase = options != NameUtil.MatchingCaseSensitivity.ALL) &&
      (options != NameUtil.MatchingCaseSensitivity.FIRST_LETTER || name[i] == text[0])
    } ?: return null
    return listOf(start until start + text.length)
  }

  fun matches(name: String): Boolean = matchingFragments(name) != null
}
