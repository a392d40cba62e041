// Stand-in for daimajia's item manager behind RecyclerSwipeAdapter.mItemManger: it remembers which
// adapter positions are open, so a recycled row shows its position's state, and it closes rows.
package com.daimajia.swipe;

import android.view.View;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class SwipeItemManager {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Map<SwipeLayout, Integer> positions = new WeakHashMap<>();

    private final SwipeLayout.SwipeListener tracker = new SwipeLayout.SwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // A row opened by a swipe is only recorded here; nothing closes the other open rows.
            // The library's manager starts in single mode, where opening one row closes all the
            // others, so here several rows can stay open until closeItem, closeAllItems or
            // closeAllExcept is called.
            Integer position = positions.get(layout);
            if (position != null) {
                openPositions.add(position);
            }
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(positions.get(layout));
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    };

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Ties the row's SwipeLayout to position and shows that position's open or closed state. */
    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        if (!positions.containsKey(layout)) {
            layout.addSwipeListener(tracker);
        }
        positions.put(layout, position);
        layout.setOpen(openPositions.contains(position), false);
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(positions.keySet())) {
            layout.close();
        }
    }

    public void closeItem(int position) {
        openPositions.remove(position);
        for (Map.Entry<SwipeLayout, Integer> e : new ArrayList<>(positions.entrySet())) {
            if (e.getValue() == position) {
                e.getKey().close();
            }
        }
    }

    public void closeAllExcept(SwipeLayout keep) {
        openPositions.retainAll(Collections.singleton(positions.get(keep)));
        for (SwipeLayout layout : new ArrayList<>(positions.keySet())) {
            if (layout != keep) {
                layout.close();
            }
        }
    }
}
