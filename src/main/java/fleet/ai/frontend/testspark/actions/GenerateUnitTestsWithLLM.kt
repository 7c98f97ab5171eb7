/*
 * Builds an editor action that turns the code construct under the primary caret into a unit-test
 * generation prompt and opens a new AI chat with it. The action's dynamic block hides it unless
 * the feature flag is on, and sets the AI presentation and callback only when the user is logged
 * in. The callback launches a coroutine in the plugin scope that builds the prompt text from the
 * document and splits it into intermediate chunks. Each chunk becomes both a user message for the
 * model and a matching visible presentation, and both are sent to the new chat's send channel.
 */
package fleet.ai.frontend.testspark.actions

import fleet.ai.common.MessagePresentation
import fleet.ai.common.prompt
import fleet.ai.common.prompts.actionsSmartLlmModel
import fleet.ai.common.system
import fleet.ai.common.user
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.aiActionPresentation
import fleet.ai.frontend.api.AiChatCommand
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.Result
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.IntermediateChunk
import fleet.ai.frontend.api.internal.buildIntermediateChunks
import fleet.ai.frontend.api.internal.navigateAndCreateNewChat
import fleet.ai.frontend.testspark.api.unitTestGenerationPromptTemplate
import fleet.ai.frontend.testspark.api.unitTestGenerationSystemPrompt
import fleet.ai.frontend.testspark.editor.selection.findAppropriateTargets
import fleet.common.document.EditorEntity
import fleet.common.document.languageId
import fleet.common.document.locationFileAddress
import fleet.common.withProgress
import fleet.frontend.FeatureFlags
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.ai.aiIsLoggedIn
import fleet.frontend.editor.multiCaret
import fleet.frontend.notifications.createErrorNotification
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import kotlinx.coroutines.launch
import noria.model.Action
import noria.model.buildAction
import org.jetbrains.research.testspark.core.generation.llm.prompt.PromptBuilder

/**
 * Returns Error with a message when no target covers the caret offset, otherwise Ok with the
 * filled template.
 */
private suspend fun generatePromptForCodeConstruct(editor: EditorEntity): Result<String, String> {
    val caret = editor.multiCaret.primaryCaret

    val targets = findAppropriateTargets(editor.document, caret.offset)
    if (targets.isEmpty()) {
        return Result.Error(
            "Cursor position at offset ${caret.offset} does not belong to any code construct"
        )
    }

    // Takes the last of the returned targets.
    val target = targets.last()
    // The code under test is cut from the document text using the chosen target's start and end
    // offsets, with the end exclusive as in substring.
    val selectedCode = editor.document.text.substring(target.targetRange.start, target.targetRange.end)

    val promptBuilder = PromptBuilder(promptTemplate = unitTestGenerationPromptTemplate)
    // The language falls back to an empty string when the document has no language id; the testing
    // platform is left empty, Mockito is fixed as the mocking framework, and no extra classes are
    // passed with the code.
    val prompt = promptBuilder
        .insertLanguage(editor.document.languageId?.name ?: "")
        .insertName("code construct")
        .insertTestingPlatform("")
        .insertMockingFramework("Mockito")
        .insertCodeUnderTest(selectedCode, listOf())
        .build()

    return Result.Ok(prompt)
}

fun generateUnitTestsWithLLM(
    pluginScope: PluginScope,
): Action {
    return buildAction(AiActions.GenerateUnitTests.trigger, AiActions.GenerateUnitTests.name) {
        // Both the last editor and the window are required data, read when the action is evaluated
        // and again inside the callback.
        val editorReq = required(FleetDataKeys.lastEditorEntity)
        val windowReq = required(FleetDataKeys.window)
        dynamic {
            val editor = getValue(editorReq)
            // With the flag off the action is hidden and returns before any presentation or
            // callback is set.
            if (!FeatureFlags.makeUnitTestGenerationVisible) {
                hidden = true
                return@dynamic
            }
            // When not logged in it returns before the AI presentation and callback are set.
            if (!aiIsLoggedIn())
                return@dynamic

            aiActionPresentation(this)

            callback {
                // The callback only launches the work, so generation runs under a progress
                // indicator after the callback returns.
                pluginScope.launch {
                    withProgress("Start unit test generation…") {
                        val promptContent = generatePromptForCodeConstruct(editor)
                        if (promptContent.isError()) {
                            change {
                                // With no error text the notification falls back to "Unknown
                                // error".
                                createErrorNotification(promptContent.errorOrNull() ?: "Unknown error")
                            }
                            return@withProgress
                        }
                        val language = editor.document.languageId?.name
                        // The prompt is trimmed before chunking, so surrounding whitespace does
                        // not become an extra chunk.
                        val chunks = promptContent.unwrap().trim().buildIntermediateChunks()
                        val initialPrompt = prompt(model = actionsSmartLlmModel) {
                            system(unitTestGenerationSystemPrompt)
                            for (chunk in chunks) {
                                user(
                                    when (chunk) {
                                        is IntermediateChunk.CodeSnippet -> {
                                            // The fence language is the chunk's own language, else
                                            // the document's language name, else empty, giving a
                                            // bare fence.
                                            val snippetLanguage = chunk.language ?: language ?: ""
                                            "```$snippetLanguage\n${chunk.content}\n```"
                                        }
                                        is IntermediateChunk.MarkdownText -> {
                                            chunk.content
                                        }
                                    }
                                )
                            }
                        }

                        val presentations = buildList {
                            // The hidden entry stands for the system message, so the list lines up
                            // with the messages: entry i + 1 belongs to chunk i.
                            add(MessagePresentation.Hidden)
                            for (chunk in chunks) {
                                when (chunk) {
                                    is IntermediateChunk.CodeSnippet -> {
                                        // Unlike the message fence, the presentation keeps the
                                        // language null when neither the chunk nor the document
                                        // has one.
                                        add(
                                            MessagePresentation.CodeSnippet(
                                                language = chunk.language ?: language,
                                                selectedText = chunk.content,
                                                fileName = editor.document.locationFileAddress?.path?.name,
                                                presentablePrompt = "",
                                            )
                                        )
                                    }
                                    is IntermediateChunk.MarkdownText -> add(MessagePresentation.Text.Markdown(chunk.content))
                                }
                            }
                        }

                        // If no chat is created the safe calls skip sending, and the prompt is
                        // dropped.
                        navigateAndCreateNewChat(
                            window = getValue(windowReq),
                            targetTabGroup = null,
                            source = AiChatSource.UnitTestGeneration,
                            type = AiChatType.UnitTestGeneration
                        )?.sendChannel?.send(
                            AiChatCommand.GenerateUnitTests(
                                message = initialPrompt,
                                messagePresentations = presentations,
                                document = editor.document,
                            )
                        )
                    }
                }
            }
        }

    }
}
