package com.example.myfragment.network;

public class NetInterface {
	/**
	 * This must be declared before the constants below, which are built from it once at class
	 * load. The server's address comes from the JVM system property "shop.server" (ending with a
	 * slash), by default https://www.shop.example/. Because headurl ends with a slash, each file name is appended directly, giving
	 * .../app/log_check.php. Reassigning headurl later does not change any of the constants.
	 */
	private static String headurl=System.getProperty("shop.server", "https://www.shop.example/")+"app/";
	/**
	 * imghead ends with a slash and imghead2 does not. Use imghead for paths without a leading
	 * slash and imghead2 for paths that start with one, so exactly one slash joins the host and
	 * the path.
	 */
	public static String imghead=System.getProperty("shop.server", "https://www.shop.example/");
	public static String imghead2=imghead.substring(0, imghead.length()-1);
	
	//登陆接口
	public static final String LoadUrl=headurl+"log_check.php";					//登陆
	public static final String RegisterUrl=headurl+"log_reg.php";				//注册
	public static final String GetMobileCodeUrl=headurl+"log_mobile.php";			//获取验证码
	public static final String OpinionFeedbackUrl=headurl+"fankui.php";			//意见反馈
	public static final String EditPersionInfoUrl=headurl+"user.php";				//修改个人信息
	public static final String MyCoupon=headurl+"user_yhj.php";				    //我的优惠卷
	public static final String ChangeMobile=headurl+"user_mobile.php";			//修改手机
	public static final String AddressList=headurl+"user_adder.php";				//查看收货地址
	public static final String AddAddress=headurl+"user_add_adder.php";			//添加地址
	public static final String ChangeAddress=headurl+"user_edit_adder.php";		//修改地址
	public static final String GetOrderNum=headurl+"user_order.php";		//获取订单数量
	public static final String TodayPrice=headurl+"goods_jrtj.php";		//今日特价
	public static final String TodaySeckill=headurl+"goods_ms1.php";		//今日秒杀
	public static final String TodaySeckill1=headurl+"goods_ms2.php";		//今日秒杀列表
	public static final String ChangePassword=headurl+"user_edit_pas.php";		//修改密码
	public static final String HelpList=headurl+"bangzhu.php";                  //帮助列表
	public static final String CollectionShop=headurl+"user_collect.php";       //收藏商品
	public static final String MyCollection=headurl+"user_collect_list.php";    //我的收藏
	public static final String Appraise=headurl+"user_pjsp.php";                //评价商品
	public static final String ChangeVipName=headurl+"user_vipname.php";        //修改会员昵称
	public static final String ClassifyInterFace=headurl+"goods_first.php";     //获取商品分类
	public static final String ClassifyList=headurl+"goods.php";               //根据一级分类显示该分类下全部商品 
	public static final String ShopInfo=headurl+"goods_show.php";           //商品详情
	public static final String ChangeVipSex=headurl+"user_sex.php";         //修改获取vip性别
	public static final String RechargeRecord=headurl+"user_czjl.php";         //充值记录
	public static final String UseRecord=headurl+"sy_log.php";         //使用记录
	public static final String ChangePayPassword=headurl+"user_edit_zfpas.php";         //修改支付密码
	public static final String GetPersionInfo=headurl+"user_info.php";         //个人信息
	public static final String MyOrderList=headurl+"user_order_list.php";         //我的订单
	public static final String OrderInfo=headurl+"user_order_show.php";         //订单详情
	public static final String DeleteCollect=headurl+"user_collect_del.php";         //删除收藏
	public static final String SetPayPwd=headurl+"user_sz_zfpas.php";         //设置支付密码
	public static final String SetPayMoney=headurl+"user_kq_zfmm.php";
	public static final String AddShopCar=headurl+"shopcart.php";         //加入购物车
	public static final String GetShopCars=headurl+"shopcart_list.php";         //获取购物车列表
	public static final String ChangeShopNum=headurl+"shopcart_edit.php";       //修改数量
	public static final String DeleteShops=headurl+"shopcart_del.php";          //删除购物车商品
	public static final String SetState=headurl+"shopcart_dx.php";              //设置单个商品的选择状态
	public static final String SetAllState=headurl+"shopcart_qx.php";            //设置全部商品的选择状态
	public static final String getShopNum=headurl+"shopcart_num.php";            //商品数量
	public static final String getJiFen=headurl+"user_jfjl.php";           //会员个人个人积分
	public static final String HotSearch=headurl+"rs_log.php";             //热门商品搜索
	public static final String ZuiJinSearch=headurl+"ss_log.php";         //最近搜索
	public static final String ClearSearch=headurl+"ss_del.php";          //清空搜索
	public static final String DeleteAddress=headurl+"user_adder_del.php";          //删除地址
	public static final String SetDefault=headurl+"user_adder_is.php";          //设置默认地址
	public static final String GetYouHuiQuan=headurl+"user_yhj_lq.php";          //获取优惠券
	public static final String HomePage=headurl+"index.php";          //主界面接口
	public static final String ZhuanTiJianJie=headurl+"goods_ztjj.php";          //专题简介列表
	public static final String ZhuanTiXiangQing1=headurl+"goods_ztshow.php";          //专题图文详情
	public static final String ZhuanTiXiangQing2=headurl+"goods_ztshow1.php";          //专题商品列表列表
	public static final String YouHuiHuoDong=headurl+"goods_yhhd.php";          //优惠活动
	public static final String PostHeadImg=headurl+"user_tou.php";          //上传头像
	public static final String GetYunFei=headurl+"yunfei.php";          //获取运费信息
	public static final String ScreenButton=headurl+"goods_select.php";          //筛选
	public static final String NewPwd=headurl+"user_edit_wjpas.php";          //新密码
	public static final String CreateOrder=headurl+"order_post.php";               //创建订单
	public static final String CommitOrder=headurl+"user_pay.php";                 //提交订单
	/**
	 * Cancel and confirm go to two different scripts that differ only by the trailing 1.
	 */
	public static final String CancelOrder=headurl+"order_edit1.php";              //取消订单
	public static final String Confirm=headurl+"order_edit.php";              //确认收货
	public static final String GetMoneyAndIntegar=headurl+"user_ye.php";              //账户余额，账户积分
	public static final String ValidationPromocode=headurl+"user_yhm.php";              //验证优惠码
	public static final String PingLun=headurl+"goods_show_pj.php";              //商品评价
	public static final String VIPShuoMing=headurl+"danye.php";              //VIP说明
	public static final String ThreeLoad=headurl+"log_dsfreg.php";              //三方登陆
	public static final String Guanggao=headurl+"imgurl.php";              //广告获取
	public static final String MaybeLike=headurl+"shopcar_goodslist.php";              //大家都在看商品
	public static final String WeiXinPayOk=headurl+"weixinpay.php";              //微信付款返回
	public static final String WeiXinChongZhiOk=headurl+"weixinpay1.php";         //微信充值
	public static final String PayFailure=headurl+"user_pay_sb.php";         //付款失败
	public static final String JudgePwd=headurl+"user_pay_passwoed.php";         //验证支付密码

}
