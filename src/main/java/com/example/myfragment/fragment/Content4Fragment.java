/*
 * Drives a shopping-cart screen. It loads the cart rows and a horizontal strip of suggested
 * products from the server, lets the user select, re-count and delete rows, and hands the selected
 * rows to checkout. Every server call is a FinalHttp GET whose URL carries either the stored uid
 * or, when uid is empty, the flag from shared preferences, plus a ctime and an md5 value built
 * from "th" and that time. Callers refresh the shared time field just before each request. A
 * response whose message field is "1" changes the shared list, after which set_PayNum,
 * setSelectedMoney and sometimes GetShopNum recompute the checkout count, the total and the badge
 * count from it. duigou mirrors the select-all box and decides which way the next select-all tap
 * goes.
 */
package com.example.myfragment.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.myfragment.R;
import com.example.myfragment.activity.HorizontalListView;
import com.example.myfragment.activity.LoadingActivity;
import com.example.myfragment.activity.MainActivity;
import com.example.myfragment.activity.ShangPinInfo;
import com.example.myfragment.activity.SureOrder;
import com.example.myfragment.adapter.HorizontalListViewAdapter;
import com.example.myfragment.adapter.ShopCarAdapter;
import com.example.myfragment.app.MyApplication;
import com.example.myfragment.entity.MaybeLikeEntity;
import com.example.myfragment.entity.ShopCarEntity;
import com.example.myfragment.entity.YouHui;
import com.example.myfragment.entity.YouhuiquanListEntity;
import com.example.myfragment.mywidget.ShopCount;
import com.example.myfragment.network.NetInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ShopCarAdapter.Setshops so the row adapter can send selection, quantity and delete
 * actions back here; each one is checked for network and then sent to the server.
 */
public class Content4Fragment extends Fragment implements View.OnClickListener,ShopCarAdapter.Setshops{
	private PullToRefreshListView gouwu_listView;
	private TextView shopcar_allmoney_text,shopcar_jiesuan,gouwu_go,gouwu_loading;
	private ImageView shopcar_box;
	private TextView title_text,title_right;
	private ImageView title_left;
	private RelativeLayout shopping_rela,shopcar_jiesuan_lay;
	private LinearLayout shopping_load_lin;
	private HorizontalListViewAdapter hListViewAdapter;
	private HorizontalListView horizon_listview;
	private ShopCarAdapter carAdapter;
	/**
	 * Backs hListViewAdapter; get_maybe_like clears and refills it in place, so the adapter keeps
	 * seeing the same list object.
	 */
	private List<MaybeLikeEntity> like_list = new ArrayList<MaybeLikeEntity>();
	/**
	 * The cart rows shown by carAdapter and the only source for counts and totals; it is always
	 * cleared or edited in place, never reassigned, because carAdapter was built over this
	 * instance.
	 */
	private List<ShopCarEntity> list = new ArrayList<ShopCarEntity>();
	/**
	 * Selected rows gathered on a checkout tap and put in the SureOrder bundle; the checkout tap
	 * clears it first, so each attempt starts from the current selection.
	 */
	private List<ShopCarEntity> sure_list = new ArrayList<ShopCarEntity>();
	/**
	 * Cart ids collected for the title-bar batch delete; ListToStr joins them with commas, and
	 * deleteDate clears them once the response parses.
	 */
	private List<String> del_list = new ArrayList<String>();
	/**
	 * True when every row is selected. It is set from server data and adapter callbacks, and the
	 * select-all tap reads it to choose between sending "0" and "1".
	 */
	private boolean duigou = false;
	/**
	 * time is the ctime sent with each request and the input to its md5 value; when uid is empty,
	 * requests identify the cart by flag instead.
	 */
	private String time,uid="",flag="";
	private Context context;
	/**
	 * Item count shown on the checkout button. set_PayNum adds to it rather than assigning, so
	 * every caller zeroes it first.
	 */
	private int pay_num = 0;
	/**
	 * Formatted total of the selected rows from setSelectedMoney; the checkout tap sends it as the
	 * money parameter of the shipping request.
	 */
	private String allmoney = "0.00";
	int num=0;
	private boolean isrefrence = false;
	private List<YouhuiquanListEntity> entities = new ArrayList<YouhuiquanListEntity>();
	/**
	 * Any message sent here ends the pull-to-refresh spinner. Posting it rather than calling
	 * directly lets it run after the current callback returns.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			gouwu_listView.onRefreshComplete();
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_content4, container,false);
		// flag must be read before onShow, because every request built while uid is empty includes
		// it.
		flag = getActivity().getSharedPreferences("tanghu", Context.MODE_PRIVATE).getString("flag", "");
		context = getActivity();
		// FindById must run before onShow: onShow and the responses it triggers write to the views
		// and adapters created there.
		FindById(view);
		init_listener();
		onShow();
		Log.e("tanghu", "oncreate");
		return view;
	}

	private void FindById(View view) {
		shopping_load_lin = (LinearLayout) view.findViewById(R.id.shopping_load_lin);
		title_text = (TextView) view.findViewById(R.id.title1_text);
		title_text.setText("我的购物车");
		title_right = (TextView) view.findViewById(R.id.title1_right);
		gouwu_go = (TextView) view.findViewById(R.id.gouwu_go);
		gouwu_go.setOnClickListener(this);
		title_right.setOnClickListener(this);
		gouwu_loading = (TextView) view.findViewById(R.id.gouwu_loading);
		gouwu_loading.setOnClickListener(this);
		horizon_listview = (HorizontalListView) view.findViewById(R.id.horizon_listview);
		gouwu_listView = (PullToRefreshListView) view.findViewById(R.id.gouwu_listView);
		// Only pull-down is enabled; onPullUpToRefresh is left empty.
		gouwu_listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		gouwu_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A refresh reloads both the cart and the suggestions with a new time. Without
				// network the spinner is still closed through the handler, so it does not stay
				// open.
				if(MyApplication.networkStatusOK(getActivity())){
					isrefrence = true;
					time = MyApplication.getSystemTime();
					getShopCar();
					get_maybe_like();
				}else{
					Toast.makeText(getActivity(), "请检查你的网络",Toast.LENGTH_SHORT).show();
					handler.sendEmptyMessage(0);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		shopcar_box = (ImageView) view.findViewById(R.id.shopcar_box);
		shopping_rela = (RelativeLayout) view.findViewById(R.id.shopping_rela);
		shopcar_jiesuan_lay = (RelativeLayout) view.findViewById(R.id.shopcar_jiesuan_lay);
		shopcar_allmoney_text = (TextView) view.findViewById(R.id.shopcar_allmoney_text);
		shopcar_jiesuan = (TextView) view.findViewById(R.id.shopcar_jiesuan);
		// The adapter reports whether all rows are selected. The override updates the box image
		// and duigou, so the next select-all tap inverts the state now shown.
		carAdapter = new ShopCarAdapter(getActivity(), list,this){
			@Override
			protected void isSelectAll(boolean isSelectAll) {
				shopcar_box.setImageResource(isSelectAll?R.drawable.shop_box_yes:R.drawable.shop_box_no);
				duigou = isSelectAll;
			}
		};
		gouwu_listView.setAdapter(carAdapter);
		gouwu_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),ShangPinInfo.class);
				Bundle bundle = new Bundle();
				// position - 1 because the pull-to-refresh list adds a header at position 0, so
				// the first cart row arrives as 1.
				bundle.putString("shopid", list.get(position-1).shopid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Creates the suggestions adapter over like_list and then loads it. get_maybe_like calls
	 * hListViewAdapter, so this must run before any other call to it.
	 */
	private void set_horizon_date() {
		hListViewAdapter = new HorizontalListViewAdapter(like_list, getActivity());
		horizon_listview.setAdapter(hListViewAdapter);
		get_maybe_like();
		horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				hListViewAdapter.setSelectIndex(position);
				hListViewAdapter.notifyDataSetChanged();
				// 跳转至详情

				Intent intent = new Intent(getActivity(),ShangPinInfo.class);
				Bundle bundle = new Bundle();
				// The horizontal list has no header, so position indexes like_list directly.
				bundle.putString("shopid", like_list.get(position).shopid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	/**
	 * Clears and notifies first so old suggestions disappear while the request is in flight. The
	 * list is refilled only when message is "1"; otherwise it stays empty.
	 */
	private void get_maybe_like() {
		like_list.clear();
		hListViewAdapter.notifyDataSetChanged();
		FinalHttp http = new FinalHttp();
		String url = "";
		// Without a uid the request sends flag; with a uid, flag is sent empty. The other cart
		// requests follow the same pattern.
		if(uid.equals("")){
			Log.v("TAG", NetInterface.MaybeLike+"?uid="+""+"&flag="+flag);
			url = NetInterface.MaybeLike+"?uid="+""+"&flag="+flag;
		}else {
			Log.v("TAG", NetInterface.MaybeLike+"?uid="+uid+"&flag=");
			url = NetInterface.MaybeLike+"?uid="+uid+"&flag=";
		}
		http.get(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				isrefrence = false;
				try {
					JSONObject object = new JSONObject(t);
					// optString yields "" for a missing key, so a response without message counts
					// as failure.
					if(object.optString("message").equals("1")){
						JSONArray array = object.getJSONArray("shops");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							MaybeLikeEntity entity = new MaybeLikeEntity();
							entity.shopid = obj.getString("shopid");
							entity.name = obj.getString("shopname");
							entity.picurl = obj.getString("picurl");
							entity.price = obj.getString("price");
							like_list.add(entity);
							Log.v("TAG", "bbbb");
						}
						hListViewAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	private void init_listener() {
		title_right.setOnClickListener(this);
		shopcar_box.setOnClickListener(this);
		shopcar_jiesuan.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Gathers selected rows into sure_list. With no uid it opens LoadingActivity and drops the
		// selection; with a uid it requests shipping for allmoney, and that response starts
		// SureOrder.
		case R.id.shopcar_jiesuan:
			boolean have_shops = false;
			sure_list.clear();
			for(int i=0;i<list.size();i++){
				if(list.get(i).isSelcet){
					have_shops = true;
					sure_list.add(list.get(i));
				}
			}
			if(have_shops){
				if(uid.equals("")){
					Intent intent = new Intent(getActivity(),LoadingActivity.class);
					startActivity(intent);
					sure_list.clear();
				}else {
					// Without network this branch does nothing; sure_list keeps the rows until the
					// next checkout tap clears it.
					if(MyApplication.networkStatusOK(getActivity())){
						time = MyApplication.getSystemTime();
						get_YunFei(allmoney);
					}
				}
			}else {
				sure_list.clear();
				Toast.makeText(getActivity(), "请勾选您要结算的商品", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shopcar_box:
			// duigou true sends "0" to clear every row, false sends "1" to select all; the local
			// state changes only after the server replies.
			if(duigou){
				if(MyApplication.networkStatusOK(getActivity())){
					time = MyApplication.getSystemTime();
					selectedAll("0");
				}else {
					Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
				}

			}else if(!duigou){
				if(MyApplication.networkStatusOK(getActivity())){
					time = MyApplication.getSystemTime();
					selectedAll("1");
				}else{
					Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case R.id.gouwu_go:
			try{
				// Switches the host to tab 0 through MainActivity's static onFramentSelect; any
				// exception there is caught and logged instead of ending the tap.
				MainActivity.onFramentSelect.onSelect1(0);
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.gouwu_loading:
			Intent intent = new Intent(getActivity(),LoadingActivity.class);
			startActivity(intent);
			break;
		case R.id.title1_right:
			// Collects the cart ids of the selected rows. If none are selected, a toast is shown
			// and no request is sent.
			for(int i=0;i<list.size();i++){
				if(list.get(i).isSelcet){
					del_list.add(list.get(i).cartid);
				}
			}
			if(del_list.isEmpty()){
				Toast.makeText(getActivity(), "请选择要删除的商品", Toast.LENGTH_SHORT).show();
				break;
			}
			Log.v("TAG", "删除");
			deleteDate();
			break;
		}
	}

	/**
	 * Sends every id in del_list as one comma-joined cartid parameter. On a parsable response it
	 * reloads the cart and suggestions from the server instead of editing list locally, and it
	 * clears del_list even when message is not "1".
	 */
	private void deleteDate() {
		FinalHttp http = new FinalHttp();
		String all = ListToStr(del_list, ",");
		// flag is sent only when uid is empty, matching the other cart requests.
		Log.v("TAG", NetInterface.DeleteShops+"?uid="+uid+"&flag="+(uid.equals("")?flag:"")+"&cartid="+all+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		http.get(NetInterface.DeleteShops+"?uid="+uid+"&flag="+(uid.equals("")?flag:"")+"&cartid="+all+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					if(object.getString("message").equals("1")){
						Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					}
					del_list.clear();
					carAdapter.notifyDataSetChanged();
					hListViewAdapter.notifyDataSetChanged();
					getShopCar();
					get_maybe_like();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
		});
	}

	public static String ListToStr(List<String> l,String separator){  

		if(l==null||l.size()==0)return "";  
		Iterator<String> it = l.iterator();  
		// Seeds the builder with the first element so separators fall only between items:
		// ["a","b","c"] with "," gives "a,b,c", a single item gives itself, and null or empty
		// gives "".
		StringBuilder sb = new StringBuilder(it.next());  
		while(it.hasNext()){  
			sb.append(separator);  
			sb.append(it.next());  
		}  
		return sb.toString();  
	}  

	@Override
	public void setselected(String cartid, boolean isselected,int index) {
		if(MyApplication.networkStatusOK(getActivity())){
			time = MyApplication.getSystemTime();
			SetState(cartid, isselected,index);
		}else {
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void deleteshop(final String cartid,final int index) {
		// The button that deletes is registered as the negative button and the one that does
		// nothing as the positive button. Only the first calls delete_shop with the row index.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle("是否删除").setNegativeButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(MyApplication.networkStatusOK(getActivity())){
					time = MyApplication.getSystemTime();
					delete_shop(cartid,index);
				}else {
					Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
				}
			}
		}).setPositiveButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	public void changnum(String shopid, String cartid, int num,int index,TextView text_num) {
		if(MyApplication.networkStatusOK(getActivity())){
			time = MyApplication.getSystemTime();
			changNum(cartid, shopid, num, index,text_num);
		}else {
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Public entry that rereads the stored uid and reloads everything. It hides shopping_load_lin
	 * when a uid exists but never shows it again here. Without network neither request runs, so
	 * hListViewAdapter stays unset.
	 */
	public void onShow(){
		uid = MyApplication.myshaShareprefence.readUid();
		if(!uid.equals("")){
			shopping_load_lin.setVisibility(View.GONE);
		}
		if(MyApplication.networkStatusOK(getActivity())){
			time = MyApplication.getSystemTime();
			getShopCar();
			set_horizon_date();
			Log.e("tanghu", "onshow"+(++num));
		}else {
			Toast.makeText(getActivity(), "请检查你的网络", Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Reloads the whole cart into list. The UI is rebuilt only when message is "1"; failure closes
	 * the spinner and dialog and shows a network toast.
	 */
	private void getShopCar() {
		FinalHttp http = new FinalHttp();
		String url = "";
		if(uid.equals("")){
			Log.v("TAG", NetInterface.GetShopCars+"?uid="+""+"&flag="+flag+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
			url = NetInterface.GetShopCars+"?uid="+""+"&flag="+flag+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}else {
			Log.v("TAG", NetInterface.GetShopCars+"?uid="+uid+"&flag="+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
			url = NetInterface.GetShopCars+"?uid="+uid+"&flag="+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}
		http.get(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				// The spinner and progress dialog are closed before parsing, so they close even if
				// the JSON below throws.
				isrefrence = false;
				handler.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if(object.optString("message").equals("1")){
						// pay_num is zeroed because set_PayNum adds the fresh counts to it.
						pay_num = 0;
						list.clear();
						JSONArray array = object.getJSONArray("shops");
						if(array.length() > 0){
							// isall starts as "1" and drops to "0" at the first unselected row;
							// rows flagged 1, 1, 0 give "0" and the empty box image.
							String isall = "1";
							shopping_rela.setVisibility(View.GONE);
							shopcar_jiesuan_lay.setVisibility(View.VISIBLE);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								ShopCarEntity entity = new ShopCarEntity();
								entity.cartid = obj.optString("cartid");
								entity.shopid = obj.optString("shopid");
								entity.imgurl = NetInterface.imghead+obj.optString("imgurl");
								// Only the string "1" marks a row selected; a missing field reads
								// as "" and so as unselected.
								entity.isSelcet = obj.optString("isselected").equals("1");
								if(!entity.isSelcet){
									isall = "0";
								}
								entity.money = obj.optString("money");
								entity.num = obj.optString("num");
								entity.title = obj.optString("title");
								entity.xiaoji = obj.optString("xiaoji");
								list.add(entity);
							}
							// These three read list, so they must follow the loop that fills it.
							set_PayNum();
							GetShopNum();
							setSelectedMoney();
							if(isall.equals("0")){
								shopcar_box.setBackgroundResource(R.drawable.shop_box_no);
								duigou = false;
							}else {
								shopcar_box.setBackgroundResource(R.drawable.shop_box_yes);
								duigou = true;
							}
						}else {
							// An empty cart sets the badge to 0, shows shopping_rela and hides the
							// checkout bar; duigou and the box image are left as they were.
							ShopCount.SendCount(getActivity(), 0);
							shopping_rela.setVisibility(View.VISIBLE);
							shopcar_jiesuan_lay.setVisibility(View.GONE);
						}
						carAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				handler.sendEmptyMessage(0);
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Sends the new quantity for one row. On success only that row is updated locally, and the
	 * full cart is not reloaded.
	 */
	private void changNum(String cartid,final String shopid,final int num, final int index ,final TextView text_num){
		FinalHttp http = new FinalHttp();
		String url = "";
		if(uid.equals("")){
			url = NetInterface.ChangeShopNum+"?uid="+""+"&flag="+flag+"&cartid="+cartid+"&shopid="+shopid+"&num="+num+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}else {
			url = NetInterface.ChangeShopNum+"?uid="+uid+"&flag="+"&cartid="+cartid+"&shopid="+shopid+"&num="+num+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}
		http.get(url, new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在加载", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					if(message.equals("1")){
						pay_num = 0;
						// The row becomes selected and its subtotal is recomputed from price times
						// new count: money "9.90" with num 3 gives 29.7, formatted as "29.70".
						list.get(index).num = num+"";
						list.get(index).isSelcet = true;
						float f2 = Float.parseFloat(list.get(index).money)*Integer.parseInt(list.get(index).num);
						DecimalFormat fnum = new DecimalFormat("0.00");
						list.get(index).xiaoji=fnum.format(f2);
						duigou = true;
						// Scans for any unselected row to decide the box image and duigou; it
						// stops at the first one found.
						boolean isSelectAll = true;
						for(int i = 0;i<list.size();i++){
							if(!list.get(i).isSelcet){
								isSelectAll = false;
								duigou = false;
								break;
							}
						}
						set_PayNum();
						GetShopNum();
						setSelectedMoney();
						if(isSelectAll){
							shopcar_box.setBackgroundResource(R.drawable.shop_box_yes);
						}else {
							shopcar_box.setBackgroundResource(R.drawable.shop_box_no);
						}
						carAdapter.notifyDataSetChanged();
					}else if(message.equals("2")){
						Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog closes only after parsing, so it stays up while the row is updated.
				MyApplication.dismissDialog();
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Sends only cartid, isselected and the time pair, with no uid or flag, unlike the other cart
	 * requests.
	 */
	private void SetState(final String cartid,final boolean isselected,final int index) {
		FinalHttp http = new FinalHttp();
		String istrue;
		if(isselected){
			istrue = "1";
		}else {
			istrue = "0";
		}
		Log.v("TAG", NetInterface.SetState+"?cartid="+cartid+"&isselected="+istrue+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		http.get(NetInterface.SetState+"?cartid="+cartid+"&isselected="+istrue+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time), new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在提交", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					if(message.equals("1")){
						pay_num = 0;
						// Updates only the row at index, the index the adapter passed when the
						// checkbox was tapped.
						list.get(index).isSelcet = isselected;
						carAdapter.notifyDataSetChanged();
						duigou = true;
						boolean isSelectAll = true;
						for(int i = 0;i<list.size();i++){
							if(!list.get(i).isSelcet){
								isSelectAll = false;
								duigou = false;
								break;
							}
						}
						// GetShopNum is skipped here because selection does not change the summed
						// quantity it reports.
						set_PayNum();
						setSelectedMoney();
						if(isSelectAll){
							shopcar_box.setBackgroundResource(R.drawable.shop_box_yes);
						}else {
							shopcar_box.setBackgroundResource(R.drawable.shop_box_no);
						}

					}else {
						Toast.makeText(context,"服务器数据异常",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void selectedAll(final String isselected){
		FinalHttp http = new FinalHttp();

		String url = "";
		if(uid.equals("")){
			url = NetInterface.SetAllState+"?uid="+""+"&flag="+flag+"&isselected="+isselected+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}else {
			Log.v("TAG", NetInterface.SetAllState+"?uid="+uid+"&flag="+"&isselected="+isselected+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time) );
			url = NetInterface.SetAllState+"?uid="+uid+"&flag="+"&isselected="+isselected+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
		}
		http.get(url, new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在提交", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					if(message.equals("1")){
						pay_num = 0;
						// duigou is flipped rather than set from isselected. The two agree because
						// the tap chose isselected from the opposite of duigou.
						duigou = !duigou;
						if(isselected.equals("1")){
							shopcar_box.setBackgroundResource(R.drawable.shop_box_yes);
							// Asks the adapter to mark every row, so list and the box image match
							// the server's new state.
							carAdapter.setSelectAll(true);
						}else {
							shopcar_box.setBackgroundResource(R.drawable.shop_box_no);
							carAdapter.setSelectAll(false);
						}
						set_PayNum();
						setSelectedMoney();
					}else {
						Toast.makeText(context,"服务器数据异常",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void delete_shop(final String cartid,final int index) {
		FinalHttp http = new FinalHttp();
		String url = "";
		if(uid.equals("")){
			url = NetInterface.DeleteShops+"?uid="+""+"&flag="+(flag)+"&cartid="+cartid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("TAG", NetInterface.DeleteShops+"?uid="+""+"&flag="+(flag)+"&cartid="+cartid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		}else {
			url = NetInterface.DeleteShops+"?uid="+uid+"&flag="+""+"&cartid="+cartid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time);
			Log.v("TAG", NetInterface.DeleteShops+"?uid="+uid+"&flag="+""+"&cartid="+cartid+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time));
		}
		http.get(url, new AjaxCallBack<String>(){
			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在提交", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					String message = object.optString("message");
					if(message.equals("1")){
						pay_num = 0;
						// The row is removed locally by the index captured when the dialog opened,
						// so the code relies on list being unchanged since then.
						list.remove(index);
						// An empty list leaves isSelectAll true, so the box shows the checked
						// image even as the empty-cart layout appears below.
						boolean isSelectAll = true;
						for(int i = 0;i<list.size();i++){
							if(!list.get(i).isSelcet){
								isSelectAll = false;
								break;
							}
						}
						setSelectedMoney();
						set_PayNum();
						GetShopNum();
						if(isSelectAll){
							shopcar_box.setBackgroundResource(R.drawable.shop_box_yes);
						}else {
							shopcar_box.setBackgroundResource(R.drawable.shop_box_no);
						}
						carAdapter.notifyDataSetChanged();
						if(list.size()==0){
							shopping_rela.setVisibility(View.VISIBLE);
							shopcar_jiesuan_lay.setVisibility(View.GONE);
						}
						// Suggestions are reloaded after a single delete, while the cart itself is
						// edited locally.
						get_maybe_like();

					}else{
						Toast.makeText(context, "网络数据异常", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Requests shipping and coupons for the selected total, then starts SureOrder with the total,
	 * shipping, coupon count, selected rows and, when any exist, the coupons.
	 */
	private void get_YunFei(final String money){
		FinalHttp http = new FinalHttp();
		http.get(NetInterface.GetYunFei+"?uid="+uid+"&money="+money+"&ctime="+time+"&md5="+MyApplication.getMD5Str("th"+time),new AjaxCallBack<String>(){

			@Override
			public void onStart() {
				MyApplication.showProgressDialog(getActivity(), "正在计算运费", "请稍候...");
				super.onStart();
			}
			@Override
			public void onSuccess(String t) {
				// A new YouHui is made per response to carry the coupon list; it goes into the
				// bundle only when the coupon count is not "0".
				YouHui youHui = new YouHui();
				MyApplication.dismissDialog();
				try {
					JSONObject object = new JSONObject(t);
					if(object.optString("message").equals("1")){
						String yf = object.optString("yf");
						String youhuiquan_num = object.optString("num");
						youHui.list.clear();
						entities.clear();
						// A count of "0" skips reading the coupons array entirely, so the array
						// may be absent in that case.
						if(!youhuiquan_num.equals("0")){
							JSONArray array = object.getJSONArray("coupons");
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								YouhuiquanListEntity entity = new YouhuiquanListEntity();
								entity.id = obj.optString("cid");
								entity.name = obj.optString("title");
								entity.money = obj.optString("money");
								entity.use = obj.optString("limit");
								entity.date = obj.optString("time");
								entities.add(entity);
							}
							youHui.list = entities;
						}
						Intent intent3 = new Intent(getActivity(), SureOrder.class);
						Bundle bundle =new Bundle();
						bundle.putString("paymoney", money);
						bundle.putString("yf", yf);
						bundle.putString("num", youhuiquan_num);
						// The cast is valid because sure_list is created as an ArrayList, which is
						// Serializable.
						bundle.putSerializable("list_shops", (Serializable)sure_list);
						Log.v("AS", "ss="+sure_list.toString());
						if(!youhuiquan_num.equals("0")){
							bundle.putSerializable("list", youHui);
						}
						intent3.putExtras(bundle);
						startActivity(intent3);
						// Cleared once SureOrder is started so a later checkout begins from a
						// fresh selection.
						sure_list.clear();
					}else {
						Toast.makeText(context,"获取运费失败",Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onSuccess(t);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A network failure drops the selection. A non-"1" message keeps it, but the next
				// checkout tap clears sure_list first.
				sure_list.clear();
				MyApplication.dismissDialog();
				Toast.makeText(context,"请检查你的网络", Toast.LENGTH_SHORT).show();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Adds the quantities of the selected rows to pay_num: rows with num 2 and 3 selected and 4
	 * unselected, starting from 0, give 5 on the button.
	 */
	private void set_PayNum(){
		for (int j = 0; j < list.size(); j++) {
			if(list.get(j).isSelcet){
				pay_num+= Integer.parseInt(list.get(j).num);
			}

		}
		shopcar_jiesuan.setText("结算("+pay_num+")");
	}

	/**
	 * Sums every row's quantity, selected or not, and sends it through ShopCount; rows with num 2,
	 * 3 and 4 give 9.
	 */
	private void GetShopNum(){
		int num = 0;
		for (int i = 0; i < list.size(); i++) {
			num+=Integer.parseInt(list.get(i).num);
		}
		ShopCount.SendCount(getActivity(), num);
	}

	/**
	 * Totals price times quantity over the selected rows only: "12.50" × 2 selected plus "3.00" ×
	 * 1 unselected gives 25.0, stored as "25.00" in allmoney and shown in the label.
	 */
	private void setSelectedMoney(){
		float money = 0;
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isSelcet){
				float f1 = Float.parseFloat(list.get(i).money);
				money+=Integer.parseInt(list.get(i).num)*f1;
			}
		}
		DecimalFormat fnum = new DecimalFormat("0.00");
		allmoney = fnum.format(money);
		shopcar_allmoney_text.setText("总计：￥"+allmoney);
	}
}
