/*
 * Declares the dialog entity shown when the AI service cannot be reached, together with its
 * generated implementation. The implementation keeps every property as an attribute of the entity:
 * each getter reads through RTget with the attribute taken from schema and casts the result, and
 * each setter writes through RTset.
 */
package fleet.ai.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.RetractableEntity
import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.compose.foundation.layout.DialogFocusPolicy
import fleet.frontend.layout.ActionOwnerEntity
import fleet.frontend.layout.CloseOn
import fleet.frontend.layout.ConfirmDialogCommand
import fleet.frontend.layout.DialogEntity
import fleet.frontend.layout.LayoutEntity

/**
 * The dialog telling that the AI service could not be reached.
 */
interface ConnectionErrorBanner : DialogEntity, LayoutEntity, ActionOwnerEntity, LegacyEntity, RetractableEntity {
  /** The action that failed, if one is to be named. */
  var actionDisplayName: String?
}

class ConnectionErrorBannerGeneratedImpl(eid: Int, initialized: Boolean, val schema: ConnectionErrorBannerGeneratedSchema) : BaseEntity(eid, ConnectionErrorBanner::class, initialized), ConnectionErrorBanner {
  /**
   * A null from RTget reads as no name.
   */
  override var actionDisplayName: String?
    get() = RTget(this, schema.actionDisplayNameAttr) as String?
    set(value) = RTset(this, schema.actionDisplayNameAttr, value)

  /**
   * The cast is unchecked because the element type is erased, so only being a Set is checked here;
   * a wrong element type would surface only where an element is used.
   */
  @Suppress("UNCHECKED_CAST")
  override var closeOn: Set<CloseOn>
    get() = RTget(this, schema.closeOnAttr) as Set<CloseOn>
    set(value) = RTset(this, schema.closeOnAttr, value)

  @Suppress("UNCHECKED_CAST")
  override var defaultAction: (() -> ConfirmDialogCommand)?
    get() = RTget(this, schema.defaultActionAttr) as (() -> ConfirmDialogCommand)?
    set(value) = RTset(this, schema.defaultActionAttr, value)

  /**
   * Casting to a non-null Long means that reading an attribute that holds null throws; the same
   * holds for focusPolicy and useCounter.
   */
  override var focusCounter: Long
    get() = RTget(this, schema.focusCounterAttr) as Long
    set(value) = RTset(this, schema.focusCounterAttr, value)

  override var focusPolicy: DialogFocusPolicy
    get() = RTget(this, schema.focusPolicyAttr) as DialogFocusPolicy
    set(value) = RTset(this, schema.focusPolicyAttr, value)

  override var parent: LayoutEntity?
    get() = RTget(this, schema.parentAttr) as LayoutEntity?
    set(value) = RTset(this, schema.parentAttr, value)

  override var useCounter: Long
    get() = RTget(this, schema.useCounterAttr) as Long
    set(value) = RTset(this, schema.useCounterAttr, value)
}
