/*
 * Full-screen swipe viewer for product or album pictures. Both public starters turn their model
 * lists into two parallel string lists, image URLs and captions. These go through the intent along
 * with the start position, a count and a title. The pager builds one ImageView per page on demand
 * and removes it when the page is dropped. showPage runs on start and on each page change, writing
 * "title(n/count)" and the current page's caption.
 */
package com.garvinex.gdyp.client.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_Pictures;
import com.garvinex.gdyp.client.model.Json_Product;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品 / 相册图片浏览
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    private static final String POSITION = "position";
    private static final String IMGURLS = "imgurls";
    private static final String NAMES = "names";
    private static final String TITLE = "title";
    /**
     * Same length and order: names.get(i) is the caption for imgurls.get(i).
     */
    private ArrayList<String> imgurls, names;
    private TextView title_center_title_tv, imageNameTV;
    private String title;
    /**
     * Shown as the total in the title; the number of pages comes from imgurls.size().
     */
    private int count;
    private DisplayImageOptions options;

    /**
     * 产品浏览
     */
    public static void startActivity(Context context, int position, int count, List<Json_Product> products, String title) {
        ArrayList<String> imgurls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (Json_Product product : products) {
            // For products, the caption is the product name.
            imgurls.add(product.getImgurl());
            names.add(product.getName());
        }
        startActivity(context, position, count, imgurls, names, title);
    }

    /**
     * 相册浏览，showTitle为true时显示图片标题
     */
    public static void startActivity(Context context, int position, int count, List<Json_Pictures> pictures, boolean showTitle, String title) {
        ArrayList<String> imgurls = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();
        for (Json_Pictures picture : pictures) {
            imgurls.add(picture.getImgurl());
            // With showTitle false each caption is an empty string, so both lists keep the same
            // length.
            names.add(showTitle ? picture.getTitle() : "");
        }
        startActivity(context, position, count, imgurls, names, title);
    }

    /**
     * Private worker shared by both public starters.
     */
    private static void startActivity(Context context, int position, int count, ArrayList<String> imgurls, ArrayList<String> names, String title) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(POSITION, position);
        intent.putExtra("count", count);
        intent.putStringArrayListExtra(IMGURLS, imgurls);
        intent.putStringArrayListExtra(NAMES, names);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        View title_left_back_btn = findViewById(R.id.title_left_back_btn);
        title_left_back_btn.setVisibility(View.VISIBLE);
        title_left_back_btn.setOnClickListener(this);
        title_center_title_tv = (TextView) findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        imageNameTV = (TextView) findViewById(R.id.imageNameTV);

        title = getIntent().getStringExtra(TITLE);
        // Defaults to 0 if absent, which would show as "/0" in the title.
        count = getIntent().getIntExtra("count", 0);
        imgurls = getIntent().getStringArrayListExtra(IMGURLS);
        names = getIntent().getStringArrayListExtra(NAMES);
        // Same placeholder and caching settings as the company logo.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon_one)
                .showImageForEmptyUri(R.drawable.default_icon_one)
                .showImageOnFail(R.drawable.default_icon_one)
                .cacheInMemory(true).cacheOnDisk(true).build();

        ViewPager imagePager = (ViewPager) findViewById(R.id.imagePager);
        imagePager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The page count follows the URL list, not count.
                return imgurls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key that instantiateItem returns for a page is the ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Creates a new view for each page; the loader shows the placeholder until the
                // image arrives.
                ImageView imageView = new ImageView(ImagePagerActivity.this);
                ImageLoader.getInstance().displayImage(imgurls.get(position), imageView, options);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view the pager is dropping, so the container holds only pages near
                // the current one.
                container.removeView((View) object);
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // Starting page, 0 if absent.
        int position = getIntent().getIntExtra(POSITION, 0);
        // Jumps to the page without animation.
        imagePager.setCurrentItem(position, false);
        // Called directly, so the opening page gets its title and caption without relying on the
        // page-change listener.
        showPage(position);
    }

    private void showPage(int position) {
        // Example: with title "产品", position 2 and count 5 this gives "产品(3/5)"; position is
        // zero-based, so 1 is added.
        title_center_title_tv.setText(title + "(" + (position + 1) + "/" + count + ")");
        imageNameTV.setText(names.get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_back_btn:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
