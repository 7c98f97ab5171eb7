package fleet.ai.frontend.auth

import noria.model.Trigger

/**
 * The triggers of the plug-in's own sign-in and licence actions.
 */
object AuthenticationActionIds {
  val getProLicense: Trigger = Trigger("ai.getProLicense")
  val activateLicense: Trigger = Trigger("ai.activateLicense")
  val contactSupport: Trigger = Trigger("ai.contactSupport")
  val requestLimitsIncrease: Trigger = Trigger("ai.requestLimitsIncrease")
}
