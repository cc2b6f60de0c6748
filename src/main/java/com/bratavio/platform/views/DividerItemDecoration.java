/*
 * Reserves space below RecyclerView rows and paints a divider drawable into that space. In simple
 * mode every row gets a divider of list_item_divider_height. In advanced mode the adapter must
 * implement DividerAdapter, and only rows whose item is enabled get space; the taller header
 * divider is used when the following item is selected. getItemOffsets and onDraw apply the same
 * rules, so what is drawn fills the space that was reserved. headerDrawn is shared between the two
 * methods and becomes true once a header divider is chosen.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bratavio.platform.holders.SelectionState;
import com.bratavio.platform.ui.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int dividerHeight;
    private final Drawable divider;
    /**
     * The header height and header drawable stay 0 and null unless advanced mode is on, and they
     * are read only on the advanced paths.
     */
    private int headerHeight = 0;
    private Drawable headerDivider = null;
    private boolean headerDrawn;
    private Paint paint;
    private final boolean advancedMode;

    public DividerItemDecoration(Context context, boolean advancedMode) {
        this.advancedMode = advancedMode;
        // Adding 0.5 before the int cast rounds to the nearest pixel, so a 1.6px dimension gives
        // (int) 2.1 = 2 rather than 1.
        dividerHeight = (int) (context.getResources().getDimension(R.dimen.list_item_divider_height) + 0.5f);
        divider = context.getResources().getDrawable(R.drawable.list_item_divider);
        if (advancedMode) {
            headerHeight = (int) (context.getResources().getDimension(R.dimen.list_header_divider_height) + 0.5f);
            headerDivider = context.getResources().getDrawable(R.drawable.list_header_divider);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(context.getResources().getColor(R.color.activity_background_color));
        }
        headerDrawn = false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Simple mode ignores the adapter and gives every child the same bottom offset.
        if (!advancedMode) { // show divider for all the items list
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            // in advanced mode only enabled items reserve space; the space is
            // the header divider height when the next item is selected
            RecyclerView.Adapter adapter = parent.getAdapter();
            // With no adapter attached, outRect is left untouched, so no space is reserved.
            if (adapter != null) {
                // An adapter that does not implement DividerAdapter fails fast here and again in
                // onDraw.
                if (!(adapter instanceof DividerAdapter)) {
                    throw new RuntimeException("If you are using advanced mode in DividerItemDecoration,"
                            + " then RecyclerView adapter must implement IDividerAdapter interface.");
                }
                DividerAdapter dividerAdapter = (DividerAdapter) adapter;
                // Despite its name, this holds the view's adapter position, which is -1 while the
                // view has no position; such views get no offset.
                int childCount = parent.getChildAdapterPosition(view);
                if (-1 != childCount) {
                    // Disabled items reserve no space, and onDraw likewise draws nothing under
                    // them.
                    if (dividerAdapter.getItem(childCount).enabled) {
                        if (childCount + 1 < adapter.getItemCount()) {
                            // For example, if item 3 is enabled and item 4 is selected, row 3 gets
                            // headerHeight instead of dividerHeight.
                            if (dividerAdapter.getItem(childCount + 1).selected) {
                                headerDrawn = true;
                                outRect.set(0, 0, 0, headerHeight);
                            } else {
                                outRect.set(0, 0, 0, dividerHeight);
                            }
                        } else {
                            // The last item has no next item to check, so it gets a plain divider
                            // whichever way headerDrawn is set.
                            if (headerDrawn) {
                                outRect.set(0, 0, 0, dividerHeight);
                            } else {
                                outRect.set(0, 0, 0, dividerHeight);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the full width of the RecyclerView, starting at x = 0.
        int left = 0;
        int right = parent.getWidth();
        int childCount = parent.getChildCount();
        if (!advancedMode) { // show divider for all the items list
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // Each divider starts at the child's bottom edge, inside the offset reserved by
                // getItemOffsets.
                int top = child.getBottom();
                int bottom = top + dividerHeight;
                drawDivider(c, left, top, right, bottom);
            }
        } else {
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                if (!(adapter instanceof DividerAdapter)) {
                    throw new RuntimeException("If you are using advanced mode in DividerItemDecoration,"
                            + " then RecyclerView adapter must implement IDividerAdapter interface.");
                }
                DividerAdapter dividerAdapter = (DividerAdapter) adapter;
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int top = child.getBottom();
                    int adapterPosition = parent.getChildAdapterPosition(child);
                    if (-1 != adapterPosition) {
                        // Bounds check before getItem, since the child's position may exceed the
                        // current item count.
                        if (adapterPosition < adapter.getItemCount()) {
                            if (dividerAdapter.getItem(adapterPosition).enabled) {
                                if (adapterPosition + 1 < adapter.getItemCount()) {
                                    int bottom = 0;
                                    // This is the same selected-next-item rule as in
                                    // getItemOffsets, so the header drawable fills exactly the
                                    // headerHeight space.
                                    if (dividerAdapter.getItem(adapterPosition + 1).selected) {
                                        headerDrawn = true;
                                        bottom = top + headerHeight;
                                        drawHeaderDivider(c, left, top, right, bottom);
                                    } else {
                                        bottom = top + dividerHeight;
                                        drawDivider(c, left, top, right, bottom);
                                    }
                                } else {
                                    if (headerDrawn) {
                                        int bottom = top + dividerHeight;
                                        drawDivider(c, left, top, right, bottom);
                                    } else {
                                        int bottom = top + dividerHeight;
                                        drawDivider(c, left, top, right, bottom);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawDivider(Canvas c, int left, int top, int right, int bottom) {
        // The same drawable instance is reused for every row, so its bounds must be reset before
        // each draw.
        divider.setBounds(left, top, right, bottom);
        // draw drawable
        divider.draw(c);
    }

    private void drawHeaderDivider(Canvas c, int left, int top, int right, int bottom) {
        headerDivider.setBounds(left, top, right, bottom);
        headerDivider.draw(c);
    }

    // adapter used to draw dividers
    public interface DividerAdapter<ITEM extends SelectionState> {
        /**
         * Must return a non-null item for every position below getItemCount, because the
         * decoration reads its enabled and selected fields directly.
         */
        ITEM getItem(int position);
    }
}
