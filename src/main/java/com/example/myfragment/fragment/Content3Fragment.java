/*
 * Runs a search screen whose grid shows either hot search words fetched page by page from the
 * server or recent searches read from TANGHUdb.tableRecentlySearch, with two tabs switching
 * between them and ishot recording which one is showing. list is the only list the grid adapter
 * sees; list_hot caches the last fetched hot page and list_zj the recent searches, and both are
 * copied into list. Submitting text through the keyboard's search action or title_right, or
 * tapping a grid word, stores the word in the recent table and opens ClassifyListActivity with
 * flag "1" and that word. RefrenceData reloads the recent tab and brings up the keyboard.
 */
package com.example.myfragment.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.activity.ClassifyListActivity;
import com.example.myfragment.adapter.SearchAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.db.TANGHUdb;
import com.example.myfragment.entity.SearchInfo;
import com.example.myfragment.network.NetInterface;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content3Fragment extends Fragment implements View.OnClickListener {

	private TextView title_text;
	private TextView title_right;
	private Context context;

	private EditText title2_left;
	private TextView zjss_text, hotss_text, huanyipi_text;
	private GridView gridView;

	private SearchAdapter adapter;

	private List<SearchInfo> list_zj = new ArrayList<SearchInfo>();
	/**
	 * page is the next page to request, replaced by the server's "nextpage" after each successful
	 * fetch; allpage is the server's "allpage" total.
	 */
	private int page = 1, allpage = 1;

	private List<SearchInfo> list_hot = new ArrayList<SearchInfo>();
	/**
	 * Refreshed before each hot-search request; it is sent as ctime and, prefixed with "th",
	 * hashed into the md5 parameter.
	 */
	private String time;
	private List<SearchInfo> list = new ArrayList<SearchInfo>();

	/**
	 * Starts true to match the hot fetch made in onCreateView.
	 */
	private boolean ishot = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content3, container,
				false);
		context = getActivity();
		FindById(view);
		init_listener();

		if (MyApplication.networkStatusOK(getActivity())) {
			time = MyApplication.getSystemTime();
			getHotSearch();
		} else {
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}
		return view;
	}

	private void FindById(View view) {

		title_text = (TextView) view.findViewById(R.id.title2_text);
		title_text.setVisibility(View.GONE);
		title_right = (TextView) view.findViewById(R.id.title2_right);
		zjss_text = (TextView) view.findViewById(R.id.zjss);
		hotss_text = (TextView) view.findViewById(R.id.rmss);
		gridView = (GridView) view.findViewById(R.id.search_gridview);
		huanyipi_text = (TextView) view.findViewById(R.id.hyp_text);
		title2_left = (EditText) view.findViewById(R.id.title2_left);
		// The adapter is bound to list once; later updates mutate list in place and call
		// notifyDataSetChanged.
		adapter = new SearchAdapter(getActivity(), list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String word=list.get(position).name;
				
				Intent intent=new Intent(getActivity(), ClassifyListActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("flag", "1");
				bundle.putString("word", word);
				intent.putExtras(bundle);
				// The tapped entry is stored as is, so a hot word keeps the id parsed from the
				// server.
				TANGHUdb.tableRecentlySearch.add(list.get(position));
				startActivity(intent);
			}
		});
		
		title2_left.setOnEditorActionListener(new TextView.OnEditorActionListener(){  
			  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	            // Only the IME search action is consumed (returns true); other actions return
	            // false so default handling still runs. Blank or whitespace-only input shows a
	            // toast and does not navigate.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH){
	            	if (title2_left.getText().toString().trim().equals("")) {
						Toast.makeText(getActivity(), "搜索内容不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						InputMethodManager imm = (InputMethodManager) Content3Fragment.this
								.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						Intent intent = new Intent(getActivity(),
								ClassifyListActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("flag", "1");
						bundle.putString("word", title2_left.getText().toString().trim());
						intent.putExtras(bundle);
						SearchInfo search=new SearchInfo();
						search.name=title2_left.getText().toString().trim();
						TANGHUdb.tableRecentlySearch.add(search);
						startActivity(intent);
					}
	            
	            return true;  
	            }
	            return false;  
	        }  
	    });
	}

	private void init_listener() {
		title_right.setOnClickListener(this);
		zjss_text.setOnClickListener(this);
		hotss_text.setOnClickListener(this);
		huanyipi_text.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zjss:
			// Acts only when the hot tab is showing, so tapping the active tab does nothing; it
			// swaps the tab backgrounds, hides the change-batch button and refills the grid from
			// the recent-search table.
			if (ishot) {
				zjss_text.setBackgroundResource(R.drawable.hong_left_bg);
				hotss_text.setBackgroundResource(R.drawable.hui_right_bg);
				huanyipi_text.setVisibility(View.GONE);
				ishot = false;
				list.clear();
				list_zj.clear();
				list_zj = TANGHUdb.tableRecentlySearch.find();
				list.addAll(list_zj);
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.rmss:
			if (!ishot) {
				zjss_text.setBackgroundResource(R.drawable.hui_left_bg);
				hotss_text.setBackgroundResource(R.drawable.hong_right_bg);
				huanyipi_text.setVisibility(View.VISIBLE);
				ishot = true;
				// The cached hot page is reused when present; only an empty cache triggers a new
				// request with a fresh timestamp.
				if (list_hot.size() != 0) {
					list.clear();
					adapter.notifyDataSetChanged();
					list.addAll(list_hot);
					adapter.notifyDataSetChanged();
				} else {
					if (MyApplication.networkStatusOK(getActivity())) {
						time = MyApplication.getSystemTime();
						getHotSearch();
					} else {
						Toast.makeText(getActivity(), "请检查你的网络",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.hyp_text:
			// page holds the next page to fetch. With allpage 3 and page 4, page resets to 1 and
			// the first page is fetched again; with allpage 1 and page 2, a toast says there is
			// nothing more and no request is made.
			if(page>allpage){
				if(allpage==1){
					Toast.makeText(getActivity(), "暂无更多热门词汇", Toast.LENGTH_SHORT).show();
				}else{
					page=1;
					time = MyApplication.getSystemTime();
					getHotSearch();
				}
			}else{
				time = MyApplication.getSystemTime();
				getHotSearch();
			}
			break;
		case R.id.title2_right:
			// The same submit path as the keyboard search action above.
			if (title2_left.getText().toString().trim().equals("")) {
				Toast.makeText(getActivity(), "搜索内容不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intent = new Intent(getActivity(),
						ClassifyListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("flag", "1");
				bundle.putString("word", title2_left.getText().toString().trim());
				intent.putExtras(bundle);
				SearchInfo search=new SearchInfo();
				search.name=title2_left.getText().toString().trim();
				TANGHUdb.tableRecentlySearch.add(search);
				startActivity(intent);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Public for outside callers; the recent list is reloaded only while that tab is showing.
	 */
	public void RefrenceData(){
		if(!ishot){
			list.clear();
			list_zj.clear();
			list_zj = TANGHUdb.tableRecentlySearch.find();
			list.addAll(list_zj);
			adapter.notifyDataSetChanged();
		}
		
		/**自动显示软键盘*/
		new Handler(){
	        public void handleMessage(Message msg){
	            //显示输入法 
	            title2_left.requestFocus();
	            InputMethodManager imm3 = (InputMethodManager) getActivity().getSystemService(
	                    Context.INPUT_METHOD_SERVICE);
	            imm3.showSoftInput(title2_left, InputMethodManager.SHOW_FORCED);
	        }
	    }.sendEmptyMessageDelayed(0, 500);
	}
	
	/**
	 * The request URL carries page, ctime and an MD5 of "th" plus time; the same URL is logged
	 * under the tag "TAG".
	 */
	private void getHotSearch() {

		FinalHttp fh = new FinalHttp();
		Log.v("TAG", NetInterface.HotSearch
				+ "?page=" + page + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time));
		fh.get(NetInterface.HotSearch
				+ "?page=" + page + "&ctime=" + time + "&md5="
				+ MyApplication.getMD5Str("th" + time),
				new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// The progress dialog opened here is closed in both onSuccess and
						// onFailure.
						MyApplication.showProgressDialog(getActivity(), "正在获取",
								"请稍候...");
						super.onStart();
					}

					@Override
					public void onSuccess(String t) {
						MyApplication.dismissDialog();
						try {
							JSONObject json = new JSONObject(t);
							String message = json.optString("message");
							if (message.equals("1")) {

								// Both lists are cleared before parsing, so the grid shows only
								// the new page, and page and allpage are updated from the response
								// before the words are read.
								list_hot.clear();
								list.clear();
								page = Integer.parseInt(json
										.optString("nextpage"));
								allpage=Integer.parseInt(json
										.optString("allpage"));
								JSONArray array = json.getJSONArray("words");
								if (array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										JSONObject obj = array.getJSONObject(i);
										SearchInfo search = new SearchInfo();
										search.id = Integer.parseInt(obj
												.optString("id"));
										search.name = obj.optString("word").trim();
										list_hot.add(search);
									}
									list.addAll(list_hot);
								} else {
									// An empty words array leaves the grid empty, because list was
									// already cleared, and shows a toast.
									Toast.makeText(context, "暂无热门搜索",
											Toast.LENGTH_SHORT).show();
								}
								adapter.notifyDataSetChanged();
							} else {
								// Any other message leaves list, list_hot, page and allpage
								// unchanged.
								Toast.makeText(context, "服务器数据异常",
										Toast.LENGTH_SHORT).show();
							}
						} catch (final JSONException e) {
							e.printStackTrace();
						}
						super.onSuccess(t);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						MyApplication.dismissDialog();
						// The lists and page are not touched on failure, so the next change-batch
						// tap requests the same page again.
						Toast.makeText(context, "请检查你的网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
