/*
 * Drives the member-center screen, which shows either a login form or a member panel depending on
 * whether AppContext holds a login key. Login and portrait upload each pair a DoWorkHandler, which
 * makes the UserService call, with a Handler that receives the finishing message; the two sides
 * pass results through the loginResult and uploadResult fields. Portrait changes chain camera
 * capture, crop and upload through onActivityResult request codes 1 and 2. Most buttons open other
 * screens through the main activity's displayActivity, and logout clears the AppContext user state
 * before refreshing the other registered list screens.
 */
package com.rallaren.wealthmall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rallaren.wealthmall.base.BaseActivity;
import com.rallaren.wealthmall.control.FullScreenDialog;
import com.rallaren.wealthmall.financeset.CreateFinanceSetActivity;
import com.rallaren.wealthmall.financeset.FinanceSetListActivity;
import com.rallaren.wealthmall.ia.CreateScheduleActivity;
import com.rallaren.wealthmall.membercenter.AreaActivity;
import com.rallaren.wealthmall.membercenter.CardPromotionActivity;
import com.rallaren.wealthmall.membercenter.ChangePasswordActivity;
import com.rallaren.wealthmall.membercenter.EditInfoActivity;
import com.rallaren.wealthmall.membercenter.IARequestActivity;
import com.rallaren.wealthmall.membercenter.IAUserListActivity;
import com.rallaren.wealthmall.membercenter.IAUserSetCommentsActivity;
import com.rallaren.wealthmall.membercenter.RegisteActivity;
import com.rallaren.wealthmall.report.CompanyReportsActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import java.io.File;

/**
 * Member-center activity; it registers itself in AppContext so other screens can call its public
 * methods such as reloadUserNickName and doLoginComplete.
 */
public class MemberCenterActivity extends BaseActivity {
	private LinearLayout layLogin; 	//登录区域的LinearLayout
	private EditText edtUid;		//用户名称
	private EditText edtPassword;	//用户密码
	private Button btnLogin;		//登录按钮
	private Button btnRegiste;		//登记按钮
	private TextView txtVersionName; //显示当前版本的控件
	
	private ScrollView layMember;	//用户关键信息区的ScrollView
	private ImageView imgPortrait;	//用户头像
	private TextView txtName;		//用户名称
	private TextView txtRole;		//角色名称
	private LinearLayout layIA;		
	private Button btnIARequest;	//网上预约投资顾问的按钮
	private Button btnLogout;		//退出系统按钮
	
	private RelativeLayout btnEditInfo;		//编辑个人信息按钮
	private RelativeLayout btnChangePassword;//修改密码按钮
	private RelativeLayout btnCreateFinanceSet;//创建理财产品
	private RelativeLayout btnMySet;			//查看我创建的理财产品
	private RelativeLayout btnSubscribe;		//订阅套餐按钮
	private Button btnAlIARequest;	//已经网上预约投资顾问的按钮
	
	
	private RelativeLayout btnCardPromotion;//卡券专区
	private RelativeLayout btnMYSubscribe;	//我的订阅按钮
	private RelativeLayout btnFavSet;		//关注的理财
	private RelativeLayout btnFavReport;	//关注的报告
	private Button btnQuestions;			//有问必答的按钮
	private RelativeLayout btnActivityArea;					//活动专区
	private ImageView btnActivityAreaRenew;				//活动专区的更新标识button
	private Button btnRequestOnline;		//立即预约投资顾问的按钮;
	private RelativeLayout btnBuy;			//充值的按钮
	private RelativeLayout btnPrize;		//我的奖品
	
	private AsyncImageLoader asyncImageLoader;	//异步加载图像的对象
	
	/**
	 * uid and pwd are copied from the edit boxes before the login worker starts, so DoLogin reads
	 * these fields rather than the views.
	 */
	private String uid;					//临时登录系统的用户名
	private String pwd;					//临时登录系统的用户密码
	/**
	 * Set by DoLogin and read by DoLoginCompleted; the exact string "success" means the login
	 * succeeded, and any other non-null value is shown as the failure reason.
	 */
	private String loginResult;					//登录系统返回的信息
	
	private RelativeLayout layPhotoPicker;		//照片选择器的布局文件
	private FullScreenDialog dlgPhotoPicker;	//照片选择器
	
	private FullScreenDialog dlgRegisterType;	//注册方式选择的全屏窗体对象
	private RelativeLayout layRegisteType;		//注册方式选择布局视图对象
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registers this instance first, so code reached through AppContext during the rest of
		// start-up can find it.
		AppContext.setMemberCenterActivity(this);
		
		asyncImageLoader=new AsyncImageLoader();
		
		// A user id already in AppContext means the user logged in earlier, so the member panel
		// and portrait are rebuilt at once; doLoginComplete touches many views, so they must
		// already be assigned when this runs.
		if (AppContext.getCurrentUserId()!=null) doLoginComplete();	//重新更新个人中心的信息，主要是头像
		
		addLoadingViewToSelf();
	}
	
	
	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_membercenter);
	}


	@Override
	protected void loadViews()
	{
		layLogin = (LinearLayout) findViewById(R.id.layLogin);
		edtUid = (EditText) findViewById(R.id.edtUid);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegiste = (Button) findViewById(R.id.btnRegiste);
		txtVersionName = (TextView) findViewById(R.id.txtVersionName);
		
		layMember = (ScrollView) findViewById(R.id.layMember);
		imgPortrait = (ImageView) findViewById(R.id.imgPortrait);
		txtName = (TextView) findViewById(R.id.txtName);
		txtRole = (TextView) findViewById(R.id.txtRole);
		layIA = (LinearLayout) findViewById(R.id.layIA);
		btnIARequest = (Button) findViewById(R.id.btnIARequest);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnSubscribe = (RelativeLayout) findViewById(R.id.btnSubscribe);
		btnMYSubscribe = (RelativeLayout) findViewById(R.id.btnMYSubscribe);
		btnAlIARequest = (Button) findViewById(R.id.btnAlIARequest);
		btnCardPromotion =(RelativeLayout) findViewById(R.id.btnCardPromotion);
		btnChangePassword = (RelativeLayout) findViewById(R.id.btnChangePassword);
		btnEditInfo = (RelativeLayout) findViewById(R.id.btnEditInfo);
		btnFavSet = (RelativeLayout) findViewById(R.id.btnFavSet);
		btnFavReport = (RelativeLayout) findViewById(R.id.btnFavReport);
		btnBuy = (RelativeLayout) findViewById(R.id.btnBuy);
		btnCreateFinanceSet = (RelativeLayout) findViewById(R.id.btnCreateFinanceSet);
		btnMySet = (RelativeLayout)findViewById(R.id.btnMySet);
		btnQuestions = (Button) findViewById(R.id.btnQuestions);
		btnRequestOnline = (Button) findViewById(R.id.btnRequestOnline);
		btnActivityArea = (RelativeLayout)findViewById(R.id.btnActivityArea);
		btnActivityAreaRenew = (ImageView)findViewById(R.id.btnActivityAreaRenew);
		btnPrize = (RelativeLayout) findViewById(R.id.btnPrize);
		
		// Both panels start hidden, and resetLoginForm then makes exactly one of them visible
		// based on the login key.
		layLogin.setVisibility(View.GONE);
		layMember.setVisibility(View.GONE);
		
		imgPortrait.setImageResource(R.drawable.nophoto);
		
		resetLoginForm();
		txtVersionName.setText("当前版本："+AppContext.getAppVersionName());
	}


	@Override
	protected void addListenerToViews()
	{
		btnLogin.setOnClickListener(OnButtonClicked);
		btnRegiste.setOnClickListener(OnButtonClicked);
		btnIARequest.setOnClickListener(OnButtonClicked);
		btnLogout.setOnClickListener(OnButtonClicked);
		btnChangePassword.setOnClickListener(OnButtonClicked);
		btnEditInfo.setOnClickListener(OnButtonClicked);
		btnFavSet.setOnClickListener(OnButtonClicked);
		btnFavReport.setOnClickListener(OnButtonClicked);
		btnBuy.setOnClickListener(OnButtonClicked);
		btnCreateFinanceSet.setOnClickListener(OnButtonClicked);
		btnMySet.setOnClickListener(OnButtonClicked);
		btnQuestions.setOnClickListener(OnButtonClicked);
		btnRequestOnline.setOnClickListener(OnButtonClicked);
		imgPortrait.setOnClickListener(OnButtonClicked);
		btnActivityArea.setOnClickListener(OnButtonClicked);
		btnSubscribe.setOnClickListener(OnButtonClicked);
		btnMYSubscribe.setOnClickListener(OnButtonClicked);
		btnCardPromotion.setOnClickListener(OnButtonClicked);
		btnPrize.setOnClickListener(OnButtonClicked);
	}
	
	/**
	 * One listener serves the screen's buttons and also the buttons inside the photo-picker and
	 * register-type dialogs, which is why the dialog ids appear in this switch; ids with no case
	 * fall through to default and do nothing.
	 */
	private View.OnClickListener OnButtonClicked=new View.OnClickListener()
	{
		@SuppressLint("SdCardPath")
		@Override
		public void onClick(View v)
		{
			Intent intent;
			switch (v.getId())
			{
				case R.id.imgPortrait://头像变更控制
					displayPhotoPicker();
					break;
				case R.id.btnMySet:
					// The same list screen serves both "my created sets" and "followed sets"; only
					// the ListType extra differs ("Create" here, "Mine2" for btnFavSet).
					intent = new Intent(AppContext.getMainActivity(), FinanceSetListActivity.class);
					Bundle bundleMyF = new Bundle();
					bundleMyF.putString("ListType", "Create");
					intent.putExtras(bundleMyF);
					AppContext.getMainActivity().displayActivity(intent);
					break;
	            case R.id.btnSubscribe://订阅套餐控制
	                intent=new Intent(AppContext.getMemberCenterActivity(),IAUserListActivity.class);
	                AppContext.getMainActivity().displayActivity(intent);
	                break;
				case R.id.btnLogin://登录
					// Checks run in order: an empty user name is reported before the password is
					// looked at, and only text that is exactly empty is rejected, so a value of
					// spaces passes.
					if (edtUid.getText().toString().equals(""))
					{
						toastShortMessage("请输入用户名！");
						edtUid.requestFocus();
					}
					else if (edtPassword.getText().toString().equals(""))
					{
						toastShortMessage("请输入用户密码！");
						edtPassword.requestFocus();
					}
					else
					{
						uid=edtUid.getText().toString();
						pwd=edtPassword.getText().toString();
						
						// Disables the form before the worker starts, so a second tap cannot
						// launch a parallel login while the first is pending.
						enabledControls(false);
						
						BackgroundWorker worker=new BackgroundWorker(DoLogin,DoLoginCompleted);
						worker.runWorkerAsync(MemberCenterActivity.this);
						
					}
					break;
				case R.id.btnRegiste://登记
					displayRegisterType();
					break;
				case R.id.btnChangePassword:
					intent = new Intent(AppContext.getMainActivity(), ChangePasswordActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnEditInfo:
					intent=new Intent(AppContext.getMainActivity(),EditInfoActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnBuy:
					AppContext.getMainActivity().showBuyFunctions();
					break;
				case R.id.btnCardPromotion://卡券专区控制
					intent=new Intent(AppContext.getMemberCenterActivity(),CardPromotionActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnMYSubscribe://我的订阅控制
					intent=new Intent(AppContext.getMemberCenterActivity(),IAUserSetCommentsActivity.class);
					AppContext.getMainActivity().displayActivity(intent);   
					break;
				case R.id.btnFavSet://关注的理财
					intent=new Intent(AppContext.getMainActivity(),FinanceSetListActivity.class);
					Bundle bundleFS = new Bundle();
					bundleFS.putString("ListType", "Mine2");
					intent.putExtras(bundleFS);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnFavReport://关注的研报
					intent=new Intent(AppContext.getMainActivity(),CompanyReportsActivity.class);
					Bundle bundleFavReport = new Bundle();
					bundleFavReport.putInt("DisplayType", 2);//关注的研报
					intent.putExtras(bundleFavReport);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnActivityArea://活动专区控制
					// Hides the update marker as soon as the area is opened.
					btnActivityAreaRenew.setVisibility(View.GONE);
					intent = new Intent(AppContext.getMemberCenterActivity(),AreaActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnCreateFinanceSet:
					intent=new Intent(AppContext.getMainActivity(),CreateFinanceSetActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnRequestOnline://立即预约投资顾问的控制
					intent=new Intent(AppContext.getMainActivity(),CreateScheduleActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnIARequest:
					intent=new Intent(AppContext.getMainActivity(),IARequestActivity.class);
					AppContext.getMainActivity().displayActivity(intent);
					break;
				case R.id.btnLogout:
					// Logout resets the portrait, the tag and every current-user value in
					// AppContext before reloadUserData runs, so the refreshed screens load in the
					// logged-out state.
					imgPortrait.setImageResource(R.drawable.nophoto);
					AppUtil.setTag(null);
					
					AppContext.setCurrentIsLogin(false);
					AppContext.setCurrentUserId(null);
					AppContext.setCurrentLoginKey(null);
					AppContext.setCurrentUserNickName(null);
					AppContext.setCurrentUserRole(null);
					AppContext.setCurrentUserIdentification(null);
					
					reloadUserData();		//清除用户自定义数据
					// With the login key now null, resetLoginForm switches back to the login panel
					// and pre-fills the user name from the stored login id.
					resetLoginForm();		//重新显示登录屋
					
					break;
				case R.id.btnFromCamera:
                    // The camera writes the photo to the temp picture URI; request code 1 makes
                    // onActivityResult send that file on to cropping.
                    intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, AppUtil.getTempPictureUri());  
                    startActivityForResult(intent, 1);
                    dlgPhotoPicker.hide();
                    break;
				case R.id.btnFromGallery:
					// Gallery pick and crop happen in one step here, using the same square 320 by
					// 320 crop settings as the camera path, and reply with request code 2 so both
					// paths meet at the same upload code.
					intent = new Intent();  
                    intent.setAction("com.android.camera.action.CROP");  
                    intent.setType("image/*");  
                    intent.putExtra("crop", "true");  
                    intent.putExtra("aspectX", 1);  
                    intent.putExtra("aspectY", 1);  
                    intent.putExtra("outputX", 320);  
                    intent.putExtra("outputY", 320);  
                    intent.putExtra("return-data", true); 
                    startActivityForResult(intent, 2);
                    dlgPhotoPicker.hide();
					break;
				case R.id.btnThroughMobile:
					intent = new Intent(AppContext.getMainActivity(), RegisteActivity.class);
					Bundle bundleTM = new Bundle();
					bundleTM.putInt("RegisterType", 0);	//手机方式注册
					intent.putExtras(bundleTM);
					AppContext.getMainActivity().displayActivity(intent);
					dlgRegisterType.hide();
					break;
				case R.id.btnThroughEmail:
					intent = new Intent(AppContext.getMainActivity(), RegisteActivity.class);
					Bundle bundleTE = new Bundle();
					bundleTE.putInt("RegisterType", 1);	//邮箱方式注册
					intent.putExtras(bundleTE);
					AppContext.getMainActivity().displayActivity(intent);
					dlgRegisterType.hide();
					break;
				default:
					break;
			}
		}
	};
	
	public void reloadUserNickName()
	{
		txtName.setText(AppContext.getCurrentUserNickName());
	}
	
	@SuppressLint("DefaultLocale")
	private void initUserInfo()
	{
		// Requires a non-null role in AppContext, since toLowerCase is called on it directly.
		reloadUserNickName();
		
		String cuRole=AppContext.getCurrentUserRole().toLowerCase();
		// Roles are compared in lower case, so "USER" and "user" both count as an ordinary user;
		// the vip branch only sets the label and leaves the three buttons' visibility as it was.
		if (cuRole.equals("pthy")||cuRole.equals("user"))//普通用户
		{
			txtRole.setText("普通用户");
			btnSubscribe.setVisibility(View.VISIBLE);
			btnMYSubscribe.setVisibility(View.GONE);
			btnCardPromotion.setVisibility(View.GONE);
		}
		else if (cuRole.equals("vip"))//VIP
		{
			txtRole.setText("VIP会员");
		}
		else if (cuRole.equals("ia"))//投资顾问
		{
			txtRole.setText("投资顾问");
			btnSubscribe.setVisibility(View.GONE);
			btnMYSubscribe.setVisibility(View.VISIBLE);
			btnCardPromotion.setVisibility(View.GONE);
		}
		else
		{
			txtRole.setText("未定义角色");
		}
		
		String userPortrait=AppContext.getCurrentUserPortrait();
		if (userPortrait!=null && !userPortrait.equals(""))
		{
			// The stored portrait is a relative path joined to the site base with a slash, so base
			// "B" and path "p/a.jpg" give "B/p/a.jpg"; the view tag keeps the relative path, not
			// the full address.
			userPortrait=AppContext.getWebSiteBaseAddress()+"/"+userPortrait;
			imgPortrait.setTag(AppContext.getCurrentUserPortrait());
			// A cached drawable is shown at once; otherwise the placeholder is shown and the
			// loader's callback swaps in the image, leaving the placeholder when the loaded
			// drawable is null.
			Drawable cachedImage = asyncImageLoader.getCache(userPortrait);
			if (cachedImage != null)
			{
				imgPortrait.setImageDrawable(cachedImage);
			}
			else
			{
				imgPortrait.setImageResource(R.drawable.nophoto);
				asyncImageLoader.loadDrawable(userPortrait, new AsyncImageLoader.ImageCallback(){
                    @Override
                    public void imageLoaded(Drawable imageDrawable,String imageUrl){
                    	if (imageDrawable != null)
                    	{
                    		imgPortrait.setImageDrawable(imageDrawable);
                    	}
                    }
					
				},R.drawable.nophoto);
            }
		}
	}
	
	/*
	 * 重新显示登录屋
	 */
	private void resetLoginForm()
	{
		// A null or empty login key means no one is logged in, so the login panel is shown and the
		// member panel hidden.
		if (AppContext.getCurrentLoginKey()==null||AppContext.getCurrentLoginKey().equals(""))
		{
			layLogin.setVisibility(View.VISIBLE);
			layMember.setVisibility(View.GONE);
		}
		else
		{
			layLogin.setVisibility(View.GONE);
			layMember.setVisibility(View.VISIBLE);
		}
		
		edtUid.setText(AppContext.getCurrentUserLoginId());
		// The password box is always emptied, both on first load and after logout.
		edtPassword.setText("");
	}
	
	private void enabledControls(boolean enabled)
	{
		// Passing false also changes the login button text to show progress; passing true restores
		// it, and DoLoginCompleted does this first for every message it handles.
		btnLogin.setText(enabled?"登录":"正在登录…");
		btnRegiste.setEnabled(enabled);
		btnLogin.setEnabled(enabled);
		edtUid.setEnabled(enabled);
		edtPassword.setEnabled(enabled);
	}
	
	@SuppressLint("InflateParams")
	protected void displayPhotoPicker()
	{
		// The dialog and its layout are built once on first use and reused on every later call;
		// its two buttons are routed to the shared OnButtonClicked.
		if (dlgPhotoPicker==null)
		{
	    	layPhotoPicker=(RelativeLayout)AppContext.getMainActivity().getLayoutInflater().inflate(R.layout.dlg_photopicker,null);
	    	Button btnFromCamera=(Button)layPhotoPicker.findViewById(R.id.btnFromCamera);
	    	Button btnFromGallery=(Button)layPhotoPicker.findViewById(R.id.btnFromGallery);
	    	btnFromCamera.setOnClickListener(OnButtonClicked);
	    	btnFromGallery.setOnClickListener(OnButtonClicked);
	    	
			dlgPhotoPicker=new FullScreenDialog(AppContext.getMainActivity(),layPhotoPicker, true);
	
		}

		dlgPhotoPicker.show();
	}
	
	@SuppressLint("InflateParams")
	protected void displayRegisterType()
	{
		// Built once and reused like the photo picker; the phone and email buttons pass
		// RegisterType 0 or 1 to the registration screen and then hide this dialog.
		if (dlgRegisterType==null)
		{
			layRegisteType = (RelativeLayout)AppContext.getMainActivity().getLayoutInflater().inflate(R.layout.dlg_registertype,null);
			Button btnThroughMobile = (Button)layRegisteType.findViewById(R.id.btnThroughMobile);
			Button btnThroughEmail = (Button)layRegisteType.findViewById(R.id.btnThroughEmail);
			btnThroughMobile.setOnClickListener(OnButtonClicked);
			btnThroughEmail.setOnClickListener(OnButtonClicked);
			dlgRegisterType = new FullScreenDialog(AppContext.getMainActivity(),layRegisteType, true);
		}
		dlgRegisterType.show();
	}
	
	private File portraitFile=null;
	private String postPhotoBase64String;
	@SuppressLint("SdCardPath")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request 1 is the camera shot: on success it starts a crop of the same temp URI and asks
        // for request 2, so the upload below runs only after cropping; a cancelled shot does
        // nothing.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
            	//直接裁剪拍摄的照片
            	Intent intent = new Intent();
                intent.setAction("com.android.camera.action.CROP");
                intent.setDataAndType(AppUtil.getTempPictureUri(),"image/*");
                intent.putExtra("crop", "true");
                
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                
                intent.putExtra("outputX", 320);
                intent.putExtra("outputY", 320);
                // With return-data set, the cropped 320 by 320 bitmap comes back in the result's
                // "data" extra instead of a file, and request 2 reads it from there.
                intent.putExtra("return-data", true);
                 
                startActivityForResult(intent, 2);

             }
        }
        else if (requestCode == 2 && resultCode == RESULT_OK)
        {
        	// Shows the new portrait before the upload finishes, so the screen shows it even if
        	// the upload later fails.
        	Bitmap bitmap=data.getParcelableExtra("data"); 
        	imgPortrait.setImageBitmap(bitmap);
        	
        	displayLoading("正在上传头像");
        	
        	// The bitmap is encoded before the worker starts, and DoUpload reads this field rather
        	// than the bitmap.
        	postPhotoBase64String=AppUtil.getBitmapBase64String(bitmap);
        	BackgroundWorker worker=new BackgroundWorker(DoUpload,DoUploadCompleted);
        	worker.runWorkerAsync(this);
        	
        }//end if (resultCode == RESULT_OK)
        
    }
	
	private String uploadResult;
	/**
	 * Uploads the encoded image and, only when the upload returns a non-null path, saves that path
	 * as the portrait together with the current nickname, phone and email; the upload result alone
	 * decides the success message, whether or not the info update works.
	 */
	private DoWorkHandler DoUpload=new DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			uploadResult=UserService.uploadPortrait(postPhotoBase64String,".jpg");
			if (uploadResult!=null)
			{
				//更新相应的个人信息
				UserService.updatePersonalInfo(AppContext.getCurrentUserNickName(), AppContext.getCurrentUserPhoneNo(), AppContext.getCurrentUserEmail(), uploadResult);
			}
			
		}
	};
	
    @SuppressLint("HandlerLeak")
    private Handler DoUploadCompleted=new Handler()
    {
    	@Override
        public void handleMessage(Message m)
    	{
    		hideLoading();
    		// Only message 1 is handled; the loading view is hidden for every message, including
    		// ones with other codes.
    		switch (m.what)
            {
                case 1://完成
                	toastShortMessage(uploadResult!=null?"成功上传头像!":"头像上传失败，请稍后再试");
                	if (portraitFile!=null && portraitFile.exists())
                		portraitFile.delete();
                     break;
            }
    	}
    };
	
	/**
	 * Runs the login call with the uid and pwd captured at tap time and leaves the reply in
	 * loginResult for DoLoginCompleted.
	 */
	private DoWorkHandler DoLogin=new DoWorkHandler()
	{
		@Override
		public void onDoing()
		{
			loginResult=UserService.userLogin(uid, pwd);
		}
	};
	
    @SuppressLint("HandlerLeak")
    private Handler DoLoginCompleted=new Handler()
    {
    	@Override
        public void handleMessage(Message m)
    	{
    		enabledControls(true);
    		// Message 1 means the call finished, and loginResult then decides the outcome; message
    		// 2 carries an error text under the "error_msg" key.
    		switch (m.what)
            {
                case 1://完成
                	if (loginResult!=null && loginResult.equals("success"))
                	{
                		// On success the current user id from AppContext becomes the tag before
                		// doLoginComplete rebuilds the screen.
                		AppUtil.setTag(AppContext.getCurrentUserId());
                		doLoginComplete();
                	} 
                	else
                	{
                		if (loginResult!=null)
                			toastShortMessage("登录失败："+loginResult);
                		else
                			toastShortMessage("登录失败，请稍后再试！");
                		// On failure the password is cleared and focused so the user can retype
                		// it, while the user name is kept.
                		edtPassword.setText("");
                		edtPassword.requestFocus();
                	}
                     break;
                case 2://错误
                    toastShortMessage("错误信息：" + m.getData().getString("error_msg"));
                    break;
            }
    	}
    };
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	//本Activity没有什么可以暂停的
    }
    
    /*
     * 重新加载用户在系统中操作获取的数据的方法
     */
	private void reloadUserData()
	{
		//清除用户自定义数据
		if (AppContext.getMyFinanceSetListActivity()!=null)
			AppContext.getMyFinanceSetListActivity().loadSetData();

		// Each screen is refreshed only if it is currently registered in AppContext; screens that
		// are null are skipped, so this is safe to call before any of them exist.
		if (AppContext.getMyReportListActivity()!=null)
			AppContext.getMyReportListActivity().loadCRData();
		
		if (AppContext.getAllCReportListActivity()!=null)
			AppContext.getAllCReportListActivity().loadCRData();
		
		//显投我的持仓最新动态的信息
		if (AppContext.getMyForecastListActivity()!=null)
			AppContext.getMyForecastListActivity().loadForecastData();
	}
	
	/*
	 * 登录完成后的其他后台任务在这里实现
	 */
	public void doLoginComplete()
	{
		// Other screens refresh first, then resetLoginForm switches to the member panel and
		// initUserInfo fills in the name, role and portrait.
		reloadUserData();
		
		resetLoginForm();
		initUserInfo();
		
		edtUid.clearFocus();
		edtPassword.clearFocus();
		
		//如果不是投资顾问才显示立即预约的按钮
		btnIARequest.setVisibility(AppContext.getCurrentUserRole().equalsIgnoreCase("ia")?View.GONE:View.VISIBLE);
		// The "already requested" button starts hidden, and only the certification check below can
		// show it.
		btnAlIARequest.setVisibility(View.GONE);
		
		String cuRole=AppContext.getCurrentUserRole().toLowerCase();
		String certStatus=AppContext.getCurrentUserCertstatus();
		// Applies only to ordinary users with a non-empty cert status; for example role "USER"
		// with status "wait" lowercases to "user", matches WAIT ignoring case, hides the request
		// button and shows the already-requested one, while any status other than SUBMIT, WAIT or
		// FAIL keeps the visibility set above.
		if ((cuRole.equals("pthy")||cuRole.equals("user")) && (certStatus!=null && !certStatus.isEmpty()))
		{
			if ("SUBMIT".equalsIgnoreCase(certStatus) || "WAIT".equalsIgnoreCase(certStatus)){
				//"SUBMIT": 已提交
				//"WAIT": 已预约
				btnIARequest.setVisibility(View.GONE);
				btnAlIARequest.setVisibility(View.VISIBLE);
			}else if("FAIL".equalsIgnoreCase(certStatus)){
				//"FAIL": 审核失败(可重新提交)
				btnIARequest.setVisibility(View.GONE);
				btnAlIARequest.setVisibility(View.GONE);
			}
			
		}
	}
}
