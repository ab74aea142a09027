/*
 * A composite button made of a button, an icon and a label inflated from a layout. The label text
 * and icon resource come from custom XML attributes in the constructor and are applied in
 * onFinishInflate once the children exist. setOnClickButton wires the inner button to a caller's
 * listener.
 */
package com.rallaren.wealthmall.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

/**
 * 自定义的图片上按钮
 */
@SuppressLint("CutPasteId")
public class ImageButtonEx extends RelativeLayout {
	private final String namespace = "http://www.leaph.net/controls";
	private Context currentContext;
	private int resourceId = 0;
	private String title;

	public ImageButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		title = attrs.getAttributeValue(namespace, "text");
		// Falls back to ico_news_favorite when no icon attribute is given.
		resourceId = attrs.getAttributeResourceValue(namespace, "icon",
				R.drawable.ico_news_favorite);
		currentContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(currentContext).inflate(R.layout.view_imagebuttonex,
				this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In the layout editor preview, the label and icon stay as the layout defines them.
		if(!isInEditMode()){
			if (title != null) {
				TextView txtButtonText = (TextView)findViewById(R.id.txtButtonText);
				txtButtonText.setText(title);
			}
			ImageView imgIcon = (ImageView)findViewById(R.id.imgIcon);
			imgIcon.setImageResource(resourceId);
		}
	}
	
	public void setOnClickButton(View.OnClickListener listener) {
		Button btnMain = (Button) findViewById(R.id.btnMain);
		// Tagging the inner button with this view's id lets one listener serve several of these
		// buttons.
		btnMain.setTag(getId());
		btnMain.setOnClickListener(listener);
	}
}
