/*
 * Shows screenshots with a check mark and tracks the checked ones together with the sum of their
 * file sizes in bytes. Row taps and selectAll both update the list and the running total. They
 * then tell the listener whether every row is checked, how many are, and their total size.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotAdapter extends BaseQuickAdapter<MediaModel, BaseViewHolder> implements OnItemClickListener {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private ScreenshotSelectListener selectListener;
    /**
     * Running byte total of the checked files, read with File.length, which gives 0 for a file
     * that does not exist.
     */
    private long totalSize = 0;

    public ScreenshotAdapter(List<MediaModel> dataArrays) {
        super(R.layout.item_screenshot, dataArrays);
        setOnItemClickListener(this);
    }

    public void selectAll(boolean isSelectAll) {
        selectedItems.clear();
        totalSize = 0;

        if (isSelectAll) {
            selectedItems.addAll(getData());
            // The total is rebuilt from zero rather than adjusted, because the selection was just
            // cleared.
            for (MediaModel m : getData()) totalSize += new File(m.getPath()).length();
        }

        if (selectListener != null) {
            // With no data, selecting all still reports true, because 0 checked equals 0 rows.
            selectListener.onSelectChanged(selectedItems.size() == getItemCount(), selectedItems.size(), totalSize);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, MediaModel item) {
        ImageView iv1 = helper.getView(R.id.iv_item1);
        Glide.with(getContext()).load(item.getPath()).into(iv1);

        ImageView iv2 = helper.getView(R.id.iv_item2);
        iv2.setImageResource(selectedItems.contains(item) ? R.mipmap.ic_similar_photo_check_t : R.mipmap.ic_similar_photo_check_f);
    }

    public ArrayList<MediaModel> getCheckModels() {
        return selectedItems;
    }

    public ScreenshotAdapter setOnSelectChangeListener(ScreenshotSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
        MediaModel item = getItem(position);
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            // Sizes are read from disk again on each toggle. With files of 1000 and 500 bytes both
            // checked, unchecking the 500-byte one reports (false, 1, 1000).
            totalSize -= new File(item.getPath()).length();
            if (selectListener != null) {
                selectListener.onSelectChanged(false, selectedItems.size(), totalSize);
            }
        } else {
            selectedItems.add(item);
            totalSize += new File(item.getPath()).length();
            if (selectListener != null) {
                selectListener.onSelectChanged(selectedItems.size() == getItemCount(), selectedItems.size(), totalSize);
            }
        }
        notifyItemChanged(position);
    }

    public interface ScreenshotSelectListener {
        void onSelectChanged(boolean isAllSelect, int selectCount, long selectSize);
    }

}
