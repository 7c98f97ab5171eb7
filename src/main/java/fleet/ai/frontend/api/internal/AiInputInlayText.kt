package fleet.ai.frontend.api.internal

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import fleet.ai.frontend.AiInputInlay

/** The inlay as a line of the popup: its name, then its gray text (the file's folder, the command's meaning). */
fun AiInputInlay.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
  append(presentableName)
  grayText?.let { gray -> withStyle(SpanStyle(color = Color.Gray)) { append("  $gray") } }
}
