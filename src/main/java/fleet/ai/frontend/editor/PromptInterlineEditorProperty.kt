/*
 * Mutable property reference to the editor property of PromptInterlineEntity; get and set cast the
 * receiver, and set throws if the value is null or not an EditorEntity.
 */
package fleet.ai.frontend.editor

import fleet.common.document.EditorEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object PromptInterlineEditorProperty : MutablePropertyReference1Impl(PromptInterlineEntity::class.java, "editor", "getEditor()Lfleet/common/document/EditorEntity;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as PromptInterlineEntity).editor

  override fun set(receiver: Any?, value: Any?) {
    (receiver as PromptInterlineEntity).editor = value as EditorEntity
  }
}
