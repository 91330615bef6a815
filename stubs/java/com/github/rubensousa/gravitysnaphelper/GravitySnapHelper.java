/*
 * Stand-in for the GravitySnapHelper library, whose served builds need AndroidX and so can't
 * extend the support library's SnapHelper. Only the gravity the app uses (Gravity.START) is done:
 * a fling or scroll settles with the first visible item on the start edge.
 */
package com.github.rubensousa.gravitysnaphelper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GravitySnapHelper extends LinearSnapHelper {

    public GravitySnapHelper(int gravity) {
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager lm, View target) {
        OrientationHelper helper = helper(lm);
        int distance = helper.getDecoratedStart(target) - helper.getStartAfterPadding();
        return lm.canScrollHorizontally() ? new int[]{distance, 0} : new int[]{0, distance};
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager lm) {
        if (!(lm instanceof LinearLayoutManager)) {
            return super.findSnapView(lm);
        }
        LinearLayoutManager llm = (LinearLayoutManager) lm;
        int first = llm.findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return null;
        }
        View view = llm.findViewByPosition(first);
        OrientationHelper helper = helper(lm);
        // A first item scrolled more than half out of view gives way to the next one.
        if (helper.getDecoratedEnd(view) - helper.getStartAfterPadding() < helper.getDecoratedMeasurement(view) / 2
                && first + 1 < llm.getItemCount()) {
            return llm.findViewByPosition(first + 1);
        }
        return view;
    }

    private static OrientationHelper helper(RecyclerView.LayoutManager lm) {
        return lm.canScrollHorizontally() ? OrientationHelper.createHorizontalHelper(lm)
                : OrientationHelper.createVerticalHelper(lm);
    }
}
