// Stands in for RongCloud's AnnotationNotFoundException: a message type that cannot be registered.
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {

    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
