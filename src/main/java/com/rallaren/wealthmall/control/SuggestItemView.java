/*
 * Shows one suggestion: its title and, when loadImg is true, an image at the site base address
 * joined with the item's imgurl. A cached drawable is shown at once; otherwise the loader fetches
 * it and the callback sets the image, shows the title and relation tabs, and hides the spinner.
 * setOnClickImage tags the image and three buttons and sends all their clicks to one listener,
 * which can tell them apart by tag.
 */
package com.rallaren.wealthmall.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;
import com.rallaren.wealthmall.util.AppContext;
import com.rallaren.wealthmall.util.AsyncImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestItemView extends RelativeLayout {

	private Context currentContext;
	private JSONObject objNews;
	private AsyncImageLoader asyncImageLoader;
	private boolean loadImage = false;
	private OnClickListener OnClickImage;

	public SuggestItemView(Context context, JSONObject obj, boolean loadImg) {
		super(context);
		objNews = obj;
		loadImage = loadImg;
		asyncImageLoader = new AsyncImageLoader();
		currentContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(currentContext).inflate(R.layout.view_suggestitem, this, true);

		try {
			// With a null object only the layout is inflated and nothing is bound.
			if (objNews != null) {

				final ImageButton imgSuggest = (ImageButton) findViewById(R.id.imgSuggest);
				final ProgressBar prgLoading = (ProgressBar) findViewById(R.id.prgLoading);
				final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
				final LinearLayout layRelationsTab = (LinearLayout) findViewById(R.id.layRelationsTab);

				txtTitle.setText(objNews.getString("title"));

				if (loadImage) {

					String suggestImage = AppContext.getWebSiteBaseAddress() + objNews.getString("imgurl");
					// setOnClickImage later replaces this URL tag with 0.
					imgSuggest.setTag(suggestImage);

					Drawable cachedImage = asyncImageLoader.getCache(suggestImage);
					if (cachedImage != null) {
						imgSuggest.setImageDrawable(cachedImage);

					} else {

						asyncImageLoader.loadDrawable(suggestImage, new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								// A null drawable leaves the spinner showing and the title and
								// tabs in their layout state.
								if (imageDrawable != null) {
									imgSuggest.setImageDrawable(imageDrawable);

									txtTitle.setVisibility(View.VISIBLE);
									layRelationsTab.setVisibility(View.VISIBLE);
									prgLoading.setVisibility(View.GONE);
								}
							}
						}, R.drawable.img_suggest_loading);
					}
				}
			}
		} catch (JSONException ex) {
		}
	}

	/**
	 * The image and the finance-set button share tag 0, while the other two buttons get 1 and 2; a
	 * null listener still sets the tags but attaches no click handlers.
	 */
	public void setOnClickImage(OnClickListener onClickImage) {
		this.OnClickImage = onClickImage;

		ImageButton imgSuggest = (ImageButton) findViewById(R.id.imgSuggest);
		imgSuggest.setTag(0);

		Button btnFinanceSet = (Button) findViewById(R.id.btnFinanceSet);
		btnFinanceSet.setTag(0);

		Button btnPredicts = (Button) findViewById(R.id.btnPredicts);
		btnPredicts.setTag(1);

		Button btnSurvey = (Button) findViewById(R.id.btnSurvey);
		btnSurvey.setTag(2);

		if (OnClickImage != null) {
			imgSuggest.setOnClickListener(OnClickImage);
			btnFinanceSet.setOnClickListener(OnClickImage);
			btnPredicts.setOnClickListener(OnClickImage);
			btnSurvey.setOnClickListener(OnClickImage);
		}
	}
}
