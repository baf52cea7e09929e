/*
 * Fans each value, completion or error out to the wrappers in a shared array reference. Completion
 * or error swaps in the terminal array a; after that, values are ignored and errors go to
 * io.a.c.a_2.a.
 */
package io.a.d;

import io.a.b_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class a_2<T> extends b<T> {

    /**
     * Terminal marker, recognised only by identity.
     */
    @SuppressWarnings("rawtypes")
    static final a_3[] a = new a_3[0];

    @SuppressWarnings("rawtypes")
    static final a_3[] b = new a_3[0];

    /**
     * Current wrappers; starts as b and becomes a on termination.
     */
    @SuppressWarnings("unchecked")
    AtomicReference<a_3<T>[]> c = new AtomicReference<a_3<T>[]>(b);

    /**
     * Terminating error, stored before the observers are swapped out.
     */
    Throwable d;

    /**
     * Its own boolean value, once true, stops forwarding to the wrapped target.
     */
    static final class a_3<T> extends AtomicBoolean {
        b_2<? super T> a;

        public void a() {
            if (!get()) {
                a.a();
            }
        }

        public void a(T t) {
            if (!get()) {
                a.a(t);
            }
        }

        public void a(Throwable t) {
            if (get()) {
                io.a.c.a_2.a(t);
            } else {
                a.a(t);
            }
        }
    }

    @Override
    public void a() {
        if (c.get() == a) {
            return;
        }
        // getAndSet gives the old array to one caller; a racing caller receives a, which is empty.
        a_3<T>[] observers = c.getAndSet(a);

        for (a_3<T> s : observers) {
            s.a();
        }
    }

    @Override
    public void a(T t) {
        if (c.get() == a) {
            return;
        }
        // A null value is turned into an error, which terminates.
        if (t == null) {
            a(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        a_3<T>[] observers = c.get();

        for (a_3<T> s : observers) {
            s.a(t);
        }
    }

    @Override
    public void a(Throwable t) {
        if (c.get() == a) {
            io.a.c.a_2.a(t);
            return;
        }
        if (t == null) {
            t = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        }
        d = t;

        a_3<T>[] observers = c.getAndSet(a);

        for (a_3<T> s : observers) {
            s.a(t);
        }
    }

}
