/*
 * Builds the search tab: a keyword box in the title bar, a button that opens a nearby-company
 * list, and a two-page pager of hot and history keyword lists, switched by a pair of radio
 * buttons. Submitting a keyword moves it to the front of a JSON list kept in CacheManager,
 * refreshes the history page and opens a company list for that keyword. The two list fragments are
 * saved into the instance state and taken back from it on restore, and this fragment re-registers
 * itself as their listener each time.
 */
package com.garvinex.gdyp.client.fragment.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinex.gdyp.client.MyApp;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.Util.Util;
import com.garvinex.gdyp.client.activity.CompanyListActivity;
import com.garvinex.gdyp.client.activity.CompanyListNearActivity;
import com.garvinex.gdyp.client.adapter.NormalFragmentAdapter;
import com.garvinex.gdyp.client.designView.VoiceSearchEditText;
import com.garvinex.gdyp.client.fragment.BaseFragment;
import com.garvinex.gdyp.client.fragment.SearchKeyListFragment;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_SearchKey;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchKeyListFragment.SearchKeyListFragmentListener {

    private static final String TAG = "SearchFragment";

    protected static final int PAGESIZE = 10;

    private TextView title_center_title_tv;
    private View title_search_rl;
    private View title_search_tv;
    private TextView title_right_tv;

    private Activity activity;

    private EditText voice_search_edit;
    private TextView voice_search_tv;
    private ImageView voice_search_image;
    private View btn_contentsearch;

    private VoiceSearchEditText edit_user_input;
    private EditText searchEditText;

    private RadioGroup mRGroup;
    private ViewPager searchViewPager;
    private RadioButton rdhot;
    private RadioButton rdhistory;

    private List<Fragment> fragments;
    private NormalFragmentAdapter normalFragmentAdapter;

    private SearchKeyListFragment hotKeyListFragment;// 热门
    private SearchKeyListFragment historyKeyListFragment;// 历史


    private TextView nearSearch;


    private long cityline;//城市行（或地区）
    private ListView listview_search;

    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        title_center_title_tv = (TextView) view.findViewById(R.id.title_center_title_tv);
        // The centre title is hidden because the search box takes its place in the title bar.
        title_center_title_tv.setVisibility(View.INVISIBLE);
        title_center_title_tv.setText("搜索");

        title_right_tv = (TextView) view.findViewById(R.id.title_right_tv);
        title_right_tv.setText("清空历史");
        title_right_tv.setOnClickListener(this);

        title_search_rl = view.findViewById(R.id.title_search_rl);
        title_search_rl.setVisibility(View.VISIBLE);
        voice_search_edit = (EditText) view.findViewById(R.id.voice_search_edit);
        voice_search_edit.setVisibility(View.VISIBLE);
        voice_search_tv = (TextView) view.findViewById(R.id.voice_search_tv);
        voice_search_tv.setVisibility(View.GONE);
        voice_search_tv.setOnClickListener(this);
        voice_search_image = (ImageView) view.findViewById(R.id.voice_search_image);
        voice_search_image.setOnClickListener(this);
        title_search_tv = view.findViewById(R.id.title_search_tv);
        title_search_tv.setVisibility(View.VISIBLE);
        title_search_tv.setOnClickListener(this);
        nearSearch = (TextView) view.findViewById(R.id.nearSearch);
        nearSearch.setOnClickListener(this);

        edit_user_input = (VoiceSearchEditText) view.findViewById(R.id.edit_user_input);
        searchEditText = edit_user_input.getTextContent();

        btn_contentsearch = view.findViewById(R.id.btn_contentsearch);
        btn_contentsearch.setOnClickListener(this);

        searchViewPager = (ViewPager) view.findViewById(R.id.searchViewPager);


        // The page listener and the radio listener keep each other in step. Page 0 goes with the
        // hot radio and page 1 with the history radio. Setting a value that is already current
        // does not report a change again, so the two listeners do not loop.
        searchViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rdhot.setChecked(true);
                        break;
                    case 1:
                        rdhistory.setChecked(true);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRGroup = (RadioGroup) view.findViewById(R.id.rgroup);
        mRGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rdhot:
                        searchViewPager.setCurrentItem(0);
                        break;
                    case R.id.rdhistory:
                        searchViewPager.setCurrentItem(1);
                        break;
                }

            }
        });

        // The radio buttons are looked up after their listeners are registered. This works because
        // the listeners only read the fields when a later page or check event arrives.
        rdhot = (RadioButton) view.findViewById(R.id.rdhot);
        rdhistory = (RadioButton) view.findViewById(R.id.rdhistory);

        initViewPager(savedInstanceState);

        cityline = MyApp.getInstance().getSelectedCityline();
        return view;
    }

    /**
     * On a fresh start both key lists are created, hot and history, and this fragment
     * is set as their listener. On restore they are taken back under the keys written in
     * onSaveInstanceState, so those key strings must stay identical.
     */
    private void initViewPager(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            hotKeyListFragment = SearchKeyListFragment.newInstance(SearchKeyListFragment.HOT_KEY);
            hotKeyListFragment.setSearchKeyListFragmentListener(this);
            historyKeyListFragment = SearchKeyListFragment.newInstance(SearchKeyListFragment.HISTORY_KEY);
            historyKeyListFragment.setSearchKeyListFragmentListener(this);
        } else {
            hotKeyListFragment = (SearchKeyListFragment) getFragmentManager().getFragment(savedInstanceState, "hotKeyListFragment");
            historyKeyListFragment = (SearchKeyListFragment) getFragmentManager().getFragment(savedInstanceState, "historyKeyListFragment");
            hotKeyListFragment.setSearchKeyListFragmentListener(this);
            historyKeyListFragment.setSearchKeyListFragmentListener(this);
        }

        // The order of this list fixes the page positions: hot is at 0 and history is at 1. That
        // must match the cases in onPageSelected and onCheckedChanged.
        fragments = new ArrayList<>();
        fragments.add(hotKeyListFragment);
        fragments.add(historyKeyListFragment);
        normalFragmentAdapter = new NormalFragmentAdapter(getFragmentManager(), fragments);
        searchViewPager.setAdapter(normalFragmentAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each list is saved under the same key that initViewPager reads on restore. A null field
        // is skipped, so that key is then absent from the bundle.
        if (hotKeyListFragment != null) {
            Log.d(TAG, "####hotKeyListFragment:" + hotKeyListFragment);
            getFragmentManager().putFragment(outState, "hotKeyListFragment", hotKeyListFragment);
        }
        if (historyKeyListFragment != null) {
            getFragmentManager().putFragment(outState, "historyKeyListFragment", historyKeyListFragment);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Only the nearby button and the title search text are handled. Clicks from the other
        // views registered with this listener fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.nearSearch:
                CompanyListNearActivity.startActivity(activity);
                break;
            case R.id.title_search_tv:
                // The keyword is trimmed, so input made only of spaces counts as empty and is
                // rejected with a toast before anything is saved or opened.
                String keyword = voice_search_edit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    Util.Toast(MyApp.getInstance(), "请输入搜索内容!");
                    return;
                }
                // The keyword is written to the cache before the history page is refreshed, so the
                // refresh runs after the new entry is stored. The keyboard is closed before the
                // result list opens.
                saveSearchKeyword(keyword);
                Util.closeInput(MyApp.getInstance(), voice_search_edit);
                historyKeyListFragment.refreshHistoryKeys();
                CompanyListActivity.startActivity(activity, keyword);
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 保持搜索历史
     *
     * @param searchKeyWord
     */
    private void saveSearchKeyword(String searchKeyWord) {
        List<Json_SearchKey> historyKeyList = readSearchKeyword();
        // A missing or unreadable cache comes back as null and starts a new empty list.
        if (historyKeyList == null) {
            historyKeyList = new ArrayList<Json_SearchKey>();
        }
        for (Json_SearchKey json_SearchKey : historyKeyList) {
            if (searchKeyWord.equals(json_SearchKey.getName())) {
                historyKeyList.remove(json_SearchKey);
                // Only the first match is removed. The break also ends the loop straight after the
                // removal, because continuing a for-each over a list that was just changed would
                // throw ConcurrentModificationException.
                break;
            }
        }

        Json_SearchKey addJsonSearchKey = new Json_SearchKey();
        addJsonSearchKey.setName(searchKeyWord);
        // Inserting at index 0 keeps the newest search first.
        historyKeyList.add(0, addJsonSearchKey);

        String json = new Gson().toJson(historyKeyList);
        CacheManager.saveCache("swarchHistory", json);
    }

    /**
     * 搜索历史
     */
    private List<Json_SearchKey> readSearchKeyword() {
        // Stays null when the cache holds no text, since Gson returns null for null input, and
        // also when parsing fails, because every exception is caught and dropped.
        List<Json_SearchKey> result = null;
        try {
            String json = CacheManager.queryCache("swarchHistory");
            Gson gson = new Gson();
            result = gson.fromJson(json, new TypeToken<List<Json_SearchKey>>() {
            }.getType());
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void onSearchKeyListClick() {
        if (historyKeyListFragment != null) {
            historyKeyListFragment.refreshHistoryKeys();
        }
    }


}
