// Stand-in for the host platform's document editors (fleet.common.document): the editors open on a document.
package fleet.common.document

import com.jetbrains.rhizomedb.entities

val DocumentEntity.editors: List<EditorEntity> get() = entities(EditorEntity.DocumentAttr, this)
