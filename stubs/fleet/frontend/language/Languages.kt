// Stand-in for the host platform's language registry (fleet.frontend.language): the language of a file, told by its extension.
package fleet.frontend.language

import fleet.api.workspace.document.LanguageId

private val byExtension = mapOf(
  "kt" to "kotlin", "kts" to "kotlin", "java" to "java", "py" to "python", "js" to "js", "mjs" to "js",
  "ts" to "typescript", "tsx" to "typescript", "jsx" to "js", "go" to "go", "rs" to "rust", "c" to "c", "h" to "c",
  "cpp" to "cpp", "cc" to "cpp", "hpp" to "cpp", "cs" to "csharp", "swift" to "swift", "scala" to "scala", "php" to "php",
  "rb" to "ruby", "md" to "markdown", "json" to "json", "xml" to "xml", "yaml" to "yaml", "yml" to "yaml",
  "sh" to "shell", "html" to "html", "css" to "css", "sql" to "sql", "txt" to "text",
)

fun languageByFileName(fileName: String): LanguageId? =
  byExtension[fileName.substringAfterLast('.', "").lowercase()]?.let { LanguageId(it) }
