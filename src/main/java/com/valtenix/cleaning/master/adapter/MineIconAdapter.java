/*
 * Shows each icon resource id with the label at the same index in the mine_items string array, so
 * that array must be ordered like the icon list given to the constructor.
 */
package com.valtenix.cleaning.master.adapter;

import androidx.annotation.NonNull;

import com.valtenix.cleaning.master.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class MineIconAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    public MineIconAdapter(List<Integer> dataArrays) {
        super(R.layout.item_mine, dataArrays);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Integer item) {
        helper.setImageResource(R.id.iv_item, item);
        helper.setText(R.id.tv_item, getContext().getResources().getStringArray(R.array.mine_items)[getItemPosition(item)]);
    }

}
