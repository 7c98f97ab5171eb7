/*
 * Builds LLM prompts for generating tests and asks the model where a test file should go.
 * testDirectoryPrompt resolves the document's workspace root and canonical file path, places both
 * in a user message and offers the model the getDirectories function. requestTestDirectory waits
 * for a cloud configuration, runs that prompt in a fresh session and joins the streamed message
 * text into its result. The two string constants are fixed templates whose placeholders stay
 * literal.
 */
package fleet.ai.frontend.testspark.api

import fleet.ai.common.Prompt
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.system
import fleet.ai.common.user
import fleet.ai.common.TrimStrategy
import fleet.ai.frontend.api.cloud.obtainGrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.withActiveGrazieConfiguration
import fleet.ai.frontend.api.cloud.withGrazieClient
import fleet.ai.frontend.api.internal.AiStreamEvent
import fleet.ai.frontend.api.internal.callLLMWithFunctions
import fleet.ai.frontend.functions.getDirectories
import fleet.common.document.DocumentEntity
import fleet.common.document.getLocationFileAddress
import fleet.common.fs.findWorkspaceRootEntity
import fleet.common.fs.fsService
import fleet.kernel.waitForNotNull
import fleet.util.UID
import fleet.util.async.catching

/**
 * The system instruction for test-suite generation; trimIndent strips the shared leading
 * indentation so the model sees left-aligned lines.
 */
val unitTestGenerationSystemPrompt = """
        You need to generate a test suite. Produce only a single code snippet: It will be parsed out and inserted in a file.
        The user will not see the code snippet in the chat but will see it in the file.
        When the user asks for test suite modifications, you MUST output a single code snippet containing the ENTIRE test suite with the applied modification.
        When you are asked to explain the code, you MUST NOT output any code snippets in a triple backtick blocks, refer to the file where the test suite is stored. This instruction is VERY IMPORTANT! You are better of adhering to this rule!
    """.trimIndent()

/**
 * Each ${'$'} produces a literal dollar sign, so $LANGUAGE, $NAME, $TESTING_PLATFORM,
 * $MOCKING_FRAMEWORK and $CODE stay in the text as placeholders instead of being treated as Kotlin
 * string templates.
 */
val unitTestGenerationPromptTemplate = """
        Generate unit tests in ${'$'}LANGUAGE for ${'$'}NAME to achieve 100% line coverage for this class.
        Don't use @Before and @After test methods.
        Use triple backtick block code ONLY for the generated test suite.
        Make tests as atomic as possible.
        All tests should be for ${'$'}TESTING_PLATFORM.
        In case of mocking, use ${'$'}MOCKING_FRAMEWORK. But, do not use mocking for all tests.
        Name all methods according to the template - [MethodUnderTest][Scenario]Test, and use only English letters.
        The source code of class under test is as follows:
        ${'$'}CODE
    """.trimIndent()

/**
 * Returns null if the document has no workspace root, has no file address, or its path cannot be
 * canonicalized.
 */
suspend fun testDirectoryPrompt(documentEntity: DocumentEntity): Prompt? {
    val workspace = documentEntity.findWorkspaceRootEntity() ?: return null
    val rootDirAddress = workspace.dirAddress

    val fsService = waitForNotNull {
        rootDirAddress.fsService()
    }

    val fullRootPath = rootDirAddress.path.joinToString()
    // A failed canonicalization turns into null through getOrNull, and that null makes the whole
    // function return null.
    val fullDocumentPath = fsService.canonicalize(documentEntity.getLocationFileAddress()?.path ?: return null).getOrNull()?.joinToString() ?: return null

    // Listing getDirectories lets the model inspect real directories, which the prompt needs
    // because it requires an existing directory.
    return prompt(model = actionsSmartLlmModel, functions = listOf(getDirectories)) {
        system("You are an expert AI programming assistant. You will help me with my tasks.")

        // Both lambda arguments are ignored, and the same fixed text is built on every call.
        user { _, _ ->
            val text = """
        ## Determine the Ideal Test Directory Location:
        
        Your task is to suggest the most appropriate directory within the project to place a test file for a given source file.
        
        ### Provided Information:
        * **Project Root Directory:** `$fullRootPath`
        * **Source File Path:** `$fullDocumentPath`
        
        ### Constraints and Guidelines:
        1. **Output Requirement:**
           * Provide only the directory path as plain text.
        2. **Location Constraints:**
           * The suggested directory **must** be within the project root directory (`$fullRootPath`).
           * The suggested directory **must** be an existing directory within the provided project structure. **Do not suggest creating a new directory.**
        3. **Path Validity:**
           * The directory path must be machine-ready, including a leading '/' (slash) for absolute paths (e.g., `/Users/SomeUser/work`).
        4. **Structural Logic:**
           * The directory structure should logically reflect the location of the source file (`$fullDocumentPath`).
        5. **Common Testing Conventions:**
           * Consider common testing directory structures and conventions (e.g., `tests`, `__tests__`, `test`, etc.) in your suggestion.
        6. **Special Characters:**
           * Avoid using the tilde (`~`) character in your response unless it is explicitly part of the given paths.
        
        ### Important:
        * Return only the directory path as plain text without any explanations.
      """.trimIndent()
            // The full text is returned together with its full length.
            TrimStrategy.TrimResult(text, text.length)
        }
    }
}

/**
 * If no prompt can be built, the early return skips the LLM call and the builder stays empty, so
 * the result is a success holding "" rather than a failure.
 */
suspend fun requestTestDirectory(document: DocumentEntity): Result<String> {
    val configuration = waitForNotNull {
        obtainGrazieCloudConfiguration().valueOrNull()
    }
    // Exceptions raised while configuring, connecting or streaming are captured in the returned
    // Result.
    return catching {
        val builder = StringBuilder()
        withActiveGrazieConfiguration(configuration) {
            // Each request gets its own random session id, so separate calls share no conversation
            // state.
            val session = UID.random()
            withGrazieClient(configuration) {

                val prompt = testDirectoryPrompt(document) ?: return@withGrazieClient

                it.callLLMWithFunctions(prompt = prompt, session = session, grounding = null)
                    .collect {
                        // Only AiMessage events add text. For example, chunks "/src" and "/test"
                        // arrive as "/src/test", while all other event types are dropped.
                        when (it) {
                            is AiStreamEvent.AiMessage -> {
                                builder.append(it.message)
                            }

                            else -> Unit // do nothing
                        }
                    }
            }
        }

        // Runs after the stream has been fully collected, so it returns the complete concatenated
        // reply.
        builder.toString()
    }
}
