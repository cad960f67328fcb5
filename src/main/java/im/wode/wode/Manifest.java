/*
 * Defines the permission name constant used by the push service for this package.
 */
package im.wode.wode;

public final class Manifest {
    public static final class permission {
        /**
         * 个推 service 对应的权限
         */
        public static final java.lang.String wode = "getui.permission.GetuiService.im.wode.wode";
    }
}
