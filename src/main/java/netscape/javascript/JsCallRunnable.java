package netscape.javascript;

import com.lorromex.runtime.RuntimeLauncher;

class JsCallRunnable implements Runnable {
    final Object[] arguments;
    final JSObject owner;

    JsCallRunnable(JSObject owner, Object[] arguments) {
        this.owner=owner;
        this.arguments=arguments;
    }

    public void run() {
        // The results are published while holding the lock, and then a waiting thread is notified.
        synchronized (RuntimeLauncher.lock) {
            // A call without arguments is published as an empty result, so the launcher still wakes.
            RuntimeLauncher.appletResults=arguments != null ? arguments : new Object[0];
            // notify wakes only one waiter; any others keep waiting.
            RuntimeLauncher.lock.notify();
        }
    }
}
