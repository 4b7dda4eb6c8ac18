/*
 * Builds the company centre screen from the company stored in the application object and hands
 * logout to the host activity. The host must implement OnMyCompanyFragmentListener: onAttach casts
 * the activity to it, and onDetach drops the reference so later clicks do nothing. The title bar's
 * right text and the logout button raise the same callback.
 */
package com.garvinex.gdyp.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.model.Json_NewCompany;

/**
 * Company centre: shows the company of the current company login and reports logout to the host
 * activity.
 */
public class MyCompanyFragment extends BaseFragment implements View.OnClickListener {
    private TextView title_center_title_tv;
    private TextView title_right_tv;
    private TextView company_name_tv;
    private TextView company_address_tv;
    private TextView company_tel_tv;
    private Button company_login_out;

    private OnMyCompanyFragmentListener onMyCompanyFragmentListener;

    /**
     * Takes no arguments, so the screen's data always comes from application state read in
     * onCreateView.
     */
    public static MyCompanyFragment newInstance() {
        MyCompanyFragment fragment = new MyCompanyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_company, container, false);

        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        title_center_title_tv.setVisibility(View.VISIBLE);
        title_center_title_tv.setText("企业中心");

        title_right_tv = (TextView) view.findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("注销");
        title_right_tv.setOnClickListener(this);

        company_name_tv = (TextView) view.findViewById(R.id.company_name_tv);
        company_address_tv = (TextView) view.findViewById(R.id.company_address_tv);
        company_tel_tv = (TextView) view.findViewById(R.id.company_tel_tv);
        company_login_out = (Button) view.findViewById(R.id.company_login_out);
        company_login_out.setOnClickListener(this);

        // Read once when the view is created; later changes to the stored company show only after
        // the view is rebuilt. With no stored login or company, the three fields keep their layout
        // text.
        Json_NewCompany jsonNewCompany = MyApp.getInstance().getJson_newCompany();
        if (jsonNewCompany != null && jsonNewCompany.company != null) {
            company_name_tv.setText(jsonNewCompany.company.getCompanyName());
            company_address_tv.setText(jsonNewCompany.company.getAddress());
            company_tel_tv.setText(jsonNewCompany.company.getTelephone());
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases fall through to the same logout call.
            case R.id.title_right_tv:
            case R.id.company_login_out:
                if (onMyCompanyFragmentListener != null) {
                    onMyCompanyFragmentListener.onMyCompanyFragmentLogout();
                }
                break;
        }
    }

    public interface OnMyCompanyFragmentListener {
        public void onMyCompanyFragmentLogout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException at attach time if the activity lacks the listener, so a wrong
        // host fails at once rather than on the first click.
        onMyCompanyFragmentListener = (OnMyCompanyFragmentListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding the old activity after detach.
        onMyCompanyFragmentListener = null;
    }
}
