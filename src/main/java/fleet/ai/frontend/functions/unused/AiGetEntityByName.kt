/*
 * Exposes two assistant-callable functions that look up code in the project. get_object_mentions
 * runs a case-insensitive project-wide text search and returns up to 10 hits, each as a file path
 * plus its matched line. get_object takes one such line, finds its first occurrence, resolves the
 * owning document and parses its syntax tree. It then returns the source of the innermost
 * non-field node at the match. Both results are capped with takeAiTokens before being returned.
 */
package fleet.ai.frontend.functions.unused

import com.jetbrains.rhizomedb.lookupOne

import fleet.ai.common.takeAiTokens
import fleet.ai.frontend.api.getSyntaxTreeContext
import fleet.ai.frontend.api.SyntaxTreeNode
import fleet.ai.frontend.api.internal.AiFunction
import fleet.ai.frontend.functions.findNode
import fleet.api.FileDescriptor
import fleet.api.name
import fleet.common.document.DocumentEntity
import fleet.common.document.DocumentFileEntity
import fleet.common.document.getDocumentFileEntity
import fleet.frontend.editor.TextSearchQuery
import fleet.frontend.places.FindInPathItem
import fleet.frontend.ui.gotoPanel.findEverywhere
import fleet.kernel.byUidOrNull

import kotlinx.coroutines.flow.firstOrNull

/**
 * Declared before getObjectMentions because that description reads getObjectFun.name, and
 * top-level properties initialize in file order.
 */
public val getObjectFun: AiFunction<AiGetObjectArguments> = AiFunction(name = "get_object", description = "Return code of certain object by \"Matched Line Content\".\nCall this function to get more information about object.", argumentsClass = AiGetObjectArguments::class, function = AiGetObjectArguments::getObjectImpl)

internal suspend fun AiGetObjectMentionsArguments.getObjectMentionsImpl(): String {
   val res = buildList {
      // Each hit becomes one text block. For example, relativeFilePath "src/a" with fileName
      // "B.kt" gives "src/a/B.kt", and an empty fileName leaves the path alone. The line preview
      // is trimmed and wrapped in quotes.
      findEverywhere(params = TextSearchQuery(
         query = this@getObjectMentionsImpl.regExpPattern,
         caseSensitive = false,
         useRegularExpressions = false,
         pathMatchOnly = false,
         limit = 10,
      )).collect { item: FindInPathItem<*> ->
         add(
            element = "\n" + "File:" + "\n" + "${item.presentation.relativeFilePath}" + 
                    (if (!item.presentation.fileName.isEmpty()) {
                        "/${item.presentation.fileName}"
                    } else{""}) + 
                    "\n" + "Matched Line Content:" + "\n" + "\"" + "${item.match.linePreview.trimIndent()}" + "\"" + 
                    "\n"
         )
      }
   }
      // Blocks are joined with blank lines and only that joined text is cut to 6300 tokens; the
      // "List of matches" header sits outside the cap.
      return if (res.isEmpty()) {
         "Matching with regExp objects were not found."
      } else{
         "List of matches:\n" + res.joinToString(separator = "\n\n").takeAiTokens(maxAiTokens = 6300)
      }
}

public val getObjectMentions: AiFunction<AiGetObjectMentionsArguments> = AiFunction(name = "get_object_mentions", description = """
                This function help to find entities in project.
                It returns list of occurrences of the regExpPattern in the project source code 
                in format {File, Content of line with matching}.
                RegExp is recommended to be name of class, function, variable etc., it should be unique if possible.
                It can be used to search for necessary information about class/function definitions, 
                search for examples of using a function, search for the implementation of parts of the project.                
                If user ask you about refactoring or other related to structures/objects in project CALL this function.
                After calling this function YOU MUST CALL function ${getObjectFun.name} to get more detailed information about object.
                """.trimIndent(), argumentsClass = AiGetObjectMentionsArguments::class, function = AiGetObjectMentionsArguments::getObjectMentionsImpl)

/**
 * Only the first hit is used (limit 1), so a line occurring in several files resolves to whichever
 * the search yields first.
 */
internal suspend fun AiGetObjectArguments.getObjectImpl(): String {
   val match : FindInPathItem<*> = 
      findEverywhere(
         params = TextSearchQuery(
            query = this@getObjectImpl.content,
            caseSensitive = false,
            useRegularExpressions = false,
            pathMatchOnly = false,
            limit = 1,
         )
      ).firstOrNull() ?: return "Object was not found"
   // Both descriptor kinds lead to a DocumentEntity: an address through its DocumentFileEntity, an
   // id through a uid lookup. Null from either gives "File is not found".
   val file = when (val fileDescriptor : FileDescriptor = match.match.fileDescriptor) {
      is FileDescriptor.Address -> {
         lookupOne(DocumentFileEntity::fileAddress, fileDescriptor.fileAddress)?.document
      }
      is FileDescriptor.Document -> {
         byUidOrNull(uid = fileDescriptor.documentId) as DocumentEntity?
      }
   }
      ?: return "File is not found"
   // Documents without a file entity have no address name, so a fixed label is used instead.
   val fileName = file.getDocumentFileEntity()?.fileAddress?.name ?: "temporary file"
   // A null context ends the call here, before any node search.
   val syntaxTreeContext = file.getSyntaxTreeContext(filename = fileName) ?: return "Programming language of opened file is not supported"
   // fields are skipped when looking for the entity at the match
   val node = syntaxTreeContext.findNode(offset = match.match.lineMatchStart) { it : SyntaxTreeNode ->
      it !is SyntaxTreeNode.Field
   } ?: return "Entity is not found."
   // Node offsets index into the same document text the tree was built from, so the slice is
   // exactly the node's source.
   val content = file.text.substring(startIndex = node.startOffset, endIndex = node.endOffset)
   // The header loses its indentation through trimIndent, and the entity text is trimmed and
   // capped at 5000 tokens.
   return """
             File: ${fileName}
             Entity content:
             """.trimIndent() +
"\n" + content.trimIndent().takeAiTokens(maxAiTokens = 5000)
}
