/*
 * Pages a list of companies through a ViewPager two at a time, building each page as a horizontal
 * LinearLayout of fixed-width cells. Each cell shows a logo loaded by Universal Image Loader, the
 * name and the telephone number, and clicking it hands its company to the listener. Pages are
 * built fresh in instantiateItem and removed in destroyItem, with no view reuse.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_Company;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页推荐企业，每页两家
 */
public class MainpageCompanyAdapter extends PagerAdapter {
    private Context context;
    private List<Json_Company> companys;
    private OnCompanyItemClickListener onCompanyItemClickListener;
    /**
     * Width in pixels set on every cell; the logo height is derived from it.
     */
    private int cellWidth;
    private DisplayImageOptions options;

    public MainpageCompanyAdapter(Context context, List<Json_Company> companys, OnCompanyItemClickListener onCompanyItemClickListener, int cellWidth) {
        this.context = context;
        this.companys = companys;
        this.onCompanyItemClickListener = onCompanyItemClickListener;
        this.cellWidth = cellWidth;
        // One placeholder image is shown while loading, for an empty logo address and after a
        // failure; loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon_one)
                .showImageForEmptyUri(R.drawable.default_icon_one)
                .showImageOnFail(R.drawable.default_icon_one)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // Rounds up so an odd last company still gets a page: 5 companies give (5+1)/2 = 3 pages,
        // 4 give 2, and an empty list gives 0.
        return (companys.size() + 1) / 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setGravity(Gravity.CENTER_HORIZONTAL);
        // Page p covers indices 2p and 2p+1; the size check ends the last page of an odd list
        // after one cell, so page 2 of 5 companies holds only index 4.
        for (int i = position * 2; i < position * 2 + 2 && i < companys.size(); i++) {
            page.addView(getCompanyView(page, companys.get(i)));
        }
        container.addView(page);
        return page;
    }

    private View getCompanyView(ViewGroup parent, final Json_Company company) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_company_item, parent, false);
        view.getLayoutParams().width = cellWidth;
        ImageView companyLogoIV = (ImageView) view.findViewById(R.id.companyLogoIV);
        // Keeps the logo at a 220:140 ratio; multiplying first preserves integer precision, so a
        // width of 100 gives 14000/220 = 63.
        companyLogoIV.getLayoutParams().height = cellWidth * 140 / 220;
        ImageLoader.getInstance().displayImage(company.getCompanyLogo(), companyLogoIV, options);
        ((TextView) view.findViewById(R.id.companyNameTV)).setText(company.getCompanyName());
        ((TextView) view.findViewById(R.id.companyPhoneTV)).setText(company.getTelephone());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCompanyItemClickListener.onCompanyItemClick(company);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnCompanyItemClickListener {
        void onCompanyItemClick(Json_Company jsonCompany);
    }
}
