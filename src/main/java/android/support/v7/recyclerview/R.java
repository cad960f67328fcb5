package android.support.v7.recyclerview;

/**
 * The R class an Android build generates for the RecyclerView library (its AAR ships none): the
 * library's ItemTouchHelper reads these, and they name the app's own copies of its resources
 * (res/values/recyclerview.xml).
 */
public final class R {

    public static final class dimen {
        public static int item_touch_helper_max_drag_scroll_per_frame =
                im.wode.wode.R.dimen.item_touch_helper_max_drag_scroll_per_frame;
        public static int item_touch_helper_swipe_escape_max_velocity =
                im.wode.wode.R.dimen.item_touch_helper_swipe_escape_max_velocity;
        public static int item_touch_helper_swipe_escape_velocity =
                im.wode.wode.R.dimen.item_touch_helper_swipe_escape_velocity;
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation =
                im.wode.wode.R.id.item_touch_helper_previous_elevation;
    }
}
