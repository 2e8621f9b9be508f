/*
 * Feeds the community topic list by filling each row from a TopicBean in the shared list: avatar,
 * name, body with emoticons shown as images, praise and reply counts, date and an image grid. The
 * praise and favourite boxes take their state from the local database for the current user. Clicks
 * on them send requests through FlowerHttpClient and ProtocolService, and the replies update that
 * database and call notifyDataSetChanged, so rows rebind from the stored state. A row tap opens
 * TopicDetailActivity, and a share tap goes to the ShareCallback the host sets. The host replaces
 * or extends the topics through reset and add, and swaps the user the boxes are checked against
 * through refreshLoadState.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.miviren.flower.R;
import com.miviren.flower.activity.bbs.TopicDetailActivity;
import com.miviren.flower.activity.mine.LoginActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.TopicBean;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.db.FlowerDBService;
import com.miviren.flower.face.FaceConversionUtil;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.view.MyGridView;
import com.miviren.flower.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @ClassName: TopicListAdapter
 * @Description: 养花社区的适配器
 */
public class TopicListAdapter extends BaseAdapter {

    /**
     * The list given to the constructor is kept and changed in place by reset and add, so the
     * caller and this adapter share one set of entries. A null entry binds no data.
     */
    private List<TopicBean> mDataList;

    private Context ctx;
    private ListView mTopicListView;
    private LayoutInflater mInflater;

    private ShareCallback mListener;
    /**
     * Every bind and click reads this user. If it is null or has a null id, praise and favourite
     * taps open LoginActivity instead of sending requests.
     */
    private UserInfo loginUser;    // 登陆用户
    /**
     * Read only by the login callback of cancelFavorite, which hands it the user.
     */
    private FlowerApplication mApp;

    /**
     * Lets the host handle share taps. It receives the row position, not the topic, so the host
     * looks the topic up itself.
     */
    public interface ShareCallback {
        void onShareClick(int position);
    }

    /**
     * The user is read from FlowerApplication.getInstance().user when the adapter is built, and
     * refreshLoadState can replace it later.
     */
    public TopicListAdapter(Context ctx, List<TopicBean> mDataList, UserInfo loginUser, FlowerApplication mApp) {
        this.ctx = ctx;
        this.mDataList = mDataList;
        this.loginUser = FlowerApplication.getInstance().user;
        this.mApp = mApp;

        mInflater = (LayoutInflater) this.ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The id is the row position, so ids do not stay tied to a topic once reset replaces the
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled view. A recycled row keeps
        // its old box states until bindData overwrites them.
        return bindView(position, convertView == null ? mInflater.inflate(R.layout.bbs_topic_list_item, null)
                : convertView);
    }

    private View bindView(final int position, View convertView) {
        ImageView avatar = ViewHolder.get(convertView, R.id.communicate_item_avatar);
        TextView nickName = ViewHolder.get(convertView, R.id.communicate_item_nickname);
        TextView title = ViewHolder.get(convertView, R.id.communicate_item_title);
        CheckBox praise = ViewHolder.get(convertView, R.id.communicate_item_praise);
        CheckBox belittle = ViewHolder.get(convertView, R.id.communicate_item_belittle);
        TextView replyCount = ViewHolder.get(convertView, R.id.communicate_item_reply);
        TextView dateTime = ViewHolder.get(convertView, R.id.communicate_item_time);
        final MyGridView gridview = ViewHolder.get(convertView, R.id.bbs_img_grid);
        TextView share = ViewHolder.get(convertView, R.id.communicate_item_share);

        // 整个item的布局
        Button item_layout = ViewHolder.get(convertView, R.id.item_layout);

        // The three steps touch separate views. bindData sets texts and box listeners, bindImage
        // fills the grid, and bindListener handles the whole-row tap.
        bindData(position, avatar, nickName, title, praise, belittle, replyCount, dateTime, share);

        bindImage(position, gridview);

        bindListener(position, item_layout);

        return convertView;
    }

    /**
     * Builds a fresh TopicDetailPicAdapter on every bind. Null URLs are removed from the bean's
     * own list, so later binds see the cleaned list.
     */
    private void bindImage(int position, final MyGridView gridView) {
        // 图片部分
        // A null entry has no images, as bindData and the click listener treat it.
        ArrayList<String> images = mDataList.get(position) == null ? null : mDataList.get(position).getImgs();
        if (images != null) {
            // Stepping i back after a removal re-checks the same index. For [a, null, null, b],
            // the null at 1 goes, i returns to 1, the next null goes too, and [a, b] is left.
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i) == null) {
                    images.remove(i);
                    i--;
                }
            }

            TopicDetailPicAdapter adapter = new TopicDetailPicAdapter(ctx, gridView, images);
            // One image gets two columns and two or more get four, so [a, b] shows four columns.
            // An empty list keeps whatever column count the recycled grid had.
            if (images.size() == 1) {
                gridView.setNumColumns(2);
            } else if (images.size() >= 2) {
                gridView.setNumColumns(4);
            }
            gridView.setAdapter(adapter);
        }
    }

    /**
     * The whole-row button opens the topic detail with the topic id under the extra key "topicid".
     * The entry is looked up by the bound position when the tap happens.
     */
    private void bindListener(final int position, Button convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicBean topic = mDataList.get(position);
                if (topic != null) {
                    Intent intent = new Intent(ctx, TopicDetailActivity.class);
                    intent.putExtra("topicid", topic.getId());
                    ctx.startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills one row's views from the entry at position, then attaches fresh listeners to the
     * praise, favourite and share views. The CheckBox named belittle is the favourite box.
     */
    private void bindData(final int position, ImageView avatar, TextView nickName, TextView title,
                          final CheckBox praise, final CheckBox belittle, TextView replyCount, TextView dateTime, TextView share) {

        final TopicBean data = mDataList.get(position);
        if (data != null) {
            // 用户头像
            ImageAware imageAware = new ImageViewAware(avatar, false);
            // The false argument tells the loader not to measure the view's actual size when it
            // decodes the avatar.
            ImageLoader.getInstance().displayImage(data.getUsericon(), imageAware);

            // 用户昵称
            nickName.setText(data.getUsername());

            // 标题
            String content = data.getBody();
            try {
                // If turning emoticon codes into images throws for any reason, the plain body text
                // is shown instead.
                SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ctx, content);
                title.setText(spannableString);
            } catch (Exception e) {
                title.setText(content);
            }

            // 点赞数目
            praise.setText(String.valueOf(data.getPraise()));
            // 回复数目
            replyCount.setText(String.valueOf(data.getReplycount()));
            // 发表日期
            dateTime.setText(data.getDatetime());

            //------------------设置收藏按钮状态
            if (loginUser != null && loginUser.getId() != null) {
                // Runs only for a logged-in user with an id. The favourite type FAVORITE_TYPE_TOPIC is the
                // same value addFavorite and delFavorite store, so the three must stay in step.
                boolean isFavorite = FlowerDBService.instance(ctx).queryFavorite(data.getId(), ProtocolService.FAVORITE_TYPE_TOPIC, loginUser.getId());
                // Checked and selected are always set together, because the click handlers decide
                // by isSelected, not by isChecked.
                belittle.setChecked(isFavorite);
                belittle.setSelected(isFavorite);

                // 点赞状态取自本地数据库
                boolean isPriase = FlowerDBService.instance(ctx).getPriaseState(loginUser.getId(), data.getId());
                praise.setChecked(isPriase);
                praise.setSelected(isPriase);
                // A topic the user has already praised disables the box, so each local praise
                // record allows a single praise.
                if (isPriase) {
                    praise.setClickable(false);
                    praise.setEnabled(false);
                } else {
                    praise.setEnabled(true);
                    praise.setClickable(true);
                }
            }

            // 赞一下
            praise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginUser != null && loginUser.getId() != null) {
                        // isSelected keeps a second praise from being sent while the box is still
                        // enabled.
                        if (!praise.isSelected()) {//点赞
                            // The request goes out first. The local praise is then stored and the
                            // box disabled at once, without waiting for the reply; only the count
                            // shown later comes from the server.
                            praiseOrBelittle(ProtocolService.PRIASE, praise, data);

                            // 设置选中状态
                            FlowerDBService.instance(ctx).addPriase(loginUser.getId(), data.getId());
                            praise.setChecked(true);
                            praise.setSelected(true);

                            // 设置变成灰色的
                            praise.setClickable(false);
                            praise.setEnabled(false);
                        }
                    } else {
                        // Without a login, the box is reset to unpressed and enabled before
                        // LoginActivity opens, undoing the toggle that the tap made.
                        praise.setChecked(false);
                        praise.setSelected(false);
                        praise.setClickable(true);
                        praise.setEnabled(true);
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        ctx.startActivity(intent);

                    }
                }
            });

            // 收藏
            belittle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (loginUser != null && loginUser.getId() != null) {
                        // The box flips at once, before the server answers. submitFavorite and
                        // cancelFavorite change the local record only on success, then rebind,
                        // which brings the box back to the stored state if the request is refused.
                        if (!belittle.isSelected()) {
                            belittle.setChecked(true);
                            belittle.setSelected(true);
                            submitFavorite(data);
                        } else {
                            belittle.setChecked(false);
                            belittle.setSelected(false);
                            cancelFavorite(data);
                        }

                    } else {
                        belittle.setChecked(false);
                        belittle.setSelected(false);
                        Intent intent = new Intent(ctx, LoginActivity.class);
                        ctx.startActivity(intent);

                    }
                }
            });

            // 分享
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the one captured when this row was last bound; a host
                    // without a share listener offers no share.
                    if (mListener != null) {
                        mListener.onShareClick(position);
                    }
                }
            });
        }

    }

    /**
     * 顶 - 踩帖子
     *
     * @param priase   踩业务的标识（1：顶，其他：踩）
     * @param mTopicBean
     */
    private void praiseOrBelittle(String priase, final CheckBox mBelittleBtn, final TopicBean mTopicBean) {
        // priase "1" means praise; any other value only logs the reply. The returned count goes to
        // the topic and to the box passed as mBelittleBtn (the praise click passes the praise box),
        // and the rows are bound again, as that box may show another topic by then.
        String url = ProtocolService.getTopicHitURL();
        // loginUser.getId() is read without a check here. The praise click calls this method only
        // after confirming a user with an id.
        RequestParams params = ProtocolService.getInstance(ctx).getTopicHitParams(loginUser.getId(), mTopicBean.getId(),
                priase);
        FlowerHttpClient.post(ctx, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // optInt returns 0 when "restype" is missing, so a body without that key
                    // counts as success.
                    int resresult = response.optInt("restype");
                    if (resresult == 0) {
                        if (TextUtils.equals(ProtocolService.PRIASE, priase)) { // 点击的是 点赞
                            Log.d("dennis", "赞一下 ：" + response.toString());
                            // The count is written twice: into the box now, and into the bean so
                            // that the next bind shows the same number.
                            mBelittleBtn.setText(response.optInt("count") + "");
                            mTopicBean.setPraise(response.optInt("count"));
                            notifyDataSetChanged();
                        } else { // 点击的是踩
                            Log.d("dennis", "踩一下 ：" + response.toString());
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        }, new OnCheckNetCallBack() {

            @Override
            public void checkNet(boolean isConnect) {
            }
        });
    }

    /**
     * @Title: setOnShareClickListener
     * @Description: 对外提供 分享点击的监听
     */
    public void setOnShareClickListener(ShareCallback listener) {
        this.mListener = listener;
    }

    /**
     * @Title: reset
     * @Description: 重置数据
     */
    public void reset(List<TopicBean> list) {
        // A null argument or a missing backing list skips the copy but still notifies. Copying
        // into the existing list keeps the reference shared with the caller.
        if (list != null && mDataList != null) {
            mDataList.clear();
            mDataList.addAll(list);
            LOG.d("刷新养花社区的adapter！！！！！！！！！！！！！！！！！！！"+list.size());
        }
        notifyDataSetChanged();
    }

    /**
     * @Title: add
     * @Description: 添加数据
     */
    public void add(List<TopicBean> list) {
        // New topics are appended, so existing rows keep their positions. Nothing is notified when
        // there is no backing list.
        if (mDataList != null) {
            mDataList.addAll(list);
            notifyDataSetChanged();
        }
    }


    /**
     * 提交"收藏"
     */
    private void submitFavorite(final TopicBean mTopicBean) {
        // The FAVORITE_TYPE_TOPIC here matches the type used for the local favourite record in
        // addFavorite and queryFavorite.
        ProtocolService.getInstance(ctx).favoriteOperation(ctx, ProtocolService.FAVORITE_OPERATION_ADD, mTopicBean.getId(), ProtocolService.FAVORITE_TYPE_TOPIC,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        LOG.d("dennis", "添加收藏！！！！！");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // Only a body with restype 0 records the favourite locally; a refusal
                        // rebinds, which shows the stored state, so the box is unchecked.
                        if (response != null && response.optInt("restype") == 0) {
                            LOG.d("添加收藏结果：  " + response.toString());
                            addFavorite(mTopicBean);
                        } else {
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        LOG.d("添加收藏失败！！！！");
                        // Rebinding shows the stored state again, so the box is unchecked.
                        notifyDataSetChanged();
                    }
                }, new OnCheckNetCallBack() {

                    @Override
                    public void checkNet(boolean isConnect) {
                        // Whatever the network check reports, the rows rebind, which returns the
                        // pre-flipped box to the stored favourite state.
                        notifyDataSetChanged();
                    }
                }, new onLoginListener() {
                    @Override
                    public void onLogin(UserInfo user) {
                    }
                });
    }

    /**
     * 提交  " 取消收藏"
     */
    private void cancelFavorite(final TopicBean mTopicBean) {
        // This mirrors submitFavorite, with the delete operation and the same FAVORITE_TYPE_TOPIC,
        // so both calls address the same favourite record.
        ProtocolService.getInstance(ctx).favoriteOperation(ctx, ProtocolService.FAVORITE_OPERATION_DEL, mTopicBean.getId(), ProtocolService.FAVORITE_TYPE_TOPIC,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // The local record is removed only for a body with restype 0; a refusal
                        // rebinds, so the box shows the stored favourite again.
                        if (response != null && response.optInt("restype") == 0) {
                            delFavorite(mTopicBean);
                        } else {
                            notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Rebinding shows the stored favourite again, so the box is checked.
                        notifyDataSetChanged();
                    }
                }, new OnCheckNetCallBack() {

                    @Override
                    public void checkNet(boolean isConnect) {
                        // Whatever the network check reports, the rows rebind and the box shows
                        // the stored favourite again.
                        notifyDataSetChanged();
                    }
                }, new onLoginListener() {
                    @Override
                    public void onLogin(UserInfo user) {
                        // On this cancel path only, a user that ProtocolService reports as logged
                        // in is passed on to the application.
                        mApp.login(user);
                    }
                });
    }

    /**
     * Deletes the local favourite for this topic and user. The toast appears only when the
     * database reports a change, but rows rebind either way so the box follows the stored state.
     */
    private void delFavorite(final TopicBean mTopicBean) {
        if (FlowerDBService.instance(ctx).delFavorite(mTopicBean.getId(), ProtocolService.FAVORITE_TYPE_TOPIC, loginUser.getId())) {
            FlowerUtils.showLongToast(ctx, "取消收藏成功！");
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the local favourite for this topic and user, shows a toast only when the insert
     * reports success, and always rebinds.
     */
    private void addFavorite(final TopicBean mTopicBean) {
        if (FlowerDBService.instance(ctx).addFavorite(mTopicBean.getId(), ProtocolService.FAVORITE_TYPE_TOPIC, loginUser.getId())) {
            FlowerUtils.showLongToast(ctx, "收藏成功！");
        }
        notifyDataSetChanged();
    }

    /**
     * @Title: refreshLoadState
     * @Description: 刷新用户状态
     */
    public void refreshLoadState(UserInfo loginUser, FlowerApplication mApp) {
        // Only swaps the references. Rows show the new user's praise and favourite state after the
        // next notify, which this method does not trigger.
        this.loginUser = loginUser;
        this.mApp = mApp;
    }

}
