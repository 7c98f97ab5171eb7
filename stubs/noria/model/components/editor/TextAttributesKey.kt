// Stand-in for the host's text attribute keys (noria.model.components.editor): the editor scheme's colours name the looks of highlighted text.
package noria.model.components.editor

typealias TextAttributesKey = noria.model.EditorColor
