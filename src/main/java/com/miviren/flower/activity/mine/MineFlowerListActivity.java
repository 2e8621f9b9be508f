/*
 * Lists the titles of flower pushes stored in the local database, and opens the pushes for a title
 * when its row is tapped. initData reads the titles through FlowerDBService.getPushFlowerList. A
 * non-empty result is bound to MineFlowerListAdapter and shown; otherwise the no-data view is
 * shown instead. The tapped row's title string is passed to MineFlowerPushAcitivy under
 * "pushTitle".
 */
package com.miviren.flower.activity.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.adapter.MineFlowerListAdapter;
import com.miviren.flower.db.FlowerDBService;

import java.util.List;

public class MineFlowerListActivity extends BaseActivity {
		
	private View parentView;
	
	private ListView flower_list;
	private View search_result_no_data;
	
	@Override
	public void initView() {
		parentView = getLayoutInflater().inflate(R.layout.mine_flower_list_activity, null);
		setContentView(parentView);
		
		search_result_no_data = findViewById(R.id.search_result_no_data);
		
		flower_list = (ListView) findViewById(R.id.flower_list);
		flower_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				ListView listView = (ListView) arg0;
				// Rows are plain title strings, so this cast holds only while the adapter's
				// getItem returns the String it was given.
				String pushTitle = (String)listView.getItemAtPosition(arg2);
				Intent intent = new Intent(MineFlowerListActivity.this, MineFlowerPushAcitivy.class);
				// MineFlowerPushAcitivy reads this exact key to choose which pushes to load.
				intent.putExtra("pushTitle", pushTitle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void setTitle() {
		// The title bar id is the same one MineFlowerPushAcitivy uses, so both layouts need to
		// contain it.
		titleLayer = (RelativeLayout) findViewById(R.id.mine_flower_push_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleRightBtn.setVisibility(View.GONE);
		titleText.setText(R.string.mine_flower_push_title);
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		getPushFlowerList();
	}

	private void getPushFlowerList() {
		List<String> flowerList = FlowerDBService.instance(this).getPushFlowerList();
		
		// A null list and an empty list both lead to the no-data branch; in either branch exactly
		// one of the two views ends up visible.
		if (flowerList != null && flowerList.size() > 0) {
			MineFlowerListAdapter adapter = new MineFlowerListAdapter(MineFlowerListActivity.this, flowerList);
			flower_list.setAdapter(adapter);
			
			search_result_no_data.setVisibility(View.GONE);
			flower_list.setVisibility(View.VISIBLE);
		} else {
			search_result_no_data.setVisibility(View.VISIBLE);
			flower_list.setVisibility(View.GONE);
		}
	}

	@Override
	public void setListener() {
		titleLeftBtn.setOnClickListener(this);
	}
	
	@Override
	public void click(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
