/*
 * Lists the type-1 products of an order, each with plus and minus buttons that keep its quantity
 * between 0 and 99. A click writes the new quantity into the row's bean and into the database
 * through FlowerDBService. When that update succeeds, it recomputes the total from the database's
 * flower and pot totals, reports it to the OrderCallback, and reloads the list from the database's
 * flowers. If the database then holds no flowers, the hosting activity is finished.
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
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OrderProductListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	private List<OrderProductBean> mOrderProductList;

	private Context ctx;

	/**
	 * Receives each new total after a successful quantity update. It must be non-null by the first
	 * click, because both click handlers call it directly.
	 */
	private OrderCallback moneyListener;
	
	public OrderCallback getMoneyListener() {
		return moneyListener;
	}

	public void setMoneyListener(OrderCallback moneyListener) {
		this.moneyListener = moneyListener;
	}


	/**
	 * Starts as the total passed in. After each successful update it is recomputed from the
	 * database, not from the rows of this list.
	 */
	private float totalMoney;
	
	public OrderProductListAdapter(Context context, List<OrderProductBean> list,float total,OrderCallback listener) {
		ctx = context;
		// The list must really be an ArrayList, or this cast throws ClassCastException; only its
		// type-1 items are kept, in a new list.
		initData((ArrayList<OrderProductBean>)list);
		moneyListener=listener;
		totalMoney=total;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private void initData(ArrayList<OrderProductBean> list) {
		mOrderProductList = new ArrayList<OrderProductBean>();
		//筛选花数据
		for(OrderProductBean data:list) {
			// Each entry must be non-null, since getTypeid is called on it directly; for example,
			// types [1, 2] leave one row.
			if(data.getTypeid()==1) {
				mOrderProductList.add(data);
			}
		}
	}

	@Override
	public int getCount() {
		return mOrderProductList == null ? 0 : mOrderProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderProductList == null ? null : mOrderProductList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView == null ? mInflater.inflate(
				R.layout.order_product_list_item, null) : convertView;
		
		final EditText count = ViewHolder.get(v,
				R.id.order_product_count_edit);
		ImageView img = ViewHolder.get(v, R.id.order_product_img);
		TextView name = ViewHolder.get(v, R.id.order_product_name);
		TextView price = ViewHolder.get(v, R.id.order_product_vip_price_text);
		
		Button addBtn = ViewHolder.get(v, R.id.order_product_count_p);
		
		Button minusBtn = ViewHolder.get(v, R.id.order_product_count_m);
		
		final OrderProductBean data = mOrderProductList.get(position);
		
		//订单购买中花数据显示
		if(data!=null){
			
			ImageLoader.getInstance().displayImage(data.getImg(), img);
			
			name.setText(data.getName());
			price.setText(data.getPrice()+"");
			// The quantity field is disabled, so only the two buttons change it. This keeps its
			// text a plain integer for Integer.valueOf in the handlers.
			count.setEnabled(false);
			count.setText(data.getQuantity()+"");
			
		}
		
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String num=count.getText().toString();
				int number=Integer.valueOf(num);
				
				//限制数量最大数量
				if(number<99) {
					// The check above allows an increase only below 99: 98 becomes 99, and a count
					// already at 99 shows the limit toast instead.
					number+=1;
					LOG.d("商品数量："+num+" ,增加后："+number);
					count.setText(String.valueOf(number));
					data.setQuantity(number);
					// Only type-1 items are written to the database and trigger the total and list
					// refresh. The count text and the bean change either way.
					if(data.getTypeid()==1) {
						if(FlowerDBService.instance(ctx).updateCount(data)) {
							totalMoney = calcTotalMoney();
							moneyListener.onMoneyChanged(totalMoney);
							//重新数据集合
							reset();
						}
					}
					
				}else {
					//商品数量已达到99个！
					FlowerUtils.showLongToast(ctx, "最多只能购买99个商品");
				}
				
			}
		});
		
		minusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num=count.getText().toString();
				int number=Integer.valueOf(num);
				
				// Decreases stop at 0: 1 becomes 0, and a count at 0 shows the minimum toast. This
				// branch writes to the database without checking the type id.
				if (number > 0) {
					LOG.d("删除前："+number);
					number-=1;
					LOG.d("删除后："+number);
					count.setText(String.valueOf(number));
					data.setQuantity(number);
					// If updateCount returns false, the new count stays on screen and in the bean,
					// but the total and the reload are skipped.
					if(FlowerDBService.instance(ctx).updateCount(data)) {
						totalMoney = calcTotalMoney();
						moneyListener.onMoneyChanged(totalMoney);
						//重新数据集合
						reset();
					}
				}else {
					FlowerUtils.showLongToast(ctx, "商品最小数量为0");
				}
				
			}
		});

		return v;
	}
	
	/**
	 * 参数重置为改变数量的集合
	 */
	private void reset() {
		// Rebuilds the list from the database's flowers, as the constructor keeps flowers only.
		List<OrderProductBean> flowers=FlowerDBService.instance(ctx).queryFlower();
		
		// When the database holds no flowers, the context must be an OrderPreViewActivity, because
		// it is cast and finished. notifyDataSetChanged still runs afterwards.
		if (flowers != null && !flowers.isEmpty()) {
			mOrderProductList.clear();
			mOrderProductList.addAll(flowers);
			LOG.d("购物车中剩余的绿植集合： "+flowers.toString());
		} else {
			LOG.d("购物车中没有商品拉啊！！！！！！！！！！！");
			//订单预览界面
			((OrderPreViewActivity)ctx).finish();
		}
		
		this.notifyDataSetChanged();
	}

	
	/**
	 * 计算总价钱
	 */
	private float calcTotalMoney() {
		
		// The total is the database's flower total plus its pot total, so 30.0 and 12.5 give 42.5.
		// This includes pots that this list does not show.
		float flowerMoney=FlowerDBService.instance(ctx).getFlowerTotalMoney();
		LOG.d("绿植商品总价："+flowerMoney);
		float potsMoney=FlowerDBService.instance(ctx).getPotTotalMoney();
		LOG.d("花盆商品总价："+potsMoney);
		return flowerMoney+potsMoney;
	}
}
