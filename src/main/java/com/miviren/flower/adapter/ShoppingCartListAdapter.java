/*
 * Lists the flower items of the shopping cart and lets the user raise or lower each quantity or
 * toggle its selection, writing every change to FlowerDBService. After a change the total is
 * recomputed from the database, covering both flowers and pots, and is pushed to the
 * OrderCallback. Quantity changes also reload the rows from the database through reset. Selection
 * changes are reported to the onCheckedListener with a mode code, so both callbacks must be set
 * before any row is clicked.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.activity.order.OrderPreViewActivity;
import com.miviren.flower.bean.OrderProductBean;
import com.miviren.flower.callback.OrderCallback;
import com.miviren.flower.callback.onCheckedListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartListAdapter extends BaseAdapter {
	private Context ctx;
	private List<OrderProductBean> mOrderProductList;
	private LayoutInflater mInflater;
	/**
	 * Seeded by the constructor but overwritten by calcTotalMoney after every change, so it
	 * mirrors the database rather than a sum over this list.
	 */
	private float totalMoney;
	private OrderCallback moneyListener;
	private onCheckedListener listener;
	
	public onCheckedListener getListener() {
		return listener;
	}

	public void setListener(onCheckedListener listener) {
		this.listener = listener;
	}

	public OrderCallback getMoneyListener() {
		return moneyListener;
	}

	public void setMoneyListener(OrderCallback moneyListener) {
		this.moneyListener = moneyListener;
	}
	
	public ShoppingCartListAdapter(Context ctx,
			List<OrderProductBean> orderProductList, float totalMoney,
			OrderCallback moneyListener) {
		this.ctx = ctx;
		// The cast requires the caller to pass an ArrayList. initData copies only items with
		// typeid 1 into a new list of the adapter's own, though the item objects themselves are
		// shared with the caller.
		initData((ArrayList<OrderProductBean>) orderProductList);
		this.moneyListener = moneyListener;
		this.totalMoney = totalMoney;
		mInflater = (LayoutInflater) this.ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initData(ArrayList<OrderProductBean> list) {
		mOrderProductList = new ArrayList<OrderProductBean>();
		for (OrderProductBean data : list) {
			if (data.getTypeid() == 1) {
				mOrderProductList.add(data);
			}
		}
	}

	@Override
	public int getCount() {
		return (mOrderProductList == null) ? 0 : mOrderProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return (mOrderProductList == null) ? null : mOrderProductList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.shopping_cart_list_item,
					null);
		}
		final EditText count = ViewHolder.get(convertView,
				R.id.order_product_count_edit);
		ImageView img = ViewHolder.get(convertView, R.id.order_product_img);
		TextView name = ViewHolder.get(convertView, R.id.order_product_name);
		TextView price = ViewHolder.get(convertView,
				R.id.order_product_vip_price_text);
		Button addBtn = ViewHolder.get(convertView, R.id.order_product_count_p);
		Button minusBtn = ViewHolder.get(convertView,
				R.id.order_product_count_m);
		final ImageView selectedBtn = ViewHolder.get(convertView,
				R.id.order_product_selected);

		// Listeners are rebuilt on every call and capture this row's data and count field, so a
		// recycled row acts on the item it currently shows.
		final OrderProductBean data = mOrderProductList.get(position);
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getImg(), img);
			name.setText(data.getName());

			String pricevalue = String.valueOf(data.getPrice());
			if (pricevalue.endsWith(".0")) {
				pricevalue = pricevalue.substring(0, pricevalue.length() - 2);
			}
			price.setText("【会员价】￥" + pricevalue);
			// The field is disabled, so the quantity changes only through the two buttons, which
			// parse its text back into a number.
			count.setEnabled(false);
			count.setText(data.getQuantity() + "");
			if (data.isSelected().equals("1")) {
				selectedBtn.setBackgroundResource(R.drawable.icon_radio_y);
			} else {
				selectedBtn.setBackgroundResource(R.drawable.icon_radio_n);
			}

		}
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = count.getText().toString();
				int number = Integer.valueOf(num);
				// Quantity is capped at 99: a row at 98 goes to 99, and a row at 99 only shows the
				// toast.
				if (number < 99) {
					number++;
					LOG.d("商品数量：" + num + " ,增加后：" + number);
					count.setText(String.valueOf(number));
					data.setQuantity(number);
					// 增加商品成功标识，作为当前商品总价更新的标志
					boolean isSuccess = false;
					// The database write and the total refresh both depend on this check and on
					// updateCount returning true; otherwise the row shows the new count but the
					// total is left as it was.
					if (data.getTypeid() == 1) {
						isSuccess = FlowerDBService.instance(ctx).updateCount(
								data);

						if (isSuccess) {
							totalMoney = calcTotalMoney();
							moneyListener.onMoneyChanged(totalMoney);
							reset();
						}
					} 

				} else {
					FlowerUtils
							.showLongToast(ctx, "最多只能购买99个商品");
				}
			}
		});
		minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = count.getText().toString();
				int number = Integer.valueOf(num);
				// Zero is allowed here: a row at 1 drops to 0, and a row at 0 only shows the
				// toast.
				if (number > 0) {
					LOG.d("删除前：" + number);
					number--;
					LOG.d("删除后：" + number);
					count.setText(String.valueOf(number));
					data.setQuantity(number);
					// 减少商品成功标识，作为当前商品总价更新的标志
					boolean isSuccess = FlowerDBService.instance(ctx)
							.updateCount(data);
					if (isSuccess) {

						totalMoney = calcTotalMoney();
						moneyListener.onMoneyChanged(totalMoney);
						reset();
					}

				} else {
					FlowerUtils.showLongToast(ctx,
							"商品最小数量为0");
				}

			}
		});
		selectedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 被点击前是否选中的标志
				boolean flag = false;
				// Only the string "1" counts as selected, and the two ifs below leave flag as the
				// inverse of that, so "1" becomes "0" and any other value becomes "1".
				if (data.isSelected().equals("1")) {
					flag = true;
				}
				// 被点击前是选中状态
				if (flag) {
					flag = !flag;
				} else {
					flag = true;
				}
				// 点击后为选中状态
				if (flag) {
					data.setSelected("1");
					// 更新activity中的选中产品信息操作标志位
					listener.checkedProduct(1, data);
					// The total is recomputed only after the write, so calcTotalMoney reads the
					// newly saved selection; mode 1 reports a checked item and mode 2 an unchecked
					// one.
					FlowerDBService.instance(ctx).updateCount(data);
					totalMoney = calcTotalMoney();
					moneyListener.onMoneyChanged(totalMoney);
				} else {
					data.setSelected("0");
					// 更新activity中的选中产品信息操作标志位
					listener.checkedProduct(2, data);
					FlowerDBService.instance(ctx).updateCount(data);
					totalMoney = calcTotalMoney();
					moneyListener.onMoneyChanged(totalMoney);
				}
				// Selection changes only redraw the rows and skip reset, so the list is not
				// reloaded from the database.
				notifyDataSetChanged();
				
			}
		});
		return convertView;
	}

	/**
	 * 重置操作
	 */
	private void reset() {
		// Rebuilds the list from the database's flowers, as initData keeps flowers only.
		List<OrderProductBean> flowers = FlowerDBService.instance(ctx)
				.queryFlower();
		// A null or empty query leaves the current rows in place and only notifies the listener.
		if (!(flowers == null || flowers.isEmpty())) {
			mOrderProductList.clear();
			mOrderProductList.addAll(flowers);
			LOG.d("购物车中剩余的绿植集合： "+flowers.toString());
		}else{
			LOG.d("购物车中没有商品拉啊！！！！！！！！！！！！！");
			// Mode 0 tells the host that the cart is now empty.
			listener.checkedProduct(0, null);
		}
		notifyDataSetChanged();
	}

	/**
	 * 全选或全不选某商品操作
	 * 
	 * @param checked
	 *            0全不选;1全选
	 */
	public void checkAllProduct(String checked) {
		// Each product is written separately, then a single recompute and a single callback follow
		// for the whole batch.
		for (OrderProductBean product : mOrderProductList) {
			product.setSelected(checked);
			FlowerDBService.instance(ctx).updateCount(product);
		}
		notifyDataSetChanged();
		totalMoney = calcTotalMoney();
		moneyListener.onMoneyChanged(totalMoney);
	}

	/**
	 * 计算绿植与花盆商品总价
	 * 
	 * @return
	 */
	private float calcTotalMoney() {
		// Totals come from the database, not from mOrderProductList, so pots that this list
		// filters out still count: flowers at 30 plus pots at 12 give 42.
		FlowerDBService dBServiceInstance = FlowerDBService.instance(ctx);
		float flowerMoney = dBServiceInstance.getFlowerTotalMoney();
		LOG.d("绿植商品总价：" + flowerMoney);
		float potsMoney = dBServiceInstance.getPotTotalMoney();
		LOG.d("花盆商品总价：" + potsMoney);
		return flowerMoney + potsMoney;
	}

}
