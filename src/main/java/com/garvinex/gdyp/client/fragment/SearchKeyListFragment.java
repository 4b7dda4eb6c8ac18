/*
 * Shows one list of search keywords: either hot keywords fetched from the server, or the user's
 * search history kept as a JSON list in CacheManager. The keyType argument passed to newInstance
 * decides which. onCreateView builds the list and adapter, adding a clear-history footer in
 * history mode, and getKeys then fills the title, icon and list. Tapping a keyword moves it to the
 * front of the stored history, notifies the optional SearchKeyListFragmentListener and opens
 * CompanyListActivity for that keyword. refreshHistoryKeys lets the host reload the history after
 * it changes elsewhere; activity comes from onAttach and is used throughout, so these calls expect
 * an attached fragment.
 */
package com.garvinex.gdyp.client.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.activity.CompanyListActivity;
import com.garvinex.gdyp.client.adapter.SearchKeywordAdapter;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.manager.CacheManager;
import com.garvinex.gdyp.client.model.Json_SearchKey;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private static final String KEY_TYPE = "keyType";
    public static final int HOT_KEY = 0;
    public static final int HISTORY_KEY = 1;


    private ListView searchKeyListView;
    private TextView  searchKeyTitleTV;
    private ImageView mIvImage;
    /**
     * Hot keywords are requested as page 1 with this many entries.
     */
    private final int PAGESIZE=10;
    private View historyClearFooterView;

    /**
     * Stays HOT_KEY when the fragment was created without arguments.
     */
    private int keyType = HOT_KEY;

    public static SearchKeyListFragment newInstance(int keyType) {
        SearchKeyListFragment fragment = new SearchKeyListFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, keyType);

        fragment.setArguments(args);
        return fragment;
    }


    public SearchKeyListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyType = getArguments().getInt(KEY_TYPE);
        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_search_key_list, container, false);

        searchKeyTitleTV = (TextView) view.findViewById(R.id.searchKeyTitleTV);

        mIvImage=(ImageView)view.findViewById(R.id.iv_image);
        searchKeyListView = (ListView) view.findViewById(R.id.searchKeyListView);
        // Uses the activity stored in onAttach, which runs before onCreateView.
        searchKeywordAdapter=new SearchKeywordAdapter(activity);

        switch (keyType) {
            case HOT_KEY:
                break;
            case HISTORY_KEY:
                // The footer exists only in history mode; in hot mode historyClearFooterView stays
                // null, and only history branches touch it.
                historyClearFooterView = LayoutInflater.from(activity).inflate(R.layout.clear_search_history_footerview,null);
                searchKeyListView.addFooterView(historyClearFooterView);

                // Kept hidden until getKeys or refreshHistoryKeys finds at least one stored
                // keyword.
                historyClearFooterView.setVisibility(View.GONE);

                historyClearFooterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empties the adapter's own list and redraws first, then overwrites the
                        // stored history.
                        searchKeywordAdapter.getKeys().clear();
                        searchKeywordAdapter.notifyDataSetChanged();
                        historyClearFooterView.setVisibility(View.GONE);

                        clearSearchHistory();

                    }
                });

                break;
        }

        searchKeyListView.setAdapter(searchKeywordAdapter);
        searchKeyListView.setOnItemClickListener(this);

        getKeys();
        return view;
    }

    //adapter
    private SearchKeywordAdapter searchKeywordAdapter;


    public void getKeys() {

        switch (keyType) {
            case HOT_KEY:

                searchKeyTitleTV.setText(activity.getResources().getString(R.string.hot_search_title));
                /*将给定的图片构建成为一个Drawable对象*/
                Drawable hotd = getResources().getDrawable(R.drawable.hot_search_small);
                /*调用 Drawable的 setBounds() 方法 为Drawable 设置显示的位置和大小*/
                hotd.setBounds(0, 0, hotd.getMinimumWidth(), hotd.getMinimumHeight());
                mIvImage.setImageDrawable(hotd);
                // Errors are ignored, so the list stays empty when the request fails; a null body
                // is ignored too.
                GDYPApi.getInstance().getHotSearchKeys(1, PAGESIZE, new Response.Listener<List<Json_SearchKey>>() {
                    @Override
                    public void onResponse(List<Json_SearchKey> jsonSearchKeys) {
                        if (jsonSearchKeys != null) {
                            searchKeywordAdapter.setAdapterData(jsonSearchKeys);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
                break;
            case HISTORY_KEY:

                searchKeyTitleTV.setText(activity.getResources().getString(R.string.history_search_title));
                /*将给定的图片构建成为一个Drawable对象*/
                Drawable hisd = getResources().getDrawable(R.drawable.history_search_small);
                /*调用 Drawable的 setBounds() 方法 为Drawable 设置显示的位置和大小*/
                hisd.setBounds(0, 0, hisd.getMinimumWidth(), hisd.getMinimumHeight());
                mIvImage.setImageDrawable(hisd);

                List<Json_SearchKey> jsonSearchKeys = readSearchKeyword();
                // A null result, from an empty cache or a parse failure, leaves the adapter and
                // footer as they were.
                if(jsonSearchKeys!=null){
                    searchKeywordAdapter.setAdapterData(jsonSearchKeys);
                    if (jsonSearchKeys.size() > 0) {
                        historyClearFooterView.setVisibility(View.VISIBLE);
                    } else {
                        historyClearFooterView.setVisibility(View.GONE);
                    }
                }

                break;
        }


    }

    private void clearSearchHistory() {
        // Stores an empty string rather than an empty JSON list; readSearchKeyword turns that into
        // no list.
        CacheManager.saveCache("swarchHistory", "");
    }

    /**
     * Returns null when nothing usable is cached. Any exception from reading or parsing is
     * swallowed, so callers only have to check for null.
     */
    private List<Json_SearchKey> readSearchKeyword() {
        List<Json_SearchKey> jsonSearchKeys = null;
        try {
            //读缓存
            String history = CacheManager.queryCache("swarchHistory");


            Gson gson = new Gson();
            jsonSearchKeys = gson.fromJson(history,  new TypeToken<List<Json_SearchKey>>() {
            }.getType());
        } catch (Exception e) {

        }
        return jsonSearchKeys;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position supplies the keyword that is saved and searched.
        Json_SearchKey searchKey = (Json_SearchKey) searchKeywordAdapter.getItem(position);

        // The history is written before the listener runs and the company list opens, so a
        // refreshHistoryKeys call from the listener already sees the new entry.
        saveSearchKeyword(searchKey.getName());

        if (searchKeyListFragmentListener != null) {
            searchKeyListFragmentListener.onSearchKeyListClick();
        }
        CompanyListActivity.startActivity(activity, searchKey.getName());
    }

    /**
     * 保存搜索记录
     *
     * @param searchKeyWord
     */
    private void saveSearchKeyword(String searchKeyWord) {

        // Moves the keyword to the front without duplicating it. For example, history [a, b, c]
        // with keyword b becomes [b, a, c], and a new keyword d gives [d, a, b, c]. The list has
        // no length limit.
        List<Json_SearchKey> jsonSearchKeys = readSearchKeyword();
        if (jsonSearchKeys == null) {
            jsonSearchKeys = new ArrayList<>();
        }
        for (Json_SearchKey jsonSearchKey : jsonSearchKeys) {
            if (searchKeyWord.equals(jsonSearchKey.getName())) {

                // Stopping right after the removal ends the for-each loop before it advances, so
                // it never iterates over the changed list.
                jsonSearchKeys.remove(jsonSearchKey);
                break;
            }
        }

        Json_SearchKey addJsonSearchKey = new Json_SearchKey();
        addJsonSearchKey.setName(searchKeyWord);
        jsonSearchKeys.add(0, addJsonSearchKey);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(jsonSearchKeys);
        //保存缓存 搜索历史
        CacheManager.saveCache("swarchHistory", jsonStr);

    }

    /**
     * Reloads the stored history into the list and updates the footer; it does nothing in hot
     * mode.
     */
    public void refreshHistoryKeys() {
        List<Json_SearchKey> jsonSearchKeys = readSearchKeyword();
        switch (keyType) {
            case HISTORY_KEY:
                if (jsonSearchKeys != null) {
                    searchKeywordAdapter.setAdapterData(jsonSearchKeys);
                    if (jsonSearchKeys.size() > 0) {
                        historyClearFooterView.setVisibility(View.VISIBLE);
                    } else {
                        historyClearFooterView.setVisibility(View.GONE);
                    }
                }

                break;
        }

    }

    /**
     * Set in onAttach and cleared in onDetach; title, adapter, footer inflation and navigation all
     * depend on it.
     */
    private Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    /**
     * Called right before CompanyListActivity is started for a tapped keyword.
     */
    public interface  SearchKeyListFragmentListener{
        void onSearchKeyListClick();
    }

    /**
     * Optional; when it is unset, keyword taps only save the keyword and open the company list.
     */
    private SearchKeyListFragmentListener searchKeyListFragmentListener;

    public void setSearchKeyListFragmentListener(SearchKeyListFragmentListener searchKeyListFragmentListener) {
        this.searchKeyListFragmentListener = searchKeyListFragmentListener;
    }
}
