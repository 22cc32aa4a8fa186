/*
 * Grid RecyclerView whose span count is recomputed on every measure pass from its own size. init
 * reads an optional column width and row height from XML attributes and installs a
 * GridLayoutManager that starts with one span. onMeasure lets the superclass measure first, then
 * divides the measured width by the column width in vertical mode, or the measured height by the
 * row height in horizontal mode. setOrientation switches which of the two sizes is used.
 */
package ua.com.quarirex.qsmart.iptv.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.com.quarirex.qsmart.iptv.R;

/**
 * RecyclerView that fits its span count to the column width or row height
 */

public class AutofitGridRecyclerView extends RecyclerView {
    /**
     * -1 means no attributes were given; a missing attribute reads as 0. Only a value above zero
     * changes the span count, so either case leaves one span.
     */
    private float columnWidth = -1;
    private float rowHeight = -1;
    private GridLayoutManager layoutManager;

    public AutofitGridRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitGridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutofitGridRecyclerView, 0, 0);

            try {
                columnWidth = array.getDimension(R.styleable.AutofitGridRecyclerView_columnWidth, 0);
                rowHeight = array.getDimension(R.styleable.AutofitGridRecyclerView_rowHeight, 0);
            } finally {
                array.recycle();
            }
        }

        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The superclass must measure first so that getMeasuredWidth and getMeasuredHeight hold
        // this pass's size.
        super.onMeasure(widthSpec, heightSpec);
        int spanCount = 1;

        if (layoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            if (columnWidth > 0) {
                // Example: a width of 1000px with columnWidth 300 gives floor(3.33) = 3 spans; a
                // width narrower than one column gives 0, which is raised to 1.
                spanCount = Math.max(1, (int) Math.floor(getMeasuredWidth() / columnWidth));
            }
        } else {
            if (rowHeight > 0) {
                spanCount = Math.max(1, (int) Math.floor(getMeasuredHeight() / rowHeight));
            }
        }

        layoutManager.setSpanCount(spanCount);
    }

    public void setOrientation(int orientation) {
        layoutManager.setOrientation(orientation);
    }
}
