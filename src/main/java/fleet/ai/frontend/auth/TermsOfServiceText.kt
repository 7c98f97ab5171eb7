/*
 * Appends the consent sentence and its two themed links to the annotated string builder. The terms
 * link depends on the region, while the policy link is fixed.
 */
package fleet.ai.frontend.auth

import androidx.compose.ui.text.LinkAnnotation
import fleet.compose.theme.ai.AiThemeKeys
import fleet.compose.theme.components.ThemedAnnotatedStringBuilder
import fleet.dock.connectors.region.Region
import noria.model.Theme

internal fun ThemedAnnotatedStringBuilder.TermsOfServiceText(theme: Theme, region: Region) {
    text("By clicking Agree, you confirm that you have read and agree with the ")
    // The terms URL is looked up for the given region, and both links use the AI icon-text theme
    // color.
    link("JetBrains AI Terms of Service",
        color = theme[AiThemeKeys.aiIconText],
        link = LinkAnnotation.Url(AiUrls.TERMS_OF_SERVICE_URL_MAPPING(region))
    )
    text(" and the ")
    link("JetBrains AI Acceptable Use Policy",
        color = theme[AiThemeKeys.aiIconText],
        link = LinkAnnotation.Url(AiUrls.ACCEPTABLE_USE_URL)
    )
}
