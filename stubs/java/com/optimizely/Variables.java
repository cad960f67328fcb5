// Stands in for the Optimizely SDK's Variables: a value an experiment could change.
package com.optimizely;

public class Variables {

    public static class LiveVariable<T> {

        private final T defaultValue;

        LiveVariable(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** With no experiment running, the default value. */
        public T get() {
            return defaultValue;
        }
    }
}
