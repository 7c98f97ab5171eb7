/*
 * Creates new text input data by calling the library factory without arguments.
 */
package fleet.ai.frontend.view

import noria.ui.components.createTextInputData

internal fun DefaultTextInputState() = createTextInputData()
