/*
 * Shows a swipeable set of ad images where each page is one AdBean, and a tap either opens the
 * ad's link in WebBrowserActivity or moves on to MainActivity. Each page is a fresh ImageView. Its
 * picture comes from a remote URL through the shared ImageLoader, or else from a bitmap the bean
 * already holds. The view itself is the page key, so destroyItem removes exactly the view that
 * instantiateItem added.
 */
package com.miviren.flower.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.miviren.flower.R;
import com.miviren.flower.activity.MainActivity;
import com.miviren.flower.activity.WebBrowserActivity;
import com.miviren.flower.bean.AdBean;
import com.miviren.flower.utils.LOG;

import java.util.List;

/**
 * 等待广告页适配器
 */
public class AdAdapter extends PagerAdapter {

    /**
     * Must be non-null, because getCount reads its size with no check, and its order sets the page
     * order.
     */
    private List<AdBean> mBannerList = null;

    private Context ctx = null;
    private DisplayImageOptions options;

    public AdAdapter(Context ctx, List<AdBean> mBannerList) {
        this.ctx = ctx;
        this.mBannerList = mBannerList;
        // Waits 1000 ms before each load and caches in memory and on disc. An empty URI or a
        // failed load shows homepage_bg. new Handler() binds to the calling thread's looper, so
        // the adapter must be built on a looper thread such as the UI thread.
        options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(1000)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.homepage_bg)
                .showImageOnFail(R.drawable.homepage_bg)
                .handler(new Handler())
                .build();
    }

    @Override
    public int getCount() {
        return mBannerList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every page index maps straight to one list entry, so there is no wrapping as in an
        // endless pager.
        final AdBean banner = mBannerList.get(position);

        ImageView img = new ImageView(ctx);
        img.setBackgroundResource(R.drawable.homepage_bg);

        // A null entry is only logged. Its ImageView is returned without being added to the
        // container or given a click handler.
        if (banner != null) {
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            bannerClick(img, banner);
            container.addView(img);

            // A remote URL takes priority over a held bitmap. If both are null, only the
            // homepage_bg background shows.
            if (banner.getImageurl() != null) {
                ImageLoader.getInstance().displayImage(banner.getImageurl(), img, options);
            } else if (banner.getImageBit() != null) {
                img.setImageBitmap(banner.getImageBit());
            }

        } else {
            LOG.d("没有获取到banner对象");
        }
        return img;
    }

    private void bannerClick(ImageView img, final AdBean banner) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, "" and "#" all count as having no link.
                if (banner.getBannerurl() != null && !banner.getBannerurl().equals("") && !banner.getBannerurl().equals("#")) {
                    Intent intent = new Intent(ctx, WebBrowserActivity.class);
                    intent.putExtra("href", banner.getBannerurl());
                    ctx.startActivity(intent);
                } else {

                    // Leaving the ad screen casts ctx to Activity and finishes it, so this adapter
                    // needs an Activity context.
                    Intent mainIntent = new Intent(ctx, MainActivity.class);
                    ctx.startActivity(mainIntent);
                    ((Activity) ctx).finish();
                }
            }
        });
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the ImageView itself, so comparing identity is enough.
        return arg0 == arg1;
    }

    /**
     * 在viewpager滑动该视图之后或者就地销毁它
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.out.println("destroyItem  ::" + position);
        // Undoes the addView done in instantiateItem.
        container.removeView((View) object);
    }
}
