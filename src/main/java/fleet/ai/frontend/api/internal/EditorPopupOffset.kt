/*
 * Moves a requested popup point left by the completion list indent and up by 10 dp. For example,
 * (100, 50) with an indent of 8 becomes (92, 40).
 */
package fleet.ai.frontend.api.internal

import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import fleet.frontend.code.completion.ui.completionListIndent

import noria.NoriaContext

private object EditorPopupOffset : (NoriaContext, DpOffset) -> DpOffset {
  override fun invoke(context: NoriaContext, requestPos: DpOffset): DpOffset {
    return DpOffset(requestPos.x-completionListIndent(context), requestPos.y-10.dp)
  }
}
