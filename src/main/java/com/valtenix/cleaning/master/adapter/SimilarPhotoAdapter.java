/*
 * Shows one group of similar photos with Glide and a check mark on each photo, and toggles a
 * photo's selection on tap. It owns only this group's selection list, which a parent adapter can
 * fill through getSelectedItems before binding. It reports each toggle to the listener together
 * with the photo involved.
 */
package com.valtenix.cleaning.master.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SimilarPhotoAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private SimilarPhotoSelectListener selectListener;

    public SimilarPhotoAdapter(List<MediaModel> dataArrays) {
        super(R.layout.item_similar_photo, dataArrays);
        setOnItemClickListener(this);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView iv1 = helper.getView(R.id.iv_item1);
        ImageView iv2 = helper.getView(R.id.iv_item2);

        Glide.with(getContext()).load(item.getPath()).into(iv1);
        iv2.setImageResource(selectedItems.contains(item) ? R.mipmap.ic_similar_photo_check_t : R.mipmap.ic_similar_photo_check_f);
    }

    /**
     * Returns the live list, not a copy; adding to it before the list is drawn makes those photos
     * appear checked.
     */
    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public SimilarPhotoAdapter setOnSelectChangeListener(SimilarPhotoSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            if (selectListener != null) {
                // The flag passed is true when the tap removed a photo that had been selected, and
                // false when the tap added one. It gives the state before the tap.
                selectListener.onSelectChanged(true, item);
            }
        } else {
            selectedItems.add(item);
            if (selectListener != null) {
                selectListener.onSelectChanged(false, item);
            }
        }
        notifyItemChanged(position);
    }

    public interface SimilarPhotoSelectListener {
        void onSelectChanged(boolean isSelected, MediaModel item);
    }

}
