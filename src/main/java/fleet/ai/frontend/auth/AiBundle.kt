/*
 * Supplies the sign-in screens with their texts from one resource bundle. Each composable draws
 * the text of one key and leaves a gap below it.
 */
package fleet.ai.frontend.auth

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.compose.theme.components.UiText
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import noria.NoriaContext
import java.util.ResourceBundle

/**
 * The texts of the sign-in screens, read from messages/AiBundle.properties.
 */
object AiBundle {
  /**
   * Loaded on the first message call; the dotted name resolves to messages/AiBundle.properties for
   * the default locale.
   */
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle("messages.AiBundle") }

  /**
   * getString throws MissingResourceException for an unknown key.
   */
  fun message(key: String): String = bundle.getString(key)
}

/**
 * Headers use the bold header style and get a 16 dp gap; other texts get 12 dp.
 */
@Composable
private fun NoriaContext.bundleText(key: String, header: Boolean = false) {
  UiText(
    AiBundle.message(key),
    textStyle = if (header) TextStyleKeys.header2Bold else TextStyleKeys.default,
    paragraphStyle = NoriaParagraphStyle.multiline,
  )
  Spacer(Modifier.height(if (header) 16.dp else 12.dp))
}

/**
 * Each composable below shows the key of its own name, with header set for titles.
 */
@Composable
fun NoriaContext.ai_cloud_ai_message_title() = bundleText("ai_cloud_ai_message_title", header = true)

@Composable
fun NoriaContext.ai_cloud_ai_unavailable_title() = bundleText("ai_cloud_ai_unavailable_title", header = true)

@Composable
fun NoriaContext.ai_cloud_territory_limitation_message() = bundleText("ai_cloud_territory_limitation_message")

@Composable
fun NoriaContext.ai_cloud_license_terms() = bundleText("ai_cloud_license_terms", header = true)

/** The terms message; [link] to the terms is drawn by the caller just before it. */
@Composable
fun NoriaContext.ai_cloud_tos_message(@Suppress("UNUSED_PARAMETER") link: Any?) = bundleText("ai_cloud_tos_message")

@Composable
fun NoriaContext.ai_cloud_not_auth_title() = bundleText("ai_cloud_not_auth_title", header = true)

@Composable
fun NoriaContext.ai_cloud_not_auth_message() = bundleText("ai_cloud_not_auth_message")
