/*
 * Defines workspace tools the model can call: reading a file, listing subdirectories and, unless
 * disabled, searching the IDE's documentation. Paths from the model go through resolveInWorkspace,
 * which anchors them at the first workspace root. When nothing is found, each tool returns a
 * message text. getCurrentOpenedEditor picks the visible editor with the latest user action
 * timestamp.
 */
package fleet.ai.frontend.functions

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.ProcessedQADocument
import fleet.ai.frontend.QAServiceSource
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.AiFunctionArguments
import fleet.ai.frontend.api.internal.ChatMessageEntity
import fleet.ai.frontend.getTextOfFile
import fleet.ai.frontend.providers.FleetGlobalWorkspaceProvider
import fleet.ai.frontend.settings.aiSettingQaSources
import fleet.api.FileAddress
import fleet.api.ProtocolPath
import fleet.common.document.EditorEntity
import fleet.common.fs.fsService
import fleet.common.settings.querySettingsKey
import fleet.frontend.editor.VisibleEditorEntity
import fleet.frontend.editor.layout
import com.jetbrains.rhizomedb.byEntityType
import kotlinx.coroutines.flow.toList

/**
 * The editor the user worked in last among the visible ones.
 */
fun getCurrentOpenedEditor(): EditorEntity? =
  byEntityType(VisibleEditorEntity::class).map { it.editor }
    .sortedByDescending { it.layout?.userActionTimestamp?.first }.firstOrNull()

class AiGetFileArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val filePath: String by parameter("The path of the file, absolute or relative to the project's root")
}

/**
 * The not-found message and any file text are both cut to 6000 AI tokens.
 */
val getFile: AiFunction<AiGetFileArguments> = AiFunction(
  name = "get_file",
  description = "Returns the content of a file of the project by its path.",
  argumentsClass = AiGetFileArguments::class,
  function = { args -> (getTextOfFile(resolveInWorkspace(args.filePath)) ?: "File is not found.").takeAiTokens(6000) },
)

/**
 * Entries that are not directories are dropped. An existing directory with no subdirectories
 * returns an empty string, not the not-found message, because the elvis only applies to null.
 */
val getDirectories: AiFunction<AiGetDirectoriesArguments> = AiFunction(
  name = "get_directories",
  description = "Returns the subdirectories of a directory of the project, one absolute path a line.",
  argumentsClass = AiGetDirectoriesArguments::class,
  function = { args ->
    val directory = resolveInWorkspace(args.directoryPath)
    val entries = directory?.let { fsService(it)?.listDirectory(it.path, false)?.getOrNull() }
    entries?.filter { it.isDirectory }?.joinToString("\n") { directory.path.child(it.name).joinToString() }
    ?: "Directory is not found."
  },
)

/**
 * Only the first root from the flow is used; with no roots the result is null.
 */
private suspend fun resolveInWorkspace(path: String): FileAddress? {
  val root = FleetGlobalWorkspaceProvider.workspaceRoots().toList().firstOrNull() ?: return null
  // A path counts as absolute only if it parses and shares the root's filesystem root and prefix;
  // any other path, such as "src/Main.kt", becomes a child of the root.
  val absolute = ProtocolPath.ofOrNull(path)?.takeIf { it.root == root.path.root && path.startsWith(root.path.root.prefix) }
  // The root's host is kept in both cases.
  return FileAddress(root.hostId, absolute ?: root.path.child(path))
}

class AiAskDocumentationArguments(rawParameters: Map<String, Any?>) : AiFunctionArguments(rawParameters) {
  val question: String by parameter("The question about the IDE to look up in its documentation")
}

/**
 * The documentation lookup, offered when the documentation sources setting is not disabled.
 */
fun callQAServiceFunction(client: SuspendableAPIGatewayClient, chat: AiChatEntity, message: ChatMessageEntity): AiFunction<*>? {
  // The setting is read each time this is called; when it is disabled, no function is offered.
  if (querySettingsKey(aiSettingQaSources) == QAServiceSource.disabled) return null
  // Results are formatted from their id and content and joined with blank lines; an empty search
  // gives the fallback text.
  return AiFunction(
    name = "ask_documentation",
    description = "Searches the IDE's documentation and returns the snippets that answer the question.",
    argumentsClass = AiAskDocumentationArguments::class,
    function = { args ->
      client.qa().search(args.question)
        .joinToString("\n\n") { ProcessedQADocument(it.id, it.content).toFormattedString() }
        .ifEmpty { "Nothing is found in the documentation." }
    },
  )
}
