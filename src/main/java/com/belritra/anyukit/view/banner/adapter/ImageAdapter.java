/*
 * Backs a banner with one full-size ImageView per BroadcastEntity, loading each image URL with a
 * grey placeholder. The scale mode is chosen when a view is created.
 */
package com.belritra.anyukit.view.banner.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritra.anyukit.R;
import com.belritra.anyukit.entity.BroadcastEntity;
import com.belritra.anyukit.picasso.PicassoUtils;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

/**
 * The server banners' images.
 */
public class ImageAdapter extends BannerAdapter<BroadcastEntity, ImageAdapter.ImageHolder> {
    /**
     * Read only in onCreateHolder, so it must be set before the banner creates its views; views
     * made earlier keep their mode.
     */
    private boolean mScaleXY;

    public ImageAdapter(List<BroadcastEntity> banners) {
        super(banners);
    }

    /**
     * Stretches the images over the whole banner, else crops them to it.
     */
    public void setScaleXY(boolean scaleXY) {
        mScaleXY = scaleXY;
    }

    public void updateData(List<BroadcastEntity> banners) {
        // Replaces the whole list and redraws every page.
        setDatas(banners);
        notifyDataSetChanged();
    }

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // Fills the banner page.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(mScaleXY ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(imageView);
    }

    @Override
    public void onBindView(ImageHolder holder, BroadcastEntity data, int position, int size) {
        // The placeholder colour shows until the image loads.
        PicassoUtils.loadImage(holder.itemView.getContext(), data.getImageUrl(), (ImageView) holder.itemView, R.color.color_c4c4c4);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(ImageView view) {
            super(view);
        }
    }
}
