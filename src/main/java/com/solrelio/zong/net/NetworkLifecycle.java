/*
 * Declares a single callback through which code hands an RxJava Disposable to an implementer.
 */
package com.solrelio.zong.net;

import io.reactivex.disposables.Disposable;

public interface NetworkLifecycle {

    void bindToLifecycle(Disposable disposable);
}
