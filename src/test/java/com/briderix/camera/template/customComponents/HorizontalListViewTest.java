/*
 * Builds a HorizontalListView of twenty text items in a bare Robolectric activity, lays it out at
 * 200 by 48 pixels and drives it with raw touch events: a drag, then a tap, then a very long drag.
 * Scroll position and the positions reported to the item click listener are checked after each
 * gesture.
 */
package com.briderix.camera.template.customComponents;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

    private static void touch(View view, int action, long downTime, long time, float x) {
        // The y of 10 lies inside the 48-pixel height, and meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, 10, 0));
    }

    @Test
    public void dragScrollsSidewaysWithinTheRowAndTapsReportTheItemUnderThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalListView list = new HorizontalListView(activity, null);
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++)
            items[i] = "Item " + i;
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, items));
        final List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 48);
        // Reading child 19 right after layout expects all twenty items to be children at once.
        View fifth = list.getChildAt(5);
        View last = list.getChildAt(19);
        assertEquals(list.getChildAt(4).getRight(), fifth.getLeft());

        // The first drag goes down at 190, moves left 20 pixels at a time from 170 to 10 (nine
        // moves, times 30 to 190 ms), and goes up at 10, so 180 pixels in all.
        long now = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, now, now, 190);
        for (int x = 170; x >= 10; x -= 20)
            touch(list, MotionEvent.ACTION_MOVE, now, now + 200 - x, x);
        touch(list, MotionEvent.ACTION_UP, now, now + 200, 10);
        assertEquals(180, list.getScrollX());

        // fifth.getLeft() is in content coordinates, so subtracting the 180 scroll gives the
        // on-screen x one pixel inside item 5.
        touch(list, MotionEvent.ACTION_DOWN, now + 1000, now + 1000, fifth.getLeft() + 1 - 180);
        touch(list, MotionEvent.ACTION_UP, now + 1000, now + 1050, fifth.getLeft() + 1 - 180);
        assertEquals(5, (int) clicked.get(0));

        // a long drag stops at the end of the row
        touch(list, MotionEvent.ACTION_DOWN, now + 2000, now + 2000, 190);
        // Two hundred moves of 40 pixels each drag 8000 pixels, far past the row. The scroll must
        // stop at the last item's right edge minus the 200-pixel view width.
        for (int i = 1; i <= 200; i++)
            touch(list, MotionEvent.ACTION_MOVE, now + 2000, now + 2000 + i, 190 - i * 40);
        assertEquals(last.getRight() - 200, list.getScrollX());
    }
}
