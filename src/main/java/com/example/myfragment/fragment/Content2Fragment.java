/*
 * Shows a three-level category browser in three side-by-side ListViews, filled from one nested
 * JSON category tree fetched over HTTP. list holds the top level, and list1 and list2 are
 * re-pointed at the child lists of the currently selected entries, so each column shows the
 * children of the selection to its left. Selection is kept in each entity's isselected flag. A tap
 * in column one or two rebuilds the columns to its right, and a tap in column three opens
 * ClassifyListActivity for that item. issuccess stops getData from fetching again once a load has
 * succeeded.
 */
package com.example.myfragment.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.activity.ClassifyListActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.adapter.ClassifyGridAdapter;
import com.example.myfragment.adapter.ClassifyList1Adapter;
import com.example.myfragment.adapter.ClassifyList2Adapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.ClassifyEntity;
import com.example.myfragment.entity.ClassifyThree;
import com.example.myfragment.entity.ClassifyTwo;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content2Fragment extends Fragment implements View.OnClickListener {

	

	private TextView title_text;
	private ImageView title_right;
	private Context context;

	/**
	 * Columns for level-one categories, their level-two children and the selected child's
	 * level-three items.
	 */
	private ListView listView0,listView1, listView2;
	private RelativeLayout homepage_search_lay;
	private ClassifyGridAdapter gridAdapter;
	private ClassifyList1Adapter classifyList1Adapter;
	private ClassifyList2Adapter classifyList2Adapter;
	
	/**
	 * list1 and list2 are reassigned to the entities' own child lists rather than copied, so they
	 * and their adapters read the same objects the parser filled.
	 */
	private List<ClassifyEntity> list = new ArrayList<ClassifyEntity>();
	private List<ClassifyTwo> list1 = new ArrayList<ClassifyTwo>();
	private List<ClassifyThree> list2 = new ArrayList<ClassifyThree>();
	
	/**
	 * Set only when the server answers with message "1"; after that getData makes no request.
	 */
	private boolean issuccess = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// FindById must run before init_listener because the listeners attach to the views it
		// looks up; getData runs last so its callback finds the adapters in place.
		View view = inflater.inflate(R.layout.fragment_content2, container,
				false);
		context = getActivity();
		FindById(view);
		init_listener();
		getData();
		return view;
	}
	
	/**
	 * Public so the load can be retried from outside; it is a no-op after a successful load, and
	 * it shows a network toast instead of requesting when the connectivity check fails.
	 */
	public void getData() {
		if (!issuccess) {
			if (MyApplication.networkStatusOK(getActivity())) {
				get_data();
			} else
				Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT)
						.show();
		}
	}

	private void FindById(View view) {

		title_text = (TextView) view.findViewById(R.id.title2_text);
		title_text.setVisibility(View.GONE);
		title_right = (ImageView) view.findViewById(R.id.title2_right);
		
		listView0 = (ListView) view.findViewById(R.id.classify_list0);
		listView1 = (ListView) view.findViewById(R.id.classify_list1);
		listView2 = (ListView) view.findViewById(R.id.classify_list2);
		homepage_search_lay = (RelativeLayout) view.findViewById(R.id.homepage_search_lay);
		// Adapters start bound to the empty lists so the columns exist before the response
		// arrives.
		gridAdapter = new ClassifyGridAdapter(getActivity(), list);
		listView0.setAdapter(gridAdapter);
		classifyList1Adapter = new ClassifyList1Adapter(getActivity(), list1);
		listView1.setAdapter(classifyList1Adapter);
		classifyList2Adapter = new ClassifyList2Adapter(getActivity(), list2);
		listView2.setAdapter(classifyList2Adapter);
	}

	private void init_listener() {
		// ACTION_DIAL only opens the dialer with the fixed number filled in; the user still places
		// the call.
		title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData( Uri.parse("tel:4000000000")); 
				startActivity(intent);
			}
		});
		// For example, tapping position 2 clears every flag, marks list.get(2), points list1 at
		// its children with the first one selected, and points list2 at that child's items, or at
		// a new empty list when there are no children.
		listView0.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for(int i=0;i<list.size();i++){
					list.get(i).isselected=false;
				}
				list.get(position).isselected=true;
				list1=list.get(position).list;
				for(int i=0;i<list1.size();i++){
					list1.get(i).isselected=false;
				}
				if(list1.size()>0){
					list1.get(0).isselected=true;
				}
				
				// The grid adapter still wraps list, so a notify is enough; columns two and three
				// get new adapters because list1 and list2 now reference different list objects.
				gridAdapter.notifyDataSetChanged();
				classifyList1Adapter = new ClassifyList1Adapter(getActivity(), list.get(position).list);
				listView1.setAdapter(classifyList1Adapter);
				if (list1.size()>0) {
					list2=list1.get(0).list;
				}else{
					// A fresh empty list clears column three instead of leaving the previous
					// category's items on screen.
					list2=new ArrayList<ClassifyThree>();
				}
				
				classifyList2Adapter = new ClassifyList2Adapter(getActivity(), list2);
				listView2.setAdapter(classifyList2Adapter);
			}
		});
		// Same selection pattern one level down; only column three is rebuilt, from the tapped
		// child's list.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				for(int i=0;i<list1.size();i++){
					list1.get(i).isselected=false;
				}
				list1.get(position).isselected=true;
				classifyList1Adapter.notifyDataSetChanged();
				list2=list1.get(position).list;
				classifyList2Adapter = new ClassifyList2Adapter(getActivity(), list1.get(position).list);
				listView2.setAdapter(classifyList2Adapter);
			}
		});

		// position indexes list2, which was last assigned alongside listView2's adapter, so the id
		// sent matches the tapped row; flag "0" is passed with the id.
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent(getActivity(), ClassifyListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "0");
				bundle.putString("id", list2.get(position).id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		
		homepage_search_lay.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Only the search bar is handled; it asks MainActivity's static ON_CHANG_FRAGMENT to
		// switch to fragment 2.
		switch (v.getId()) {
		case R.id.homepage_search_lay:
			MainActivity.ON_CHANG_FRAGMENT.changfragment(2);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Expects message "1" for success and a "first" array of categories, each with a "contents"
	 * array of children that have their own "contents" array. The first entry at every level is
	 * marked selected, and category image paths are prefixed with NetInterface.imghead.
	 */
	private void get_data() {
		FinalHttp http=new FinalHttp();
		http.get(NetInterface.ClassifyInterFace, new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject obj=new JSONObject(t);
					String message=obj.optString("message");
					if (message.equals("1")) {
						issuccess=true;
						JSONArray array=obj.optJSONArray("first");
						// With no categories only a toast is shown, but the code still rebinds the
						// grid below.
						if (array.length()==0) {
							Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
						}else{
							for(int i=0;i<array.length();i++){
								JSONObject obj1=array.getJSONObject(i);
								ClassifyEntity firstEntity=new ClassifyEntity();
								firstEntity.id=obj1.optString("id");
								firstEntity.title=obj1.optString("title");
								firstEntity.imgurl=NetInterface.imghead+obj1.optString("imgurl");
								if(i==0){
									firstEntity.isselected=true;
								}else{
									firstEntity.isselected=false;
								}
								// getJSONArray, unlike optJSONArray, throws JSONException when
								// "contents" is absent; the catch below then ends parsing with the
								// categories already appended left in list.
								JSONArray array1=obj1.getJSONArray("contents");
								for(int j=0;j<array1.length();j++){
									JSONObject obj2=array1.getJSONObject(j);
									ClassifyTwo secondEntity=new ClassifyTwo();
									secondEntity.id=obj2.optString("id");
									secondEntity.title=obj2.optString("title");
									if(j==0){
										secondEntity.isselected=true;
									}else{
										secondEntity.isselected=false;
									}
									JSONArray array2=obj2.getJSONArray("contents");
									for(int z=0;z<array2.length();z++){
										JSONObject obj3=array2.getJSONObject(z);
										ClassifyThree threeEntity=new ClassifyThree();
										threeEntity.id=obj3.optString("id");
										threeEntity.title=obj3.optString("title");
										if(z==0){
											threeEntity.isselected=true;
										}else{
											threeEntity.isselected=false;
										}
										secondEntity.list.add(threeEntity);
									}
									firstEntity.list.add(secondEntity);
									
								}
								list.add(firstEntity);
							}
							
						}
						gridAdapter = new ClassifyGridAdapter(getActivity(), list);
						listView0.setAdapter(gridAdapter);
						
						// An empty category list leaves the sub lists untouched
						if (list.size()>0) {
							// Columns two and three default to the first category and its first
							// child, matching the isselected flags set while parsing.
							list1=list.get(0).list;
							classifyList1Adapter = new ClassifyList1Adapter(getActivity(), list1);
							listView1.setAdapter(classifyList1Adapter);
							
							if (list1.size()>0) {
								list2=list1.get(0).list;
							}else{
								list2=new ArrayList<ClassifyThree>();
							}
							classifyList2Adapter = new ClassifyList2Adapter(getActivity(), list2);
							listView2.setAdapter(classifyList2Adapter);
						}
					}else{
						// issuccess stays false here, so a later getData call requests again.
						Toast.makeText(context, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse errors are only logged; the user gets no toast.
					e.printStackTrace();
				}
				
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				// issuccess is untouched on failure, so getData can retry.
				Toast.makeText(context, "请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
			
		});
	}
}
