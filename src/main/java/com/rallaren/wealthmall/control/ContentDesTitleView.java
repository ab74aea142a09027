/*
 * A header row for a collapsible section. It inflates its layout into itself and fills the title
 * and description from custom XML attributes. Touching it shows or hides the sibling that directly
 * follows it in the parent and swaps the arrow icon.
 */
package com.rallaren.wealthmall.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallaren.wealthmall.R;

/**
 * 标题栏及内容介绍
 */
public class ContentDesTitleView extends RelativeLayout{
	private final String namespace="http://www.leaph.net/controls"; 
	private String title;
	private String des;
	private Context currentContext;
	
	public ContentDesTitleView(Context context, AttributeSet attrs) {
        super(context, attrs); 
        // Both values are null when the attribute is absent, and the matching TextView then keeps
        // its layout text.
        title = attrs.getAttributeValue(namespace, "title"); 
        des = attrs.getAttributeValue(namespace, "des"); 
        currentContext=context;
        initView();
    }


	private void initView() {
		// attachToRoot true makes the inflated views children of this layout, so findViewById
		// below can find them.
		LayoutInflater.from(currentContext).inflate(R.layout.view_contentdestitle, this,true);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout editor preview skips the listener and the text setup.
		if(!isInEditMode()){

	        setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean isVisible=false;
		    		switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                     
	                	// The index of v is found first; the next iteration then acts on the child
	                	// at that index plus 1. A header at index 2 toggles child 3, and a header
	                	// that is the last child toggles nothing.
	                	int currentPosition=-1;

	                	ViewGroup viewParent=(ViewGroup)v.getParent();

	                	// 点击后切换紧随其后的兄弟视图的显示状态
	                	for(int i=0;i<viewParent.getChildCount();i++)
						{
	                		if(viewParent.getChildAt(i)==v){
	                			currentPosition=i;
	                		}
	                		if(currentPosition !=-1&& i==currentPosition+1){
	                			isVisible=viewParent.getChildAt(i).getVisibility()==View.VISIBLE;
	                			viewParent.getChildAt(i).setVisibility(isVisible?View.GONE:View.VISIBLE);
		                		ImageView imgArrow=(ImageView)v.findViewById(R.id.imgArrow);
		                		// The arrow points right once the section is collapsed and down
		                		// once it is expanded.
		                		imgArrow.setImageResource(isVisible?R.drawable.icon_splitter_arrow_right:R.drawable.icon_splitter_arrow_down);
	                			break;
	                		}
						}
	                	break;
	                 }
	                 // Returns false so the touch still reaches the rest of the view's handling.
	                 return false;  
				}
			});
			
			if (title != null) {
				@SuppressWarnings("deprecation")
				TextView txtDesTitle = (TextView)findViewById(R.id.txtDesTitle);

				if (txtDesTitle != null){
					txtDesTitle.setText(title);
				}
			}
			
			if (des != null) {

				@SuppressWarnings("deprecation")
				TextView txtDes = (TextView)findViewById(R.id.txtDes);

				if (txtDes != null){
					txtDes.setText(des);
				}
			}
		}
	}
	
}
