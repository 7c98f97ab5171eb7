// Stand-in for the host platform's usage-report helpers (fleet.frontend.fus): the language a report names.
package fleet.frontend.fus

import fleet.common.document.DocumentEntity
import fleet.common.document.languageId

object ReportUtil {
  fun getLanguageId(document: DocumentEntity): String? = document.languageId?.name
}
