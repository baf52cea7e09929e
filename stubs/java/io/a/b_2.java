// Stand-in for RxJava 2's io.reactivex.Observer, as the stripped copy in io/a/d names it (see
// a_2): a() is onComplete, a(T) onNext, a(Throwable) onError.
package io.a;

public interface b_2<T> {

    void a();

    void a(T t);

    void a(Throwable t);
}
