/*
 * Gives every RecyclerView item the same spacing on all four sides. The spacing comes either as a
 * pixel count or from a dimension resource, so two neighbouring items end up twice that distance
 * apart.
 */
package fmradio.radio.henilshahapps.remote.datalogs;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.recyclerview.widget.RecyclerView;

public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public ItemOffsetDecoration(final Context context, @DimenRes int itemOffsetId) {
        // Turns the dimension resource into whole pixels with getDimensionPixelSize, then
        // delegates to the pixel constructor.
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    public ItemOffsetDecoration(final int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent,
        final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Replaces whatever offsets the superclass set; for example, a spacing of 8 gives left,
        // top, right and bottom of 8 px each.
        outRect.set(spacing, spacing, spacing, spacing);
    }

}
