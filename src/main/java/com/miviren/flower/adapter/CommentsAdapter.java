/*
 * Shows a list of comments, each with user name, time and content. Before display, the content
 * goes through FaceConversionUtil, which turns it into a SpannableString. More comments can be
 * appended with add, which refreshes the list.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miviren.flower.R;
import com.miviren.flower.bean.CommentBean;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

/**
 * 评论列表适配器
 */

public class CommentsAdapter extends BaseAdapter {

    private Context mContext;

    private List<CommentBean> mDataList;

    private LayoutInflater mInflater;

    public CommentsAdapter(Context context, List<CommentBean> dataList,
                           LayoutInflater inflater) {
        this.mContext = context;
        this.mDataList = dataList;
        // The inflater comes from the context's system service.
        this.mInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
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
        // Every call inflates a new comments_item row and ignores convertView, so no row is
        // recycled.
        return bindView(position, mInflater.inflate(R.layout.comments_item, null));
    }

    private View bindView(int position, View convertView) {
        TextView userName = ViewHolder.get(convertView,
                R.id.comments_username);
        TextView time = ViewHolder.get(convertView,
                R.id.comments_time);
        TextView content = ViewHolder.get(convertView,
                R.id.comments_content);
        bindData(position, userName, time, content);
        return convertView;
    }

    private void bindData(int position,
                          TextView userName, TextView time, TextView contentTxt) {
        CommentBean comment = mDataList.get(position);
        if (comment != null) {
            // An empty name leaves the layout's own text in place. getName must not return null,
            // or equals throws.
            if (!comment.getName().equals("")) {
                userName.setText(comment.getName());
            }

            time.setText(comment.getDatetime());
            String content = comment.getContent();
            // If the conversion throws for any reason, the row still shows the raw content text.
            try {
                SpannableString spannableString = FaceConversionUtil
                        .getInstace().getExpressionString(mContext, content);
                contentTxt.setText(spannableString);
            } catch (Exception e) {
                contentTxt.setText(content);
            }
        }

    }


    /**
     * Appends to the shared list and refreshes, but only when both lists are non-null. Otherwise
     * nothing happens and nothing is redrawn.
     */
    public void add(List<CommentBean> comments) {
        if (mDataList != null && comments != null) {
            mDataList.addAll(comments);
            notifyDataSetChanged();
        }
    }

}
