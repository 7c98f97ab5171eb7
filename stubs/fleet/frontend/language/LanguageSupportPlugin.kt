// Stand-in for the host platform's language plug-ins (fleet.frontend.language): what they contribute to the AI plug-in, the declaration patterns of the languages the syntax tree knows, so a function, class or field is found by name.
package fleet.frontend.language

import fleet.ai.frontend.api.GrammaticRegExpProducer
import fleet.ai.frontend.api.grammaticRegExpProducer
import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope

/** The host's language support, loaded as a plug-in after the AI plug-in. */
class LanguageSupportPlugin : Plugin {
  override fun ContributionScope.load(pluginScope: PluginScope) {
    grammaticRegExpProducer(LanguageId("kotlin"), DeclarationPatterns(
      function = """\bfun\s+(<[^>]*>\s*)?([\w.<>?]+\.)?NAME\s*[(<]""",
      type = """\b(class|interface|object)\s+NAME\b""",
      field = """\b(val|var)\s+NAME\b""",
    ))
    grammaticRegExpProducer(LanguageId("java"), DeclarationPatterns(
      function = """\b(?!new\b|return\b)[\w<>\[\],.?]+\s+NAME\s*\(""",
      type = """\b(class|interface|enum|record)\s+NAME\b""",
      field = """\b(?!return\b)[\w<>\[\],.?]+\s+NAME\s*[=;]""",
    ))
  }
}

/** A language's declaration patterns, NAME standing for the name asked for. */
private class DeclarationPatterns(val function: String, val type: String, val field: String) : GrammaticRegExpProducer {
  override fun produceFunctionExpressions(nameOfObject: String) = listOf(function.replace("NAME", Regex.escape(nameOfObject)))
  override fun produceClassExpressions(nameOfObject: String) = listOf(type.replace("NAME", Regex.escape(nameOfObject)))
  override fun produceFieldExpressions(nameOfObject: String) = listOf(field.replace("NAME", Regex.escape(nameOfObject)))
}
