/*
 * Supplies the starting popup position, which is always null.
 */
package fleet.ai.frontend.api.internal

private object InitialPosition : () -> AiAttachmentsPopup.Position? {
  override fun invoke(): AiAttachmentsPopup.Position? {
    return null
  }
}
