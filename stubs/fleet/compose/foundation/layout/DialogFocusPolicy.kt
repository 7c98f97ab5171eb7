// Stand-in for the host's dialog focus policies (fleet.compose.foundation.layout).
package fleet.compose.foundation.layout

enum class DialogFocusPolicy { MODAL, NON_MODAL, NON_MODAL_ALWAYS_FOCUSED }
