/*
 * Shows a list of VideoModel items as rows inflated from item_video, with each row's title set
 * from the item and its picture loaded from imglink by Picasso. Tapping a row passes that row's
 * item to the CvClick listener, if one has been registered. adAdapter reuses the nested Holder for
 * its carousel rows.
 */
package com.calvavo.lzy.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvavo.lzy.R;
import com.calvavo.lzy.model.VideoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    /**
     * Kept by reference, not copied, so later changes the owner makes to this list show in
     * getItemCount and in later binds.
     */
    private ArrayList<VideoModel> videoModelArrayList;
    /**
     * Null until onCvItemClickListener is called; taps before then do nothing.
     */
    private CvClick cvClick;

    public VideoAdapter(ArrayList<VideoModel> videoModelArrayList) {
        this.videoModelArrayList = videoModelArrayList;
    }

    public interface CvClick {
        void onCvItemclick(VideoModel videoModel);
    }

    public void onCvItemClickListener(CvClick cvClick) {
        this.cvClick = cvClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final VideoModel videoModel = videoModelArrayList.get(position);
        holder.bind(videoModel);
        // A fresh listener is set on every bind, so a recycled row always reports the item it
        // shows now, not the one it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener registered after binding still
                // receives taps.
                if (cvClick != null) {
                    cvClick.onCvItemclick(videoModel);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoModelArrayList.size();
    }

    /** One row of either list: the title and the picture from imglink. */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
        }

        void bind(VideoModel videoModel) {
            title.setText(videoModel.getTitle());
            Picasso.with(itemView.getContext()).load(videoModel.getImglink()).into(image);
        }
    }
}
