/*
 * Fills a grid of knowledge articles with a title and an image per cell. Each image loads through
 * ImageLoader with a shared ImageLoadingListener that keeps a local copy. A successful download is
 * saved under the knowledge cache directory by its file name. A failed download tries to show that
 * saved copy, or an asset with the same name, in place of the placeholder. add appends more
 * articles and refreshes the grid.
 */
package com.miviren.flower.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miviren.flower.R;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.KnowledgeBean;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.view.ViewHolder;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {

    /*
     * 这里重写imageloading监听事件的原因是在知识库页面，当访问网络异常导致图片加载失败的时候可以去读取本地数据代替默认占位图
     */
    ImageLoadingListener listener = new ImageLoadingListener() {

        // Start and cancel events need no handling; only completion and failure touch local files.
        @Override
        public void onLoadingStarted(String arg0, View arg1) {
        }

        // 图片加载失败时，加载本地缓存图片
        @Override
        public void onLoadingFailed(String imageUri, View v,
                                    FailReason arg2) {
            // 拿到图片的文件名
            String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1,
                    imageUri.length());
            Bitmap bitmap = BitmapUtil.getLocalImage(mContext,
                    FlowerApplication.getInstance()
                            .getKnowledgeListCacheDir(),
                    BitmapUtil.LOCAL_KNOWLEDGE_IMAGE_ASSET_PATH,
                    fileName);
            if (bitmap != null) {
                ((ImageView) v).setImageBitmap(bitmap);
            }
        }

        // 图片从网络加载完之后将图片存到本地缓存目录
        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap bitmap) {
            ((ImageView) view).setImageBitmap(bitmap);
            // Uses the same file-name rule as onLoadingFailed, so a saved image is found by that
            // later lookup.
            String fileName = imageUri.substring(imageUri.lastIndexOf("/") + 1,
                    imageUri.length());
            BitmapUtil
                    .saveAdScreenBitmap(FlowerApplication.getInstance()
                            .getKnowledgeListCacheDir(), fileName, bitmap);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private Context mContext;

    private List<KnowledgeBean> mDataList;

    private LayoutInflater mInflater;

    public KnowledgeAdapter(Context context, List<KnowledgeBean> dataList) {
        this.mContext = context;
        this.mDataList = dataList;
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

        // bindView inflates knowledge_grid_item only when no recycled cell is given.
        return bindView(position, convertView);
    }

    private View bindView(int position, View convertView) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.knowledge_grid_item,
                    null);
        }

        ImageView img = ViewHolder.get(convertView,
                R.id.knowledge_item_img);
        TextView title = ViewHolder.get(convertView,
                R.id.knowledge_item_title);

        bindData(position, img, title);

        return convertView;
    }

    private void bindData(int position, ImageView img, TextView title) {

        KnowledgeBean knowledge = mDataList.get(position);
        if (knowledge != null) {
            // getImageurl is preferred over getImgurl. Both loads use the shared listener and the
            // loader's default display options. With neither URL, no load is started for the cell.
            if (knowledge.getImageurl() != null) {
                ImageLoader.getInstance().displayImage(
                        knowledge.getImageurl(), img, listener);
            } else if (knowledge.getImgurl() != null) {
                ImageLoader.getInstance().displayImage(knowledge.getImgurl(),
                        img, listener);
            }
            title.setText(knowledge.getTitle());
        }

    }

    /**
     * Needs a non-null list argument, since addAll is called on it directly. When the adapter's
     * own list is null, the call does nothing.
     */
    public void add(List<KnowledgeBean> list) {
        if (mDataList != null) {
            mDataList.addAll(list);
            notifyDataSetChanged();
        }

    }
}
