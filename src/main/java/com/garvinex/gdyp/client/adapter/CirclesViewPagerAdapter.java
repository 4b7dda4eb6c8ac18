/*
 * Home-page banner pager over a group of Json_Advertise items. With two or more ads it reports
 * Integer.MAX_VALUE pages and maps each position back to an ad with position % count, so swiping
 * appears endless. Each page inflates home_title_ad, loads the ad image through ImageLoader with
 * memory and disk caching, and attaches an AdOnClickListener. That listener routes the tap by the
 * ad's action code to CompanyActivity or WebActivity.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.activity.CompanyActivity;
import com.garvinex.gdyp.client.activity.WebActivity;
import com.garvinex.gdyp.client.model.Group;
import com.garvinex.gdyp.client.model.Json_Advertise;

/**
 * 首页通用上方广告Adapter
 */
public class CirclesViewPagerAdapter extends PagerAdapter {

    protected static final String TAG = "CirclesViewPagerAdapter";
    private Context context;
    /**
     * Left null when the constructor gets a null or empty group; getCount then returns 0, so
     * instantiateItem is not asked for pages.
     */
    private Group<Json_Advertise> imageUrls;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    /**
     * Fixed at construction, so later changes to the group's size are not reflected in getCount or
     * the modulo in instantiateItem.
     */
    private int count;
    private ImageView imageview;
    

    public CirclesViewPagerAdapter(Context context, Group<Json_Advertise> imageUrls) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build();
        // A null or empty group gives count 0 and leaves imageUrls null.
        if (imageUrls == null || imageUrls.size() == 0) {
            count = 0;
        } else {
            count = imageUrls.size();
            if (this.imageUrls != null) {
                this.imageUrls.clear();
            }
            this.imageUrls = imageUrls;
        }
    }

    @Override
    public int getCount() {
        // Examples: 0 ads gives 0 pages, 1 ad gives a single non-looping page, and 3 ads give
        // Integer.MAX_VALUE pages.
        if (count == 0) {
            return 0;
        } else if (count == 1) {
            return 1;
        } else {
            // 支持无限循环
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view object that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is inflated fresh; removed pages are not reused.
        View view = inflater.inflate(R.layout.home_title_ad, null);
        ImageView image = (ImageView) view.findViewById( R.id.home_title_ad_iv);
        // Example: with 3 ads, position 7 gives index 1, so the second ad repeats every third
        // page.
        int index = position % count;
        Json_Advertise model = imageUrls.get(index);
        image.setOnClickListener(new AdOnClickListener(model));
        ImageLoader.getInstance().displayImage(imageUrls.get(index).getImgurl(), image, options);
        
        // The inflated view is both added to the container and returned as the page key checked by
        // isViewFromObject.
        container.addView(view);
        return view;
    }

    protected class AdOnClickListener implements View.OnClickListener {
        private Json_Advertise json_Advertise;
        public AdOnClickListener(Json_Advertise json_Advertise) {
            this.json_Advertise = json_Advertise;
        }

        @Override
        public void onClick(View v) {
            long id;
            // Per the case comments, 1 is company, 2 is web page, 3 is search and 4 is phone call;
            // 3 and 4 do nothing on tap.
            switch (json_Advertise.getAction()) {
            case 1://公司类型
                try {
                    // The param must parse as a long company id; if it doesn't, the tap does
                    // nothing.
                    id = Long.parseLong(json_Advertise.getParam());
                    CompanyActivity.startActivity(context, id);
                } catch (NumberFormatException e) {
                    //ignore
                }
                break;
            case 2://网页类型
                if (TextUtils.isEmpty(json_Advertise.getParam())) {

                } else if (json_Advertise.getParam().startsWith("http://") || json_Advertise.getParam().startsWith("https://")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", json_Advertise.getParam());
                    context.startActivity(intent);
                }
                break;
            // Action 0 and any unlisted code open WebActivity with no "url" extra.
            case 0://默认
            default:
                Intent intent = new Intent(context, WebActivity.class);
                context.startActivity(intent);
                break;
            case 3://搜索类型
                break;
            case 4://打电话类型
                break;
            }
        }

    }

    @Override
    public Parcelable saveState() {
        return super.saveState();
    }

    /**
     * Simulates a tap on imageview only when that field has been set.
     */
    public void setClicked() {
        if (imageview != null) {
            imageview.performClick();
        }
    }

}
