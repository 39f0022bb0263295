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
            RuntimeLauncher.appletResults=arguments;
            // notify wakes only one waiter; any others keep waiting.
            RuntimeLauncher.lock.notify();
        }
    }
}
