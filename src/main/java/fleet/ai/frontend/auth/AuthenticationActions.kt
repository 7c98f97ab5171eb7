/*
 * Defines the AI assistant's sign-in and licensing actions. loginOrRegisterAction checks the cloud
 * authentication status each time it is evaluated and takes on the name and trigger of whatever
 * fix the current error offers. The contributed actions either open external pages through the
 * window manager or send license activation into an AI chat view in the current window.
 */
package fleet.ai.frontend.auth

import com.jetbrains.rhizomedb.exists
import com.jetbrains.rhizomedb.lookup
import fleet.ai.frontend.AiActions
import fleet.ai.frontend.api.AiChatType
import fleet.ai.frontend.api.cloud.obtainAiCloudAuthenticationStatus
import fleet.ai.frontend.api.cloud.toError
import fleet.ai.frontend.api.internal.AiChatEntity
import fleet.ai.frontend.api.internal.AiChatLocation
import fleet.ai.frontend.api.internal.AiChatSource
import fleet.ai.frontend.api.internal.AiChatViewType
import fleet.ai.frontend.api.internal.messages
import fleet.frontend.actions.allowSupervisor
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.actions.actions
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.show
import fleet.frontend.layout.window
import fleet.frontend.navigation.ViewEntity
import fleet.frontend.navigation.ViewTypeEntity
import fleet.frontend.navigation.navigate
import fleet.frontend.navigation.stateGetter
import fleet.kernel.byUidOrNull
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import noria.model.Action
import noria.model.CommonDataKeys
import noria.model.buildAction
import noria.model.performAction
import noria.windowManagement.extensions.openUrl

fun loginOrRegisterAction(): Action =
  buildAction(
    AiActions.LogInOrRegister.trigger,
    AiActions.LogInOrRegister.name
  ) {
    allowSupervisor()
    dynamic {
      val authError = obtainAiCloudAuthenticationStatus().toError()
      val fix = authError?.fix
      // The action is hidden when there is no authentication error, or when the error has no fix.
      hidden = fix == null
      // Returning early leaves the name and callback unset, so a hidden action has nothing to run.
      if (fix == null) return@dynamic
      name = fix.text
      callback {
        // Forwards the same internal action context to the fix's trigger, so the fix runs as if it
        // were invoked directly.
        performAction(__internalActionContext, fix.trigger)
      }
    }
  }

internal fun ContributionScope.authenticationActions(pluginScope: PluginScope) {
  actions {
    action(AuthenticationActionIds.getProLicense, "Get Vendor AI Pro…") {
      allowSupervisor()
      // The window manager is only read inside the callback, when the action is performed.
      val windowManagerReq = required(CommonDataKeys.windowManagerActionDataKey)
      callback {
        windowManagerReq.value.openUrl("https://www.vendor.example/shop/buy?item=P:N:AIP")
      }
    }
    action(AuthenticationActionIds.activateLicense, "Activate AI License…") {
      allowSupervisor() // todo: do we need it?
      val windowReq = required(FleetDataKeys.window)
      callback {
        val window = windowReq.value
        with(pluginScope) {
          saga {
            // The double-bang throws if no view type is registered under AiChatViewType.
            val viewType = ViewTypeEntity.byId(AiChatViewType)!!
            val viewTypes = lookup(ViewEntity<AiChatLocation>::viewType, viewType)
            // reuse an empty chat view already open in this window
            val existingTool = viewTypes.firstOrNull { view ->
              (view.window() == window) && view.stateGetter().chatId?.byUidOrNull<AiChatEntity>()?.messages()?.isEmpty() ?: false
            }
            // A view is reused only if it is in this window and its chat resolves to an entity
            // with no messages; a missing chat id or entity counts as not reusable.
            if (existingTool != null) {
              change {
                // Existence is checked again inside the transaction because the view or the window
                // may have been removed after the lookup.
                if (existingTool.exists() && window.exists()) {
                  show(existingTool, ShowOpts(requestFocus = true, window = window))
                }
              }
            } else {
              // Otherwise a new chat opens with a null chat id, User source and Default type,
              // without requesting focus.
              navigate(
                AiChatViewType,
                AiChatLocation(null, AiChatSource.User, AiChatType.Default),
                ShowOpts(window = window)
              )
            }
          }
        }
      }
    }
    action(AuthenticationActionIds.contactSupport, "Contact Support…") {
      allowSupervisor() // todo: do we need it?
      val windowManagerReq = required(CommonDataKeys.windowManagerActionDataKey)
      callback {
        windowManagerReq.value.openUrl("https://support.vendor.example/hc/en-us/requests/new?ticket_form_id=6968654445330")
      }
    }
    // Shares its display name with contactSupport but opens a different page.
    action(AuthenticationActionIds.requestLimitsIncrease, "Contact Support…") {
      allowSupervisor()
      val windowManagerReq = required(CommonDataKeys.windowManagerActionDataKey)
      callback {
        windowManagerReq.value.openUrl("http://go.vendor.example/ai-assistant/limit-reached")
      }
    }
  }
}
