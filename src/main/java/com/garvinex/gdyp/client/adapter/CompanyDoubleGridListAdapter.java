/*
 * Shows companies two per row in a list. addDatas pairs each incoming batch into DoubleCompany
 * rows, and an odd batch ends with a row whose second company is null. getView binds both cells of
 * a row: logo, address, name, phone and VIP badge, plus a click that opens CompanyActivity for
 * that company. It hides the second cell with INVISIBLE when the row has no second company. Logo
 * cell size is computed once in the constructor from the screen width and applied to both image
 * views on every bind.
 */
package com.garvinex.gdyp.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.activity.CompanyActivity;
import com.garvinex.gdyp.client.model.Json_Company;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司列表2列Adapter
 */
public class CompanyDoubleGridListAdapter extends BaseAdapter {
    /**
     * Held only for callers through its getter and setter; the cell clicks in getView open
     * CompanyActivity directly.
     */
    private OnSortItemClickListener onSortItemClickListener;//排序点击事件监听器
    private LayoutInflater inflater;
    private List<Json_Company> companys = new ArrayList<Json_Company>();
    /**
     * The rows; getCount, getItem and getView all read this list, not companys.
     */
    private List<DoubleCompany> doubleCompanys = new ArrayList<DoubleCompany>();
    private int ivCellWidth;
    private int ivCellHeight;
    private DisplayImageOptions options;
    private Context context;
    public CompanyDoubleGridListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_icon_one)
                .showImageForEmptyUri(R.drawable.default_icon_one)
                .showImageOnFail(R.drawable.default_icon_one)
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .build();
        // Screen width minus 10+30+40+30+30 = 140 dp, converted by Util.dip2px, split between the
        // two columns. Example: if the screen is 1080 px and 140 dp converts to 420 px, each cell
        // is (1080 - 420) / 2 = 330 px wide.
        ivCellWidth = (Util.getScreenWidth() - Util.dip2px(MyApp.getInstance(), 10+30+40+30+30))/2;
        // Keeps a 220:140 width-to-height ratio; multiplying before dividing keeps integer
        // precision, so 330 * 140 / 220 = 210 px.
        ivCellHeight = ivCellWidth * 140/220;
    }

    @Override
    public int getCount() {
        return doubleCompanys.size();
    }

    @Override
    public Object getItem(int position) {
        return doubleCompanys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated against the parent without attaching it, so the root's layout params suit
            // the list.
            convertView = inflater.inflate(R.layout.companydoublelist_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.companyOneLY = (RelativeLayout) convertView.findViewById(R.id.companyOneLY);
            viewHolder.companyOneIV = (ImageView) convertView.findViewById(R.id.companyOneIV);
            viewHolder.companyOneLevel = (ImageView) convertView.findViewById(R.id.companyOneLevel);
            viewHolder.companyOneAddress = (TextView) convertView.findViewById(R.id.companyOneAddress);
            viewHolder.companyOneName = (TextView) convertView.findViewById(R.id.companyOneName);
            viewHolder.companyOnePhone = (TextView) convertView.findViewById(R.id.companyOnePhone);
            viewHolder.companyTwoLY = (RelativeLayout) convertView.findViewById(R.id.companyTwoLY);
            viewHolder.companyTwoIV = (ImageView) convertView.findViewById(R.id.companyTwoIV);
            viewHolder.companyTwoLevel = (ImageView) convertView.findViewById(R.id.companyTwoLevel);
            viewHolder.companyTwoAddress = (TextView) convertView.findViewById(R.id.companyTwoAddress);
            viewHolder.companyTwoName = (TextView) convertView.findViewById(R.id.companyTwoName);
            viewHolder.companyTwoPhone = (TextView) convertView.findViewById(R.id.companyTwoPhone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DoubleCompany doubleCompany = doubleCompanys.get(position);
        
        // addDatas sets companyOne for every row, so it is used here without a null check.
        final Json_Company companyOne = doubleCompany.getCompanyOne();
        // Listeners are set again on each bind so a recycled row opens the company it now shows.
        viewHolder.companyOneLY.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CompanyActivity.startActivity(context, companyOne);
            }
        });
        
        // The cast requires companyOneIV's parent to be a RelativeLayout; the size is set on every
        // bind because rows are recycled.
        RelativeLayout.LayoutParams paramsOne = (RelativeLayout.LayoutParams) viewHolder.companyOneIV.getLayoutParams();
        paramsOne.width = ivCellWidth;
        paramsOne.height = ivCellHeight;
        viewHolder.companyOneIV.setLayoutParams(paramsOne);
        ImageLoader.getInstance().displayImage(companyOne.getCompanyLogo(), viewHolder.companyOneIV, options);
        viewHolder.companyOneAddress.setText(companyOne.getAddress());
        // The value is used as a drawable resource; the badge shows only when it is positive and
        // not R.drawable.vip_free, and is otherwise GONE.
        int icons = Util.getVipIcons(companyOne.getShow_icon());
        if ((icons > 0) && (icons!=R.drawable.vip_free)) {
            viewHolder.companyOneLevel.setVisibility(View.VISIBLE);
            viewHolder.companyOneLevel.setBackgroundResource(icons);//会员标识图标 图片
        } else {
            viewHolder.companyOneLevel.setVisibility(View.GONE);
        }
        viewHolder.companyOneName.setText(companyOne.getCompanyName());
        //电话号码
        final String telnumber = companyOne.getTelephone();
        viewHolder.companyOnePhone.setText(telnumber);
    
        final Json_Company companyTwo = doubleCompany.getCompanyTwo();
        
        // The size is applied before the null check, so an empty second cell still takes the same
        // space as a filled one.
        RelativeLayout.LayoutParams paramsTwo = (RelativeLayout.LayoutParams) viewHolder.companyTwoIV.getLayoutParams();
        paramsTwo.width = ivCellWidth;
        paramsTwo.height = ivCellHeight;
        viewHolder.companyTwoIV.setLayoutParams(paramsTwo);
        // companyTwo is null only on a row that ended an odd-sized batch in addDatas.
        if (companyTwo != null) {
        viewHolder.companyTwoLY.setVisibility(View.VISIBLE);
        viewHolder.companyTwoLY.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CompanyActivity.startActivity(context, companyTwo);
            }
        });
        ImageLoader.getInstance().displayImage(companyTwo.getCompanyLogo(), viewHolder.companyTwoIV, options);
        viewHolder.companyTwoAddress.setText(companyTwo.getAddress());
        int icons1 = Util.getVipIcons(companyTwo.getShow_icon());
        if ((icons1 > 0) && (icons1!=R.drawable.vip_free)) {
            viewHolder.companyTwoLevel.setVisibility(View.VISIBLE);
            viewHolder.companyTwoLevel.setBackgroundResource(icons1);//会员标识图标 图片
        } else {
            viewHolder.companyTwoLevel.setVisibility(View.GONE);
        }
        viewHolder.companyTwoName.setText(companyTwo.getCompanyName());
        //电话号码
        final String telnumber1 = companyTwo.getTelephone();
        viewHolder.companyTwoPhone.setText(telnumber1);
        } else {
            viewHolder.companyTwoLY.setVisibility(View.INVISIBLE);//防止布局被压缩成竖线，此处赋值为不可见
        }

        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout companyOneLY;
        private ImageView companyOneIV;
        private ImageView companyOneLevel;
        private TextView companyOneAddress;
        private TextView companyOneName;
        private TextView companyOnePhone;
        private RelativeLayout companyTwoLY;
        private ImageView companyTwoIV;
        private ImageView companyTwoLevel;
        private TextView companyTwoAddress;
        private TextView companyTwoName;
        private TextView companyTwoPhone;
    }



    public OnSortItemClickListener getOnSortItemClickListener() {
        return onSortItemClickListener;
    }

    public void setOnSortItemClickListener(
            OnSortItemClickListener onSortItemClickListener) {
        this.onSortItemClickListener = onSortItemClickListener;
    }

    public interface OnSortItemClickListener {
        void onItemClick(View view, int position);
    }
    /** 添加数据*/
    public void addDatas(List<Json_Company> newcompanys) {
        // Example: 5 companies give midNums 2, so rows (0,1) and (2,3), then a final row holding
        // only company 4.
        int newcompanysSize = newcompanys.size();
        int midNums = newcompanysSize / 2;
        // Rows are appended, not replaced, and each call pairs its own batch. After an odd batch,
        // the next batch starts a new row, so a half row can sit in the middle of the list.
        for (int i = 0; i < midNums; i++) {
            DoubleCompany dc = new DoubleCompany();
            dc.setCompanyOne(newcompanys.get(i*2));
            dc.setCompanyTwo(newcompanys.get(i*2 + 1));
            doubleCompanys.add(dc);
        }
        //单数重新添加一个dc
        if (newcompanys.size() % 2 == 1) {
            DoubleCompany dc = new DoubleCompany();
            dc.setCompanyOne(newcompanys.get(newcompanysSize - 1));
            doubleCompanys.add(dc);
        }
        notifyDataSetChanged();
    }
    /** 清空列表等内容*/
    public void clearData() {
        // Both lists are emptied so the next addDatas starts from the first row.
        companys.clear();
        doubleCompanys.clear();
        notifyDataSetChanged();
    }
    /** 双家*/
    public class DoubleCompany {
        
        /**
         * companyOne is set for every row built by addDatas; companyTwo stays null for the last
         * row of an odd batch.
         */
        private Json_Company companyOne;
        private Json_Company companyTwo;

        public Json_Company getCompanyOne() {
            return companyOne;
        }

        public void setCompanyOne(Json_Company companyOne) {
            this.companyOne = companyOne;
        }

        public Json_Company getCompanyTwo() {
            return companyTwo;
        }

        public void setCompanyTwo(Json_Company companyTwo) {
            this.companyTwo = companyTwo;
        }
        
    }
}
