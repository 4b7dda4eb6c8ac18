/*
 * Shows a two-level city picker. The arguments carry a line id and a display name. onCreateView
 * shows the name, wires a flat ListView and requests the city tree from GDYPApi. The response
 * fills an ExpandableListView in which each group is copied into its own child list so that it can
 * be picked too. Picks are turned into Json_City objects and reported to the host activity through
 * OnCityListFragmentListener, which is set in onAttach and cleared in onDetach. A loading dialog
 * is shown before the request and dismissed on both success and failure.
 */
package com.garvinex.gdyp.client.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garvinex.gdyp.client.R;
import com.garvinex.gdyp.client.adapter.CityListAdapter;
import com.garvinex.gdyp.client.http.GDYPApi;
import com.garvinex.gdyp.client.model.Json_City;
import com.garvinex.gdyp.client.model.Json_CityItem;

import java.util.List;

public class CityListFragment extends BaseFragment {
	/**
	 * Bundle keys shared by newInstance and onCreate.
	 */
	private static final String CITYLINE = "cityline";
	private static final String CITYNAME = "cityname";
	private Activity activity;
	private List<Json_City> cities;

	private CityListAdapter cityListAdapter;
	private OnCityListFragmentListener onCityListFragmentListener;
	private long cityline;
	private TextView cityGDS_TV;
	private String cityname;
	private ListView citylistview;
	private ExpandableListView mExpandableListView;
	private TextView title_center_title_tv, title_right_tv;
	private View title_left_back_btn;
	private Json_City parent_city;
	/**
	 * Bound to the looper of the thread that constructs the fragment; it runs the dialog
	 * dismissals posted from the network callbacks.
	 */
	private Handler handler = new Handler();

	/**
	 * Values go into the arguments bundle rather than fields, so they are restored when the
	 * framework recreates the fragment through the empty constructor.
	 */
	public static CityListFragment newInstance(long cityline, String cityname) {
		CityListFragment fragment = new CityListFragment();
		Bundle args = new Bundle();
		args.putLong(CITYLINE, cityline);
		args.putString(CITYNAME, cityname);
		fragment.setArguments(args);
		return fragment;
	}

	public CityListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, cityline stays 0 and cityname stays null.
		if (getArguments() != null) {
			cityline = getArguments().getLong(CITYLINE);
			cityname = getArguments().getString(CITYNAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_city_list, container,
				false);
		cityGDS_TV = (TextView) view.findViewById(R.id.cityGDS_TV);
		cityGDS_TV.setText(cityname);
		citylistview = (ListView) view.findViewById(R.id.citylistview);
		mExpandableListView = (ExpandableListView) view
				.findViewById(R.id.expand_listview);

		// Relies on the activity stored in onAttach, which runs before onCreateView.
		cityListAdapter = new CityListAdapter(activity);
		cityListAdapter
				.setOnCityListClickListener(new CityListAdapter.OnCityListClickListener() {

					@Override
					public void onCityListClick(Json_City json_city) {
						onCityListFragmentListener.onGetSubCityList(json_city);
					}
				});
		citylistview.setAdapter(cityListAdapter);
		
		citylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onCityListFragmentListener.onSelectCity((Json_City) cityListAdapter
						.getItem(position));
			}
		});

		// Runs each time the view is created, so returning from the back stack fetches the list
		// again.
		getCityList(cityline);

		return view;
	}

	private void getCityList(long cityline) {
		showStateLossLoadingDialog();
		GDYPApi.getInstance().getNewCityList(
				new Response.Listener<List<Json_CityItem>>() {

					@Override
					public void onResponse(List<Json_CityItem> json_cityItems) {
						// Dismissal is posted rather than called inline, so it runs on the
						// handler's looper after this callback returns.
						handler.post(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
							}
						});

						// handleJsonCityItems changes the received list in place before the
						// adapter wraps it.
						mExpandableListView
								.setAdapter(new ExpandableListAdapter(
										getActivity(),
										handleJsonCityItems(json_cityItems)));
						// A single instance serves as the expand, collapse and child-click
						// listener.
						ExpandListenerImpl mLis = new ExpandListenerImpl();
						mExpandableListView.setOnChildClickListener(mLis);
						mExpandableListView.setOnGroupCollapseListener(mLis);
						mExpandableListView.setOnGroupExpandListener(mLis);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								dismissLoadingDialog();
							}
						});

					}
				});
	}

	// 把每个组自身插到其子列表的首位，以便也能选中该组
	private List<Json_CityItem> handleJsonCityItems(
			List<Json_CityItem> json_cityItems) {
		// A null response is returned as null; each item's getChildCity list must be non-null and
		// modifiable.
		if (json_cityItems != null) {
			for (Json_CityItem cityItem : json_cityItems) {
				// Example: group A with children [B, C] becomes [A, B, C]. Running this twice on
				// the same list would insert A again, so it runs once per response.
				cityItem.getChildCity().add(0, cityItem);
			}
		}
		return json_cityItems;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		try {
			// If the activity does not implement the interface, the ClassCastException is ignored
			// and the listener stays null. The click handlers dereference it without a check.
			onCityListFragmentListener = (OnCityListFragmentListener) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping both references keeps a detached fragment from holding on to its old activity.
		activity = null;
		onCityListFragmentListener = null;
	}

	/**
	 * onGetSubCityList comes from the adapter's own row callback, and onSelectCity reports a final
	 * choice from either list.
	 */
	public interface OnCityListFragmentListener {
		public void onGetSubCityList(Json_City city);

		public void onSelectCity(Json_City city);
	}

	private class ExpandListenerImpl implements ExpandableListView.OnGroupExpandListener,
			ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnChildClickListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
		}

		/**
		 * Keeps at most one group open: expanding group i collapses every other group, then
		 * scrolls back to the top.
		 */
		@Override
		public void onGroupExpand(int groupPosition) {
			// 收缩其余组，使得整个listview精简好看
			for (int i = 0; i < mExpandableListView.getExpandableListAdapter()
					.getGroupCount(); i++) {

				if (i != groupPosition) {
					mExpandableListView.collapseGroup(i);
				}
			}
			mExpandableListView.setSelection(0);// 跳到指定的项目进行显示，
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Copies the child item into a Json_City. line and parentline arrive as strings and
			// are parsed with Long.parseLong, which throws NumberFormatException on non-numeric
			// text. For child 0, the group itself, childNums counts its own self-entry: for A with
			// [A, B, C] it is 3.
			Json_City json_city = new Json_City();
			Json_CityItem json_cityItem = (Json_CityItem) parent
					.getExpandableListAdapter().getChild(groupPosition,
							childPosition);
			json_city.setLine(Long.parseLong(json_cityItem.getLine()));
			json_city.setChildNums(json_cityItem.getChildCity().size());
			json_city.setSubCity(json_cityItem.getSub_city());
			json_city.setId(json_cityItem.getId());
			json_city.setName(json_cityItem.getName());
			json_city
					.setParentline(Long.parseLong(json_cityItem.getParentline()));
			json_city.setParentId(json_cityItem.getParentid());
			onCityListFragmentListener.onSelectCity(json_city);
			// Returning true marks the click as handled.
			return true;
		}
	}

	/**
	 * ExpandableListView Adapter
	 */
	private class ExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Shadows the fragment's activity field; this copy is used for inflating rows.
		 */
		private Activity activity;
		private List<Json_CityItem> mCityItemlist;

		public ExpandableListAdapter(Activity mActivity,
				List<Json_CityItem> pList) {
			activity = mActivity;
			this.mCityItemlist = pList;
		}

		@Override
		public int getGroupCount() {
			// Throws if the response list was null.
			return mCityItemlist.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mCityItemlist.get(groupPosition).getChildCity().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mCityItemlist.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mCityItemlist.get(groupPosition).getChildCity()
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are just positions, consistent with hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		// 获取显示指定组的视图对象
		@Override
		public View getGroupView(final int groupPosition, boolean isExpand,
				View view, ViewGroup parent) {
			// A new row is inflated on every call and the recycled view is ignored.
			view = LayoutInflater.from(activity).inflate(
					R.layout.list_city_item, null);

			TextView cityNameTV = (TextView) view.findViewById(R.id.cityNameTV);
			ImageView subCityIV = (ImageView) view.findViewById(R.id.subCityIV);

			final float scale = getResources().getDisplayMetrics().density; // 当前屏幕密度
			// Converts 20dp to pixels with rounding: density 2.0 gives 20*2+0.5 = 40.5, which
			// truncates to 40 px.
			final int mGroupPaddingLeft = (int) (20 * scale + 0.5f); // 取整后dp像素长度

			// 组缩进大小
			cityNameTV.setPadding(mGroupPaddingLeft, 0, 0, 0);
			cityNameTV.setText(mCityItemlist.get(groupPosition).getName());

			if (isExpand) {
				subCityIV.setImageResource(R.drawable.ic_up);
			} else {
				subCityIV.setImageResource(R.drawable.ic_down);
			}
			subCityIV.setVisibility(View.VISIBLE);

			// 子列表只有本组自身时不显示箭头，点击直接选中该组
			if (mCityItemlist.get(groupPosition).getChildCity().size() == 1) {
				subCityIV.setVisibility(View.GONE);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Builds the same Json_City as onChildClick; here childNums is always 1.
						Json_City json_city = new Json_City();
						Json_CityItem json_cityItem = mCityItemlist.get(groupPosition);
						json_city.setLine(Long.parseLong(json_cityItem
								.getLine()));
						json_city.setChildNums(json_cityItem.getChildCity()
								.size());
						json_city.setSubCity(json_cityItem.getSub_city());
						json_city.setId(json_cityItem.getId());
						json_city.setName(json_cityItem.getName());
						json_city.setParentline(Long.parseLong(json_cityItem
								.getParentline()));
						json_city.setParentId(json_cityItem.getParentid());

						onCityListFragmentListener.onSelectCity(json_city);
					}
				});
			}
			return view;
		}

		// 获取显示指定组中的指定子元素数据的视图
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View view, ViewGroup parent) {
			// 子标题缩进大小
			final float scale = getResources().getDisplayMetrics().density; // 当前屏幕密度
			// Twice the group indent; density 1.5 gives 40*1.5+0.5 = 60.5, which truncates to 60
			// px.
			final int mChildPaddingLeft = (int) (40 * scale + 0.5f); // 取整后dp像素长度

			view = LayoutInflater.from(activity).inflate(
					R.layout.list_city_item, null);
			// Padding is applied to the whole row here, whereas group rows pad only the text view.
			view.setPadding(mChildPaddingLeft, 0, 0, 0);

			TextView cityNameTV = (TextView) view.findViewById(R.id.cityNameTV);
			ImageView subCityIV = (ImageView) view.findViewById(R.id.subCityIV);

			// An opaque light grey on the row and the text sets children apart from groups.
			view.setBackgroundColor(0xFFF2F2F2);
			cityNameTV.setBackgroundColor(0xFFF2F2F2);

			cityNameTV.setText(mCityItemlist.get(groupPosition).getChildCity()
					.get(childPosition).getName());
			subCityIV.setVisibility(View.GONE);

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Every child must be selectable for onChildClick to be delivered.
			return true;
		}

	}

}
