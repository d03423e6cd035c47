/*
 * Shows a grid of photos and videos loaded with Glide, where tapping a tile toggles it in a
 * selection capped at 20 items. Videos are told apart by a nonzero flag and also show their
 * duration. The selection lives in this adapter, and getCheckModels returns that live list.
 */
package com.valtenix.cleaning.master.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2;

import java.util.ArrayList;
import java.util.List;

public class PickerMediaAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();

    public PickerMediaAdapter(List<MediaModel> dataArrays) {
        super(R.layout.item_picker_media, dataArrays);
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        QMUIRadiusImageView2 qiv = helper.getView(R.id.qiv2_item);
        Glide.with(getContext()).load(item.getPath()).into(qiv);

        ImageView iv = helper.getView(R.id.iv_item);
        // The check mark is worked out again on every bind because rows are recycled.
        iv.setImageResource(selectedItems.contains(item) ? R.mipmap.ic_media_check_t : R.mipmap.ic_media_check_f);

        TextView tv = helper.getView(R.id.tv_item);
        // flag 0 marks a photo, which has no duration
        if (item.getFlag() == 0) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(item.getDuration());
        }
    }

    public ArrayList<MediaModel> getCheckModels() {
        return selectedItems;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel mediaModel = getItem(position);
        if (selectedItems.contains(mediaModel)) selectedItems.remove(mediaModel);
        else {
            // Unchecking is always allowed; only adding is capped. With 20 already chosen, tapping
            // a 21st shows a dialog saying at most 20 photos, or at most 20 videos, picked by the
            // tapped item's flag. It then returns before any change or redraw.
            if (selectedItems.size() >= 20) {
                String mediaType = mediaModel.getFlag() == 0 ? "张图片" : "个视频";
                com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder builder = new com.qmuiteam.qmui.widget.dialog.QMUIDialog.MessageDialogBuilder(getContext());
                builder.setMessage("最多20" + mediaType + "！");
                builder.addAction("确定", (dialog, index) -> dialog.dismiss());
                builder.show();
                return;
            } else selectedItems.add(mediaModel);
        }
        // Only the tapped tile is redrawn to update its check mark.
        notifyItemChanged(position);
    }

}
