// Stand-in for the host's editor line-number modes (noria.model.components.editor).
package noria.model.components.editor

enum class RenderLineNumbers { On, Off, Relative }
