/*
 * Feeds the carousel: it binds a list of adModel items into rows inflated from item_ad, but it
 * builds and fills them with VideoAdapter.Holder. That works because adModel extends VideoModel,
 * so bind shows only title and image, never adlink. Taps go to this class's own CvClick, which
 * receives the adModel. The nested decoration draws one dot per item under the list and fills the
 * dot of the first visible item.
 */
package com.calvavo.lzy.adapter;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvavo.lzy.R;
import com.calvavo.lzy.model.adModel;

import java.util.ArrayList;

/**
 * Because rows use VideoAdapter.Holder, item_ad must contain the title and image ids; otherwise
 * findViewById returns null and bind throws.
 */
public class adAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    private ArrayList<adModel> adModelArrayList;
    private CvClick cvClick;

    public adAdapter(ArrayList<adModel> adModelArrayList) {
        this.adModelArrayList = adModelArrayList;
    }

    public interface CvClick {
        void onCvItemclick(adModel adModel);
    }

    public void onCvItemClickListener(CvClick cvClick) {
        this.cvClick = cvClick;
    }

    @NonNull
    @Override
    public VideoAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoAdapter.Holder holder, int position) {
        final adModel adModel = adModelArrayList.get(position);
        // bind takes a VideoModel, and the adModel is passed as one, so adlink is left for the
        // click listener to use.
        holder.bind(adModel);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cvClick != null) {
                    cvClick.onCvItemclick(adModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return adModelArrayList.size();
    }

    /** One dot a carousel item, under the carousel; the dot of the item in view is filled. */
    public static class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
        /**
         * The dot radius is 4 dp in pixels, taken from the system display density, not the view's
         * context. For example, density 2.0 gives 8 px.
         */
        private final float radius = 4 * Resources.getSystem().getDisplayMetrics().density;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CirclePagerIndicatorDecoration() {
            paint.setColor(Color.DKGRAY);
            // The stroke width is used only for the outlined dots of items that are not in view.
            paint.setStrokeWidth(radius / 2);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every item gets a bottom gap of four radii (32 px at density 2), which leaves room
            // for the dots.
            outRect.bottom = (int) (radius * 4);
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // With no adapter the count is 0, and the loop draws nothing.
            int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // This cast requires a LinearLayoutManager. When no item is visible, the call gives
            // -1, so no dot is filled.
            int active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
            float spacing = radius * 4;
            // Centres the row of dots, spaced four radii apart. For example, with width 1080,
            // radius 8 and 3 items: (1080 - 32*2)/2 = 508, then 540 and 572, which centres them on
            // 540.
            float x = (parent.getWidth() - spacing * (count - 1)) / 2;
            for (int i = 0; i < count; i++, x += spacing) {
                // The style is set for every dot because one Paint is shared by all of them.
                paint.setStyle(i == active ? Paint.Style.FILL : Paint.Style.STROKE);
                // Dot centres sit two radii above the bottom edge of the list.
                c.drawCircle(x, parent.getHeight() - radius * 2, radius, paint);
            }
        }
    }
}
