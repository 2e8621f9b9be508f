/*
 * Lists the current user's topics. Each row shows an avatar and name, the date, the body with
 * emoticon codes turned into images, a picture grid, and the praise and reply counts. Rows are
 * copied into an internal list when the adapter is built and again by each call to add, which
 * appends and redraws. Row views are recycled, so every field is set again on each bind.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.miviren.flower.R;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.view.MyGridView;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MinePublishAdapter
 * @Description: 我的发表列表的adapter
 */
public class MinePublishAdapter extends BaseAdapter {

	/**
	 * The rows are copied, not kept by reference: MinePublishActivity clears and refills its own
	 * list with each new page before passing it to add.
	 */
	private List<TopicBean> mDataList = new ArrayList<TopicBean>();

	private Context ctx;
	private LayoutInflater mInflater;
	/** The author of every row. */
	private UserInfo mUser;

	/**
	 * The list may be null. A null user makes each row show the topic's own icon and name instead.
	 */
	public MinePublishAdapter(Context ctx, List<TopicBean> list, UserInfo user) {
		this.ctx = ctx;
		this.mUser = user;
		if (list != null) {
			mDataList.addAll(list);
		}
		mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// No null check is needed, because mDataList is created with the object and is never
		// replaced.
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_publish_list_item, null);
		}
		ImageView avatar = ViewHolder.get(convertView, R.id.mine_publish_avatar);
		TextView name = ViewHolder.get(convertView, R.id.mine_publish_name);
		TextView time = ViewHolder.get(convertView, R.id.mine_publish_time);
		TextView body = ViewHolder.get(convertView, R.id.mine_publish_body);
		MyGridView gridView = ViewHolder.get(convertView, R.id.mine_publish_img_grid);
		TextView praise = ViewHolder.get(convertView, R.id.mine_publish_praise);
		TextView reply = ViewHolder.get(convertView, R.id.mine_publish_reply);

		TopicBean data = mDataList.get(position);

		// 作者头像和昵称: the user's own, with the topic's as fallback
		String icon = data.getUsericon();
		String userName = data.getUsername();
		// A non-null user replaces each topic's icon and name, so every row shows the same author.
		if (mUser != null) {
			icon = mUser.getImg();
			userName = mUser.getUsername();
		}
		ImageLoader.getInstance().displayImage(icon, avatar);
		name.setText(userName);

		// 发表日期
		time.setText(data.getDatetime());

		// 内容; any failure while converting emoticon codes falls back to the raw text.
		String content = data.getBody();
		try {
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx, content);
			body.setText(spannableString);
		} catch (Exception e) {
			body.setText(content);
		}

		// 图片部分
		ArrayList<String> images = new ArrayList<String>();
		// Null entries are dropped, so they do not count toward the column choice or the grid's
		// visibility.
		if (data.getImgs() != null) {
			for (String img : data.getImgs()) {
				if (img != null) {
					images.add(img);
				}
			}
		}
		// For example, one picture gives 2 columns and three pictures give 4. A new
		// TopicDetailPicAdapter is built on every bind, so a recycled row never shows the pictures
		// of its previous topic.
		gridView.setNumColumns(images.size() == 1 ? 2 : 4);
		gridView.setAdapter(new TopicDetailPicAdapter(ctx, gridView, images));
		// An empty list hides the grid, so a text-only topic takes no space for pictures.
		gridView.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);

		// 点赞数目和回复数目
		praise.setText(ctx.getString(R.string.topic_praise_count, data.getPraise()));
		reply.setText(ctx.getString(R.string.topic_reply_count, data.getReplycount()));

		return convertView;
	}

	/**
	 * @Title: add
	 * @Description: 添加数据
	 */
	public void add(List<TopicBean> list) {
		// A null list adds nothing, but notifyDataSetChanged still runs.
		if (list != null) {
			mDataList.addAll(list);
		}
		notifyDataSetChanged();
	}

}
