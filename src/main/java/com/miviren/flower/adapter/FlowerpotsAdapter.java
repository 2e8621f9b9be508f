/*
 * Lists flowerpots with image, name, size and price, and a tappable selection icon on each row. A
 * tap flips the pot's select flag, sets its quantity to 1 on selection, and reports code 1
 * (selected) or 2 (deselected) with the pot to the registered onCheckedListener. It then refreshes
 * so the icon redraws. unCheck clears every selection at once without telling the listener.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.bean.Flowerpot;
import com.miviren.flower.callback.onCheckedListener;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled, and each bind sets the icon, image, texts and click handler again from that
 * row's Flowerpot.
 */
public class FlowerpotsAdapter extends BaseAdapter {
    private onCheckedListener listener;
    private Context ctx;
    private List<Flowerpot> mFlowerpots;
    private LayoutInflater mInflater;

    private DisplayImageOptions options;

    public onCheckedListener getListener() {
        return listener;
    }

    public void setListener(onCheckedListener listener) {
        this.listener = listener;
    }

    public FlowerpotsAdapter(Context ctx, List<Flowerpot> mFlowerpots) {

    }

    /**
     * An ArrayList argument binds to this overload because Java picks the more specific parameter
     * type.
     */
    public FlowerpotsAdapter(Context ctx, ArrayList<Flowerpot> mFlowerpots) {
        this.ctx = ctx;
        this.mFlowerpots = mFlowerpots;
        this.mInflater = (LayoutInflater) this.ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shows pic_default while loading, for an empty URI and on failure. It clears the view
        // before each load so a recycled row doesn't flash an old pot. It decodes at a
        // power-of-two reduced size and waits 1000 ms before loading.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pic_default)
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_default)
                .resetViewBeforeLoading()
                .delayBeforeLoading(1000)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .handler(new Handler())
                .build();

    }

    @Override
    public int getCount() {
        return mFlowerpots == null ? 0 : mFlowerpots.size();
    }

    @Override
    public Object getItem(int position) {
        return mFlowerpots == null ? null : mFlowerpots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        convertView = convertView == null ? mInflater.inflate(
                R.layout.detail_flowerpot_item, null) : convertView;

        return bindView(position, convertView);

    }

    private View bindView(int position, View convertView) {

        ImageView checkBox = ViewHolder.get(convertView,
                R.id.flowerpot_selected);

        ImageView image = ViewHolder.get(convertView,
                R.id.flowerpot_img);

        TextView name = ViewHolder.get(convertView,
                R.id.flowerpot_name);


        TextView size = ViewHolder.get(convertView,
                R.id.flowerpot_size);

        TextView price = ViewHolder.get(convertView,
                R.id.flowerpot_price);


        bindData(position, checkBox, image, name, size, price);

        return convertView;

    }

    private void bindData(int position, ImageView checkBox,
                          ImageView image, TextView name, TextView size, TextView price) {

        // Final so the click handler below captures this row's pot. The handler then changes the
        // pot, not the row position.
        final Flowerpot pot = mFlowerpots.get(position);
        if (pot != null) {
            // Both branches set the icon, so a recycled row never keeps a stale selection mark.
            if (pot.isSelect()) {
                checkBox.setBackgroundResource(R.drawable.icon_radio_y);
            } else {
                checkBox.setBackgroundResource(R.drawable.icon_radio_n);
            }
            ImageLoader.getInstance().displayImage(pot.getPoturl(), image, options);
            name.setText(pot.getPotname());
            size.setText(pot.getPotsize());
            price.setText("\uffe5" + pot.getPotprice());

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the current flag: true becomes false and false becomes true.
                    boolean selected = pot.isSelect();

                    if (selected) {
                        selected = false;
                    } else {
                        selected = true;
                    }

                    pot.setSelect(selected);
                    // Selecting resets quantity to 1 and reports code 1. Deselecting reports code
                    // 2 and leaves quantity unchanged. The listener must be set before any tap,
                    // since it is called without a null check.
                    if (selected) {
                        LOG.d("花盆被选中了，要插入数据库！！！");
                        pot.setSelect(true);
                        pot.setQuantity(1);
                        listener.checked(1, pot);
                    } else {
                        LOG.d("花盆被取消选中了，要从数据库中删除！！！");
                        pot.setSelect(false);
                        listener.checked(2, pot);
                    }

                    // The icon is only redrawn through this refresh, because the click itself
                    // never touches the checkBox background.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Clears the flag on every pot without calling the listener, so any records kept through
     * checked() are not told. mFlowerpots must be non-null here.
     */
    public void unCheck() {
        for (Flowerpot flowerpot : mFlowerpots) {
            flowerpot.setSelect(false);
        }
        notifyDataSetChanged();
    }
}
