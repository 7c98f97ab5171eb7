// Stand-in for the host platform's inlays (andel.lines): an element shown inside an editor's text at an offset.
package andel.lines

interface Inlay {
  enum class Binding { BeforeRange, AfterRange }

  val binding: Inlay.Binding
}
