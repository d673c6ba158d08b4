/*
 * Function of three arguments A, B and C that returns D, usable as a lambda target.
 */
package com.jalratra.rpassistant.Util;

@FunctionalInterface
public interface TriFunction<A, B, C, D> {

    D apply(A first, B second, C third);
}
