/*
 * Stand-in for the TableFixHeaders library's view, which is not served here: called members only.
 * It lays out every cell the adapter gives, the header row and column fixed at the top and left,
 * and a drag scrolls the body under them.
 */
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import java.util.ArrayList;
import java.util.List;

public class TableFixHeaders extends ViewGroup {
    private BaseTableAdapter _adapter;
    // row and column of each child, in child order
    private final List<int[]> _cells = new ArrayList<>();
    private int _scrollX, _scrollY, _lastX, _lastY;

    public TableFixHeaders(Context context) {
        super(context);
    }

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unlike the library, which keeps views only for visible cells and recycles them, this stub
     * builds every cell once, so changed data shows only after setAdapter is called again.
     */
    public void setAdapter(BaseTableAdapter adapter) {
        _adapter = adapter;
        removeAllViews();
        _cells.clear();
        // Body first, then the headers, so the headers are drawn over the scrolled body.
        for (int row = 0; row < adapter.getRowCount(); row++) {
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                addCell(row, column);
            }
        }
        for (int row = 0; row < adapter.getRowCount(); row++) {
            addCell(row, -1);
        }
        for (int column = -1; column < adapter.getColumnCount(); column++) {
            addCell(-1, column);
        }
        requestLayout();
    }

    private void addCell(int row, int column) {
        // convertView is always null here, so no view is reused; the library passes in recycled
        // views of the matching item view type.
        addView(_adapter.getView(row, column, null, this));
        _cells.add(new int[]{row, column});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            int[] cell = _cells.get(i);
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(_adapter.getWidth(cell[1]), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(_adapter.getHeight(cell[0]), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] cell = _cells.get(i);
            int left = offset(cell[1], true) - (cell[1] == -1 ? 0 : _scrollX);
            int top = offset(cell[0], false) - (cell[0] == -1 ? 0 : _scrollY);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Where column (or row) index starts: the header's size, then the sizes of those before it.
     */
    private int offset(int index, boolean isColumn) {
        int offset = 0;
        for (int i = -1; i < index; i++) {
            offset += isColumn ? _adapter.getWidth(i) : _adapter.getHeight(i);
        }
        return offset;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_adapter == null) {
            return false;
        }
        int x = (int) event.getX(), y = (int) event.getY();
        // Only a drag moves the body; the library also flings after the finger lifts, which this
        // stub does not.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int maxX = Math.max(0, offset(_adapter.getColumnCount(), true) - getWidth());
            int maxY = Math.max(0, offset(_adapter.getRowCount(), false) - getHeight());
            _scrollX = Math.max(0, Math.min(maxX, _scrollX + _lastX - x));
            _scrollY = Math.max(0, Math.min(maxY, _scrollY + _lastY - y));
            requestLayout();
        }
        _lastX = x;
        _lastY = y;
        return true;
    }
}
