package fleet.ai.frontend.terminal

import fleet.frontend.run.impl.terminal.view.TerminalTextOverlayEntity

/**
 * has offset and grabFocus from TerminalTextOverlayEntity
 */
interface AIHintOverlayEntity : TerminalTextOverlayEntity
