/*
 * Android screen that edits the signed-in user's profile: nickname, gender, birthday,
 * constellation and avatar. Fields start from intent extras or fixed defaults, and the server
 * profile is fetched and bound over them when no avatar URL is passed or loading it fails. Gender
 * and avatar source are picked in a bottom popup rebuilt on each tap, and the birthday in a wheel
 * popup that also fills the constellation. Camera shots and gallery picks both pass through a
 * circular crop into a Temp folder on external storage, and the cropped bitmap becomes pic_image.
 * On submit the fields are checked and the button is disabled; a background task writes a shrunk
 * copy of the image, then the main-thread handler sends the update request, and the button is
 * re-enabled when that request ends.
 */
package com.miviren.flower.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miviren.flower.R;
import com.miviren.flower.activity.BaseActivity;
import com.miviren.flower.app.FlowerApplication;
import com.miviren.flower.bean.ScreenInfo;
import com.miviren.flower.bean.UserInfo;
import com.miviren.flower.callback.OnCheckNetCallBack;
import com.miviren.flower.crop.Crop;
import com.miviren.flower.ordertime.BrithDayWheelMain;
import com.miviren.flower.ordertime.JudgeDate;
import com.miviren.flower.photo.FileUtils;
import com.miviren.flower.photo.ImageItem;
import com.miviren.flower.protocol.FlowerHttpClient;
import com.miviren.flower.protocol.ProtocolService;
import com.miviren.flower.utils.BitmapUtil;
import com.miviren.flower.utils.FlowerUtils;
import com.miviren.flower.utils.LOG;
import com.miviren.flower.utils.Utils;
import com.miviren.flower.view.CustomAlertDialogBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Also acts as the button listener of the no-network dialog built in noNetDialog.
 */
public class CompleteUserInfo extends BaseActivity implements DialogInterface.OnClickListener{

	private Dialog dialog;
	private PopupWindow pop = null;
	private LinearLayout ll_popup;
	private View parentView;
	private Button bt1, bt2, bt3;
	private Button submit_btn, next_btn;

	private View pic_layout, gender_layout, date_layout;
	private TextView gender_edit;
	private TextView date_edit;
	/**
	 * These hold the intent values at first; invalidate overwrites them with the trimmed view
	 * text, and submitUserInfo sends those.
	 */
	private String nicname = "";
	private String brithday = "";
	private String gender = "";
	private String constellation = "";
	private String picpath = "";
	private EditText constellation_edit;
	private EditText nicname_edit;
	/**
	 * Stays null until a cropped image loads in handleCrop, so a submit without a new picture
	 * passes null.
	 */
	private ImageItem pic_image;
	private ImageView complete_pic;

	/**
	 * PIC_VIEW and GENDER_VIEW tell initPhoto whether the shared popup's first two buttons act as
	 * camera/gallery or as male/female.
	 */
	private static int PIC_VIEW = 1;
	private static int GENDER_VIEW = 2;

	/**
	 * Built once in initBrithdayTimer and reused on every date tap, unlike pop, which initPhoto
	 * recreates.
	 */
	private PopupWindow brithdayPop;
	private LinearLayout brithday_popup;

	private String activity = "";
	private Bitmap headBitmap;

	private static final int TAKE_PICTURE = 1;
	private  File mTempDir;
	private String mCurrentPhotoPath;
	/**
	 * onActivityResult matches this code and sends the file the camera wrote to the cropper.
	 */
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458; // 拍照
	
	/**
	 * One worker thread, so compress tasks run one at a time in the order submitted.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	private Future<?> future;
	/**
	 * Runs on the worker thread, so the image is shrunk and written without blocking the UI. The
	 * file name is the current time in milliseconds: a name of 123 sets imagePath to SDPATH +
	 * "/123.png". The message is sent even without an image, so a submit with no new picture still
	 * reaches submitUserInfo.
	 */
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			String imageName = String.valueOf(System.currentTimeMillis());
			String savePath = FileUtils.SDPATH;
			if (pic_image != null && pic_image.getBitmap() != null) {
				Bitmap bitmap = BitmapUtil.small(pic_image.getBitmap());
				FileUtils.saveBitmap(bitmap, imageName);
				pic_image.imagePath = savePath + "/" + imageName + ".png";
			}
			handler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Created while the activity is constructed on the main thread, so it runs messages there, and
	 * submitUserInfo can touch the views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				submitUserInfo();
				break;

			default:
				break;
			}

		}
	};
	@Override
	protected void onDestroy() {
		// Removes the camera and crop files that getImageFromCamera and beginCrop wrote into Temp.
		if(mTempDir.exists()){
			FileUtils.deleteFile(mTempDir);
		}
		// Ends the executor's worker thread once a task still queued has run.
		executorService.shutdown();
		super.onDestroy();
	}
	
	@Override
	public void initView() {
		parentView = getLayoutInflater().inflate(R.layout.complete_userinfo_activity, null);
		setContentView(parentView);

		pic_layout = findViewById(R.id.pic_layout);

		gender_layout = findViewById(R.id.gender_layout);
		date_layout = findViewById(R.id.date_layout);

		gender_edit = (TextView) findViewById(R.id.gender_edit);
		date_edit = (TextView) findViewById(R.id.date_edit);
		constellation_edit = (EditText) findViewById(R.id.constellation_edit);
		nicname_edit = (EditText) findViewById(R.id.nicname_edit);
		complete_pic = (ImageView) findViewById(R.id.complete_pic);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		next_btn = (Button) findViewById(R.id.next_btn);
		// Temp under external storage receives the camera output and every crop result.
		mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
    	if (!mTempDir.exists())
			mTempDir.mkdirs();
		// Built here so the network check in submitUserInfo can show it later.
		noNetDialog();
	}

	@Override
	public void setTitle() {
		titleLayer = (RelativeLayout) findViewById(R.id.complete_userinfo_title);
		super.setTitle();
	}

	@Override
	public void initTitle() {
		titleRightBtn.setVisibility(View.GONE);
		titleText.setText(R.string.complete_userinfo_title);
		titleText.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// The wheel takes its start date from date_edit, which initUserInfo fills first. If that
		// text is not yyyy-MM-dd, the wheel starts at today.
		initUserInfo();
		initBrithdayTimer();
	}

	/**
	 * Used only on the main thread, to seed the birthday wheel from date_edit.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Fills the form from intent extras and puts a fixed default in any view whose extra is null
	 * or blank. Any exception while reading extras is swallowed, and the fields keep whatever was
	 * assigned before it.
	 */
	private void initUserInfo() {
		Intent intent = getIntent();
		try {
			nicname = intent.getStringExtra("username");
			gender = intent.getStringExtra("sex");
			constellation = intent.getStringExtra("xingzuo");
			brithday = intent.getStringExtra("brithday");
			activity = intent.getStringExtra("activity");
			headBitmap = intent.getParcelableExtra("headBitmap");
			picpath = intent.getStringExtra("picpath");
		} catch (Exception e) {
		}

		if (nicname != null && !nicname.trim().equals("")) {
			nicname_edit.setText(nicname);
		} else {
			nicname_edit.setText("匿名人");
		}

		if (gender != null && !gender.trim().equals("")) {
			gender_edit.setText(gender);
		} else {
			gender_edit.setText("男");
		}

		if (constellation != null && !constellation.trim().equals("")) {
			constellation_edit.setText(constellation);
		} else {
			constellation_edit.setText("魔蝎座");
		}

		if (brithday != null && !brithday.trim().equals("") ) {
			// Drops a midnight time part, e.g. "1990-05-12 0:00:00" becomes "1990-05-12".
			brithday=brithday.replace("0:00:00", "").trim();
			date_edit.setText(brithday);
		} else {
			date_edit.setText("2000-01-01");
		}
		
		// A URL that loads shows the picture and skips the server fetch. The profile is requested
		// only when picpath is missing or empty, or the load fails.
		if (picpath != null
				&& !picpath.equals("") ) {
			   ImageLoader.getInstance().loadImage(
					   picpath, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								getUserInfo();
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								if (arg2 != null) {
									complete_pic.setImageBitmap(arg2);
								
								}
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
		}else{
			getUserInfo();
		}
		// Opened from MineActivity, the screen hides the button that leaves without saving.
		if (activity != null && activity.equals("MineActivity")) {
			next_btn.setVisibility(View.GONE);

		} else {
			next_btn.setVisibility(View.VISIBLE);

		}
	}

	@Override
	public void setListener() {
		pic_layout.setOnClickListener(this);
		gender_layout.setOnClickListener(this);
		date_layout.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		next_btn.setOnClickListener(this);
	}

	/**
	 * Closes the soft keyboard before a popup opens. peekDecorView returns null until the window
	 * has a decor view, and then nothing is done.
	 */
	private void dismissInput() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Requests the profile only for a logged-in user. Data is bound only when the reply's restype
	 * is 0; other replies and failures just log, and the form keeps its current values.
	 */
	private void getUserInfo() {
		if (isLogin()) {
			String url = ProtocolService.getProfileURL();
			RequestParams params = ProtocolService.getInstance(this)
					.getProfileParams(loginUser.getId(), ProtocolService.TYPE_PROFILE,1);
			FlowerHttpClient.post(this, url, params,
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
						public void onFailure(int statusCode, Header[] headers,
								Throwable error, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, error,
									errorResponse);
							LOG.d("请求个人中心初始化数据失败！！！！！！！！！！！！！！");
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							LOG.d("个人中心：" + response.toString());
							if (null != response) {
								int restype = response.optInt("restype");
								if (restype == 0) {
									bindUserData(response);
								}
							}

						}
					}, new OnCheckNetCallBack() {

						@Override
						public void checkNet(boolean isConnect) {
						}});
		}
	}

	/**
	 * Maps the whole reply onto UserInfo with fastjson and overwrites the form with the same
	 * blank-to-default rules as initUserInfo.
	 */
	private void bindUserData(JSONObject response) {
		UserInfo mUser = JSON
				.parseObject(response.toString(), UserInfo.class); 
		if (mUser != null) {
			if (mUser.getUsername() != null	&& !mUser.getUsername().trim().equals("")) {
				nicname_edit.setText(mUser.getUsername());
			} else {
				nicname_edit.setText("匿名人");
			}

			if (mUser.getSex() != null
					&& !mUser.getSex().trim().equals("")) {
				gender_edit.setText(mUser.getSex());
			} else {
				gender_edit.setText("男");
			}

			if (mUser.getHoroscope() != null
					&& !mUser.getHoroscope().trim().equals("")) {
				constellation_edit.setText(mUser.getHoroscope());
			} else {
				constellation_edit.setText("魔蝎座");
			}
		
			if ( mUser.getBirthday() != null
					&& !mUser.getBirthday().trim().equals("")) {
				// Unlike initUserInfo there is no trim, so "1990-05-12 0:00:00" becomes
				// "1990-05-12 " with a trailing space; invalidate trims it before sending. The
				// wheel was already seeded and is not reset here.
				brithday=mUser.getBirthday().replace("0:00:00", "");
				date_edit.setText(brithday);
			} else {
				date_edit.setText("2000-01-01");
			}
			
			LOG.d("头像url："+mUser.getImg());
			 ImageLoader.getInstance().loadImage(
					 mUser.getImg(), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}
							
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								if (arg2 != null) {
									complete_pic.setImageBitmap(arg2);
								}
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
						});
			
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void click(View v) {
		// Picture and gender rebuild the popup on each tap through initPhoto before animating and
		// showing it; the date tap reuses brithdayPop.
		switch (v.getId()) {
		case R.id.pic_layout: // 相机
			dismissInput();
			initPhoto(PIC_VIEW);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			// Anchored to the bottom edge of the root view with no offset.
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.gender_layout: // 性别
			dismissInput();
			initPhoto(GENDER_VIEW);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.date_layout: // 时间
			dismissInput();
			brithday_popup.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.activity_translate_in));
			brithdayPop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

			break;

		case R.id.submit_btn:// 提交

			// Nothing is sent unless every field passes; invalidate shows the message itself.
			if (invalidate()) {
				compressImage();
			}

			break;

		case R.id.next_btn:
			// Leaves the screen without saving anything.
			finish();
			
			break;
		}
	}

	/**
	 * Cancels, with interrupt, any earlier compress task that is still pending. The button stays
	 * disabled until the request's onFinish, onFailure or checkNet turns it back on, which blocks
	 * a second submit.
	 */
	private void compressImage(){
		if(future != null){
			future.cancel(true);
		}
		submit_btn.setEnabled(false);
		Toast.makeText(this, "正在提交信息...", Toast.LENGTH_SHORT).show();
		future = executorService.submit(task);
	}
	
	/**
	 * Returns true only when nickname, gender, birthday and constellation are all non-empty after
	 * trimming. They are checked in that order and only the first failure is toasted. The trimmed
	 * values are stored in the fields that submitUserInfo sends.
	 */
	private boolean invalidate() {
		boolean valid = false;
		nicname = nicname_edit.getText().toString().trim();
		gender = gender_edit.getText().toString().trim();
		brithday = date_edit.getText().toString().trim();
		constellation = constellation_edit.getText().toString().trim();
		if (TextUtils.isEmpty(nicname)) {
			FlowerUtils
					.showLongToast(this, getResources().getString(
							R.string.complete_nic_error));
		} else if (TextUtils.isEmpty(gender)) {
			FlowerUtils.showLongToast(this,
					getResources().getString(R.string.complete_gener_error));
		} else if (TextUtils.isEmpty(brithday)) {
			FlowerUtils.showLongToast(this, getResources().getString(
					R.string.complete_brithday_error));
		} else if (TextUtils.isEmpty(constellation)) {
			FlowerUtils.showLongToast(this, getResources().getString(
					R.string.complete_constellation_error));
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Each call makes a new PopupWindow and replaces pop, ll_popup and bt1 to bt3. The final type
	 * is captured by the listeners, so one layout serves as both the photo menu and the gender
	 * menu.
	 */
	public void initPhoto(final int type) {
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,
				null);

		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The empty background drawable, along with the focus and outside-touch flags, lets a
		// touch outside close the popup.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setContentView(view);

		RelativeLayout parent = (RelativeLayout) view
				.findViewById(R.id.parent);
		bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

		if (type == PIC_VIEW) {
			bt1.setText("拍照");
		} else {
			bt1.setText("男");
		}

		if (type == PIC_VIEW) {
			bt2.setText("从相册中选取");
		} else {
			bt2.setText("女");
		}
		// A tap on the area around the buttons closes the popup without a choice.
		parent.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Either the camera starts or "男" is written; both close the popup.
		bt1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (type == PIC_VIEW) {
					takePicktrue(v);
				} else {
					gender_edit.setText("男");
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Either the gallery picker opens or "女" is written.
		bt2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (type == PIC_VIEW) {
					pickImage(v);
				} else {
					gender_edit.setText("女");
				}
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});

	}

	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	BrithDayWheelMain wheelMain;

	/**
	 * Builds the birthday wheel popup once. The wheel starts at the date in date_edit;
	 * Calendar.MONTH is zero-based, so "1990-05-12" gives year 1990, month 4, day 12. Text that
	 * fails the check or the parse leaves the calendar at today.
	 */
	private void initBrithdayTimer() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.brithday_timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new BrithDayWheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = date_edit.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		wheelMain.initDateTimePicker(year, month, day);

		// Tapping the picker area outside the wheel closes the popup without changing the date.
		View parent = timepickerview.findViewById(R.id.timePicker1);
		Button birthday_sure_btn = (Button) timepickerview
				.findViewById(R.id.birthday_sure_btn);
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				brithdayPop.dismiss();
				brithday_popup.clearAnimation();
			}
		});
		birthday_sure_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				brithdayPop.dismiss();
				brithday_popup.clearAnimation();
				// Writes the chosen date, then derives the constellation from the wheel's month
				// and day; a null result leaves the constellation text as it was.
				date_edit.setText(wheelMain.getTime());
				String con = Utils.getConstellation(
						wheelMain.getCurrentMonth(), wheelMain.getCurrentDay());
				if (con != null) {
					constellation_edit.setText(con);
				}
			}
		});
		brithdayPop = new PopupWindow(this);
		brithday_popup = (LinearLayout) timepickerview
				.findViewById(R.id.ll_popup);
		// 设置好参数之后再show
		brithdayPop.setWidth(LayoutParams.MATCH_PARENT);
		brithdayPop.setHeight(LayoutParams.WRAP_CONTENT);
		brithdayPop.setBackgroundDrawable(new BitmapDrawable());
		brithdayPop.setFocusable(true);
		brithdayPop.setOutsideTouchable(true);
		brithdayPop.setContentView(timepickerview);

	}

	// 调用接口修改会员资料
	private void submitUserInfo() {
		ProtocolService.getInstance(this).updateUserInfo(
				this,
				FlowerApplication.getInstance().user.getId(),
				FlowerApplication.getInstance().user.getPhone(), nicname,
				gender, brithday, constellation, pic_image,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Re-enables submit however the request ended.
						CompleteUserInfo.this.submit_btn.setEnabled(true);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							LOG.d("更新个人信息：" + response.toString());
							int restype = response.optInt("restype");

							// restype 0 means the update was accepted and the screen closes; any
							// other value keeps the form open for another try.
							if (restype == 0) {
								Toast.makeText(CompleteUserInfo.this, "提交成功",Toast.LENGTH_SHORT).show();
								finish();
							} else {
								submit_btn.setEnabled(true);
								Toast.makeText(CompleteUserInfo.this, "提交失败,稍候重试",Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable error, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error,
								errorResponse);
						submit_btn.setEnabled(true);
						Toast.makeText(CompleteUserInfo.this, "提交失败,稍候重试",Toast.LENGTH_SHORT).show();
					}

				}, new OnCheckNetCallBack() {

					@Override
					public void checkNet(boolean isConnect) {
						// With no connection the prepared dialog appears, and submit is enabled
						// again so the user can retry.
						if (!isConnect) {
							dialog.show();
						}
						 submit_btn.setEnabled(true);
					}
				});
	}

	private void noNetDialog() {
		dialog = new CustomAlertDialogBuilder(this)
				.setTitle(getString(R.string.dialog_title))
				.setMessage(getString(R.string.no_net_connet))
				.setPositiveButton(getString(R.string.btn_ok), this).create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The parameter hides the field, so this closes the dialog that was clicked.
		dialog.dismiss();
	}

	/**
	 * 拍照
	 * 
	 * @param v
	 */
	public void takePicktrue(View v) {
		getImageFromCamera();
	}

	/**
	 * 从相册中选取
	 * 
	 * @param v
	 */
	public void pickImage(View v) {
		Crop.pickImage(this);
	}

	/**
	 * 相机拍照
	 */
	protected void getImageFromCamera() {
		// The camera writes the full image to a timestamped file in Temp. The path is kept in
		// mCurrentPhotoPath because the result intent may not carry the image when EXTRA_OUTPUT is
		// set.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用Android自带照相机
		String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis());
		File cropFile = new File(mTempDir, fileName);
		Uri fileUri = Uri.fromFile(cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		mCurrentPhotoPath = fileUri.getPath();
		startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		
		System.out.println(" onActivityResult result.getData() "+(result == null?"null":result.getData()));
		
		if (resultCode == RESULT_OK) {
			if (requestCode == Crop.REQUEST_PICK) { // 从相册选取
				// getData is the Uri of the picked image, which is cropped.
				beginCrop(result.getData());
			}else if (requestCode == Crop.REQUEST_CROP) { // 裁剪完成
				handleCrop(resultCode, result);
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) { // 调用相机拍照
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+mCurrentPhotoPath);
				if (mCurrentPhotoPath != null) {
					// Crops the file the camera wrote into the path saved by getImageFromCamera.
					beginCrop(Uri.fromFile(new File(mCurrentPhotoPath)));
				}
			}
		}
	}

	private void handleCrop(int resultCode, Intent result) {
		if (resultCode == RESULT_OK) { // 修改完图片
			final String path = Crop.getOutput(result).getPath();
			ImageLoader.getInstance().loadImage("file://"+path, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap bm) {
					if (bm != null) {
						complete_pic.setImageBitmap(bm);
						pic_image = new ImageItem();
						pic_image.setBitmap(bm);
						pic_image.setImagePath(path);
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}
			});
		}
	}

	/**
	 * Starts a circular crop of the source whose output is a new timestamped file in Temp, so each
	 * crop gets its own file, all of which onDestroy removes.
	 */
	private void beginCrop(Uri source) { // 图片的裁剪
		String fileName = "Temp_" + String.valueOf(System.currentTimeMillis());
		File cropFile = new File(mTempDir, fileName);
		Uri outputUri = Uri.fromFile(cropFile);
		boolean isCircleCrop = true;
		new Crop(source).output(outputUri).setCropType(isCircleCrop).start(this);
	}
}
