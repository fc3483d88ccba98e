// Replacement for Anko's DSL marker (Anko is not served): marks the receiver of view builders.
package org.jetbrains.anko

@DslMarker
@Target(AnnotationTarget.TYPE)
annotation class AnkoViewDslMarker
