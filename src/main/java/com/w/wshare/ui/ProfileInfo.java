/*
 * Shows and edits the signed-in user's profile inside one activity by swapping two layouts into
 * the Container view: an index page with avatar, name, email and mobile, and a name-editing page.
 * onResume reads the shared profile from the application on a background thread and posts
 * H_UI_UPDATE_INDEX, so the handler h fills the fields on the main thread. Renaming and avatar
 * upload each run their network call on a worker thread and report to h with a result code in
 * arg1, which h turns into a success or notice dialog. The isSetNameView flag records which page
 * is showing, so back returns from the name page to the index page instead of leaving. An avatar
 * goes from a gallery pick to a system crop request, then a local save, then the upload.
 */
package com.w.wshare.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.w.common.BitmapManager;
import com.w.common.util.ImageUtils;
import com.w.common.util.StringUtil;
import com.w.common.util.Tools;
import com.w.wshare.AppContext;
import com.w.wshare.AppException;
import com.w.wshare.api.ApiClient;
import com.w.wshare.bean.Profile;
import com.w.wshare.bean.Result;
import com.w.wshare.bean.User;

import java.io.File;

/**
 * @description: 个人信息
 */
public class ProfileInfo extends ProfileBaseActivity  {

	private final static String TAG = null;
	private LinearLayout view;
	private TextView title;
	private Button goBackBar;
	private AppContext appContext;
	private BitmapManager bitmapManager;
	private UIDialog dialog;
	private Button barBtTool;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Message codes handled by h; they share one number space with no overlap with each other.
	 */
	private static final int UI_SETNAME_RESULT  = 3; 
	private static final int UI_UPLOAD_RESULT = 4;
	private static final int H_UI_UPDATE_INDEX = 5;
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Replaced by appContext.profile in initData when that is non-null; h and updateIndexView read
	 * its user.
	 */
	private Profile profile = new Profile();
	private User user;
	private LinearLayout barInfoAvatar;
    private ImageView barInfoAvatarImg;
	private TextView barInfoNameTxt;
	private TextView barInfoEmailTxt;
	private TextView barInfoMobileTxt;
	/**
	 * True only while the name page is showing; onKeyDown reads it to choose between returning to
	 * the index page and leaving.
	 */
	private boolean isSetNameView = false;

	/**
	 * Picker entries for the avatar dialog; index 0 is the gallery and is the only case showDialog
	 * handles.
	 */
	private String[] items = new String[] { "相册"};
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_info);
		view = (LinearLayout) findViewById(R.id.Container);
		title = (TextView) findViewById(R.id.TitleText);
		goBackBar = (Button) findViewById(R.id.NavGoBack);
		barBtTool = (Button) findViewById(R.id.BtTool);
		appContext = (AppContext)getApplication();
		dialog = new UIDialog(this, R.style.Dialog);
		bitmapManager = new BitmapManager();
		// Builds the empty index page once; its fields are filled after onResume runs initData.
		initIndexView();
	}
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        // Runs on every resume, so a mobile number changed in ProfileInfoMobile shows up when
	        // the user comes back.
	        initData();
	        MobclickAgent.onPageStart( "ProfileInfo" );
	        MobclickAgent.onResume( this );
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        MobclickAgent.onPageEnd( "ProfileInfo" );
	        MobclickAgent.onPause( this );
	    }
	    
	/**
	 * Only reads shared state on the worker thread; all view updates wait for the
	 * H_UI_UPDATE_INDEX message, which h handles on the main thread.
	 */
	private void initData(){
		new Thread(){
			public void run() {
				if(appContext.profile != null) {
					profile = appContext.profile;
					user = profile.getUser() ;
				} else {
					// With no shared profile an empty User is used, so updateIndexView has an
					// object to call getEmail and getMobile on.
					user = new User();
				}
				h.sendEmptyMessage(H_UI_UPDATE_INDEX);
			};
		}.start();
	}
	
	/**
	 * Rebuilds the index page from scratch: removeAllViews drops the name page and every view
	 * reference and listener is bound again, including goBackBar, which initSetNameView rebinds.
	 * The new views are blank, so callers post H_UI_UPDATE_INDEX or call updateIndexView
	 * afterwards.
	 */
	public void initIndexView() {
		isSetNameView = false;
		title.setText("个人信息");
		barBtTool.setVisibility(View.GONE);
		view.removeAllViews(); 
		view.addView(View.inflate(this, R.layout.profile_info_index, null));
		barInfoAvatar = (LinearLayout) view.findViewById(R.id.ProfileInfoAvatar);
		barInfoAvatarImg = (ImageView) view.findViewById(R.id.ProfileInfoAvatarImg);
		View barInfoName = view.findViewById(R.id.ProfileInfoName);
		barInfoNameTxt = (TextView) view.findViewById(R.id.ProfileInfoNameTxt);
		View barInfoEmail = view.findViewById(R.id.ProfileInfoEmail);
		barInfoEmailTxt = (TextView) view.findViewById(R.id.ProfileInfoEmailTxt);
		View barInfoMobile = view.findViewById(R.id.ProfileInfoMobile);
		barInfoMobileTxt = (TextView) view.findViewById(R.id.ProfileInfoMobileTxt);
		
		// Restores the back button to leaving the screen, undoing the binding made by
		// initSetNameView.
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.goBack(ProfileInfo.this, "PROFILE");
			}
		});
		
		barInfoAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		
		barInfoName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initSetNameView();
			}
		});
		barInfoEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});	
		barInfoMobile.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				Intent intent = new Intent(ProfileInfo.this, ProfileInfoMobile.class);
				startActivity(intent);
				overridePendingTransition(R.anim.window_in_from_right,R.anim.window_out_to_left);
			}
		});	
	}
	
	private void updateIndexView(){
		// The name comes from appContext.loginName rather than the user object, which is the value
		// a successful rename updates in h.
		barInfoNameTxt.setText(appContext.loginName);
		// Email and mobile are only written when non-empty, so an empty value leaves the layout's
		// own text in place.
		if(!StringUtil.isEmpty(user.getEmail())){
			barInfoEmailTxt.setText(user.getEmail());
		}
		if(!StringUtil.isEmpty(user.getMobile())){
			barInfoMobileTxt.setText(user.getMobile());
		}
        // An empty avatar URL shows the default drawable; otherwise bitmapManager loads the URL
        // with the decoded default as placeholder. Any exception here is printed and the name,
        // email and mobile already set stay shown.
        try {
            if(StringUtil.isEmpty(profile.getUser().getAvatar())) {
            	barInfoAvatarImg.setImageResource(R.drawable.default_avatar);
            }else {
            	bitmapManager.loadBitmap(profile.getUser().getAvatar(), barInfoAvatarImg ,BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
	}
	
	/**
	 * Replaces the index page with the name editor; goBackBar is rebound so back returns to the
	 * index page instead of leaving.
	 */
	public void initSetNameView() {
		isSetNameView = true;
		title.setText("设置名称");
		view.removeAllViews(); 
		view.addView(View.inflate(this, R.layout.profile_info_setname, null));
		final  Button btConfirmSwitch = (Button) view.findViewById(R.id.ConfirmSwitch);
		final  EditText etMyNameText = (EditText) view.findViewById(R.id.MyNameText);
		final  ImageView imgNameTextClose = (ImageView) view.findViewById(R.id.MyNameTxtClose);
		if(!StringUtil.isEmpty(appContext.loginName)){
			etMyNameText.setText(appContext.loginName);
		}
		
		// The clear icon is shown only while the field has focus and holds text.
		etMyNameText.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					int aLen = etMyNameText.getText().length();
					if (hasFocus && aLen > 0) {
						imgNameTextClose.setVisibility(View.VISIBLE);
					} else {
						imgNameTextClose.setVisibility(View.GONE);
					}
				}
		});
		etMyNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// After each edit, the clear icon and the confirm button follow the length, so an
				// empty field can never be submitted.
				int aLen = etMyNameText.getText().length();
				imgNameTextClose.setVisibility((aLen > 0) ? View.VISIBLE: View.GONE);
				btConfirmSwitch.setEnabled(aLen > 0);
			}
		});
		
		
		
		imgNameTextClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etMyNameText.setText("");
			}
		});
		// Requesting focus fires the focus listener, so a prefilled name shows its clear icon at
		// once.
		etMyNameText.requestFocus();
		
		goBackBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initIndexView();
				h.sendEmptyMessage(H_UI_UPDATE_INDEX);
			}
		});
		
		btConfirmSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				String name = etMyNameText.getText().toString();
				// Accepts 2 to 20 Java chars: "A" gets the notice dialog, "Ab" is sent. The
				// loading dialog stays up until h replaces it with the result dialog.
				if(name.length() >= 2 && name.length() <= 20) {
					dialog.loadingDialog(null);
					dialog.show();
					setName(h,name);
				}else {
					dialog.noticeDialog("输入的名称规格不正确","");
					dialog.show();
				}
			}
		});	
	}
	
	/**
	 * Posts UI_SETNAME_RESULT to h, with arg1 1 on success, 0 otherwise and -1 on AppException,
	 * and the name in obj.
	 */
	private void setName(Handler handler,final String name) {
		new Thread() {
			public void run() {
				// A new Message has arg1 0 and obj null; obj is set only on the success path.
				Message msg = new Message();
				try {
					Result res = ApiClient.ProfileSetName(appContext,name);
					msg.arg1 = res.OK() ? 1 : 0;
					msg.what = UI_SETNAME_RESULT;
					msg.obj  = name;
					h.sendMessage(msg);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = UI_SETNAME_RESULT;
					msg.arg1 = -1;
					h.sendMessage(msg);
				}
			}

		}.start();
	}

	
	/**
	 * Created during activity construction on the main thread, so every message posted from the
	 * worker threads is handled there and may touch views.
	 */
	public Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UI_SETNAME_RESULT:
					int res = msg.arg1;
					final String name = (String)msg.obj;
					// On success, the new name is written into the user, the profile and
					// appContext.loginName, which updateIndexView reads. A result of 0 means the
					// server refused the name; -1 comes from the AppException path in setName.
					if(res > 0) {
						final User user = profile.getUser();
						user.setName(name);
						profile.setName(name);
						profile.setUser(user);
						appContext.loginName = name;
					    dialog.successDialog("操作成功");
						dialog.show();
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface arg0) {
								// The listener removes itself first, so later dialogs shown on the
								// same UIDialog do not rebuild the index page when they are
								// dismissed.
								dialog.setOnDismissListener(null);
								initIndexView();
								updateIndexView();
							}
						});
					}else if (res < 0) {
						dialog.noticeDialog("操作失败，请检测网络。", "");
						dialog.show();
					}else {
						dialog.noticeDialog("输入的名称规格不正确", "");
						dialog.show();
					}
					break;
				case UI_UPLOAD_RESULT:
					final Bitmap face = (Bitmap)msg.obj;
					int r = msg.arg1;
					// The AppException path in uploadAvatar never sets arg1, so it stays 0 and
					// lands in the failure branch with no bitmap.
					if(r > 0) {
						// Shows the uploaded bitmap directly with corner radius 7, then evicts the
						// cached bitmap for the current avatar URL so the next load fetches it
						// again.
						barInfoAvatarImg.setImageBitmap(ImageUtils.getRoundedCornerBitmap(face, 7));
						appContext.isUpdateProfile = true;
						dialog.successDialog("上传成功");
						dialog.show();
						bitmapManager.removeBitmapFromCache(profile.getUser().getAvatar());
					}else {
						dialog.noticeDialog("上传头像失败", "");
						dialog.show();
					}
					break;
				case H_UI_UPDATE_INDEX:{
					updateIndexView();
				}
				break;

			}
 
		}
	};

	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("设置头像（选择图片）") 
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) { 
                case 0:
                	Intent intentFromGallery = new Intent();
                	/* 开启Pictures画面Type设定为image */
	                intentFromGallery.setType("image/*"); 
	                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                    break; 
                }
            }
        })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();

    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplication(), "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// A crop that returns no Intent is ignored, with no dialog and no upload.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 square scaled to 320 by 320; return-data true
		// puts the bitmap inline in the "data" extra that getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		// Without extras nothing is uploaded and no dialog appears.
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			uploadAvatar(photo);
		}
	}
	
	private void uploadAvatar(final Bitmap photo) { 
		// Saves the bitmap under "avatar" plus loginUid; the worker reads the same name through
		// getFileStreamPath, so the save has to finish before the thread starts.
		appContext.saveUserFace("avatar" +appContext.loginUid, photo);
		dialog.loadingDialog("请稍后，上传中...");
		dialog.show();
		new Thread(){
			@Override
			public void run() {
				Message msg = new Message();
				File file = appContext.getFileStreamPath("avatar" + appContext.loginUid);
				try {
					Result res = appContext.updatePortrait(file);
					msg.what = UI_UPLOAD_RESULT;
					msg.arg1 = res.OK() ? 1 : 0;
					msg.obj  = photo;
					h.sendMessage(msg);
				} catch (AppException e) {
					// On AppException UI_UPLOAD_RESULT reports a failure and the toast the error
					// code.
					e.printStackTrace();
					UIHelper.ToastMessage(appContext, "上传中出现了问题："+e.getCode());
					msg.what = UI_UPLOAD_RESULT;
					h.sendMessage(msg);
				}

			} 
		}.start();

	}
	
	
	/**
	 * Back on the name page returns to the index page and refreshes it; otherwise it leaves
	 * through UIHelper.goBack. Menu is consumed with no action; only other keys reach super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isSetNameView) {
				initIndexView();
				h.sendEmptyMessage(H_UI_UPDATE_INDEX);
			}else {
				UIHelper.goBack(this, "PROFILE");
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
