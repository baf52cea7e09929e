// Stand-in for RxJava 2's io.reactivex.plugins.RxJavaPlugins, as the stripped copy in io/a/d names
// it (see io.a.a_2): a(Throwable) is onError, which with no handler set prints the error and hands
// it to the current thread's uncaught-exception handler.
package io.a.c;

public final class a_2 {

    private a_2() {
    }

    public static void a(Throwable error) {
        error.printStackTrace();
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
