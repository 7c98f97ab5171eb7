// Stand-in for TestSpark's prompt template (org.jetbrains.research.testspark.core.generation.llm.prompt): fills the $LANGUAGE, $NAME, $TESTING_PLATFORM, $MOCKING_FRAMEWORK and $CODE keywords of a template.
package org.jetbrains.research.testspark.core.generation.llm.prompt

class PromptBuilder(private var promptTemplate: String) {
  private fun insert(keyword: String, value: String): PromptBuilder = apply {
    promptTemplate = promptTemplate.replace("\$$keyword", value)
  }

  fun insertLanguage(language: String): PromptBuilder = insert("LANGUAGE", language)

  fun insertName(classDisplayName: String): PromptBuilder = insert("NAME", classDisplayName)

  fun insertTestingPlatform(testingPlatformName: String): PromptBuilder = insert("TESTING_PLATFORM", testingPlatformName)

  fun insertMockingFramework(mockingFrameworkName: String): PromptBuilder = insert("MOCKING_FRAMEWORK", mockingFrameworkName)

  /** The code under test in a fenced block, followed by the code of the classes it uses. */
  fun insertCodeUnderTest(classFullText: String, classesToTest: List<String>): PromptBuilder =
    insert("CODE", (listOf(classFullText) + classesToTest).joinToString("\n") { "```\n$it\n```" })

  fun build(): String = promptTemplate
}
