/*
 * Shows a tabbed report screen in which four buttons act as tabs over a ViewFlipper whose pages
 * are CompanyReportsActivity instances, started through the local activity manager and told apart
 * only by their DisplayType extra. Touching a tab highlights it and flips to the matching page,
 * with the slide direction chosen by comparing page indexes. A horizontal fling steps the flipper
 * instead, and setCurrentTab then re-syncs the highlight from whatever page is shown. The activity
 * registers itself with AppContext on creation, so other code can call displayMyReports to jump
 * straight to page 1.
 */
package com.rallaren.wealthmall;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.rallaren.wealthmall.base.BaseActivityGroup;
import com.rallaren.wealthmall.report.CompanyReportsActivity;
import com.rallaren.wealthmall.util.AppContext;

public class ReportActivity extends BaseActivityGroup
{
	private Button btnCompanyReports, btnMyReports, btnReports, btnHotReports;
	private ViewFlipper vfReports;
	
	/**
	 * A single listener serves all four tab buttons and tells them apart by view id; it acts only
	 * on ACTION_DOWN, so the switch happens as soon as the finger lands.
	 */
	private View.OnTouchListener touchListner = new View.OnTouchListener()
    {
        public boolean onTouch(View view, MotionEvent event)
        {             
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
               btnCompanyReports.setBackgroundResource(R.drawable.tab_bg);
               btnMyReports.setBackgroundResource(R.drawable.tab_bg);
               btnReports.setBackgroundResource(R.drawable.tab_bg);
               btnHotReports.setBackgroundResource(R.drawable.tab_bg);

               // Every tab is reset to the plain background first, so exactly one of the four
               // matching ids ends up highlighted.
               int displayedChild = 0;
               switch (view.getId())
               {
                   case R.id.btnCompanyReports:
                   	 displayedChild = 0;
                   	 
                   	 btnCompanyReports.setBackgroundResource(R.drawable.tab_bg_pressed);
                     break;
                     
                   case R.id.btnMyReports:
                   	 displayedChild = 1;
                   	 
                   	 btnMyReports.setBackgroundResource(R.drawable.tab_bg_pressed);
                     break;
                     
                   case R.id.btnReports:
                   	 displayedChild = 2;
                   	 
                   	 btnReports.setBackgroundResource(R.drawable.tab_bg_pressed);
                     break;
                     
                   case R.id.btnHotReports:
                   	 displayedChild = 3;
                   	 
                   	 btnHotReports.setBackgroundResource(R.drawable.tab_bg_pressed);
                     break;
               }
               
               // Touching the tab that is already shown is skipped, so it replays no animation.
               if (vfReports.getDisplayedChild() != displayedChild)
               {
               	  // Moving to a higher index slides the new page in from the right; for example,
               	  // going from page 0 to page 2 uses rightIn/leftOut, and going from 2 back to 0
               	  // uses leftIn/rightOut.
               	  if (vfReports.getDisplayedChild() < displayedChild)
               	  {
               		  vfReports.setInAnimation(rightInAnimation);
               		  vfReports.setOutAnimation(leftOutAnimation);
               	  }
               	  else
               	  {
               		  vfReports.setInAnimation(leftInAnimation);
               		  vfReports.setOutAnimation(rightOutAnimation);
               	  }
               	  
                  vfReports.setDisplayedChild(displayedChild);
               }
            }
            
			// Returning false leaves the event unconsumed, so the button's own touch handling
			// still runs.
			return false;
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Stores this instance in AppContext so code outside the activity can reach it, for
		// example to call displayMyReports.
		AppContext.setReportActivity(this);
	}
	
	@Override
	protected void setRootView()
	{
		setContentView(R.layout.activity_report);
	}
	
	@Override
	protected void loadViews()
	{
		super.loadViews();
		
		btnCompanyReports = (Button)findViewById(R.id.btnCompanyReports);
		btnMyReports = (Button)findViewById(R.id.btnMyReports);
		btnReports = (Button)findViewById(R.id.btnReports);
		btnHotReports = (Button)findViewById(R.id.btnHotReports);
		
		// The flipper starts on child 0, so the first tab is highlighted to match before any
		// touch.
		btnCompanyReports.setBackgroundResource(R.drawable.tab_bg_pressed); //default
		
		vfReports = (ViewFlipper)findViewById(R.id.vfReports);
		
		// This must come after vfReports is looked up, because initTabViews adds pages to it.
		initTabViews();
	}
	
	public void displayMyReports()
	{
		// Clearing both animations makes this jump instant, and setCurrentTab then moves the
		// highlight to the second tab.
		vfReports.setInAnimation(null);
		vfReports.setOutAnimation(null);
		
		vfReports.setDisplayedChild(1); //my reports
    	setCurrentTab(1);
	}
	
	private void initTabViews()
	{
    	// Three pages are added at indexes 0, 1 and 2, each with a distinct activity id and
    	// DisplayType 0, 1 or 3.
    	Bundle bundleAllReports = new Bundle();
       	bundleAllReports.putInt("DisplayType", 0);
       	
        Intent intentAllReports = new Intent(this, CompanyReportsActivity.class);
        intentAllReports.putExtras(bundleAllReports);
        vfReports.addView(this.getLocalActivityManager().startActivity("CompanyReports", intentAllReports).getDecorView(),0);
       	
        
        Bundle bundleMyReports = new Bundle();
        bundleMyReports.putInt("DisplayType", 1);
       	
        Intent intentMyReports = new Intent(this, CompanyReportsActivity.class);
        intentMyReports.putExtras(bundleMyReports);
        vfReports.addView(this.getLocalActivityManager().startActivity("MyReports", intentMyReports).getDecorView(),1);
        
        Bundle bundleReports = new Bundle();
        bundleReports.putInt("DisplayType", 3);
       	
        Intent intentReports = new Intent(this, CompanyReportsActivity.class);
        intentReports.putExtras(bundleReports);
        vfReports.addView(this.getLocalActivityManager().startActivity("Reports", intentReports).getDecorView(),2);
       	
       	// Touches on the flipper go to this activity itself, which is where onFling is declared.
       	vfReports.setOnTouchListener(this);
       	vfReports.setLongClickable(true);
	}

	@Override
	protected void addListenerToViews()
	{
		btnCompanyReports.setOnTouchListener(touchListner);
		btnMyReports.setOnTouchListener(touchListner);
		btnReports.setOnTouchListener(touchListner);
		btnHotReports.setOnTouchListener(touchListner);
	}
	
	/**
	 * Takes a flipper child index and highlights the tab at that index after resetting all four;
	 * an index outside 0 to 3 leaves every tab unhighlighted.
	 */
	private void setCurrentTab(int currentDisplayedChild)
    {
    	   btnCompanyReports.setBackgroundResource(R.drawable.tab_bg);
           btnMyReports.setBackgroundResource(R.drawable.tab_bg);
           btnReports.setBackgroundResource(R.drawable.tab_bg);
           btnHotReports.setBackgroundResource(R.drawable.tab_bg);
           
           switch (currentDisplayedChild)
           {
           case 0:
           	   	  btnCompanyReports.setBackgroundResource(R.drawable.tab_bg_pressed);
           	 	  break;
           	 	  
           case 1:
        	   	   btnMyReports.setBackgroundResource(R.drawable.tab_bg_pressed);
        	 	   break;
        	 	   
           case 2:
        	   	   btnReports.setBackgroundResource(R.drawable.tab_bg_pressed);
        	 	   break;
        	 	   
           case 3:
        	   	   btnHotReports.setBackgroundResource(R.drawable.tab_bg_pressed);
        	 	   break;
           }
    }
	
	@Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{        
        boolean handled = false;
        
        // A fling counts only when the finger travels more than 120 px horizontally; a shorter
        // swipe falls through and returns false.
        float changeX = Math.abs(e1.getX() - e2.getX()); 
        
        if (changeX <= 120) //激活的距离
        {
         	
        }
		else if (e1.getX() - e2.getX() > 120)
		{
			vfReports.setInAnimation(rightInAnimation);
			vfReports.setOutAnimation(leftOutAnimation);
			vfReports.showNext();
			
			// The tab is read back from the flipper after the step, so the highlight stays correct
			// even when the step wraps around.
			setCurrentTab(vfReports.getDisplayedChild());
			
			handled = true;
		}
		else if (e1.getX() - e2.getX() < -120)
		{
			vfReports.setInAnimation(leftInAnimation);
			vfReports.setOutAnimation(rightOutAnimation);
			vfReports.showPrevious();

			setCurrentTab(vfReports.getDisplayedChild());
			
			handled = true; 
		}
		
		return handled;
	}	
}
