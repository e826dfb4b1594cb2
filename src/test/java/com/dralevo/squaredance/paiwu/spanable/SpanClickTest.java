/*
 * Builds a LikeListView from a LikeListAdapter holding two names and finds the PositionClickable
 * spans in its text. It calls their onClick directly to see which positions reach the
 * IPositionClick listener.
 */
package com.dralevo.squaredance.paiwu.spanable;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;

import com.dralevo.squaredance.paiwu.adapter.LikeListAdapter;
import com.dralevo.squaredance.paiwu.entity.LikeItem;
import com.dralevo.view.LikeListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Clickable names: a tap reports the name's position, but not the tap that ends a long press. */
@RunWith(RobolectricTestRunner.class)
public class SpanClickTest {

    @Test
    public void nameTapReportsItsPositionExceptAfterALongPress() {
        LikeListView likes = new LikeListView(RuntimeEnvironment.getApplication());
        LikeListAdapter adapter = new LikeListAdapter();
        adapter.setDatas(Arrays.asList(new LikeItem("10001", "王老师", null), new LikeItem("10002", "李阿姨", null)));
        likes.setAdapter(adapter);
        final List<Integer> clicked = new ArrayList<Integer>();
        likes.setSpanClickListener(new IPositionClick() {
            @Override
            public void onClick(int position) {
                clicked.add(position);
            }
        });

        Spanned text = (Spanned) likes.getText();
        PositionClickable[] names = text.getSpans(0, text.length(), PositionClickable.class);
        assertEquals(2, names.length);
        // Span 1 covers the second name, so the spans come back in adapter order and each carries
        // its item's position.
        assertEquals("李阿姨", text.subSequence(text.getSpanStart(names[1]), text.getSpanEnd(names[1])).toString());

        names[1].onClick(likes);
        // Once a long press is flagged, the tap on the first name is dropped, so only position 1
        // is recorded.
        likes.setLongPress(true);
        names[0].onClick(likes);
        assertEquals(Arrays.asList(1), clicked);
    }
}
