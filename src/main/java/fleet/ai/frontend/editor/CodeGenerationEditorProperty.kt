/*
 * Mutable property reference to the editor property of AiCodeGenerationEntity; get and set cast
 * the receiver, and set throws if the value is null or not an EditorEntity.
 */
package fleet.ai.frontend.editor

import fleet.common.document.EditorEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

private object CodeGenerationEditorProperty : MutablePropertyReference1Impl(AiCodeGenerationEntity::class.java, "editor", "getEditor()Lfleet/common/document/EditorEntity;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as AiCodeGenerationEntity).editor

  override fun set(receiver: Any?, value: Any?) {
    (receiver as AiCodeGenerationEntity).editor = value as EditorEntity
  }
}
