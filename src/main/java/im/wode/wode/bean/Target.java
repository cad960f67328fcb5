/*
 * A subclass of Image that adds no fields or methods of its own.
 */
package im.wode.wode.bean;

public class Target extends Image {
}
