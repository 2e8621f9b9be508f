/*
 * Shows the stored pushes for one title, which arrives as the "pushTitle" extra from the title
 * list screen. initData puts that title into the title bar and loads its FlowerPushBean list from
 * FlowerDBService. A non-empty list is bound to MineFlowerPushAdapter and shown; otherwise the
 * no-data view is shown. If the extra is missing or empty, no query runs, and the title text and
 * both views stay as the layout left them.
 */
package com.miviren.flower.activity.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.adapter.MineFlowerPushAdapter;
import com.miviren.flower.bean.FlowerPushBean;
import com.miviren.flower.db.FlowerDBService;

import java.util.List;

public class MineFlowerPushAcitivy extends BaseActivity {
	
	private View parentView;
	
	/**
	 * Starts as "" but is overwritten in initData by the extra, which may be null.
	 */
	private String pushTitle = "";
	
	private ListView flower_push_list;
	private View search_result_no_data;

	@Override
	public void initView() {
		parentView = getLayoutInflater().inflate(R.layout.mine_flower_push_activity, null);
		setContentView(parentView);
		search_result_no_data = findViewById(R.id.search_result_no_data);
		flower_push_list = (ListView) findViewById(R.id.flower_push_list);
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.mine_flower_push_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		// No title text is set here; initData sets it from the extra once that has been read.
		titleRightBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleLeftBtn.setBackgroundResource(R.drawable.icon_tit_arrow);
		titleLeftBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		pushTitle = getIntent().getStringExtra("pushTitle");
		
		// The null check comes before equals, so a missing extra is skipped instead of
		// dereferenced.
		if (pushTitle != null && !pushTitle.equals("")) {
			titleText.setText(pushTitle);
			
			getPushFlowerList(pushTitle);
		}
	}

	private void getPushFlowerList(String pushTitle) {
		List<FlowerPushBean> pushList = FlowerDBService.instance(this).getFlowerPushList(pushTitle);
		// A null result and an empty result both show the no-data view and hide the list.
		if (pushList != null && pushList.size() > 0) {
			MineFlowerPushAdapter adapter = new MineFlowerPushAdapter(MineFlowerPushAcitivy.this, pushList);
			flower_push_list.setAdapter(adapter);
			
			search_result_no_data.setVisibility(View.GONE);
			flower_push_list.setVisibility(View.VISIBLE);
		} else {
			search_result_no_data.setVisibility(View.VISIBLE);
			flower_push_list.setVisibility(View.GONE);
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
