/*
 * Stand-in for the unserved library com.chauthai.swipereveallayout: keeps the open or closed
 * state of swipe rows per id, so a recycled SwipeRevealLayout bound to an id shows that id's
 * state; with open-only-one set, opening one row closes every other open row.
 */
package com.chauthai.swipereveallayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ViewBinderHelper {

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();
    private boolean openOnlyOne;

    /** Shows the state kept for id in layout, and keeps the state the user drags it to. */
    public void bind(SwipeRevealLayout layout, final String id) {
        layouts.values().remove(layout);
        layouts.put(id, layout);
        layout.setOpen(openIds.contains(id), false);
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout changed, boolean open) {
                if (!open) {
                    openIds.remove(id);
                    return;
                }
                if (openOnlyOne) {
                    for (String other : new ArrayList<>(openIds)) {
                        SwipeRevealLayout otherLayout = layouts.get(other);
                        if (otherLayout != null && otherLayout != changed) {
                            otherLayout.setOpen(false, true);
                        }
                    }
                    openIds.clear();
                }
                openIds.add(id);
            }
        });
    }

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }
}
