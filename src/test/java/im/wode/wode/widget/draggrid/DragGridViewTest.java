/*
 * Robolectric tests of DragGridView. The grid is one row of four 80 x 100 px cells from an adapter
 * defined inline, with a DeleteBtn below it as the drop target for deletion. Long-press drags move
 * or delete items. The adapter's reorderItems and deleteItem change the shared items list
 * directly, so the tests assert that list together with the events from the rearranged listener.
 */
package im.wode.wode.widget.draggrid;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.wode.wode.widget.Gestures;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DragGridViewTest {

    /**
     * A mutable copy is needed because a list from Arrays.asList is fixed-size and would throw on
     * add or remove.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("A", "B", "C", "D"));
    private final List<String> heard = new ArrayList<>();
    private DragGridView grid;

    /** Four cells of 80 x 100 px in one row, the delete button (100 px high) under them. */
    @Before
    public void showGrid() {
        Context context = RuntimeEnvironment.getApplication();
        grid = new DragGridView(context, null);
        // Four columns in 320 px give 80 px columns, which match the cell widths.
        grid.setNumColumns(4);
        grid.setAdapter(new Adapter());
        grid.setOnRearrangedListener((from, to) -> heard.add("moved " + from + " to " + to));
        DeleteBtn delete = new DeleteBtn(context, null);
        // The grid is told which view is its delete target; the vertical root places that view at
        // y 100 to 200, directly below the grid.
        grid.setDeleteView(delete);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(320, 100));
        root.addView(delete, new LinearLayout.LayoutParams(320, 100));
        Gestures.show(root);
    }

    @Test
    public void aLongPressedItemMovesWhereItIsDropped() {
        // The press at x 40 falls in "A" (0 to 80) and the drop at x 200 falls in "C" (160 to
        // 240), so "A" moves to index 2.
        Gestures.longPressDrag(grid, 40, 50, 160, 0);
        assertEquals(Arrays.asList("B", "C", "A", "D"), items);
        assertEquals(Arrays.asList("moved 0 to 2"), heard);
    }

    @Test
    public void anItemDroppedOnTheDeleteButtonIsDeleted() {
        // x 120 falls in "B", and the drop at y 150 is below the grid's bottom edge at 100, over
        // the delete button, so "B" is removed and no move is reported.
        Gestures.longPressDrag(grid, 120, 50, 0, 100);
        assertEquals(Arrays.asList("A", "C", "D"), items);
        assertEquals(Collections.emptyList(), heard);
    }

    private class Adapter extends BaseAdapter implements DragGridBaseAdapter {
        @Override
        public void reorderItems(int oldPosition, int newPosition) {
            // Removes the item and then inserts it at the new index; for (0, 2), ABCD becomes BCD
            // and then BCAD.
            items.add(newPosition, items.remove(oldPosition));
        }

        @Override
        public void setHideItem(int hidePosition) {
            // Only the view is refreshed here; the test does not track which item is hidden.
            notifyDataSetChanged();
        }

        @Override
        public void deleteItem(int position) {
            // remove(int) removes by index, and the refresh that follows lets the grid show the
            // shorter list.
            items.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is made on every call, ignoring convertView, which is enough for four
            // items.
            TextView cell = new TextView(parent.getContext());
            cell.setText(items.get(position));
            cell.setLayoutParams(new AbsListView.LayoutParams(80, 100));
            return cell;
        }
    }
}
