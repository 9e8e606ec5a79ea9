/*
 * Declares a zero-argument function type whose invoke call yields an R.
 */
package kotlin.jvm.functions

interface Function0<out R> : Function<R> {

    operator fun invoke(): R
}
