// Stand-in for the LLM service client's documentation search (ai.grazie.qa): a found document's id and its readable source.
package ai.grazie.qa

import kotlinx.serialization.Serializable

@Serializable
data class QADocumentID(val readable: String)

@Serializable
data class QADocument(val id: QADocumentID, val content: String)
