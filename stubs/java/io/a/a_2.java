// Stand-in for RxJava 2's io.reactivex.Observable, as the stripped copy in io/a/d names it (class
// `a` of package io.a, written a_2 where the decompiler found it clashing with a package): the
// base type of its subject, with none of the members the copy does not call.
package io.a;

public abstract class a_2<T> {
}
