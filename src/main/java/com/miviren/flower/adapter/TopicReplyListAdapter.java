/*
 * Shows a topic's replies: each row takes a TopicReplyBean from the shared list and shows avatar,
 * name, time and body, with emoticon codes turned into images. The host fills the list through
 * add, reSet and clear, each of which changes the constructor's list in place and then notifies
 * the view.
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
import com.miviren.flower.bean.TopicReplyBean;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * @ClassName: TopicReplyListAdapter
 * @Description: 话题回复列表的adapter
 */
public class TopicReplyListAdapter extends BaseAdapter {

    /**
     * Held by reference, so the caller and this adapter see the same entries. A null entry binds
     * no data.
     */
    private List<TopicReplyBean> mReplyList;

    private Context ctx;
    private LayoutInflater mInflater;

    public TopicReplyListAdapter(Context ctx, List<TopicReplyBean> mReplyList) {
        this.ctx = ctx;
        this.mReplyList = mReplyList;

        mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mReplyList == null ? 0 : mReplyList.size();
    }

    @Override
    public Object getItem(int position) {
        return mReplyList == null ? null : mReplyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it does not stay tied to a reply after reSet or
        // clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is given.
        return bindView(position, convertView == null ? mInflater.inflate(R.layout.bbs_topic_reply_list_item, null)
                : convertView);
    }

    private View bindView(final int position, View convertView) {

        ImageView avatar = ViewHolder.get(convertView, R.id.topic_reply_author_avatar);
        TextView name = ViewHolder.get(convertView, R.id.topic_reply_author_name);
        TextView time = ViewHolder.get(convertView, R.id.topic_reply_publish_time);
        TextView conent = ViewHolder.get(convertView, R.id.topic_reply_content);

        bindData(position, avatar, name, time, conent);
        return convertView;
    }

    private void bindData(final int position, ImageView avatar, final TextView name, TextView time, TextView conent) {

        final TopicReplyBean reply = mReplyList.get(position);
        if (reply != null) {

            // 显示头像
            ImageLoader.getInstance().displayImage(reply.getIcon(), avatar);

            // 显示用户名
            name.setText(reply.getName());

            // 显示发表的时间
            String timeStr = reply.getDatetime();
            time.setText(timeStr);

            // 显示评论的内容
            String contentStr = reply.getBody();
            // If the emoticon conversion throws for any reason, the raw body text is shown
            // instead.
            try {
                // 将评论内容中的表情转换成图片
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx, contentStr);
                conent.setText(spannableString);
            } catch (Exception e) {
                conent.setText(contentStr);
            }

        }

    }

    /**
     * @Title: add
     * @Description: 添加数据
     */
    public void add(List<TopicReplyBean> list) {
        // A null argument skips the append but still notifies. New replies go to the end, so
        // earlier rows keep their positions.
        if (list != null && mReplyList != null) {
            mReplyList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * @Title: clear
     * @Description: 清除数据
     */
    public void clear(List<TopicReplyBean> list) {
        // Empties the backing list whenever it exists, and notifies even when it is null.
        if (mReplyList != null) {
            mReplyList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * @Title: reSet
     * @Description: 重置数据
     * @param list
     */
    public void reSet(List<TopicReplyBean> list) {
        // Copies into the existing list so the caller's reference stays shared. A null argument
        // leaves the rows as they were, but the view is still notified.
        if (list != null && mReplyList != null) {
            mReplyList.clear();
            mReplyList.addAll(list);
        }
        notifyDataSetChanged();

    }

}
