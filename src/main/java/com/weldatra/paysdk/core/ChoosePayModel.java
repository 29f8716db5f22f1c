/*
 * Drives the payment screen: it binds the order's views, loads discount, voucher and coin-balance
 * data from the server, lets the user pick one of six pay types and starts the matching payment.
 * The constructor runs initViews, which queries the coin balance, and then sends the discount and
 * voucher requests. Their replies arrive on resultHandler, and the discount reply triggers the
 * pay-method request whose reply selects the default type. payType, isPtbSelected and isGameType
 * are shared state: selectPayType and the click listeners set them, and doPay, payPtb and
 * onPtbPayResult read them. Coin orders go through payOrder and come back on wxHandler, and
 * results reach the host through notifyPayResult, which closes the activity on success.
 */
package com.weldatra.paysdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldatra.open.ApiCallback;
import com.weldatra.open.FlagControl;
import com.weldatra.open.ToastUtil;
import com.weldatra.paysdk.activity.MCDjjActivity;
import com.weldatra.paysdk.activity.MCVisitorUpdateInfo;
import com.weldatra.paysdk.activity.MCWapPayActivity;
import com.weldatra.paysdk.callback.PtbTypeCallback;
import com.weldatra.paysdk.callback.WftPayCallback;
import com.weldatra.paysdk.core.pay.AlipayPayer;
import com.weldatra.paysdk.dialog.DialogUtil;
import com.weldatra.paysdk.dialog.MCTipDialog;
import com.weldatra.paysdk.dialog.PTBPayResultDialog;
import com.weldatra.paysdk.dialog.SelectPTBTypeDialog;
import com.weldatra.paysdk.dialog.WxSmDialog;
import com.weldatra.paysdk.entity.DiscountInfo;
import com.weldatra.paysdk.entity.PayResult;
import com.weldatra.paysdk.entity.PayStatus;
import com.weldatra.paysdk.entity.PriceRecord;
import com.weldatra.paysdk.entity.UserPtbInfo;
import com.weldatra.paysdk.entity.WxOrderInfo;
import com.weldatra.paysdk.net.request.DiscountRequest;
import com.weldatra.paysdk.net.request.DjjInfoRequest;
import com.weldatra.paysdk.net.request.PayMethodRequest;
import com.weldatra.paysdk.net.request.PayOrderRequest;
import com.weldatra.paysdk.net.request.PtbBalanceRequest;
import com.weldatra.paysdk.net.request.WftWxPayRequest;
import com.weldatra.paysdk.utils.AppUtil;
import com.weldatra.paysdk.utils.LoadingUtils;
import com.weldatra.paysdk.utils.Logger;
import com.weldatra.paysdk.utils.MoneyUtil;
import com.weldatra.paysdk.utils.ResUtil;

/**
 * The no-argument Handler fields bind to the Looper of the constructing thread. The model must
 * therefore be created on a thread that has a Looper, normally the UI thread, so that their
 * callbacks can touch the views.
 */
public class ChoosePayModel {

	private final String TAG = "ChoosePayModel";

	/**
	 * 界面视图
	 */
	private View rootView;
	private LinearLayout wxLayout;//微信支付方式布局
	private LinearLayout wxSmLayout;//微信扫码支付方式布局
	private LinearLayout alipayLayout;//支付宝支付方式布局
	private LinearLayout smLayout;//扫码支付方式布局
	private LinearLayout ptbLayout;//平台币支付方式布局
	private LinearLayout ptbBbLayout;//绑币支付方式布局
	private LinearLayout discountLayout;
	private CheckBox ptbCheckBox;// 平台币选择框
	private CheckBox alipayCheckBox;// 支付宝选择框
	private CheckBox wxCheckBox;// 微信选择框
	private CheckBox smCheckBox;// 扫码选择框
	private CheckBox ptbBbCheckBox;// 绑币选择框
	private CheckBox wxSmCheckBox;// 微信扫码选择框
	private Button payButton;//立即支付按钮
	private Button ptbPayButton;//平台币支付按钮（绑币支付按钮）
	private TextView ptbBalanceText;//平台币余额
	private TextView ptbBbBalanceText;//绑币余额
	private TextView djjText;//代金券展示
	private TextView discountText;//折扣说明
	private View discountDivider;//折扣分割线
	private TextView payAmountText;//订单金额（在产生折扣时以支付金额为准）
	private TextView discountHideText;//隐藏的折扣比例
	private TextView djjIdHidden;// 隐藏的代金券ID
	private EditText qqEdit;//QQ号码输入布局
	private EditText wxEditText;//微信号输入布局
	private ImageView djjIntroduceImage;//代金券使用说明


	/**
	 * Dialog
	 */
	MCTipDialog tipDialog;
	SelectPTBTypeDialog ptbTypeDialog;

	/**
	 * 上下文与支付状态
	 */
	private Context context;
	/**
	 * True when the current coin payment uses platform coins rather than bind coins;
	 * onPtbPayResult uses it to choose the label of the result dialog.
	 */
	private boolean isPtbSelected;
	public int queryType;

	/**
	 * 支付相关参数
	 */
	private PriceRecord priceRecord;
	public float discountRate;
	public String payAmount;// 折扣后的订单金额
	public String goodsPriceYuan;// 商品金额，单位：元

	/**
	 * True for bind-coin payments; onPtbPayResult then reports the undiscounted goods price
	 * instead of payAmount.
	 */
	private boolean isGameType;

	/**
	 * 支付类型区分，不要改动值！！！
	 */
	private final int typePtb = 0;
	private final int typeWx = 1;
	private final int typeAlipay = 2;
	private final int typePtbBb = 3;
	private final int typeSm = 4;
	private final int typeWxSm = 5;

	// 选择的支付类型
	private int payType = typeAlipay;

	/**
	 * Kept as formatted strings that stay empty until updatePtbBalance handles the balance reply;
	 * payPtb parses them as floats.
	 */
	private String ptbBalance = "";
	private String bindBalance = "";

	/**
	 * Receives the replies of the discount, pay-method and voucher requests. 82 carries a
	 * DiscountInfo, 80 a PayStatus and 121 the highest voucher deduction as text, while 81, 83 and
	 * 128 carry an error text that is shown as a toast.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//获取支付方式开关信息
			case 80:
				updatePayTypes((PayStatus) msg.obj);
				break;
			//折扣
			case 82:
				updateDiscount((DiscountInfo)msg.obj);
				break;
			case 81:
			case 83:
			case 128:
				ToastUtil.show(context, (String) msg.obj);
				break;
			//代金券信息
			case 121:
				updateDjjText((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 监听事件
	 */
	// 返回监听事件
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reports -1 to the host before closing; notifyPayResult closes the activity only on
			// 0, so finish is called here.
			notifyPayResult("-1");
			((Activity) context).finish();
		}
	};

	// 立即支付监听事件
	private View.OnClickListener payClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.i(TAG, "start pay");
			String account = UserManager.getInstance().getAccount();
			// Accounts prefixed yk_ cannot pay. The dialog cannot be cancelled, and its only
			// button opens MCVisitorUpdateInfo and closes this screen.
			if (account.startsWith("yk_")) {
				new AlertDialog.Builder(context)
						.setTitle("请您尽快绑定游客账号")
						.setMessage("游客账号容易丢失且没有保障，\n请您尽快前往个人中心设置用户名，\n用正式用户名和密码登录游戏!")
						.setCancelable(false)
						.setPositiveButton("立即前往",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int whichButton) {
										Intent intent = new Intent(context,
												MCVisitorUpdateInfo.class);
										context.startActivity(intent);
										((Activity) context).finish();
									}
								}).show();
			} else {
				// FlagControl.flag gates repeated taps. A tap proceeds only while the flag is true
				// and a mobile number is bound, and the flag is cleared right after payment
				// starts. The handlers set it back to true when the balance loads or a payment
				// fails.
				if(FlagControl.flag){
					if(!TextUtils.isEmpty(UserManager.getInstance().getMobile())){
						checkLoginThenPay();
						FlagControl.flag = false;
					}else {
						DialogUtil.showConfirm(context, "提示", "为保障用户账户安全，您需要先绑定手机密保才可以进行充值，请点击去绑定！",context,"去绑定","取消",true);
					}
				}
			}
		}
	};

	// 选择支付方式监听事件
	private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.i(TAG, "select pay type");
			if (UserManager.getInstance().getAccount().startsWith("yk_")) {
				new AlertDialog.Builder(context)
						.setTitle("请您尽快绑定游客账号")
						.setMessage("游客账号容易丢失且没有保障，\n请您尽快前往个人中心设置用户名，\n用正式用户名和密码登录游戏!")
						.setCancelable(false)
						.setPositiveButton("立即前往",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
														int whichButton) {
										Intent intent = new Intent(context,
												MCVisitorUpdateInfo.class);
										context.startActivity(intent);
										((Activity) context).finish();
									}
								}).show();
			} else {
				// 使用平台币支付
				if (v.getId() == ptbPayButton.getId()) {
					// The coin pay button pays with the selected coin type; selectPayType below
					// still runs afterwards and re-applies the current selection.
					if(!TextUtils.isEmpty(UserManager.getInstance().getMobile())){
						payPtb();
					}else {
						DialogUtil.showConfirm(context, "提示", "为保障用户账户安全，您需要先绑定手机密保才可以进行充值，请点击去绑定！",context,"去绑定","取消",true);
					}

				}
				// 选择平台币支付
				else if (v.getId() == ptbLayout.getId()
						|| v.getId() == ptbCheckBox.getId()) {
					payType = typePtb;
					payAmountText.setText(payAmount);
				}
				// 微信支付
				else if (v.getId() == wxLayout.getId()
						|| v.getId() == wxCheckBox.getId()) {
					payType = typeWx;
					payAmountText.setText(payAmount);
				}
				// 选择支付宝支付
				else if (v.getId() == alipayLayout.getId()
						|| v.getId() == alipayCheckBox.getId()) {
					payType = typeAlipay;
					payAmountText.setText(payAmount);
				}
				// 使用绑币支付
				else if (v.getId() == ptbBbLayout.getId()
						|| v.getId() == ptbBbCheckBox.getId()) {
					// Bind-coin payment shows the undiscounted goods price, the same amount
					// onPtbPayResult reports when isGameType is set.
					payAmountText.setText(ApiCallback.order().getGoodsPriceYuan());
					payType = typePtbBb;
				} else if (v.getId() == smLayout.getId()
						|| v.getId() == smCheckBox.getId()) {
					payType = typeSm;
					payAmountText.setText(payAmount);
				} else if (v.getId() == wxSmLayout.getId()
						|| v.getId() == wxSmCheckBox.getId()) {
					payType = typeWxSm;
					payAmountText.setText(payAmount);
				}
				// Every branch ends here, so the checkboxes and the two pay buttons always match
				// payType.
				selectPayType(payType);
			}

		}
	};

	// 代金券使用说明
	private View.OnClickListener djjIntroduceListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogUtil.showMessageDialog(context, "提示",
					"1.绑币充值无法使用代金券，支付宝和微信可使用\n\n" +
							"2.提交订单后代金券即为使用状态，如未关闭订单页面,可继续使用\n\n" +
							"3.在使用代金券抵扣后，如最终金额为0时，需支付0.01元\n\n" +
							"4.实际支付金额=（道具原价-代金券额度）*折扣\n\n" +
							"5.最终解释权归示例公司所有",
					context, "知道了");

		}
	};

	// 选择代金券使用监听事件
	private View.OnClickListener djjClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the voucher list with request code 1 and passes the original goods price as
			// initMoney.
			Intent intent = new Intent(context, MCDjjActivity.class);
			intent.putExtra("initMoney", ApiCallback.order()
					.getGoodsPriceYuan());
			((Activity) context).startActivityForResult(intent, 1);
		}
	};


	// 平台币支付方式监听事件
	private PtbTypeCallback ptbTypeCallback = new PtbTypeCallback() {

		@Override
		public void onTypeSelected(View view,boolean isGameType) {
			Logger.d(TAG, "fun#selectPtbTypeCallback  isGameType = "+isGameType);
			ChoosePayModel.this.isGameType = isGameType;
			float payAmountFloat = Float.parseFloat(payAmount);
			// Bind coins skip the balance check and send order type 2.
			if(isGameType){
				isPtbSelected = false;
				payOrder("2");
			}else {
				float ptbBalanceFloat = MoneyUtil.parse(ptbBalance);
				// With payAmount 80.00 and a balance of 50.00 the difference is -30, so the
				// insufficient-balance dialog is shown and no order is sent.
				if ((ptbBalanceFloat - payAmountFloat) >= 0) {
					isPtbSelected = true;
					payOrder("1");
				} else {
					DialogUtil.showMessageDialog(context, "提示", "平台币余额不足", context, "确定");
					return;
				}
			}


		}
	};

	//微信Handler
	public Handler wxHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every reply first closes the loading dialog from showTipDialog, whichever case
			// follows.
			dismissTipDialog();
			Logger.v(TAG, "handleMessage: " + msg.what);
			switch (msg.what) {
			case 34://下单成功
				dismissTipDialog();
				// A created order is handed to MCWapPayActivity only when WeChat is installed;
				// otherwise the tap gate is reopened so the user can choose another type.
				if (!AppUtil.isWeixinInstalled(context)) {
					ToastUtil.show(context, "没有安装微信");
					FlagControl.flag = true;
					break;
				}
				WxOrderInfo info = (WxOrderInfo) msg.obj;
				Intent intent = new Intent(context, MCWapPayActivity.class);
				intent.putExtra("WXOrderInfo", info);
				context.startActivity(intent);
				break;
			//支付失败
			case 35:
				dismissTipDialog();
				showToast("支付失败:" + msg.obj);
				FlagControl.flag = true;
				break;

			// 平台币支付
			case 22:
				onPtbPayResult(msg.obj);
				break;
			case 23:
				showToast((String) msg.obj);
				break;
			case 24:
				updatePtbBalance(msg.obj);
				break;
			case 25:
				showToast("获取平台币出现异常：" + msg.obj);
				FlagControl.flag = true;
				break;
			default:
				break;
			}
		}

	};

	//扫码支付后的Handler
	public Handler smHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dismissTipDialog();
			Logger.v(TAG, "handleMessagesm: " + msg.what);
			switch (msg.what) {
			case 34://下单成功
				WxOrderInfo info = (WxOrderInfo) msg.obj;
				String tradeNo = info.getTradeNo();
				// The QR page address is built from the trade number of the new order and shown in
				// a dialog that cannot be cancelled.
				String qrPageUrl = "https://pay.example/sdk.php/TestApi/pay_qr/type/spend/url/"+tradeNo;
				Log.e(TAG, "handleMessage: "+tradeNo );
				new WxSmDialog.WxSmDialogBuilder().setMoney("1").setTradeNo(tradeNo).setInfo(qrPageUrl).show(context, ((Activity) context).getFragmentManager()).setCancelable(false);
				break;
			//支付失败
			case 35:
				dismissTipDialog();
				showToast("支付失败:" + msg.obj);
				FlagControl.flag = true;
				break;

			// 平台币支付
			case 22:
				onPtbPayResult(msg.obj);
				break;
			case 23:
				showToast((String) msg.obj);
				break;
			case 24:
				updatePtbBalance(msg.obj);
				break;
			case 25:
				showToast("获取平台币出现异常：" + msg.obj);
				FlagControl.flag = true;
				break;
			default:
				break;
			}
		}

	};

	//初始化上下文OR控件
	private void setContextAndView(Context context, View rootView) {
		// The context must be an Activity, because the listeners cast it to finish the screen or
		// to get its FragmentManager.
		this.context = context;
		this.rootView = rootView;
	}

	/**
	 * 构造函数
	 * @param context
	 * @param rootView
     */
	public ChoosePayModel(Context context, View rootView) {
		// Order matters: the views must be bound before any request is sent, because every handler
		// reply writes into them.
		super();

		// 保存上下文和根视图
		setContextAndView(context, rootView);

		//初始化视图控件（控件初始化、Tag值确定、监听设置、控件赋值、校验用户）
		initViews();

		//从服务端获取折扣和代金券信息
		loadDiscount();
		loadDjjInfo();
	}

	/**
	 * 设置控件1.LinearLayout,2.CheckBox,3.TextView,4.Integer
	 */
	private void initViews(){
			// Both amounts start at the order price; payAmount changes only when updateDiscount
			// applies a rate.
			payAmount = goodsPriceYuan = ApiCallback.order().getGoodsPriceYuan();
		// 平台币
		ptbLayout = (LinearLayout) rootView.findViewById(getResId("ll_ptb"));
		ptbCheckBox = (CheckBox) rootView.findViewById(getResId("cb_ptb"));
		ptbBalanceText = (TextView) rootView.findViewById(getResId("number_ptb"));
		ptbCheckBox.setTag(typePtb);
		ptbLayout.setTag(typePtb);
		ptbCheckBox.setOnClickListener(payTypeClickListener);
		ptbLayout.setOnClickListener(payTypeClickListener);

		// 支付宝
		alipayLayout = (LinearLayout) rootView.findViewById(getResId("ll_zfb"));
		alipayCheckBox = (CheckBox) rootView.findViewById(getResId("cb_zfb"));
		alipayCheckBox.setTag(typeAlipay);
		alipayLayout.setTag(typeAlipay);
		alipayCheckBox.setOnClickListener(payTypeClickListener);
		alipayLayout.setOnClickListener(payTypeClickListener);

		// 微信支付
		wxLayout = (LinearLayout) rootView.findViewById(getResId("ll_wx"));
		wxCheckBox = (CheckBox) rootView.findViewById(getResId("cb_wx"));
		wxLayout.setTag(typeWx);
		wxCheckBox.setTag(typeWx);
		wxCheckBox.setOnClickListener(payTypeClickListener);
		wxLayout.setOnClickListener(payTypeClickListener);

		// 扫码支付
		smLayout = (LinearLayout) rootView.findViewById(getResId("ll_sm"));
		smLayout.setTag(typeSm);
		smLayout.setOnClickListener(payTypeClickListener);

		// 微信扫码支付
		wxSmLayout= (LinearLayout)rootView.findViewById(getResId("ll_wx_sm"));
		wxSmLayout.setTag(typeWxSm);
		wxSmLayout.setOnClickListener(payTypeClickListener);
		wxSmCheckBox = (CheckBox)rootView.findViewById(getResId("cb_wx_sm"));
		wxSmCheckBox.setTag(typeWxSm);
		wxSmCheckBox.setOnClickListener(payTypeClickListener);

		// 扫码支付
		smCheckBox = (CheckBox) rootView.findViewById(getResId("cb_sm"));
		smCheckBox.setTag(typeSm);
		smCheckBox.setOnClickListener(payTypeClickListener);

		// 绑币支付
		ptbBbLayout = (LinearLayout) rootView.findViewById(getResId("ll_ptb_bb"));
		ptbBbCheckBox = (CheckBox) rootView.findViewById(getResId("cb_ptb_bb"));
		ptbBbBalanceText = (TextView) rootView.findViewById(getResId("number_ptb_bb"));
		ptbBbCheckBox.setTag(typePtbBb);
		ptbBbLayout.setTag(typePtbBb);
		ptbBbCheckBox.setOnClickListener(payTypeClickListener);
		ptbBbLayout.setOnClickListener(payTypeClickListener);

		payButton = (Button) rootView.findViewById(getResId("btn_mc_pay"));
		payButton.setVisibility(View.VISIBLE);
		payButton.setOnClickListener(payClickListener);

		// The coin pay button starts hidden; selectPayType swaps it with payButton when a coin
		// type is chosen.
		ptbPayButton = (Button) rootView.findViewById(getResId("btn_mc_ptb_pay"));
		ptbPayButton.setVisibility(View.GONE);
		ptbPayButton.setOnClickListener(payTypeClickListener);

		djjText = (TextView) rootView.findViewById(getResId("txt_mch_djj"));
		djjText.setOnClickListener(djjClickListener);

		payAmountText = (TextView) rootView.findViewById(getResId("txt_mch_yf"));

		discountLayout = (LinearLayout) rootView.findViewById(getResId("ll_mch_user_discount"));
		discountText = (TextView)rootView.findViewById(getResId("txt_mch_user_discount"));
		discountText.setVisibility(View.GONE);
		discountDivider = rootView.findViewById(getResId("view_mch_user_discount"));
		discountDivider.setVisibility(View.GONE);
		// The hidden text views carry state: discountHideText holds the applied rate, and
		// djjIdHidden holds the chosen voucher id that the payment calls read.
		discountHideText = (TextView) rootView.findViewById(getResId("txt_mch_user_discount_hide"));
		djjIdHidden = (TextView) rootView.findViewById(getResId("tv_djj_id_hidden"));
		djjIntroduceImage = (ImageView) rootView.findViewById(getResId("tv_djj_introduce"));
		djjIntroduceImage.setOnClickListener(djjIntroduceListener);

		qqEdit = (EditText)rootView.findViewById(getResId("edit_mch_qq"));
		wxEditText = (EditText)rootView.findViewById(getResId("edit_mch_wx"));

		TextView goodsNameText = (TextView)rootView.findViewById(getResId("tv_goodname"));
		TextView goodsPriceText=(TextView)rootView.findViewById(getResId("textView5"));
		goodsNameText.setText(ApiCallback.order().getProductName());
		goodsPriceText.setText(ApiCallback.order().getGoodsPriceYuan() + "元");

		ImageView backImageView = (ImageView) rootView.findViewById(getResId("iv_mch_pay_back"));
		backImageView.setOnClickListener(backListener);

		// The balance query started next also reopens the tap gate once its reply arrives.
		Logger.v(TAG,"account: " + UserManager.getInstance().getAccount());
		//校验登录
		checkPtbLogin();
	}

	/**
	 * 选择支付方式
	 * @param type
	 */
	private void selectPayType(int type) {
		Logger.i(TAG, "selectPayType:" + type);
		// Drawables are looked up by name at runtime, so these names must exist in the host
		// package's resources.
		int checkedRes = context.getResources().getIdentifier(
				"mch_checkbox_pressed", "drawable", context.getPackageName());
		int uncheckedRes = context.getResources().getIdentifier(
				"mch_selectptb_unselected", "drawable", context.getPackageName());

		// 取消背景显示
		ptbCheckBox.setBackgroundResource(uncheckedRes);
		alipayCheckBox.setBackgroundResource(uncheckedRes);
		wxCheckBox.setBackgroundResource(uncheckedRes);
		ptbBbCheckBox.setBackgroundResource(uncheckedRes);
		smCheckBox.setBackgroundResource(uncheckedRes);
		wxSmCheckBox.setBackgroundResource(uncheckedRes);

		// 取消选中状态
		ptbCheckBox.setChecked(false);
		alipayCheckBox.setChecked(false);
		wxCheckBox.setChecked(false);
		ptbBbCheckBox.setChecked(false);
		smCheckBox.setChecked(false);
		wxSmCheckBox.setChecked(false);

		// Card and wallet types keep payButton; the two coin cases below swap in ptbPayButton.
		payButton.setVisibility(View.VISIBLE);
		ptbPayButton.setVisibility(View.GONE);
		payButton.setText("立即支付");

		switch (type) {
		case typePtb:// 平台币
			ptbCheckBox.setBackgroundResource(checkedRes);
			ptbCheckBox.setChecked(true);
			payButton.setVisibility(View.GONE);
			ptbPayButton.setVisibility(View.VISIBLE);
			// isPtbSelected and isGameType are set for every type and later decide the label and
			// amount in onPtbPayResult.
			isPtbSelected = true;
			isGameType = false;
			break;
		case typeWx:// 微信
			isPtbSelected = false;
			isGameType = false;
			wxCheckBox.setBackgroundResource(checkedRes);
			wxCheckBox.setChecked(true);
			break;
		case typeAlipay:// 支付宝
			isPtbSelected = false;
			isGameType = false;
			alipayCheckBox.setBackgroundResource(checkedRes);
			alipayCheckBox.setChecked(true);
			break;
		case typePtbBb:// 绑币
			ptbBbCheckBox.setBackgroundResource(checkedRes);
			ptbBbCheckBox.setChecked(true);
			payButton.setVisibility(View.GONE);
			ptbPayButton.setVisibility(View.VISIBLE);
			isPtbSelected = false;
			isGameType = true;
			break;
		case typeSm:
			isPtbSelected = false;
			isGameType = false;
			smCheckBox.setBackgroundResource(checkedRes);
			smCheckBox.setChecked(true);
			break;
		case typeWxSm:
			isPtbSelected = false;
			isGameType = false;
			wxSmCheckBox.setBackgroundResource(checkedRes);
			wxSmCheckBox.setChecked(true);
			break;
		}
	}


	/**
	 * 更新支付状态
	 * @param status
	 */
	private void updatePayTypes(PayStatus status) {
		if (status != null) {
			Logger.i(TAG, status.toString());

			//微信、支付宝的控制
			alipayLayout.setVisibility(status.isAlipayOpen() ? View.VISIBLE: View.GONE);
			wxLayout.setVisibility(status.isWxOpen() ? View.VISIBLE: View.GONE);
			// The later assignment decides the default: Alipay when it is open, otherwise platform
			// coins.
			payType = status.isWxOpen() ? typeWx : typePtb;
			payType = status.isAlipayOpen() ? typeAlipay : typePtb;
			// 默认选中、设置显示

			selectPayType(payType);

		}
	}

	/**
	 * 更新折扣信息
	 * @param discountInfo
	 */
	private void updateDiscount(DiscountInfo discountInfo) {
		//折扣信息
		if(0 == discountInfo.getType() || 10 == discountInfo.getRate()){
			// A type of 0 or a rate of 10 means no discount, so the row is hidden and payAmount
			// keeps the order price.
			discountLayout.setVisibility(View.GONE);
			discountHideText.setText(String.valueOf(10));
		}else{
			discountRate = discountInfo.getRate();
			// Rates are on a scale of ten: a goods price of 100 with rate 8 gives 100*8/10, which
			// is formatted as 80.00.
			payAmount = String.format("%.2f", Float.parseFloat(goodsPriceYuan)*discountRate/10);
			String discountStr = 1 == discountInfo.getType() ?
					"首充折扣:"+discountInfo.getRate() :
					2 ==discountInfo.getType() ?
							"续充折扣:"+discountInfo.getRate() :
							"折扣:--";
			discountText.setText(discountStr);
			discountLayout.setVisibility(View.VISIBLE);
			discountText.setVisibility(View.VISIBLE);
			discountDivider.setVisibility(View.VISIBLE);
			discountHideText.setText(String.valueOf(discountRate));
			payAmountText.setText(payAmount);
		}

		//更新折扣后的订单金额
		priceRecord = new PriceRecord();
		priceRecord.setOriginalPrice(goodsPriceYuan);
		priceRecord.setPayAmount(payAmount);
		payAmountText.setText(payAmount);

		//最后去请求支付方式信息
		new PayMethodRequest().send(resultHandler);
	}

	private void loadDiscount(){
		// Starts at 10, the no-discount rate, until the server reply changes it.
		discountRate = 10;
		new DiscountRequest().send(resultHandler);
	}


	private void updatePtbBalance(Object msgContent) {
		// A balance reply reopens the tap gate that payClickListener closes.
		FlagControl.flag = true;
		UserPtbInfo userPtb = (UserPtbInfo) msgContent;
		Logger.v(TAG,"userPtb.getPtbMoney(): " +userPtb.getPtbMoney());
		// %.2f gives two decimals, so 12.5 becomes 12.50; these strings are what payPtb parses.
		ptbBalance = String.format("%.2f", userPtb.getPtbMoney());
		bindBalance = String.format("%.2f", userPtb.getBindBalance());
		ptbBalanceText.setText("平台币余额:"+(ptbBalance.equals("") ? "0" : ptbBalance));
		ptbBbBalanceText.setText("绑币余额:"+(bindBalance.equals("") ? "0" : bindBalance));
	}
	//微信支付
	private void payWxApp(String djjId,String qq, String wx) {
		//微信支付回调设置
		ApiCallback.setWFTWapPayCallback(wftPayCallback);

		//生成订单
		WftWxPayRequest wftWxPayRequest = new WftWxPayRequest();

		// The request carries the original goods price, not payAmount, together with the voucher
		// id and the contact fields.
		wftWxPayRequest.setProductName(ApiCallback.order().getProductName());
		wftWxPayRequest.setPrice(ApiCallback.order().getGoodsPriceYuan());
		wftWxPayRequest.setDjjId(djjId);
		wftWxPayRequest.setQq(qq);
		wftWxPayRequest.setWx(wx);
		wftWxPayRequest.setProductDesc(ApiCallback.order().getProductDesc());
		wftWxPayRequest.setExtendInfo(ApiCallback.order().getExtendInfo());
		wftWxPayRequest.setPayType("1");
		// Source app marks the in-app flow; payWxSm sends the same fields with source sm and
		// routes the reply to smHandler.
		wftWxPayRequest.setSource("app");
		wftWxPayRequest.setRoleName(ApiCallback.order().getRoleName());
		wftWxPayRequest.setServerName(ApiCallback.order().getServerName());
		wftWxPayRequest.send(wxHandler);
		// The loading dialog opens after the send, and the handler closes it when any reply
		// arrives.
		showTipDialog("给微信下单...");
	}
	//微信扫码支付
	private void payWxSm(String djjId,String qq, String wx) {
		//微信支付回调设置
		ApiCallback.setWFTWapPayCallback(wftPayCallback);

		//生成订单
		WftWxPayRequest wftWxPayRequest = new WftWxPayRequest();

		wftWxPayRequest.setProductName(ApiCallback.order().getProductName());
		wftWxPayRequest.setPrice(ApiCallback.order().getGoodsPriceYuan());
		wftWxPayRequest.setDjjId(djjId);
		wftWxPayRequest.setQq(qq);
		wftWxPayRequest.setWx(wx);
		wftWxPayRequest.setProductDesc(ApiCallback.order().getProductDesc());
		wftWxPayRequest.setExtendInfo(ApiCallback.order().getExtendInfo());
		wftWxPayRequest.setPayType("1");
		wftWxPayRequest.setSource("sm");
		wftWxPayRequest.setRoleName(ApiCallback.order().getRoleName());
		wftWxPayRequest.setServerName(ApiCallback.order().getServerName());
		// Replies go to smHandler, which shows a QR dialog instead of opening the wallet page.
		wftWxPayRequest.send(smHandler);
		showTipDialog("给微信下单...");
	}
	private void loadDjjInfo() {
		queryType = 0;
		// The reply arrives on resultHandler as code 121 with the highest deduction as text.
		new DjjInfoRequest().send(resultHandler);
	}

	private void updateDjjText(String maxDeduction) {
		// The server value is compared as text, so only exactly 0 means no voucher; a value of 5
		// shows the message with a maximum of 5 yuan.
		if (!maxDeduction.equals("0")) {
			djjText.setText("未选代金券，最高" + maxDeduction + "元可用>");
		} else {
			djjText.setText("暂无可用代金券");
		}
	}

	private WftPayCallback wftPayCallback = new WftPayCallback() {

		@Override
		public void onResult(String code) {
			Logger.d(TAG, "fun # wftPayCallback code = " + code);
			// Code 0 reports success, and notifyPayResult closes the screen; any other code is
			// reported as -1 and the screen is closed here.
			if (code.equals("0")) {
				notifyPayResult(code);
			}else{
				Log.e(TAG, "onResult: 微信支付失败-1|code:" + code);
				notifyPayResult("-1");
				((Activity) context).finish();
			}
		}
	};
	/**
	 * 按支付类型发起支付
	 */
	private void doPay(){
		Logger.i(TAG, "selectType = " + payType);
		// The coin types typePtb and typePtbBb do nothing here; they are paid only through
		// ptbPayButton and payPtb.
		if (typeAlipay == payType) {
			// Alipay uses the mobile mode of AlipayPayer, while typeSm uses the direct mode
			// through payDirect.
			payByMobile();
		} else if (typeWx == payType) {//普通微信支付
			// The voucher id, QQ and WeChat ids are the trimmed text of the view fields, so empty
			// fields are sent as empty strings.
			payWxApp(djjIdHidden.getText().toString().trim(),qqEdit.getText().toString().trim(),wxEditText.getText().toString().trim());
		} else if (typeSm == payType) {
			payDirect();
		}else if(typeWxSm == payType){//直付通的微信
			payWxSm(djjIdHidden.getText().toString().trim(),qqEdit.getText().toString().trim(),wxEditText.getText().toString().trim());
		}
	}
	private void dismissTipDialog() {
		// Only the last dialog from showTipDialog is tracked, because each call replaces
		// tipDialog.
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
	}

	private void showTipDialog(String msg) {
		tipDialog = new MCTipDialog.MCTipDialogBuilder().setMessage(msg)
				.show(context, ((Activity) context).getFragmentManager());
	}

	/**
	 * 支付宝 wap支付
	 */
	private void payByMobile() {
		String djjId = djjIdHidden.getText().toString().trim();
		AlipayPayer wapPayer = new AlipayPayer((Activity) context);
		wapPayer.payWithDjj(djjId,qqEdit.getText().toString().trim(),wxEditText.getText().toString().trim(),"mobile");
	}

	private void showToast(String msg) {
		ToastUtil.show(context, msg);
		Logger.d(TAG, msg);
	}
	private int getResId(String name) {
		// Resolves a view id from its resource name through ResUtil, because every view here is
		// looked up by name.
		return ResUtil.getId(context, "id", name);
	}

	/**
	 * 支付宝支付
	 */
	private void payDirect() {
		String djjId = djjIdHidden.getText().toString().trim();
		AlipayPayer payer = new AlipayPayer((Activity) context);
		payer.payWithDjj(djjId,qqEdit.getText().toString().trim(),wxEditText.getText().toString().trim(),"direct");
	}
	// 请求平台币余额
	private void queryPtbBalance() {
		// Replies arrive on wxHandler as 24 on success or 25 on error.
		showTipDialog("获取平台币信息..");
		Logger.v(TAG,"queryUserPtbMoney: " + "获取平台币");
		new PtbBalanceRequest().send(wxHandler);
    }


	private void checkLoginThenPay(){

		Logger.d(TAG, "Bind_Phone: "+UserManager.getInstance().getMobile());
		// A stored token lets payment start at once; otherwise reLogin runs first, and payment
		// starts only if it succeeds.
		if (!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
			doPay();
		} else {
			new MessageListRequest(context).reLogin(new MessageListRequest.ReLoginCallback() {
				@Override
				public void onResult(boolean success) {
					Logger.d(TAG, "reLogin res = " + success);
					if (success) {
						doPay();
					} else {
						showToast("请登录");
					}
				}
			});
		}
	}

	/**
	 * 校验令牌的有效性后查询平台币余额
	 */
	private void checkPtbLogin(){

		// Same token check as checkLoginThenPay, but a successful login leads to the balance
		// query.
		if(!TextUtils.isEmpty(UserManager.getInstance().getToken())) {
			Logger.v(TAG,"checkPtbPay: " + "123");
			queryPtbBalance();
		}else{
			new MessageListRequest(context).reLogin(new MessageListRequest.ReLoginCallback() {
				@Override
				public void onResult(boolean success) {
					Logger.d(TAG, "reLogin res = " + success);
					if (success) {
						Logger.v(TAG,"reLoginResult: " + "123");
						queryPtbBalance();
					} else {
						showToast("请登录");
					}
				}
			});

		}

	}
	/**
	 * typePtb sends order type "1". typePtbBb sends "2" with no balance check. Other types do
	 * nothing here.
	 */
	private void payPtb() {
		// Expects updatePtbBalance to have run, because both balances start as empty strings and
		// Float.parseFloat throws NumberFormatException on them.
		float payAmountFloat = Float.parseFloat(payAmount);
		float ptbBalanceFloat = Float.parseFloat(ptbBalance);
		float bindBalanceFloat = Float.parseFloat(bindBalance);
		switch (payType) {
		case typePtb:
			// Platform coins must cover the discounted payAmount: with a balance of 100.00 and
			// payAmount 80.00 the difference is 20, so the check passes and order type 1 is sent.
			if ((ptbBalanceFloat - payAmountFloat) >= 0) {
				isPtbSelected = true;
				payOrder("1");
			} else {
				DialogUtil.showMessageDialog(context, "提示", "平台币余额不足", context, "确定");
				return;
			}
			break;
		case typePtbBb:
			isPtbSelected = false;
			payOrder("2");
			break;
		}
	}

	protected void onPtbPayResult(Object msg) {
		PayResult payResult = (PayResult) msg;
		dismissTipDialog();
		// Status 1 is success; a null result or any other status takes the failure branch.
		if (payResult != null && payResult.getStatus().equals("1")) {// 成功
			String amount = null;
			// Bind coins pay the undiscounted goods price and platform coins the discounted
			// payAmount, matching the amounts shown when the type was chosen.
			if (isGameType) {
				amount = goodsPriceYuan;
			} else {
				amount = payAmount;
			}
			LoadingUtils.show(context);
			// The amount string is parsed as a float for the payment record, so it must hold a
			// number.
			LoadingUtils.recordPayment(payResult.getTradeNo(), "PtbPay", Float.parseFloat(amount));
			// Both dialogs report 0 through keyListener and cancelListener, and that closes the
			// screen.
			if (isPtbSelected) {
				new PTBPayResultDialog.PTBPayResultDialogBuilder()
						.setAmount(amount)
						.setProductName(ApiCallback.order().getProductName())
						.setPayType("平台币")
						.setTradeNo(payResult.getTradeNo())
						.setKeyListener(keyListener)
						.setClickListener(cancelListener)
						.show(context,((Activity) context).getFragmentManager());
			} else {
				new PTBPayResultDialog.PTBPayResultDialogBuilder()
						.setAmount(amount)
						.setProductName(ApiCallback.order().getProductName())
						.setPayType("绑币")
						.setTradeNo(payResult.getTradeNo())
						.setKeyListener(keyListener)
						.setClickListener(cancelListener)
						.show(context,((Activity) context).getFragmentManager());
			}
		} else { // 失败
			// Falls back to a fixed message when the server gives none. -1 is reported, but the
			// screen stays open so the user can retry.
			String message = "支付失败";
			if (payResult != null && !TextUtils.isEmpty(payResult.getMessage())) {
				message = payResult.getMessage();
			}
			showToast(message);
			notifyPayResult("-1");

		}
	}
	/**
	 * 订单支付接口
	 *
	 * @param type
	 *            1：平台币 2：绑币
	 */
	public final void payOrder(String type) {
		// The request sends the original goods price, and its reply comes back on wxHandler as 22
		// with a PayResult for onPtbPayResult.
		PayOrderRequest request = new PayOrderRequest();
		request.setProductName(ApiCallback.order().getProductName());
		request.setPrice(ApiCallback.order().getGoodsPriceYuan());
		request.setProductDesc(ApiCallback.order().getProductDesc());
		request.setExtendInfo(ApiCallback.order().getExtendInfo());
		request.setType(type);
		request.setQq(qqEdit.getText().toString().trim());
		request.setWx(wxEditText.getText().toString().trim());
		request.send(wxHandler);
		showTipDialog("正在交易...");

	}


	protected void notifyPayResult(String result) {
		// The host callback from CallbackManager is called for every result, and only 0 closes the
		// activity.
		CallbackManager.getInstance().getCallback().callback(result);
		if (result.equals("0")) {
			((Activity) context).finish();
		}
	}
	View.OnClickListener dismissListener = new View.OnClickListener(){
		@Override
		public void onClick(View arg0) {
				ptbTypeDialog.dismissAllowingStateLoss();
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Closing the result dialog reports success, because this dialog appears only after a
			// successful coin payment.
			notifyPayResult("0");
		}
	};

	
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Any key on the result dialog reports success; returning false leaves the key event
			// unhandled, so the dialog still processes it.
			notifyPayResult("0");
			return false;
		}
	};
}
