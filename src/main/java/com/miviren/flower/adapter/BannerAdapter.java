/*
 * Drives an endless image carousel over a list of BannerBeans. Its count is huge, and each page
 * position is folded onto the list by modulo. Each page is a new ImageView filled from a web URL
 * or a held bitmap, and a tap opens the banner's link in WebBrowserActivity when it has one. Pages
 * are keyed by their view, so destroyItem just removes the view.
 */
package com.miviren.flower.adapter;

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
import com.miviren.flower.activity.WebBrowserActivity;
import com.miviren.flower.bean.BannerBean;

import java.util.List;

/**
 * 轮播条适配器
 */
public class BannerAdapter extends PagerAdapter {

    private List<BannerBean> mBannerList = null;

    private Context ctx = null;
    private DisplayImageOptions options;

    public BannerAdapter(Context ctx, List<BannerBean> mBannerList) {
        this.ctx = ctx;
        this.mBannerList = mBannerList;
        // Same loading rules as the ad pager: a 1000 ms delay, memory and disc caching, and
        // pic_banner_default for an empty URI or a failed load. The Handler binds to the
        // constructing thread.
        options = new DisplayImageOptions.Builder()
                .delayBeforeLoading(1000)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new SimpleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.pic_banner_default)
                .showImageOnFail(R.drawable.pic_banner_default)
                .handler(new Handler())
                .build();
    }

    @Override
    public int getCount() {
        // The count looks endless so the pager can keep swiping forward, and instantiateItem wraps
        // the index.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo repeats the list: with 3 banners, position 7 gives index 7 % 3 = 1. An empty
        // list divides by zero and throws, so the list must be non-empty.
        final BannerBean banner = mBannerList
                .get(position % mBannerList.size());

        ImageView img = new ImageView(ctx);
        img.setBackgroundResource(R.drawable.pic_banner_default);

        if (banner != null) {
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerClick(img, banner);
            container.addView(img);

            // Only a string containing "http" goes to the network. Anything else falls back to a
            // held bitmap, and if there is none only the default background shows.
            if (banner.getImg() != null
                    && banner.getImg().contains("http")) {
                ImageLoader.getInstance().displayImage(banner.getImg(), img, options);
            } else {
                if (banner.getImageBit() != null) {
                    img.setImageBitmap(banner.getImageBit());
                }
            }

        }
        return img;
    }

    private void bannerClick(ImageView img, final BannerBean banner) {
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, "" and "#" mean no link, and then a tap does nothing.
                if (banner.getHref() != null && !banner.getHref().equals("") && !banner.getHref().equals("#")) {

                    Intent intent = new Intent(ctx, WebBrowserActivity.class);
                    intent.putExtra("href", banner.getHref());
                    ctx.startActivity(intent);
                }

            }
        });
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // The key returned by instantiateItem is the ImageView, so identity decides a match.
        return arg0 == arg1;
    }

    /**
     * 在viewpager滑动该视图之后或者就地销毁它
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.out.println("destroyItem  ::" + position);
        container.removeView((View) object);
    }
}
