// Stand-in for the host platform's UI matchers (fleet.frontend.ui): a name matcher as the matcher texts highlight with.
package fleet.frontend.ui

import com.intellij.psi.codeStyle.MinusculeMatcher
import fleet.compose.theme.components.TextMatcher

fun MinusculeMatcher.toMatcher(): TextMatcher = TextMatcher { matchingFragments(it) ?: emptyList() }
