/*
 * Lists large files with a name, a size and a check button, and keeps the checked files in its own
 * list. Tapping the check button toggles one file and tells the listener whether every row is now
 * checked. Tapping elsewhere on a row opens a bottom sheet with the file's name and path.
 * setAllChecked replaces the whole selection at once and redraws every row, but does not call the
 * listener.
 */
package com.valtenix.cleaning.master.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valtenix.cleaning.master.R;
import com.valtenix.cleaning.master.entity.LargeFileModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.ArrayList;
import java.util.List;

public class LargeFileAdapter extends BaseQuickAdapter<LargeFileModel, BaseViewHolder> implements OnItemClickListener {

    /**
     * Files are matched with the equals of LargeFileModel. getCheckModels hands out this same
     * list, so callers see the live selection and can change it.
     */
    private final ArrayList<LargeFileModel> selectedItems = new ArrayList<>();
    private LargeFileSelectListener selectListener;

    public LargeFileAdapter(List<LargeFileModel> dataArrays) {
        super(R.layout.item_large_file, dataArrays);
        setOnItemClickListener(this);
    }

    public void setAllChecked(boolean isSelectAll) {
        selectedItems.clear();
        if (isSelectAll) selectedItems.addAll(getData());
        notifyDataSetChanged();
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, LargeFileModel item) {
        helper.setText(R.id.tv_item1, item.getName());
        helper.setText(R.id.tv_item2, item.getSize());

        QMUIAlphaImageButton qib = helper.getView(R.id.qib_item);
        qib.setImageResource(selectedItems.contains(item) ? R.mipmap.ic_large_file_check_t : R.mipmap.ic_large_file_check_f);
        // The click listener is set again on every bind, so it captures the item and the button of
        // the row being drawn now.
        qib.setOnClickListener(v -> onItemCheckClick(item, qib, v));
    }

    private void onItemCheckClick(LargeFileModel item, QMUIAlphaImageButton qib, View view) {
        // Only the tapped button's image is swapped here; no notify call is made, so the row is
        // not rebound.
        if (selectedItems.contains(item)) {
            selectedItems.remove(item);
            qib.setImageResource(R.mipmap.ic_large_file_check_f);
            if (selectListener == null) return;
            selectListener.onSelectChanged(false);
        } else {
            selectedItems.add(item);
            qib.setImageResource(R.mipmap.ic_large_file_check_t);
            if (selectListener == null) return;
            // Reports true only once the count of checked files reaches the row count. With 3
            // files, checking the second gives false and checking the third gives true. Unchecking
            // always reports false.
            selectListener.onSelectChanged(selectedItems.size() == getItemCount());
        }
    }

    public ArrayList<LargeFileModel> getCheckModels() {
        return selectedItems;
    }

    public LargeFileAdapter setOnSelectChangeListener(LargeFileSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    @Override
    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, View view, int position) {
        LargeFileModel item = getItem(position);

        BottomSheetDialog bs = new BottomSheetDialog(getContext(), R.style.CustomDialog);
        bs.setContentView(R.layout.dialog_large_file);

        TextView name = bs.findViewById(R.id.tv_name);
        // findViewById on the dialog returns null if the layout lacks that id, so each view is
        // checked before use.
        if (name != null) {
            name.setText(item.getName());
        }

        TextView path = bs.findViewById(R.id.tv_path);
        if (path != null) {
            // The label "Path:" is followed by a line break, so the path itself sits on the next
            // line.
            path.setText("路径：\n");
            path.append(item.getPath());
        }

        TextView select = bs.findViewById(R.id.tv_know);
        if (select != null) {
            select.setOnClickListener(v -> bs.dismiss());
        }

        bs.show();
    }

    public interface LargeFileSelectListener {
        void onSelectChanged(boolean isAllSelect);
    }

}
