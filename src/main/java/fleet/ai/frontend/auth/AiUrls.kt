/*
 * Holds the external page addresses that the AI authentication UI opens. All but one are
 * compile-time string constants; the terms of service address is a function because it depends on
 * the user's region.
 */
package fleet.ai.frontend.auth

import fleet.dock.connectors.region.Region
import fleet.dock.connectors.region.Regions

object AiUrls {
  const val AI_MAIN_URL = "https://www.jetbrains.com/ai/?utm_campaign=UI&utm_medium=link&utm_source=product"

  const val GET_AI_PRO_URL = "https://www.jetbrains.com/shop/buy?item=P:N:AIP"

  const val ACCEPTABLE_USE_URL = "https://www.jetbrains.com/legal/docs/terms/jetbrains-ai/acceptable-use/"

  const val DATA_COLLECTION_POLICY_URL = "https://www.jetbrains.com/help/ai/data-collection-and-use-policy.html"
  /**
   * The China region gets its own terms page; any other region, including unknown ones, gets the
   * default page.
   */
  val TERMS_OF_SERVICE_URL_MAPPING: (Region)-> String = {region: Region ->
    if(region == Regions.china)
      "https://www.jetbrains.com/legal/docs/terms/jetbrains-ai-service-cn/"
    else
      "https://www.jetbrains.com/legal/docs/terms/jetbrains-ai-service/"
  }

  const val SUPPORT_URL = "https://fleet-support.jetbrains.com/hc/en-us/requests/new?ticket_form_id=6968654445330"

  const val OUT_OF_QUOTA_URL = "http://jb.gg/ai-assistant/limit-reached"

  const val MANAGE_LICENSES_URL = "https://account.jetbrains.com/licenses"
}
