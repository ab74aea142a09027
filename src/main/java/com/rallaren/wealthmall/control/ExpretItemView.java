/*
 * A tile for one expert, taken from a JSON object, or an "add" tile when the object is null. It
 * inflates its layout, sets the nickname with "匿名" passed as the fallback, and stores the expert
 * id in the image's tag. When asked, it loads the avatar from the site base address plus urlpic:
 * from the cache if present, otherwise asynchronously.
 */
package com.rallaren.wealthmall.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AppUtil;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐咨询控件
 */
public class ExpretItemView extends RelativeLayout {
	/**
	 * When false, the image is left as the layout defines it.
	 */
	private boolean loadImage=false;
	private JSONObject objExpert;
	private Context currentContext;
	private View.OnClickListener OnClickImage;
	private AsyncImageLoader asyncImageLoader;
	public ExpretItemView(Context context,JSONObject obj,boolean loadImg) {
		super(context);
		objExpert=obj;
		loadImage=loadImg;
		asyncImageLoader=new AsyncImageLoader();
		currentContext=context;
        initView();
	}
	private void initView() {
		LayoutInflater.from(currentContext).inflate(R.layout.view_expertitem, this,true);
		if(objExpert!=null){
			// A missing JSON key throws and silently ends setup at that step; fields set before it
			// keep their values.
			try {
				final ImageButton imgSuggest=(ImageButton)findViewById(R.id.imgExpert);
				final TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
				txtTitle.setText(AppUtil.getFineText(objExpert.getString("nickname"), "匿名"));
				// The tag lets a shared click listener tell which expert was tapped.
				imgSuggest.setTag(objExpert.getString("id"));
				if(loadImage){
					if(objExpert.getString("urlpic")==null||objExpert.getString("urlpic").isEmpty()){
						// An empty urlpic gets the placeholder as the background, not as the image
						// drawable.
						imgSuggest.setBackgroundResource(R.drawable.nophoto);					
					}else{
						String suggestImage= AppContext.getWebSiteBaseAddress()+objExpert.getString("urlpic");
						Drawable cachedImage = asyncImageLoader.getCache(suggestImage);
	    				// A cache hit is applied synchronously; a miss starts a load with nophoto
	    				// passed as the fallback resource.
	    				if (cachedImage == null) {
	    					asyncImageLoader.loadDrawable(suggestImage, new AsyncImageLoader.ImageCallback() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									// The image and the title visibility change only if a drawable
									// arrives.
									if(imageDrawable!=null){
										imgSuggest.setImageDrawable(imageDrawable);
										txtTitle.setVisibility(View.VISIBLE);
									}
								}
							}, R.drawable.nophoto);
	    				}else{
	    					imgSuggest.setImageDrawable(cachedImage);
	    				}
					}
				}
			} catch (JSONException e) {
			}
		}else{
			ImageButton imgSuggest=(ImageButton)findViewById(R.id.imgExpert);
			TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
			txtTitle.setText("添加");
			imgSuggest.setBackgroundResource(R.drawable.addadviser);
		}
	}
	public void setOnClickImage(View.OnClickListener onClickImage) {
		this.OnClickImage = onClickImage;
		ImageButton imgSuggest=(ImageButton)findViewById(R.id.imgExpert);
		// Passing null keeps any listener set earlier.
		if(OnClickImage!=null){
			imgSuggest.setOnClickListener(OnClickImage);
		}
	}

}
