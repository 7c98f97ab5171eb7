/*
 * Drives the AI editor features end to end on a test host: documentation generation, the inline
 * prompt, Decline, and the Edit round trip of a code generation. Each test writes a fresh
 * workspace file and opens it through the editor helper. It then starts generation, either by an
 * action or by calling the generation functions directly with a ready configuration. Finally it
 * checks the document text and the database entities that the generation leaves behind. The
 * decline helper finds the editor's one ReviewGeneratedFragmentInterlineEntity and runs
 * ReviewDeclineChangesAction on it, so the tests that write text can show the file returning to
 * its first contents. Where a path ends at the licence check, the test waits for an
 * AiAuthErrorDialog entity to appear.
 */
package fleet.ai.frontend

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.jetbrains.rhizomedb.byEntityType
import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.lookupOne
import fleet.ai.frontend.api.cloud.GrazieCloudConfiguration
import fleet.ai.frontend.api.cloud.GrazieToken
import fleet.ai.frontend.api.internal.AiReports
import fleet.ai.frontend.auth.AiAuthErrorDialog
import fleet.ai.frontend.editor.AiCodeGenerationEntity
import fleet.ai.frontend.editor.AiGenerationParams
import fleet.ai.frontend.editor.CodeGenerationWithClient
import fleet.ai.frontend.editor.AiStopGenerationGutterWidget
import fleet.ai.frontend.editor.AiUndoGroupKey
import fleet.ai.frontend.editor.GenerationState
import fleet.ai.frontend.editor.InputHistory
import fleet.ai.frontend.editor.PromptInterlineEntity
import fleet.ai.frontend.editor.ReviewDeclineChangesAction
import fleet.ai.frontend.editor.ReviewGeneratedFragmentInterlineEntity
import fleet.ai.frontend.editor.findDeclarationUnderCaret
import fleet.ai.frontend.editor.findDocumentationCommentHandler
import fleet.ai.frontend.editor.generateDocumentation
import fleet.ai.frontend.editor.initWriteDocumentation
import fleet.ai.frontend.editor.requestAi
import fleet.api.FileAddress
import fleet.common.document.EditorEntity
import fleet.frontend.LocalPluginScope
import fleet.frontend.editor.editorView
import fleet.frontend.editor.openVisibleEditor
import fleet.kernel.change
import fleet.kernel.waitForNotNull
import fleet.util.UID
import kotlin.test.assertNull
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import noria.NoriaContext
import noria.model.performAction
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertTrue

class EditorTest {
  /**
   * Plugin scope that the generation, rendering and request calls below run in.
   */
  private val plugin = TestHost.start().plugin
  /**
   * Handing this configuration straight to the generation calls lets them run past the point where
   * the licence check would have supplied one.
   */
  private val configuration = GrazieCloudConfiguration.from("http://localhost", GrazieToken("t"))
  /**
   * Has no documentation comment above greet. The escaped dollar keeps a literal $name in the
   * text. The search for "greet" is case-sensitive, so it skips "Greeter" and lands on the
   * function name.
   */
  private val code = "class Greeter(val name: String) {\n  fun greet(): String {\n    return \"Hello, \$name\"\n  }\n}\n"
  /**
   * Same class shape, but with an existing documentation comment ("Old.") above greet, for the
   * rewrite test.
   */
  private val documented = "class Greeter {\n  /**\n   * Old.\n   */\n  fun greet() = 1\n}\n"

  /**
   * Writes text to the named workspace file and opens a visible editor on it, failing the test if
   * no editor opens.
   */
  private suspend fun editor(name: String, text: String): EditorEntity {
    val file = File(TestHost.workspace, name).apply { writeText(text) }
    // The caret goes two characters into the first lowercase "greet", e.g. between "gr" and "eet"
    // of `fun greet`, so the declaration under the caret is the function.
    return assertNotNull(openVisibleEditor(FileAddress.local(file.canonicalFile), text.indexOf("greet") + 2L))
  }

  private suspend fun decline(editor: EditorEntity) {
    // single fails the test if this editor has no such interline or more than one.
    val review = byEntityType(ReviewGeneratedFragmentInterlineEntity::class).single { it.editor == editor }
    // Declining runs inside a change transaction, like any other database write.
    change { ReviewDeclineChangesAction(review.codeGeneration, review)(this) }
  }

  @Test
  @OptIn(InternalComposeUiApi::class)
  fun `the inline prompt, the review toolbar and the Stop button are drawn, and Enter in the prompt submits it to the licence check`() = runBlocking {
    val editor = editor("DrawnDoc.kt", code)
    // The generation is kept so its Stop gutter widget can be drawn below.
    val generation = assertNotNull(generateDocumentation(plugin.pluginScope, configuration, editor))
    assertTrue(performAction(AiActionIds.toggleInlineAiPrompt))
    // Waits up to five seconds for the prompt interline that the toggle creates for this editor.
    withTimeout(5000) { waitForNotNull { lookupOne(PromptInterlineEntity::editor, editor) } }
    // Off-screen 760 by 600 scene that draws the editor with the Stop widget in the gutter of the
    // first line only (lineNumber 0).
    val scene = ImageComposeScene(760, 600) {
      CompositionLocalProvider(LocalPluginScope provides plugin.pluginScope) {
        NoriaContext.editorView(editor) { line -> if (line.lineNumber == 0) AiStopGenerationGutterWidget(generation).content() }
      }
    }
    // Clears any sign-in dialog left behind, so the wait after Enter can only be met by one that
    // this submission creates.
    change { byEntityType(AiAuthErrorDialog::class).forEach { delete(it) } }
    try {
      scene.render()
      // Walks the unmerged tree recursively, so nested nodes of the prompt are included.
      fun SemanticsNode.all(): List<SemanticsNode> = listOf(this) + children.flatMap { it.all() }
      // The prompt's text field is expected to be the only node offering SetText; single fails if
      // there are none or several.
      val input = scene.semanticsOwners.flatMap { it.unmergedRootSemanticsNode.all() }.single { SemanticsActions.SetText in it.config }
      // Focus comes first so that the later Enter key event reaches this field.
      input.config[SemanticsActions.RequestFocus].action?.invoke()
      input.config[SemanticsActions.SetText].action?.invoke(AnnotatedString("say hello"))
      // Re-renders so the new text is in the composition before the key is sent.
      scene.render()
      // sendKeyEvent returns true only if some handler consumed the Enter.
      assertTrue(scene.sendKeyEvent(KeyEvent(Key.Enter, KeyEventType.KeyDown)))
    } finally { scene.close() }
    // A sign-in dialog showing up means the submitted prompt reached the licence check.
    withTimeout(5000) { waitForNotNull { byEntityType(AiAuthErrorDialog::class).firstOrNull() } }
    // The submitted text is stored as the first entry of the input history kept under the key
    // "ai-prompt-interline".
    assertEquals("say hello", entity(InputHistory.keyAttr, "ai-prompt-interline")?.history?.firstOrNull())
  }

  @Test
  fun `generating documentation stops at the licence check with the sign-in dialog`() = runBlocking {
    val editor = editor("UnsignedDoc.kt", code)
    // Removes earlier dialogs so the wait below sees one raised by this action.
    change { byEntityType(AiAuthErrorDialog::class).forEach { delete(it) } }
    assertTrue(performAction(AiActions.GenerateDocumentation.trigger))
    withTimeout(5000) { waitForNotNull { byEntityType(AiAuthErrorDialog::class).firstOrNull() } }
    // Stopping at the licence check leaves the document exactly as it was written.
    assertEquals(code, editor.document.text.toString())
  }

  @Test
  fun `behind the licence check a documentation comment is written above the function, and declining restores the file`() = runBlocking {
    val editor = editor("WriteDoc.kt", code)
    val generation = assertNotNull(generateDocumentation(plugin.pluginScope, configuration, editor))
    // DONE means the answer finished streaming into the document.
    assertEquals(GenerationState.DONE, generation.state)
    // Once generation is over, the Stop widget is gone from the generation's range marker.
    assertNull(generation.lifetimeRangeMarker.gutterWidgets)
    // The stand-in's answer is the request it was asked, written above the function at its indent.
    val text = editor.document.text.toString()
    assertTrue(text.startsWith("class Greeter(val name: String) {\n  Respond with a code snippet"), text)
    // The original function and the rest of the class follow the inserted text unchanged, so the
    // text was inserted above greet.
    assertTrue("documentation comment of `greet`" in text && text.endsWith("\n  fun greet(): String {\n    return \"Hello, \$name\"\n  }\n}\n"), text)
    decline(editor)
    // Decline removes the inserted comment and restores the original text.
    assertEquals(code, editor.document.text.toString())
  }

  @Test
  fun `behind the licence check an existing documentation comment is rewritten, and declining restores it`() = runBlocking {
    val editor = editor("RewriteDoc.kt", documented)
    val generation = assertNotNull(generateDocumentation(plugin.pluginScope, configuration, editor))
    assertEquals("  /**\n   * Old.\n   */", assertIs<AiGenerationParams.GenerateDocumentation>(generation.params).oldContent)
    val text = editor.document.text.toString()
    // The request the stand-in answers with carries the old comment to rewrite.
    assertTrue("The previous code, which you need to rewrite" in text && "* Old." in text, text)
    // The function line still follows the new comment.
    assertTrue("documentation comment of `greet`" in text && text.endsWith("\n  fun greet() = 1\n}\n"), text)
    decline(editor)
    assertEquals(documented, editor.document.text.toString())
  }

  @Test
  fun `behind the licence check a stopped generation ends with its review, and declining restores the file`() = runBlocking {
    // JavaScript source, so the documentation handler and the report are for "js". "Greeter" is
    // capitalised, so the caret search finds the method greet.
    val source = "class Greeter {\n  greet(name) {\n    return name;\n  }\n}\n"
    val editor = editor("stopped.js", source)
    // Sets up the generation entity and its range without sending any request, which gives the
    // test time to change its state before requestAi runs.
    val generation = initWriteDocumentation(editor, assertNotNull(editor.findDocumentationCommentHandler()), assertNotNull(editor.findDeclarationUnderCaret()),
                                            UID.random(), AiReports.GenerateDocumentation("js"), AiUndoGroupKey(1))
    // As the gutter's Stop does before the answer's first chunk comes.
    change { generation.state = GenerationState.STOPPED }
    // Requested after STOPPED; the assertions below show the Stop widget is still removed and the
    // interline still appears for Decline.
    requestAi(plugin.pluginScope, SuspendableAPIGatewayClient("http://localhost"), generation)
    assertNull(generation.lifetimeRangeMarker.gutterWidgets)
    decline(editor)
    assertEquals(source, editor.document.text.toString())
  }

  @Test
  fun `behind the licence check Edit reopens the prompt alone, and the edited request replaces the answer and brings its review back`() = runBlocking {
    val editor = editor("Edited.kt", code)
    // Moves the caret to just after the brace of "fun greet(): String {". The first "String {" is
    // there, because the class header has "String)", and adding 8, the length of "String {", puts
    // the caret past the brace.
    change { update(editor) { it[EditorEntity.CaretsAttr] = listOf(andel.editor.Caret(andel.editor.CaretPosition(code.indexOf("String {") + 8L))) } }
    // First generation, with the prompt "print hello" and no earlier generation or prompt entity.
    CodeGenerationWithClient(null, null, editor, "print hello", null, UID.random(), AiReports.InlinePrompt("kotlin"),
                             AiUndoGroupKey(1), null, configuration, plugin.pluginScope)(plugin.pluginScope, configuration)
    val generation = assertNotNull(lookupOne(AiCodeGenerationEntity::editor, editor))
    val scene = ImageComposeScene(760, 600) {
      CompositionLocalProvider(LocalPluginScope provides plugin.pluginScope) { NoriaContext.editorView(editor) {} }
    }
    try {
      scene.render()
      // Clicks the node whose first text is "Edit" through its OnClick semantics action; single
      // fails unless exactly one such node exists.
      scene.semanticsOwners.flatMap { it.getAllSemanticsNodes(true) }
        .single { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "Edit" }.config[SemanticsActions.OnClick].action?.invoke()
    } finally { scene.close() }
    val prompt = withTimeout(5000) { waitForNotNull { lookupOne(PromptInterlineEntity::editor, editor) } }
    // Gives the interline time to come back, if it would, before asserting that it stayed away.
    delay(500)
    assertTrue(byEntityType(ReviewGeneratedFragmentInterlineEntity::class).none { it.editor == editor })
    // Passing the earlier generation, the reopened prompt, its session, reporter and params makes
    // this request replace the first answer rather than add a second one.
    CodeGenerationWithClient(null, generation, editor, "say hi", prompt, prompt.session, generation.reporter, AiUndoGroupKey(1),
                             generation.params as AiGenerationParams.GenerateCode, configuration, plugin.pluginScope)(plugin.pluginScope, configuration)
    val text = editor.document.text.toString()
    // The document holds the new request's text and no longer the first one's.
    assertTrue("say hi" in text && "print hello" !in text, text)
    withTimeout(5000) { waitForNotNull { byEntityType(ReviewGeneratedFragmentInterlineEntity::class).singleOrNull { it.editor == editor } } }
    decline(editor)
    // Declining goes back to the text from before both generations, not to the first answer.
    assertEquals(code, editor.document.text.toString())
  }
}
