/*
 * Combines io.a.a_2 with the b_2 interface and adds nothing.
 */
package io.a.d;

import io.a.b_2;

public abstract class b<T>
extends
    io.a.a_2<T>
implements b_2<T> {

}
