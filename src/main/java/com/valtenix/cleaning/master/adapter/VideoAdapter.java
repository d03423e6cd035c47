/*
 * Lists videos with a thumbnail and a duration, and shows a compression status label on at most
 * one row: the one last passed to updateProgress. A progress of 100 shows "compression done", -100
 * shows "compression failed", and any other value shows "compressing" with a percentage.
 */
package com.valtenix.cleaning.master.adapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.List;

public class VideoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> {

    /**
     * -1 means no row shows a status yet.
     */
    private int playingPosition = -1;
    private int compressProgress;

    public VideoAdapter(List<MediaModel> dataArrays) {
        super(R.layout.item_video, dataArrays);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv = helper.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.getPath()).into(qiv);

        helper.setText(R.id.tv_item1, item.getDuration());

        // The label shows only when getItemPosition(item) equals the position last passed to updateProgress.
        int position = getItemPosition(item);
        TextView tv = helper.getView(R.id.tv_item2);
        if (position == playingPosition) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(compressProgress == 100 ? "压缩完成~" : compressProgress == -100 ? "压缩失败！" : "压缩中 " + compressProgress + "%");
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    public void updateProgress(int position, int progress) {
        // The row that showed the label until now is redrawn too, so it hides its label.
        if (playingPosition != -1 && playingPosition != position) {
            notifyItemChanged(playingPosition);
        }
        playingPosition = position;
        compressProgress = progress;
        notifyItemChanged(playingPosition);
    }

}
