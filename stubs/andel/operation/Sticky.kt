// Stand-in for the host platform's anchor stickiness (andel.operation): which side an anchor keeps to when text is inserted at it.
package andel.operation

enum class Sticky { LEFT, RIGHT }
