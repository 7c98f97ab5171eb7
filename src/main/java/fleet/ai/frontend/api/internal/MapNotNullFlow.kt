package fleet.ai.frontend.api.internal

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

// Keeps only the text of plain AI messages.
fun Flow<AiStreamEvent>.fleetMapNotNull(): Flow<String> = mapNotNull { (it as? AiStreamEvent.AiMessage)?.message }
