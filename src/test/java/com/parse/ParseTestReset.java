/*
 * Clears Parse's static state between tests: destroy if anything was initialised, then always the
 * eventually queue and both plugin registries.
 */
package com.parse;

/** Robolectric makes a new Application, so a new Parse.initialize, for every test. */
public class ParseTestReset {
    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // nothing was initialised
        } finally {
            Parse.eventuallyQueue = null;
            ParseCorePlugins.getInstance().reset();
            ParsePlugins.reset();
        }
    }
}
