/*
 * Shows a popup list of AI input inlays inside a resizable, shadowed, bordered surface. Each row
 * reads prefixText followed by the inlay's own text. When a row is activated by mouse or keyboard,
 * onConfirm gets the handler scope and the inlay, and then onCloseRequested is called. The popup's
 * size is kept in global state under a fixed key, and the space around it limits how large it can
 * grow.
 */
package fleet.ai.frontend.api.internal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.Composable
import fleet.compose.theme.components.Text

import fleet.ai.frontend.AiInputInlay
import fleet.compose.theme.Edge
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.layout.ProposedSize
import fleet.compose.theme.layout.Resizable
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.ui.largeShadow
import fleet.frontend.ui.db.globalState
import fleet.util.enumSetOf

import noria.NoriaContext
import noria.ui.components.list.ListItem
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.listModel
import noria.ui.components.list.listView
import noria.ui.events.HandlerScope
import noria.ui.withModifier

internal class EditorPopupWithAiInlaysContent(
  private val inlays: List<AiInputInlay>,
  private val onConfirm: (HandlerScope, AiInputInlay) -> Unit,
  private val onCloseRequested: () -> Boolean,
  private val prefixText: String,
) {
  @Composable
  operator fun invoke(context: NoriaContext) {
    // The maxWidth and maxHeight used below come from this scope, which means the parent's
    // incoming constraints. propagateMinConstraints passes the parent's minimums down to the
    // content.
    context.BoxWithConstraints(propagateMinConstraints = true) {
      // The key is fixed, so every popup that reads it shares one stored size, and a size the user
      // drags is reused next time. The first time, the proposed width is 460dp.
      val resizeState = globalState("aiAttachmentCompletionListView") { ProposedSize(460.dp) }
      // The popup is capped by the space around it. For example, a 1000dp by 500dp area allows at
      // most 600dp wide and 450dp tall, and the width never drops below 80dp.
      withModifier(Modifier.sizeIn(
        minWidth = 80.dp,
        minHeight = 0.dp,
        maxWidth = maxWidth * 0.6f,
        maxHeight = maxHeight * 0.9f,
      )) {
        // Only the end and bottom edges can be dragged, so resizing never moves the top-start
        // corner.
        Resizable(resizeState = resizeState, edges = enumSetOf(Edge.End, Edge.Bottom)) {
          val shape = RoundedCornerShape(4.dp)
          val modifier = Modifier.largeShadow(shape).surface(
            theme[ThemeKeys.popupBackground],
            Thickness.regular,
            theme[ThemeKeys.border],
            shape,
          )
          // The row count comes from inlays.size, and each index maps back to inlays[index]. On
          // click, onConfirm runs before onCloseRequested, so the confirm handler still runs while
          // the popup is open.
          listView(
            model = listModel(
              items = inlays.size,
              viewOptions = ListViewOptions(
                keyboardClickEvents = true,
                mouseClickEvents = true,
                stickySelection = false,
                itemSpacing = 1.dp,
              ),
              onItemClick = { inlay ->
                onConfirm(this, inlay)
                onCloseRequested()
              },
              listItem = { index ->
                val inlay = inlays[index]
                ListItem(
                  index,
                  inlay,
                  renderer = { opts ->
                    defaultListCell(opts, { Modifier.background(theme[ThemeKeys.listHoveredItemBackground]) }) {
                      Text(
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                      ) {
                        // The label is kept to one line, and anything too long ends in an
                        // ellipsis.
                        AnnotatedString(prefixText) + inlay.toAnnotatedString()
                      }
                    }
                  },
                )
              }
            ),
            modifier = modifier,
          )
        }
      }
    }
  }
}
