/*
 * Answers an applet's JavaScript bridge calls inside the runtime: navigator resolves to the same
 * object and browser to a fixed name. A call named by RuntimeLauncher.appletCallBack hands its
 * arguments to the launcher on a new thread through JsCallRunnable.
 */
package netscape.javascript;

import com.lorromex.runtime.RuntimeLauncher;

import java.applet.Applet;
import java.util.Arrays;

public class JSObject {
    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object getMember(String name) {
        if (name.equals("navigator")) {
            return this;
        } else if (name.equals("browser")) {
            return "SOM Runtime Plugin";
        }

        return null;
    }

    public Object call(String name, Object[] args) {
        System.out.println("func: "+name+Arrays.toString(args));

        if (name.equals(RuntimeLauncher.appletCallBack)) {
            new Thread(new JsCallRunnable(this, args)).start();
        }

        return null;
    }
}
