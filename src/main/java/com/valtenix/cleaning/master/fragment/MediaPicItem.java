package com.valtenix.cleaning.master.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.MediaModel;

/**
 * One picture of the compression pager. The picture travels in the arguments, so the page
 * survives being recreated by the system.
 */
public class MediaPicItem extends PageFragment {
    private static final String ARG_MEDIA = "media";

    /** For the system's re-creation only. */
    public MediaPicItem() {
    }

    public MediaPicItem(MediaModel media) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA, media);
        setArguments(args);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_media_pic;
    }

    @Override
    protected void initViews(View view) {
        MediaModel media = (MediaModel) requireArguments().getSerializable(ARG_MEDIA);
        ImageView picture = view.findViewById(R.id.iv_pic);
        if (media != null) {
            Glide.with(this).load(media.getPath()).into(picture);
        }
    }
}
