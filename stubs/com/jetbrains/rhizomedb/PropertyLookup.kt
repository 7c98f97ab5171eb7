// Stand-in for the host platform's entity store (com.jetbrains.rhizomedb): lookup by a property reference as receiver.
package com.jetbrains.rhizomedb

import kotlin.reflect.KProperty1

inline fun <reified E : Entity, T> KProperty1<E, T>.lookup(value: T): List<E> = lookup(this, value)
