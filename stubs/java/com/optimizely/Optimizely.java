// Stands in for the Optimizely SDK (A/B experiments). No experiment runs here: events are
// dropped and every live variable answers its default value.
package com.optimizely;

public class Optimizely {

    public static void trackEvent(String event) {
    }

    public static Variables.LiveVariable<String> stringForKey(String key, String defaultValue) {
        return new Variables.LiveVariable<String>(defaultValue);
    }
}
