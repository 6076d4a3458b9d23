// Stand-in for the maker's asm library (not served by any registry): an instrumentation hook that does nothing here.
package com.lantalio.asm.dispatcher;

public class QASMDispatcher {

    public static void dispatchVirtualMethod(Object target, Object arg, String signature) {
    }
}
