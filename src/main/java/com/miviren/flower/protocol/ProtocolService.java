/*
 * Builds the parameter sets and endpoint URLs for the flower shop's server API, and for many
 * endpoints also sends the request through FlowerHttpClient.post. Every endpoint path is relative
 * and is joined to BASE_URL. Nearly every request carries the device value from PhoneUtil.getIMEI
 * plus FlowerUtils.md5Params of that value. The singleton caches both when it is built, while many
 * methods recompute them on each call. Builder methods return RequestParams for the caller to
 * post; the void methods post at once and report back through a JsonHttpResponseHandler and an
 * OnCheckNetCallBack, and some also through an onLoginListener.
 */
package com.miviren.flower.protocol;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.AddressBean;
import com.miviren.flower.bean.BannerBean;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.callback.onLoginListener;
import com.miviren.flower.photo.ImageItem;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.GetConfig;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.PhoneUtil;
import com.miviren.flower.utils.SharedPreferencesUtil;
import com.miviren.flower.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Because BASE_URL is a static final read from the system property flower.api.url (with a built-in
 * default), the property must be set before this class is first loaded; later changes have no
 * effect. The two full-URL constants built from BASE_URL end in "?id=", so callers append the
 * record id themselves, while every other path constant stays relative until a getter or post call
 * prefixes it.
 */
public class ProtocolService {
	
	/**接口根地址*/
	public static final String BASE_URL = System.getProperty("flower.api.url", "https://api.flowershop.example/v1/");
	
	/**
	 * 用户登录接口
	 */
	public static final String LOGIN_URL = "users/login.ashx";
	
	/**
	 * 用户注册接口 
	 */
	public static final String REGIST_URL = "users/register.ashx";
	
	/**
	 * 发送验证码接口
	 */
	public static final String MESSAGE_CODE = "users/getcode.ashx";
	/** 设置百度推送ID接口 */
	public static final String BIND_BAIDU_PUSH_ID = "common/push.ashx";
	/** 更新用户信息接口 */
	public static final String UPDATE_USER_INFO = "users/edituser.ashx";
	/**获取城市列表*/
	public static final String CITY_LIST = "common/city.ashx";
	/**版本检测*/
	public static final String VERSION_CHECK_URL = "version/check.ashx";


	/**热词列表*/
	public static final String SEARCH_HOTWORD_URL = "hotword/list.ashx"; 
	/**知识列表*/
	public static final String KNOWLEDGE_LIST_URL = "knowledge/list.ashx";
	/**知识详情*/
	public static final String KNOWLEDGE_DETAIL_IMAGE_URL = "knowledge/info.ashx";
	/**知识搜索*/
	public static final String KNOWLEDGE_SEARCH_URL = "knowledge/search.ashx";
	/**知识详情html*/
	public static final String KNOWLEDGE_DETAIL_HTML_URL = ProtocolService.BASE_URL
			+ "knowledge/intro.aspx?id=";
	/**在售列表*/
	public static final String SELL_LIST_URL = "commodity/list.ashx";
	/**首页推荐*/
	private static final String RECOMMEND_URL = "commodity/recommend.ashx";
	/**商品详情*/
	public static final String PRODUCT_DETAIL_URL = "commodity/info.ashx";
	/**商品搜索*/
	public static final String COMMODITY_SEARCH_URL = "commodity/search.ashx";
	/**商品详情html*/
	public static final String PRODUCT_DETAIL_INTRODUCE = ProtocolService.BASE_URL
			+ "commodity/intro.aspx?id=";
	/**评论列表*/
	public static final String COMMENT_LIST_URL = "comment/list.ashx";
	/**添加商品评论*/
	public static final String ADD_FLOWER_COMMENT_URL="comment/add.ashx";
	/**给客户端的横幅信息*/
	public static final String BANNER_URL = "visit/visitor.ashx";
	/**获取地址列表接口type:1列出所有收货地址 2获取默认收货地址*/
	public static final String ADDRESS_URL = "users/address.ashx";
	/**添加收藏接口*/
	public static final String FAVORITE_ADD_URL = "collect/add.ashx";
	/**删除收藏接口*/
	public static final String FAVORITE_DEL_URL = "collect/del.ashx";
	/**商品下单接口*/
	public static final String ORDER_SUBMIT_URL = "indent/add.ashx";
	/**提交反馈信息*/
	public static final String FEEDBACK_URL = "feedback/add.ashx";
	/** 绑定手机号 */
	private static final String BIND_URL = "users/smsverify.ashx";
	/**
	 * 激活接口
	 */
	public static final String ACTIVATION_URL = "ad/getdata.ashx";	
	/**
	 * 获取个人中心订单接口
	 */
	public static final String ORDER_INFO_URL = "users/indentinfo.ashx";
	/**
	 * 取消订单
	 */
	public static final String CANCEL_ORDER_URL = "indent/cancel.ashx";	
	/**
	 * 获取运费接口
	 */
	public static final String ORDER_EXPRESS_MONEY = "indent/freight.ashx";	
	/**
	 * 上传用户当前版本信息
	 */	
	public static final String ACTIVEINFO_URL = "";
	/**
	 * 上传用户信息登录请求Action
	 */
	public static final String ACTIVEINFO_ACTION = "GetActiveInfo";
	
	/**金额*/
	public static final String AMOUNT_KEY = "amount";
	/**标题*/
	public static final String TITILE_KEY = "title";
	/**支付类型*/
	public static final String PAYTYPE_KEY = "paytype";

	/**获取发布主题列表*/
	public static final String TOPIC_LIST_URL = "bbs/list.ashx";
	
	/**获取发布的花卉问题主题*/
	public static final String TOPIC_PUBLISH_URL = "bbs/add.ashx";
	/**发表主题*/
	public static final String PUBLISH_URL = "bbs/add.ashx";
	/**赞美一下*/
	public static final String TOPIC_FIT_URL = "bbs/hit.ashx";
	/**帖子详情*/
	public static final String TOPIC_INFO_URL = "bbs/info.ashx";
	/**发表帖子评论*/
	public static final String TOPIC_REPLY_URL = "bbs/reply.ashx";
	/** 地址 */
	public static final String ADDRESS_KEY = "address";
	/** 赞 */
	public static final String PRIASE = "1";
	/** 踩 */
	public static final String BELITTLE = "2";
	/**
	 * Carries the whole order as a single JSON string field; getOrderSubmitParams sends nothing
	 * else besides the device pair.
	 */
	public static final String JSON_KEY = "json";

	/**
	 * The generic "id" field: it holds a product id for detail, comment and favorite calls, an
	 * address id for address update and delete, and a knowledge id for knowledge detail.
	 */
	private static final String ID_KEY = "id";//除订单ID以外的其他ID
	private static final String FEATUREID = "featureid";//风格ID
	private static final String ORDERID = "orderid";//订单ID
	private static final String PAGESIZE = "pagesize";//每页数量
	private static final String PAGEINDEX = "pageindex";//当前页
	/**
	 * Sent as "row" by getSellList, getCommunicationListParams and getOrderList; the knowledge and
	 * profile list builders send the literal "20" instead, so those page sizes change separately.
	 */
	private static final String PAGESIZE_VALUE = "21";//每页默认数量
	private static final String SPACEID = "spaceid";//花卉场景ID
	private static final String SIZEID = "sizeid";//花卉大小ID
	/**
	 * The same "typeid" field means different things per endpoint: an address operation code, a
	 * favorite category, a profile section or a third-party login type, so its value must match
	 * the endpoint it goes to.
	 */
	public static final String TYPE_ID_KEY = "typeid";//分类标识
	public static final String DISTRICT = "district";//所在区县
	public static final String CITY = "city";//所在城市
	public static final String PROVINCE = "province";//所在省份
	private static final String DEVICEID_KEY = "deviceid";
	
	/**
	 * These codes travel in the "typeid" field of loginThrid; LOGINT_TYPE_KEY is the same string
	 * as TYPE_ID_KEY, so the two keys are interchangeable.
	 */
	public static final String LOGIN_NORMAL = "0";
	public static final String LOGIN_QQ = "1";
	public static final String LOGIN_WEIXIN = "2";
	public static final String LOGIN_SINA = "3";
	public static final String LOGINT_TYPE_KEY = "typeid";
	/**
	 * LOGIN_THRID_UID and OPEN_ID_KEY are both "openid". The banner, activation and version
	 * requests also fill a literal "openid" field, but with the channel from Utils.getChannel
	 * rather than a login uid.
	 */
	public static final String LOGIN_THRID_UID = "openid";
	public static final String OPEN_ID_KEY = "openid";
	public static final String USERID_KEY = "userid";
	public static final String TOPIC_ID_KEY = "topicid";
	public static final String UPLOAD_IMAGE_KEY = "file";
	/**
	 * PHONE_KEY, PHONE and CONSIGNEE_PHONE_KEY all hold "phone", so the server cannot tell apart
	 * which constant a request used.
	 */
	public static final String PHONE_KEY  = "phone";
	public static final String PASSWORD  = "password";
	public static final String PHONE = "phone";
	public static final String AUTONCODE_KEY  = "autocode";
	public static final String INTEGRAL_KEY = "integral";//用户积分
	public static final String IMEI_KEY = "imei";
	public static final String CONSIGNEE_KEY = "consignee";//收货人
	public static final String CONSIGNEE_PHONE_KEY = "phone";//收货人手机号
	public static final String COMMODITYID_KEY = "commodityid";//商品ID
	public static final String COMMODITY_LIST_KEY = "commoditylist";//订单item列表
	/**
	 * Shares the string "address" with ADDRESS_KEY; the add path uses this one and the update
	 * paths use ADDRESS_KEY, yet both send the same field.
	 */
	public static final String CONSIGNEE_ADDRESS_KEY = "address";//收货地址
	public static final String OREDER_CONSIGNEE_ADDRESS = "consigneeaddress";//下单收货地址
	public static final String OREDER_CONSIGNEE_PHONE = "consigneephone";//下单收货人手机号
	public static final String OREDER_TYPE_ID_SELL = "1";//订单类型为售卖
	public static final String OREDER_TYPE_ID_RENT = "2";//订单类型为租赁
	/**
	 * ORDER_REMARK_KEY and OREDER_DESCRIBE_KEY are both "describe".
	 */
	public static final String ORDER_REMARK_KEY = "describe";//订单备注
	public static final String ORDER_DISTRIBUTIONMODEL ="distributionmodel";
	public static final String PAYMODE_KEY = "paymode";
	/**下单描述*/
	public static final String OREDER_DESCRIBE_KEY = "describe";
	public static final String FREIGHT_KEY = "freight";//运费
	public static final String CONSIGNEETIME_KEY = "consigneetime";//送货时间
	public static final String IS_DEFAULT_KEY = "isdefault";
	public static final String NETSTATUS_KEY = "netstatus";//网络方式
	public static final String MOBILECODE_KEY = "mobilecode";//手机号码
	/**客户端类型*/
	public static final String CLIENTTYPE_KEY = "clienttype";
	/**客户端类型*/
	public static final String CLIENTTYPE_DEFAULT = "android";
	/**手机型号*/
	public static final String MOBILETYPE_KEY = "mobiletype";
	
	/**
	 * The order number field "number" is used by order detail, order info and cancel; the separate
	 * ORDERID ("orderid") is only sent by getSellList from its int argument.
	 */
	private static final String ORDER_ID_KEY = "number";//获取订单号
	private static final String CONTACT_WAY_KEY = "way";//联系方式
	private static final String FEEDBACK_MSG_KEY = "message";//反馈信息
	private static final String VERIFY_CODE_KEY = "code";//短信验证码
	//收藏类型定义：1.话题,2.商品,3.种植知识
	public static final String FAVORITE_TYPE_TOPIC= "1";/**话题*/
	public static final String FAVORITE_TYPE_PRODUCT = "2";/**商品*/
	public static final String FAVORITE_TYPE_KNOWLEDGE = "3";/**种植知识*/
	//操作类型：1.话题,2.商品,3.种植知识
	public static final String TYPE_PRODUCT= "2";/**商品*/
	public static final String TYPE_TOPIC= "1";/**话题*/
	public static final String TYPE_FAVORITE = "3";/**收藏*/
	public static final String TYPE_KNOWLEDGE = "3";/**知识*/
	public static final String TYPE_PUBLISH = "2";/**发表*/
	public static final String TYPE_ORDER = "1";/**订单*/
	public static final String TYPE_PROFILE = "4";/**个人中心*/
	//列出所有收货地址
	private static final String ADDRESS_TYPEID_ALL = "1";
	//获取默认收货地址
	private static final String ADDRESS_TYPEID_DEFAULT = "2";
	private static final String ADDRESS_TYPEID_ADD = "3";
	private static final String ADDRESS_TYPEID_UPDATE = "4";
	private static final String ADDRESS_TYPEID_DEL = "5";
	public static final int ADDRESS_UPDATE_DEFAULT = 0;
	public static final int ADDRESS_UPDATE_NORMAL = 1;

	private int FAVORITE_OPERATION = 0;
	/**
	 * favoriteOperation switches on these two ints to choose the add or the delete endpoint.
	 */
	public static final int FAVORITE_OPERATION_ADD = 11;
	public static final int FAVORITE_OPERATION_DEL = 13;
	
	public static final int FLOWER_OK = 0;
	public static final int FLOWER_FAIL = 1;
	public static final int FLOWER_EXCEPTION = 2;
	
	/**
	 * Inputs to getSearchURL; each picks one search path.
	 */
	public static final int SEARCH_TYPE_KNOWLEDGE = 1;
	public static final int SEARCH_TYPE_COMMODITY = 2;
	public static final String FLOWERPOT_LIST_KEY = "flowerpotlist";
	/**
	 * TopicReply and addFlowerCommend send a literal "body" key, the same field name as this
	 * constant.
	 */
	public static final String BODY_KEY = "body";
	
	/**
	 * 支付宝->支付结果后台通知
	 */
	public static final String ALIPAY_NOTIFY_URL = "pay/alipay_notify_url.ashx";
	/**
	 * 微信支付->支付结果后台通知
	 */
	public static final String WXPAY_NOTIFY_URL = "pay/weixin_notify_url.ashx";

	
	/**
	 * Each static URL getter below simply joins BASE_URL with one relative path, so changing a
	 * path constant changes every caller of its getter.
	 */
	public static String getRegistUrl(){
		return BASE_URL + REGIST_URL;
	}
	
	public static String getLoginUrl(){
		return BASE_URL + LOGIN_URL;
	}
	
	public static String getHotWordUrl(){
		return BASE_URL + SEARCH_HOTWORD_URL;
	}
	
	/**
	 * Maps a search type to its path. For example SEARCH_TYPE_COMMODITY (2) gives BASE_URL +
	 * "commodity/search.ashx"; any value other than 1 or 2 leaves typeURL empty and the bare
	 * BASE_URL is returned.
	 */
	public static String getSearchURL(int searchType){
		String typeURL = "";
		switch(searchType){
		case SEARCH_TYPE_COMMODITY:
			typeURL = COMMODITY_SEARCH_URL;
			break;
		case SEARCH_TYPE_KNOWLEDGE:
			typeURL = KNOWLEDGE_SEARCH_URL;
			break;
		default:
			break;
		}
		return BASE_URL + typeURL;
	}
	
	public static String getDetailUrl(){
		return BASE_URL + PRODUCT_DETAIL_URL;
	}
	
	public static String getKnowlegeDetailImageUrl(){
		return BASE_URL + KNOWLEDGE_DETAIL_IMAGE_URL;
	}
	
	public static String getSellListUrl(){
		return BASE_URL + SELL_LIST_URL;
	}
	
	public static String getAddressUrl(){
		return BASE_URL + ADDRESS_URL;
	}
	
	/**
	 * PROFILE_URL is declared further down, but as a compile-time constant it is already set when
	 * this runs.
	 */
	public static String getProfileURL(){
		return BASE_URL + PROFILE_URL;
	}
	/**个人信息*/
	public static final String PROFILE_URL = "users/userinfo.ashx";
	
	private static boolean isDebug = false;
	private Context mContext;
	/**
	 * Cached once by the constructor; the methods that read these fields never refresh them,
	 * unlike those that call PhoneUtil.getIMEI again.
	 */
	private String imei;
	private String autocode;
	/**
	 * Reachable only through getInstance, so the device value and its token are computed once per
	 * process from the first Context.
	 */
	private ProtocolService(Context context){
		mContext = context;
		imei =  PhoneUtil.getIMEI(mContext);
		autocode = FlowerUtils.md5Params(imei);
	}
	
	private static ProtocolService mInstance;
	
	/**
	 * Synchronized lazy creation: the first call builds the instance with its ctx, and every later
	 * call returns that same object and ignores its argument, so mContext stays the first caller's
	 * Context.
	 */
	public static synchronized ProtocolService getInstance(Context ctx){
		if(mInstance == null){
			mInstance = new ProtocolService(ctx);
		}
		return mInstance;
	}

	/**
	 * Only the device pair is placed in the result; none of the three arguments reach the request.
	 */
	public RequestParams getCommunicationParams(String userName, String phone, String pwd){
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
		params.add(AUTONCODE_KEY, autocode);
		return params;
	}

	/**
	 * Registration fields: "username" is a literal key, followed by phone, password and the device
	 * pair, all added as given with no checks.
	 */
	public RequestParams getRegistParams(String userName, String phone, String pwd){
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		RequestParams params = new RequestParams();
		params.add("username", userName);
		params.add(PHONE_KEY, phone);
		params.add(PASSWORD, pwd);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		return params;
	}

	/**
	 * Sends phone and password beside the device pair; loginThrid posts to the same login endpoint
	 * with typeid and openid instead.
	 */
	public RequestParams getLoginParams(String phone, String pwd){
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		RequestParams params = new RequestParams();
		params.add(PHONE_KEY, phone);
		params.add(PASSWORD, pwd);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		return params;
	}

	/**
	 * Every int filter is turned into a string with + "", so 0 is sent as "0" rather than left
	 * out. Paging goes under the literal keys "page" and "row", not PAGEINDEX and PAGESIZE, and
	 * "row" is always 21.
	 */
	public RequestParams getSellList(int orderid, int spaceid, int sizeid,
			int featureid, int pageindex,String areaid) {
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(ORDERID, orderid + "");
		params.add(SPACEID, spaceid + "");
		params.add(SIZEID, sizeid + "");
		params.add(FEATUREID, featureid + "");
		params.add("page", pageindex + "");
		params.add("row", PAGESIZE_VALUE);
		params.add("area", areaid);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		// Prints the full parameter set, device token included, to standard output on every call.
		System.out.println("getSellList" + params.toString());
		return params;	
	}

	public RequestParams getSearchHotWord(){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
		params.add(AUTONCODE_KEY, autocode);
		return params;
	}
	
	/**
	 * Keyword and area are added as given; getSearchURL supplies the matching endpoint.
	 */
	public RequestParams getSearchParams(String keyword,String areaid){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
		params.add(AUTONCODE_KEY, autocode);
		params.add("keyword", keyword);
		params.add("area", areaid);
		return params;
	}
	
	/**
	 * 查询地址列表参数
	 * @return
	 */
	public RequestParams getAddressListParams(){
		// Uses the cached device pair and typeid 1 (list all); no user id is sent, so the server
		// must identify the user from the device fields alone.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_ALL);
		return params;
	}
	
	/**
	 * Same endpoint as every other address call; only the typeid in the parameters differs.
	 */
	public static String getAddressAddedUrl(){
		return BASE_URL + ADDRESS_URL;
	}
	public RequestParams getAddressAddedParams(String userId, String receiverName, String phoneNum, String addressArea,
			String addressDetail, String isdefault) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userId);
		params.add(CONSIGNEE_KEY, receiverName);
		params.add(PHONE_KEY, phoneNum);
		// Area and detail are joined with no separator, so "AreaX" and "Unit 5" are sent as
		// "AreaXUnit 5"; callers that want a space must include it.
		params.add(CONSIGNEE_ADDRESS_KEY, addressArea + addressDetail);
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_ADD);
		params.add(IS_DEFAULT_KEY, isdefault);
		return params;
	}
	/**
	 * 提交发表参数
	 */
	public String getPublishURL(){
		return BASE_URL + TOPIC_PUBLISH_URL;
	}
	
	public RequestParams getPublishParams(String mTitleText, String bodyText, ArrayList<ImageItem> items) {
		RequestParams params;
		try {
			params = new RequestParams();
			String imei = PhoneUtil.getIMEI(mContext);
			String autocode = FlowerUtils.md5Params(imei);
			params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
			params.add(AUTONCODE_KEY, autocode);
			params.add(TITILE_KEY, mTitleText);
			params.add(BODY_KEY, bodyText);
			// The null or empty case and the loop case both return the same params; text-only
			// posts simply carry no file fields.
			if (items != null && !items.isEmpty()) {
				for (int i = 0; i < items.size(); i++) {
					LOG.d("上传图片的path ：" + items.get(i).getImagePath().toString());
					// put throws FileNotFoundException when the path does not exist, which sends
					// control to the catch below.
					params.put(UPLOAD_IMAGE_KEY + i, new File(items.get(i).getImagePath()), "image/*");
				}
				return params;
			} else {
				return params;
			}

		} catch (FileNotFoundException e) {
			// After the trace is printed, control falls through to the return of null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取默认地址
	 */
	public static String getDefaultAddress(){
		return BASE_URL + ADDRESS_URL;
	}
	
	/**
	 * typeid 2 asks for the default address of the given user.
	 */
	public RequestParams getDefaultAddressParams(String userid){
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_DEFAULT);
		params.add(USERID_KEY, userid);
		return params;
	}
	public static String getOrderSubmitURL(){
		return BASE_URL + ORDER_SUBMIT_URL;
	}

	/**
	 * The order arrives already serialized; this method adds only the device pair around it.
	 */
	public RequestParams getOrderSubmitParams(String json) {
		RequestParams params;
		params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		// Debug log of the full parameters, token included.
		params.add(JSON_KEY, json);
		Log.d("alex", "提条订单请求参数："+params.toString());
		return params;

	}
	
	
	public static String getBannerURL(){
		return BASE_URL + BANNER_URL;
	}
	
	public static String getActivationURL() {
		return BASE_URL + ACTIVATION_URL;
	}
	
	/**
	 * Gathers client details for the banner endpoint: channel under "openid", fixed client type
	 * "android", model and phone number from the FlowerApplication singleton, network type from
	 * NetworkStatus, the version name, and the caller's reqtype.
	 */
	public RequestParams getBannerParams(Context ctx,String reqtype){
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		// Uses the ctx argument, not mContext, for the channel, network and version lookups.
		params.add("openid", Utils.getChannel(ctx));
		params.add(CLIENTTYPE_KEY, CLIENTTYPE_DEFAULT);
		params.add(MOBILETYPE_KEY,FlowerApplication.getInstance().mobileCode);
		params.add(NETSTATUS_KEY, NetworkStatus.getNetworkType(ctx));
		params.add(PHONE_KEY, FlowerApplication.getInstance().phoneNumber);
		params.add("version", GetConfig.getVerName(ctx));
		params.add("reqtype", reqtype);
		return params;
	}
	
	/**
	 * Same data as getBannerParams, but the device value goes under "imeicode" and the phone
	 * number under "mobilecode", matching the activation endpoint's field names.
	 */
	public RequestParams getActivationParams(Context ctx,String reqtype) {
		RequestParams params = new RequestParams();
		params.add("imeicode", imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add("openid", Utils.getChannel(ctx));
		params.add(CLIENTTYPE_KEY, CLIENTTYPE_DEFAULT);
		params.add(MOBILETYPE_KEY,FlowerApplication.getInstance().mobileCode);
		params.add(NETSTATUS_KEY, NetworkStatus.getNetworkType(ctx));
		params.add(MOBILECODE_KEY, FlowerApplication.getInstance().phoneNumber);
		params.add("version", GetConfig.getVerName(ctx));
		params.add("reqtype", reqtype);
		return params;
	}
	
	public static String getFeedbackUrl(){
		return BASE_URL + FEEDBACK_URL;
	}
	
	/**
	 * Contact way and message are sent under "way" and "message"; userid may be whatever the
	 * caller passes.
	 */
	public RequestParams getFeedbackParams(String userid,String way,String message){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userid);
		params.add(CONTACT_WAY_KEY, way);
		params.add(FEEDBACK_MSG_KEY, message);
		return params;
	}
	/**添加收藏                                                                                                 */
	public static String getAddFavoriteURL(){
		return BASE_URL + FAVORITE_ADD_URL;
	}
	
	/**
	 * Returns the favorite-add fields for the caller to post; addFavorite builds the same set and
	 * posts it itself.
	 */
	public RequestParams getAddFavoriteParams(String userid,String id,String typeid){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userid);
		params.add(ID_KEY, id);
		params.add(TYPE_ID_KEY, typeid);
		return params;
	}
	
	/**
	 * 获取个人中心用户信息
	 * @return
	 */
	public static String getPublishHistory(){
		// Returns the profile endpoint, the same URL as getProfileURL.
		return BASE_URL + PROFILE_URL;
	}
	
	
	/**
	 * 获取发布页面列表信息接口
	 * @return
	 */
	public static String getCommucationListURL(){
		return BASE_URL + TOPIC_LIST_URL;
	}
	
	/**
	 * Topic list paging: the page number plus a fixed row of 21.
	 */
	public RequestParams getCommunicationListParams(int page){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		// put and add are mixed here; each key is set only once, so each still produces a single
		// field.
		params.put(AUTONCODE_KEY, autocode);
		params.put("row", PAGESIZE_VALUE);
		params.put("page", page + "");
		return params;
	}
	
	/*******************知识*******************************/
	public static String getKnowledgeListURL(){
		return BASE_URL + KNOWLEDGE_LIST_URL;
	}
	/**
	 * Knowledge list paging uses a fixed row of "20", unlike the 21 used for sale and topic lists.
	 */
	public RequestParams getKnowledgeListParams(int page){
		RequestParams params = new RequestParams();
		params.add("page", page + "");
		params.add("row", "20");
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		return params;
	}
	
	/**帖子赞一下*/
	public static String getTopicHitURL(){
		return BASE_URL + TOPIC_FIT_URL;
	}
	
	/**
	 * Sends user, topic and typeid as given; the caller chooses the typeid value.
	 */
	public RequestParams getTopicHitParams(String usesId,String topicid,String typeid){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, usesId);
		params.add(TOPIC_ID_KEY, topicid);
		params.add(TYPE_ID_KEY, typeid);
		return params;
	}
	
	/**帖子详情*/
	public static String topicInfoURL(){
		return BASE_URL + TOPIC_INFO_URL;
	}
	/**发表帖子评论*/
	public static String sutmitReplyURL(){
		return BASE_URL + TOPIC_REPLY_URL;
	}
	
	/**
	 * Carries only the device pair and topicid; topicInfo reuses it to fetch a topic's detail,
	 * while TopicReply builds its own parameters to post a reply.
	 */
	public RequestParams getTopicReplyParams(String topicid){
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);	
		params.add(TOPIC_ID_KEY, topicid);
		return params;
	}
	
	/**
	 * Static, so it works before getInstance has ever been called: it computes the device pair
	 * from ctx and posts straight away. "versioncode" carries the version name from
	 * GetConfig.getVerName.
	 */
	public static void versionCheck(Context ctx, JsonHttpResponseHandler handler,OnCheckNetCallBack netCallBack){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(ctx);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		// The platform value here is "Android", while the banner and activation calls send client
		// type "android" in lower case.
		params.add("platform", "Android");
		params.add("openid", Utils.getChannel(ctx));
		params.add("versioncode", GetConfig.getVerName(ctx));
		FlowerHttpClient.post(ctx, BASE_URL + ProtocolService.VERSION_CHECK_URL, params, handler, netCallBack);
	}
	
	/**设置收货地址默认值*/
	public static String getEditDefaultAddressURL(){
		return BASE_URL + ADDRESS_URL;
	}
	/**设置默认地址参数*/
	public RequestParams addressSetDefault(AddressBean address) {
		// Sends typeid 4 (update) with every stored field of the address, so the server can
		// rewrite the full record while changing only its default flag.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);	
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_UPDATE);
		// String.valueOf turns isDefault() into text, so the wire value depends on the bean's
		// return type.
		params.add(IS_DEFAULT_KEY, String.valueOf(address.isDefault()));
		params.add(ID_KEY, address.getId());
		params.add(CONSIGNEE_KEY, address.getName());
		params.add(PHONE, address.getPhone());
		params.add(ADDRESS_KEY, address.getAddress());
		return params;
	}
	/**获得订单详情URL*/
	public static String getOrderInfoURL(){
		return BASE_URL + ORDER_INFO_URL;
	}
	/**获得订单详情*/
	public void getOrderInfo(Context ctx,String orderid,JsonHttpResponseHandler responseHandler,OnCheckNetCallBack onCheckNetCallBack){
		// The device value is read through mContext, while the request itself is posted with ctx.
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(ORDER_ID_KEY, orderid);
		FlowerHttpClient.post(ctx, getOrderInfoURL(), params, responseHandler, onCheckNetCallBack);
	}
	
	/**更新地址信息*/
	public void updateAddress(Context ctx,String userid,String addressid,String name,String phone,String area,String detail,boolean isdefault,JsonHttpResponseHandler jsonHandler,OnCheckNetCallBack netCallBack){
		// The update re-sends the whole address; area and detail are joined with no separator, as
		// on add, and the boolean isdefault goes out as "true" or "false".
		String url = addressUpdateURL();
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userid);
		params.add(ID_KEY, addressid);
		params.add(CONSIGNEE_KEY, name);
		params.add(PHONE, phone);
		params.add(ADDRESS_KEY, area + detail);
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_UPDATE);
		params.add(IS_DEFAULT_KEY, String.valueOf(isdefault));
		LOG.d("修改地址URL:" + url + " , 请求参数：" + params.toString());
		FlowerHttpClient.post(ctx, url, params, jsonHandler, netCallBack);
	}
	private String addressUpdateURL() {
		return BASE_URL + ADDRESS_URL;
	}
	/**获得用户收藏列表  获得用户收藏列表   1.话题,2.商品,3.种植知识*/
	public void getFavorite(Context ctx,String usesId,String typeid,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack){
		// Posts to the profile endpoint with the caller's typeid and no paging fields.
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, usesId);
		params.add(TYPE_ID_KEY, typeid);
		FlowerHttpClient.post(ctx, ProtocolService.getProfileURL(), params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	/**
	 * Paged profile query with a fixed row of "20"; it also logs the parameters.
	 */
	public RequestParams getProfileParams(String usesId,String typeid,int page){
			RequestParams params = new RequestParams();
			params.add(IMEI_KEY, imei);
			params.add(AUTONCODE_KEY, autocode);
			params.add(USERID_KEY, usesId);
			params.add(TYPE_ID_KEY, typeid);
			params.add("page", page + "");
			params.add("row", "20");
			LOG.d("个人中心： " + params.toString());
			return params;
	}
	/**添加收藏接口  ，1.话题,2.商品,3.种植知识*/
	public void addFavorite(Context ctx,String userId,String typeid,String id,JsonHttpResponseHandler handler,OnCheckNetCallBack net){
		// The same fields as getAddFavoriteParams, posted at once to the favorite-add endpoint.
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userId);
		params.add(TYPE_ID_KEY, typeid);
		params.add(ID_KEY, id);
		FlowerHttpClient.post(ctx, getAddFavoriteURL(), params, handler, net);
	}
	/**
	 * Posts a reply: the text goes under the literal "body" key, and the URL and parameters are
	 * logged first.
	 */
	public void TopicReply(Context ctx,String userid,String topicid,String reply,JsonHttpResponseHandler handler,OnCheckNetCallBack checkNet){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(USERID_KEY, userid);
		params.add(TOPIC_ID_KEY, topicid);
		params.add("body", reply);
		String url = sutmitReplyURL();
		LOG.d("帖子评论内容： url = " + url + ",请求参数：" + params.toString());
		FlowerHttpClient.post(ctx, url, params, handler, checkNet);
	
	}
	/**
	 * 根据订单号获取订单详情
	 * @param number
	 * @param jsonHandler
	 */
	public static void getOrderDetail(Context ctx,String number,JsonHttpResponseHandler jsonHandler,OnCheckNetCallBack netCheck){
		// Static twin of getOrderInfo: it derives the device pair from ctx instead of the
		// singleton and posts the same order-number request.
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(ctx);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(ORDER_ID_KEY, number);
		LOG.d("请求订单详情数据的参数： " + params.toString());
		FlowerHttpClient.post(ctx, ProtocolService.getOrderInfoURL(), params, jsonHandler, netCheck);
	}
	
	/**
	 * 获取花卉详情
	 * @param jsonHandler
	 */
	public void getProductDetail(Context ctx,String id,JsonHttpResponseHandler jsonHandler,OnCheckNetCallBack onCheckNetCallBack){
		// The product id is sent under the generic "id" key; the detail page's HTML lives at
		// PRODUCT_DETAIL_INTRODUCE instead.
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
		params.add(AUTONCODE_KEY, autocode);
		params.add(ID_KEY, id);
		FlowerHttpClient.post(ctx, ProtocolService.getDetailUrl(), params, jsonHandler, onCheckNetCallBack);
	}
	
	/**
	 * Same request shape as getProductDetail, sent to the knowledge detail endpoint.
	 */
	public void getKnowlegeDetailImage(Context ctx,String id,JsonHttpResponseHandler jsonHandler,OnCheckNetCallBack onCheckNetCallBack){
		RequestParams params = new RequestParams();
		String imei = PhoneUtil.getIMEI(mContext);
		String autocode = FlowerUtils.md5Params(imei);
		params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
		params.add(AUTONCODE_KEY, autocode);
		params.add(ID_KEY, id);
		FlowerHttpClient.post(ctx, ProtocolService.getKnowlegeDetailImageUrl(), params, jsonHandler, onCheckNetCallBack);
	}
	public RequestParams getDetailParams(String productId,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack){
		return null;
	}
	/**
	 * 根据地址id，删除地址
	 */
	public void delAddress(Context ctx,String addressid,JsonHttpResponseHandler jsonHander,OnCheckNetCallBack netCheck, onLoginListener loginListiner){
		// typeid 5 deletes the address with this id; no user id is sent, and the login listener is
		// passed through to FlowerHttpClient.post.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, ADDRESS_TYPEID_DEL);
		params.add(ID_KEY, addressid);
		FlowerHttpClient.post(ctx, getDelAddressURL(), params, jsonHander, netCheck, loginListiner);
	}
	private String getDelAddressURL() {
		return BASE_URL + ADDRESS_URL;
	}
	/**
	 * Combines getAddressListParams (typeid 1) with the shared address URL and posts them, passing
	 * the login listener through.
	 */
	public void addressList(Context ctx, JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener) {
		//获得地址请求参数
		RequestParams params = getAddressListParams();
		//获得地址信息连接
		String url = getAddressUrl();
		//向服务器发起http请求
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
	}
	/**
	 * Builds the full-record update from addressSetDefault, logs it, then posts it.
	 */
	public void setDefaultAddress(Context ctx,AddressBean address,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener){
		String url = ProtocolService.getEditDefaultAddressURL();
		RequestParams params = addressSetDefault(address);
		LOG.d("设置默认地址URL："+url+" ,请求参数： "+params.toString());
		FlowerHttpClient.post(ctx, url, params,jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);	
	}
	
	/**
	 * Posts to the profile endpoint with typeid always TYPE_FAVORITE ("3"), whatever typeFavorite
	 * holds; no paging fields are sent.
	 */
	public void myFavorite(Context ctx, String typeFavorite,String usesId,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener) {
		String url = getProfileURL();
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, TYPE_FAVORITE);
		params.add(USERID_KEY, usesId);
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
	}
	
	/**
	 * Wraps the order JSON with the device pair and posts it to the order-add endpoint.
	 */
	public void submitOrder(Context ctx, String json,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener) {
		String url = getOrderSubmitURL();
		RequestParams params = getOrderSubmitParams(json);
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
	}
	
	/**
	 * FAVORITE_OPERATION_ADD (11) selects collect/add and FAVORITE_OPERATION_DEL (13) selects
	 * collect/del. Unlike addFavorite, no user id is sent.
	 */
	public void favoriteOperation(Context ctx, int operation,String id,String typeid,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, typeid);
		params.add(ID_KEY, id);
		String url = "";
		switch (operation) {
		case FAVORITE_OPERATION_ADD:
			url = BASE_URL + ProtocolService.FAVORITE_ADD_URL;
			break;
		case FAVORITE_OPERATION_DEL:
			url = BASE_URL + ProtocolService.FAVORITE_DEL_URL;
			break;
		// Any other operation leaves url as the empty string, which is still passed to post.
		default:

			break;
		}
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
	}
	/**
	 * 获取帖子详情
	 * @param ctx
	 * @param topicid
	 * @param jsonHttpResponseHandler
	 * @param onCheckNetCallBack
	 */
	public void topicInfo(Context ctx,String topicid,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		
		// The parameters carry only the device pair and the topic id.
		RequestParams params = getTopicReplyParams(topicid);
		FlowerHttpClient.post(ctx, ProtocolService.topicInfoURL(), params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	/**
	 * Uses the same login endpoint as phone login; typeid carries one of LOGIN_QQ, LOGIN_WEIXIN or
	 * LOGIN_SINA from the caller, and openid holds the platform uid.
	 */
	public void loginThrid(Context ctx,String type,String uid,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack){
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, type);
		params.add(LOGIN_THRID_UID, uid);
		LOG.d("第三方登录接口，请求参数："+params.toString());
		FlowerHttpClient.post(ctx, BASE_URL + ProtocolService.LOGIN_URL, params, jsonHttpResponseHandler, onCheckNetCallBack);
		
	}
	
	
	/**
	 * getPublishParams can return null when an image file is missing, and that value is handed to
	 * post unchanged.
	 */
	public void publish(Context ctx, String title, String body,ArrayList<ImageItem> items,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack,onLoginListener onLoginListener) {
		String url = getPublishURL();
		RequestParams params = getPublishParams(title, body, items);
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
		
	}
	
	/**
	 * Produces exactly the same fields as the three-argument getPublishParams; the id argument
	 * does not reach the request.
	 */
	public RequestParams getPublishParams(String id, String mTitleText,String mContentText ,ArrayList<ImageItem> items) {
		RequestParams params;
		try {
			params = new RequestParams();
			String imei = PhoneUtil.getIMEI(mContext);
			String autocode = FlowerUtils.md5Params(imei);
			params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
			params.add(AUTONCODE_KEY, autocode);
			params.add(TITILE_KEY, mTitleText);
			params.add(BODY_KEY, mContentText);
			if(items != null && items.size() > 0){
				for(int i = 0; i < items.size(); i ++){
					LOG.d("上传图片的path ：" + items.get(i).getImagePath().toString());
					params.put(UPLOAD_IMAGE_KEY + i, new File(items.get(i).getImagePath()),"image/*");
				}
				return params;
			}else{
				return params;
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Order history is a profile query with typeid TYPE_ORDER ("1"), paged with a fixed row of 21.
	 */
	public void getOrderList(Context ctx,int page,String usesId,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack, onLoginListener onLoginListener) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(TYPE_ID_KEY, TYPE_ORDER);
		params.add("page", page + "");
		params.add("row", PAGESIZE_VALUE);
		params.add(USERID_KEY, usesId);
		FlowerHttpClient.post(ctx, ProtocolService.getProfileURL(), params, jsonHttpResponseHandler, onCheckNetCallBack,onLoginListener);
	}
	
	/**
	 * 绑定手机号
	 */
	public void bindPhone(Context ctx, String userid,String phone,String code,
			JsonHttpResponseHandler jsonHttpResponseHandler,
			OnCheckNetCallBack onCheckNetCallBack) {
		// Sends the phone number with the SMS code from getMessageCode under "code", and the user
		// id, to the phone-binding endpoint.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(PHONE_KEY, phone);
		params.add(VERIFY_CODE_KEY, code);
		params.add(USERID_KEY, userid);
		
		FlowerHttpClient.post(ctx, BASE_URL + BIND_URL, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	/**
	 * Banner requests always use reqtype "1".
	 */
	public void getBannerList(Context ctx,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		String url = getBannerURL();
		RequestParams params = getBannerParams(ctx,"1");
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	/**
	 * Loads banner data from a bundled asset instead of the network. On any exception (missing
	 * asset, bad JSON) it prints the trace and returns null, so callers must handle null.
	 */
	public List<BannerBean> getBannerListFromAssets() {
		try {
			// Asset name used as is; it must match a file in the app's assets folder.
			String filename = "1_1411797254260";
			InputStreamReader inputReader = new InputStreamReader(
					FlowerApplication.getInstance().getApplicationContext().getResources().getAssets()
							.open(filename));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String result = "";
			// Lines are joined without their line breaks, which JSON parsing tolerates as long as
			// no string value spans several lines.
			while ((line = bufReader.readLine()) != null) {
				result += line;
			}
			bufReader.close();

			// The asset must hold one JSON object; its "bannerupdate" field holds the banner array
			// as text.
			JSONObject json = new JSONObject(result);
			// optString yields an empty string when the field is absent, and that empty string is
			// then handed to the array parser.
			String bannerStr = json.optString("bannerupdate");
			return JSON.parseArray(bannerStr, BannerBean.class);
		} catch (Exception e) {
			// Parse and read failures end here, and the method returns null.
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Builds the activation fields with the caller's reqtype and posts them to the activation
	 * endpoint.
	 */
	public void getActivation(Context ctx, String reqtype, JsonHttpResponseHandler jsonHttpResponseHandler, OnCheckNetCallBack onCheckNetCallBack) {
		String url = ProtocolService.getActivationURL();
		RequestParams params = getActivationParams(ctx ,reqtype);
		FlowerHttpClient.post(ctx, url, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	/**
	 * Posts to the recommend endpoint using sale-list style parameters with fixed filters from
	 * getRecommendParams.
	 */
	public void getRecommend(Context ctx,int pageindex,String areaid,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		FlowerHttpClient.post(ctx, getRecommendURL(), getRecommendParams(pageindex,areaid), jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	/**
	 * Lists the comments of a product, keyed by "commodityid"; addFlowerCommend sends the product
	 * under "id" instead.
	 */
	public void getCommendList(Context ctx,String id,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(COMMODITYID_KEY, id);
		FlowerHttpClient.post(ctx, BASE_URL + COMMENT_LIST_URL, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	/**
	 * Asks for the freight charge of a destination; province, city and district are sent as
	 * separate fields exactly as given.
	 */
	public void getExpressMoney(Context ctx,String province,String city,String district,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(PROVINCE,province);
		params.add(CITY,city);
		params.add(DISTRICT,district);
		FlowerHttpClient.post(ctx, BASE_URL + ORDER_EXPRESS_MONEY, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	/**
	 * Adds a product comment: the product goes under "id" and the text under the literal "body".
	 */
	public void addFlowerCommend(Context ctx,String userid,String productid,String body,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(ID_KEY, productid);
		params.add(USERID_KEY, userid);
		params.add("body", body);
		FlowerHttpClient.post(ctx, BASE_URL + ADD_FLOWER_COMMENT_URL, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	/**
	 * Cancels by order number under the "number" key, the same key that order detail uses.
	 */
	public void cancelOrder(Context ctx,String number,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(ORDER_ID_KEY, number);
		FlowerHttpClient.post(ctx, BASE_URL + CANCEL_ORDER_URL, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
//	update-----------------------------------------------
	
	public void updateUserInfo(Context ctx,String userid,String phone,String nickname,String sex,String birthday,String horoscope,ImageItem item,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		// The text profile fields are always sent, even when empty, so the server receives every
		// field on each update.
		RequestParams params;
		    params = new RequestParams();
			String imei = PhoneUtil.getIMEI(mContext);
			String autocode = FlowerUtils.md5Params(imei);
			params.add(IMEI_KEY, PhoneUtil.getIMEI(mContext));
			params.add(AUTONCODE_KEY, autocode);
			params.add(USERID_KEY, userid);
			params.add(PHONE, phone);
			params.add("nickname", nickname);//昵称
			params.add("sex", sex);//性别
			params.add("birthday", birthday);//生日
			params.add("horoscope", horoscope);//星座
			// The avatar is optional: it is attached under "file" only when item and its path are
			// non-null and non-empty. If the file is missing, the trace is printed and the request
			// still goes out without it.
			if(item != null){
				try {
					if(item.getImagePath() != null && !item.getImagePath().equals("")){
						params.put("file", new File(item.getImagePath()),"image/*");
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			LOG.d("更新个人信息：接口:"+BASE_URL + UPDATE_USER_INFO + "\n参数" + params.toString());
			FlowerHttpClient.post(ctx, BASE_URL + UPDATE_USER_INFO, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
//	bind-baidu-push-id----------------------------------------------
	public void bindBaiduPushId(Context ctx,String appid,String buserId,String channelId,String userid,String phone,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		// Forwards the push registration ids and the user's id and phone, unchanged, to the
		// push-binding endpoint.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add("appid", appid);
		params.add("buserId", buserId);
		params.add("channelId", channelId);
		params.add("userid", userid);
		params.add(PHONE, phone);
		FlowerHttpClient.post(ctx, BASE_URL + BIND_BAIDU_PUSH_ID, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	
	
//	message-code----------------------------------
	/**
	 * 获取短信验证码
	 * @param ctx
	 * @param phone
	 * @param jsonHttpResponseHandler
	 * @param onCheckNetCallBack
	 */
	public void getMessageCode(Context ctx,String phone,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		// Asks the server to send an SMS code to phone; bindPhone then submits that code.
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		params.add(PHONE, phone);
		FlowerHttpClient.post(ctx, BASE_URL + MESSAGE_CODE, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	
	/**
	 * Carries only the device pair; the server's reply is the full city list.
	 */
	public void getCityList(Context ctx,JsonHttpResponseHandler jsonHttpResponseHandler,OnCheckNetCallBack onCheckNetCallBack) {
		RequestParams params = new RequestParams();
		params.add(IMEI_KEY, imei);
		params.add(AUTONCODE_KEY, autocode);
		FlowerHttpClient.post(ctx, BASE_URL + CITY_LIST, params, jsonHttpResponseHandler, onCheckNetCallBack);
	}
	
	
	/**
	 * Fixed filter values fed into getSellList. For example pageindex 2 and area "A" give orderid
	 * 1, spaceid 10, sizeid 14, featureid 0, page 2, row 21, area A.
	 */
	private RequestParams getRecommendParams(int pageindex,String area) {
		int orderid = 1;
		int spaceid = 10;
		int sizeid = 14;
		int featureid = 0;
		return getSellList(orderid, spaceid, sizeid, featureid, pageindex, area);
	}
	/**
	 * The only getter for the private RECOMMEND_URL path.
	 */
	public static String getRecommendURL(){
		return BASE_URL + RECOMMEND_URL;
	}
	
	
	
	
	/**
	 * Static helper that registers the stored push ids for the logged-in user. It sends nothing
	 * unless a user id, a phone number and a channel id are all present.
	 */
	public static void bindPushId(final Context c) {
		String userid = "";
		String phone = "";
		String appid = "";
		String buserId = "";
		String channelId = "";
		// With no logged-in user, userid and phone stay empty, and the check below returns early.
		if (FlowerApplication.getInstance().user != null) {
			userid = FlowerApplication.getInstance().user.getId();
			phone = FlowerApplication.getInstance().user.getPhone();
		}
		// The empty strings set above act as the defaults when a preference has not been saved.
		appid = SharedPreferencesUtil.getInstance(c).getString("baidu_appid", appid);
		channelId = SharedPreferencesUtil.getInstance(c).getString("baidu_channelid", channelId);
		buserId = SharedPreferencesUtil.getInstance(c).getString("baidu_userid", buserId);
		// Only channelId is checked among the push ids; appid and buserId may still be empty when
		// the request is sent.
		if((userid == null || userid.equals("")) || (phone == null || phone.equals("") ) || channelId.equals("")){
			return;
		}
		// getInstance(c) may create the singleton here, in which case c becomes the stored
		// Context.
		getInstance(c).bindBaiduPushId(c, appid, buserId, channelId, userid, phone,
				new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null){
					response.optInt("restype");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		}, new OnCheckNetCallBack() {
			
			// Connectivity results are ignored, and the response handler above only calls its
			// super methods, so callers get no feedback on whether the binding succeeded.
			@Override
			public void checkNet(boolean isConnect) {
				
			}
		});
	}
}
