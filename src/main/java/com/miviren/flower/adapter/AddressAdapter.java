/*
 * Lists saved delivery addresses, one row each, with name, phone, address and a radio button
 * marking the default address. The adapter is its own click handler for four controls per row. It
 * stores the row position in each control's tag, then reads it back on click and reports it with
 * an action code to the registered onOperaionListener. The owner changes the data through delete
 * and reset, and both of them refresh the list.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * 收货地址适配器
 */
public class AddressAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Action codes for onOperaionListener.operation, as onClick sends them.
     */
    public static final int CONFIRM = 0;// 确认
    public static final int MODIFY = 1;// 修改
    public static final int DELETE = 2;// 删除
    public static final int SELETE = 3;// 选择
    private LayoutInflater mInflater;
    private Context context;
    private List<AddressBean> mDataList;
    private ListView mListView;
    /**
     * Must be set through setListener before any row is tapped, because onClick calls it without a
     * null check.
     */
    private onOperaionListener listener;

    public onOperaionListener getListener() {
        return listener;
    }

    public void setListener(onOperaionListener listener) {
        this.listener = listener;
    }

    public AddressAdapter(Context context, List<AddressBean> mAddressList) {
        this(context, mAddressList, null);
    }

    /**
     * The three-argument form stores a ListView reference; the two-argument form passes null for
     * it.
     */
    public AddressAdapter(Context context, List<AddressBean> mAddressList,
                          ListView mAddressListView) {
        this.context = context;
        this.mDataList = mAddressList;
        this.mInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mListView = mAddressListView;
    }

    @Override
    public int getCount() {
        // A null list reads as empty here and in getItem. bindData, delete and reset still assume
        // their own preconditions.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList == null ? null : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is offered. That is why bindView must reset every view
        // state it touches.
        convertView = convertView == null ? mInflater.inflate(
                R.layout.address_item, null) : convertView;

        return bindView(position, convertView);

    }

    private View bindView(int position, View convertView) {

        TextView receiver = ViewHolder.get(convertView,
                R.id.address_receiver_name);

        TextView phone = ViewHolder.get(convertView,
                R.id.address_phone);

        TextView address = ViewHolder.get(convertView,
                R.id.address_detail);

        RelativeLayout expandLayer = ViewHolder.get(
                convertView, R.id.address_expand);

        LinearLayout item_layout = ViewHolder.get(convertView,
                R.id.address_item_layout);

        RadioButton submit = ViewHolder.get(convertView,
                R.id.address_subimt);

        TextView modify = ViewHolder.get(convertView,
                R.id.address_modify);

        TextView delete = ViewHolder.get(convertView,
                R.id.address_delete);

        // Tags and listeners are reapplied on every bind, so a recycled row always reports its
        // current position, not the position of its earlier use.
        setOnclickListener(position, submit, modify, delete, item_layout);

        bindData(position, item_layout, receiver, phone,
                address, expandLayer, submit);

        return convertView;

    }

    /**
     * Both branches set the background and the radio state. A recycled row that once showed the
     * default address can't keep that look. A null entry leaves the old texts in place.
     */
    private void bindData(int position,
                          LinearLayout itemLayout, TextView receiver,
                          TextView phone, TextView address,
                          RelativeLayout expadLayer, RadioButton submit) {

        AddressBean data = mDataList.get(position);
        if (data != null) {
            receiver.setText(data.getName());
            phone.setText(data.getPhone());
            address.setText(data.getAddress());
            if (data.isDefault()) {
                itemLayout.setBackgroundResource(R.drawable.address_item_bg_select);
                submit.setChecked(true);
            } else {
                itemLayout.setBackgroundResource(R.drawable.address_item_bg_normal);
                submit.setChecked(false);
            }

        }

    }

    private void setOnclickListener(int position, RadioButton submit,
                                    TextView modify, TextView delete, LinearLayout item_layout) {
        // One shared listener serves all rows, so the tag is the only link from a clicked control
        // back to its data index.
        submit.setTag(position);
        delete.setTag(position);
        modify.setTag(position);
        item_layout.setTag(position);
        submit.setOnClickListener(this);
        modify.setOnClickListener(this);
        delete.setOnClickListener(this);
        item_layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tag is the boxed position, so for row 2 toString gives "2" and parsing gives 2
        // again.
        int position = Integer.parseInt(v.getTag().toString());
        // The control's id picks the action code. A click from any other id is ignored.
        switch (v.getId()) {
            case R.id.address_subimt:
                listener.operation(position, CONFIRM);
                break;
            case R.id.address_modify:
                listener.operation(position, MODIFY);
                break;
            case R.id.address_delete:
                listener.operation(position, DELETE);
                break;
            case R.id.address_item_layout:
                listener.operation(position, SELETE);
                break;

        }

    }

    public interface onOperaionListener {
        void operation(int position, int action);
    }

    /**
     * Removes by index, so an out-of-range position throws. The list is refreshed even when there
     * is no data list.
     */
    public void delete(int position) {
        if (mDataList != null) {
            mDataList.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies the new entries into the existing list object instead of swapping the reference. The
     * list handed to the constructor therefore changes too. A null argument or a null data list
     * leaves the contents as they are.
     */
    public void reset(List<AddressBean> list) {
        if (list != null && mDataList != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }

        notifyDataSetChanged();
    }

}
