/*
 * Shows the signed-in user's profile: the nickname from AppContext, the portrait from the image
 * cache or an async download, and detail fields that UserService fetches through a
 * BackgroundWorker. A result for request 1 is forwarded to the system crop action as request 2,
 * asking for a square 320×320 image. The cropped bitmap is shown, Base64-encoded and uploaded by a
 * second worker. On success, that worker saves the returned value as the user's portrait through
 * updatePersonalInfo. objUserInfo, postPhotoBase64String and uploadResult are written by the
 * DoWorkHandlers and read afterwards by the matching completion Handlers.
 */
package com.rallaren.wealthmall.membercenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.base.BaseNavigationActivity;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;
import com.rallaren.wealthmall.util.BackgroundWorker;
import com.rallaren.wealthmall.util.DoWorkHandler;
import com.rallaren.wealthmall.webservice.UserService;

import org.json.JSONObject;

import java.io.File;

public class PresonInfoActivity extends BaseNavigationActivity {


	private Button btnAttention;
	private Button btnALAttention;
	private Button btnPrivateMessage;
	private ImageButton imgEditInfo;
	private RelativeLayout txtMyFinanceset;
	private RelativeLayout txtMySurvey;
	private TextView textPostContent;
	private TextView textAreaContent;
	private TextView textCertificationContent;
	private TextView textGoodFieldContent;
	private TextView textEmplyeeContent;
	private TextView txtDescription;
	private TextView txtName;
	private ImageView imgPortrait;

	private AsyncImageLoader asyncImageLoader;
	private JSONObject objUserInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncImageLoader = new AsyncImageLoader();
		// initUserInfo writes to txtName and imgPortrait, so the views must already be loaded when
		// it runs.
		initUserInfo();
		addLoadingViewToSelf();
	}

	@Override
	protected void setRootView() {
		setContentView(R.layout.activity_presoninfo);
	}

	@Override
	protected void loadViews() {
		imgEditInfo = (ImageButton)findViewById(R.id.imgEditInfo);
		txtMyFinanceset = (RelativeLayout)findViewById(R.id.txtMyFinanceset);
		txtMySurvey = (RelativeLayout)findViewById(R.id.txtMySurvey);
		btnAttention = (Button)findViewById(R.id.btnAttention);
		btnALAttention = (Button)findViewById(R.id.btnALAttention);
		btnPrivateMessage = (Button)findViewById(R.id.btnPrivateMessage);
		txtName = (TextView)findViewById(R.id.txtName);
		textPostContent = (TextView)findViewById(R.id.textPostContent);
		textAreaContent = (TextView)findViewById(R.id.textAreaContent);
		textCertificationContent = (TextView)findViewById(R.id.textCertificationContent);
		textGoodFieldContent = (TextView)findViewById(R.id.textGoodFieldContent);
		textEmplyeeContent = (TextView)findViewById(R.id.textEmplyeeContent);
		txtDescription = (TextView)findViewById(R.id.txtDescription);
		imgPortrait = (ImageView) findViewById(R.id.imgPortrait);

		
	}

	@Override
	protected void addListenerToViews() {		
		imgEditInfo.setOnClickListener(OnButtonClicked);
		txtMyFinanceset.setOnClickListener(OnButtonClicked);
		txtMySurvey.setOnClickListener(OnButtonClicked);
		btnAttention.setOnClickListener(OnButtonClicked);
		btnALAttention.setOnClickListener(OnButtonClicked);
		btnPrivateMessage.setOnClickListener(OnButtonClicked);
		txtName.setOnClickListener(OnButtonClicked);
		imgPortrait.setOnClickListener(OnButtonClicked);
	}
	
	public void reloadUserNickName(){
		this.txtName.setText(AppContext.getCurrentUserNickName());
	}
	
	@SuppressLint("DefaultLocale")
	private void initUserInfo(){
		reloadUserNickName();
		// The profile fetch starts before the portrait is handled. The text fields are filled
		// later, when doLoadUserInfoCompleted runs.
		new BackgroundWorker(doLoadUserInfo, doLoadUserInfoCompleted).runWorkerAsync(this);
		
		String portrait = AppContext.getCurrentUserPortrait();
		// A null or empty portrait path means the user has no photo, so the placeholder is shown
		// and nothing is downloaded.
		if( portrait == null || portrait.equals(""))
		{
			this.imgPortrait.setImageResource(R.drawable.nophoto);
		}
		else
		{
			// The stored path is relative and is joined to the site base address with "/". For
			// example, "p/a.jpg" becomes base + "/p/a.jpg".
			portrait = AppContext.getWebSiteBaseAddress() + "/" + portrait;
			// The tag holds the relative path, while the cache and the loader are keyed by the
			// full URL built above.
			this.imgPortrait.setTag(AppContext.getCurrentUserPortrait());
			Drawable cachedImage = this.asyncImageLoader.getCache(portrait);
			if( cachedImage != null){
				this.imgPortrait.setImageDrawable(cachedImage);
			}
			else{
				// The placeholder stays visible while the download runs. If the callback receives
				// a null drawable, it leaves the placeholder in place.
				this.imgPortrait.setImageResource(R.drawable.nophoto);
				this.asyncImageLoader.loadDrawable(portrait, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if( imageDrawable != null)
							imgPortrait.setImageDrawable(imageDrawable);
					}
				}, R.drawable.nophoto);
			}
		}
	}
	
	private DoWorkHandler doLoadUserInfo = new DoWorkHandler(){
		@Override
		public void onDoing() {
			// The result may be null. The completion handler then substitutes an empty JSONObject.
			objUserInfo = UserService.queryUserInfo(AppContext.getCurrentUserId());
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler doLoadUserInfoCompleted = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A profile that failed to load shows "--" in every field, as a missing value does.
			JSONObject info = objUserInfo != null ? objUserInfo : new JSONObject();
			// optString returns an empty string for a missing key, so each absent field is handed
			// to getFineText with "--" as the fallback.
			textGoodFieldContent.setText(AppUtil.getFineText(info.optString("goodField"), "--"));
			textPostContent.setText(AppUtil.getFineText(info.optString("position"), "--"));
			textAreaContent.setText(AppUtil.getFineText(info.optString("address"), "--"));
			textCertificationContent.setText(AppUtil.getFineText(info.optString("certification"), "--"));
			textEmplyeeContent.setText(AppUtil.getFineText(info.optString("company"), "--"));
			txtDescription.setText(AppUtil.getFineText(info.optString("workResume"), "--"));
		}
	};
	
	private View.OnClickListener OnButtonClicked = new View.OnClickListener() {
		@SuppressLint("SdCardPath")
		@Override
		public void onClick(View v) {
			// Only imgEditInfo has a case. Clicks on every other registered view fall through and
			// do nothing.
			switch (v.getId()) {
			case R.id.imgEditInfo:
				// The intent targets this same activity class and is shown through the main
				// activity's displayActivity, not through startActivity.
				Intent intent = new Intent(AppContext.getMainActivity(), PresonInfoActivity.class);
		        AppContext.getMainActivity().displayActivity (intent);
				break;
			}			
		}
	};

	@Override
	@SuppressLint("SdCardPath")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				//从系统默认的照片应用取得，然后从剪切部分回传
				Intent intent = new Intent();
				// Asks the crop activity for a 1:1 aspect ratio at 320×320 pixels. "return-data"
				// makes it return the bitmap inline, which request 2 reads back from the "data"
				// extra.
				intent.setAction("com.android.camera.action.CROP");
				intent.setDataAndType(AppUtil.getTempPictureUri(), "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1); 
				intent.putExtra("aspectY", 1);   
				intent.putExtra("outputX", 320);  
				intent.putExtra("outputY", 320); 
				intent.putExtra("return-data", true);
				startActivityForResult(intent,2);			
			}

		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// Reads the bitmap that the crop action put in the "data" extra because of the
				// "return-data" flag.
				Bitmap bitmap = data.getParcelableExtra("data");
				this.imgPortrait.setImageBitmap(bitmap);
				this.displayLoading("正在上传头像");
				// The bitmap is encoded here, before the worker starts, so that DoUpload only has
				// to read this field.
				this.postPhotoBase64String = AppUtil.getBitmapBase64String(bitmap);
				BackgroundWorker backgroundWorker = new BackgroundWorker( DoUpload, DoUploadCompleted );
				backgroundWorker.runWorkerAsync(this);
			}
		}
	}

	private String postPhotoBase64String;
	private File portraitFile = null;
	private String uploadResult;
	private DoWorkHandler DoUpload = new DoWorkHandler(){
		@Override
		public void onDoing() {			
			// A non-null uploadResult counts as success. The profile update then resends the
			// current nickname, phone and email with uploadResult as the new portrait value.
			uploadResult = UserService.uploadPortrait(postPhotoBase64String, ".jpg");
			if(uploadResult != null)
			{
                UserService.updatePersonalInfo(AppContext.getCurrentUserNickName(), AppContext.getCurrentUserPhoneNo(), AppContext.getCurrentUserEmail(), uploadResult);				
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler DoUploadCompleted = new Handler(){
		@Override
		public void handleMessage(Message msg) {	
			// Dismisses the "正在上传头像" indicator shown in onActivityResult before the upload
			// started.
			hideLoading();
			switch(msg.what){
			case 1:
					// The toast depends only on uploadResult. The result of the profile update is
					// not checked.
					toastShortMessage(uploadResult != null ? "成功上传头像!" : "头像上传失败，请稍后再试" );
					if( portraitFile != null && portraitFile.exists()){
						portraitFile.delete();
					}
				break;
			}
		}	
	};

	@Override
	protected void onPause() {
		super.onPause();

	}	
}
