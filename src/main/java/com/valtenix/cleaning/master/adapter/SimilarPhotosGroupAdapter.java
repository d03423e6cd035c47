/*
 * Shows groups of similar photos, one row per group, each with a date header and a horizontal list
 * driven by a new SimilarPhotoAdapter. Checks made in any child flow back through
 * onChildSelectChanged into one shared selection and byte total, which are reported to the
 * listener. removeEmptyGroups then strips the selected photos out of their groups and drops any
 * group that no longer holds at least two.
 */
package com.valtenix.cleaning.master.adapter;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.MediaModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("ALL")
public class SimilarPhotosGroupAdapter extends BaseQuickAdapter<ArrayList<MediaModel>, BaseViewHolder> {

    private final ArrayList<MediaModel> selectedItems = new ArrayList<>();
    private GroupSelectListener selectListener;
    private long totalSize = 0;

    public SimilarPhotosGroupAdapter(List<ArrayList<MediaModel>> dataArrays) {
        super(R.layout.item_similar_photos, dataArrays);
    }

    /**
     * Removes the selected photos from each group list in place, so the group lists themselves
     * change. A group left with one photo or none is dropped: a group of 3 with 2 selected keeps 1
     * and is dropped, while a group of 4 with 1 selected keeps 3. The selection and total are then
     * reset, because the photos they referred to are gone.
     */
    public void removeEmptyGroups() {
        ArrayList<ArrayList<MediaModel>> emptyGroups = new ArrayList<>();
        for (ArrayList<MediaModel> models : getData()) {
            ArrayList<MediaModel> already = new ArrayList<>();

            for (MediaModel model : models) {
                if (selectedItems.contains(model)) {
                    already.add(model);
                }
            }

            models.removeAll(already);
            System.out.println("itemArray: " + models.size());

            if (models.size() <= 1) {
                emptyGroups.add(models);
            }
        }
        getData().removeAll(emptyGroups);
        selectedItems.clear();
        totalSize = 0;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ArrayList<MediaModel> item) {
        RecyclerView rv = helper.getView(R.id.recycler_item);
        SimilarPhotoAdapter adapter = new SimilarPhotoAdapter(item);
        // It starts from the photos of this group that are already selected, so a row bound again
        // keeps its checks.
        for (MediaModel model : item) {
            if (selectedItems.contains(model)) {
                adapter.getSelectedItems().add(model);
            }
        }
        adapter.setOnSelectChangeListener((isSelected, m) -> onChildSelectChanged(isSelected, m));

        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
        ((SimpleItemAnimator) rv.getItemAnimator()).setSupportsChangeAnimations(false);

        TextView qtv = (QMUIAlphaTextView) helper.findView(R.id.qtv_item);
        Calendar c = Calendar.getInstance();
        // The header date comes from the first photo's file modification time, so each group must
        // hold at least one photo. The month is written without padding and the day with two
        // digits.
        c.setTimeInMillis(new File(item.get(0).getPath()).lastModified());
        qtv.setText(new SimpleDateFormat("yyyy-M-dd", Locale.CHINA).format(c.getTime()));
    }

    private void onChildSelectChanged(boolean isSelected, MediaModel item) {
        // True means the child removed the photo; its size is read from the file again to subtract
        // it.
        if (isSelected) {
            selectedItems.remove(item);
            totalSize -= new File(item.getPath()).length();
        } else {
            selectedItems.add(item);
            totalSize += new File(item.getPath()).length();
        }

        if (selectListener != null) {
            selectListener.onSelectChanged(selectedItems.size(), totalSize);
        }
    }

    public ArrayList<MediaModel> getSelectedItems() {
        return selectedItems;
    }

    public SimilarPhotosGroupAdapter setOnSelectChangeListener(GroupSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public interface GroupSelectListener {
        void onSelectChanged(int selectCount, long selectSize);
    }

}
