/*
 * A Button that paints itself entirely in onDraw: a style-dependent background, an optional icon,
 * a rounded text backdrop and the text, switching colours and icon while it counts as pressed. The
 * constructor reads the icon, pressed icon and style from custom XML attributes and installs its
 * own touch listener. On the first draw, onDraw creates the three paints and the bounds rectangle.
 * Every draw then optionally rotates the canvas and runs the four draw helpers in order. The press
 * state comes from focus, the touch listener or setIsSelecting, and any change triggers a redraw.
 */
package com.rallaren.wealthmall.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.rallaren.wealthmall.R;

/**
 * 自定义button
 */
@SuppressLint("ClickableViewAccessibility")
public class ButtonEx extends Button {

	/**
	 * XML namespace under which the icon, pressedIcon and buttonStyle attributes are looked up.
	 */
	private final String namespace="http://www.leaph.net/controls";
	/**
	 * Reused for both icon lookups, so after construction it holds the pressedIcon result.
	 */
	private int _resourceId=0;
	private int _buttonStyle=0;
	/**
	 * Rotation in degrees about the view centre; 0 skips the rotate call.
	 */
	private float _degrees=0;
	//上面的渐变颜色
	private int _backColor1=0xff4cb6d9;
	//下面的渐变颜色
	private int _backColor2=0xff217ebf;
	//聚焦时上面的渐变颜色
	private int _focusedBackColor1=0xfff6f6f6;
	//聚焦时下面的渐变颜色
	private int _focusedBackColor2=0xffdedede;
	/**
	 * Has no alpha byte, so it is fully transparent until reloadStyle replaces it.
	 */
	private int _textBackColor=0xffffff;
	private int _textColor=0xff606060;
	private int _textFocusedColor=0xffffffff;
	private Bitmap _icon;
	private Bitmap _pressedIcon;
	/**
	 * Created on the first onDraw from the measured size; its null check also gates creation of
	 * the paints.
	 */
	private RectF _rec;
	private Paint _paint1;
	private Paint _paint2;
	private Paint _paint3;
	private AttributeSet _attrs;
	//点击状态
	private boolean _isPressed=false;
	/**
	 * Set from outside to make the button draw as pressed without a touch.
	 */
	private boolean _isSelecting=false;
	
	/**
	 * attrs must be non-null. ic_launcher is the lookup default, so an attribute that is absent
	 * (or points at ic_launcher) leaves the bitmap null.
	 */
	public ButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		_attrs=attrs;
		// A transparent background, so only what onDraw paints is visible.
		setBackgroundColor(0x00ffffff);
		_resourceId = attrs.getAttributeResourceValue(namespace, "icon", R.drawable.ic_launcher);
		if (_resourceId != R.drawable.ic_launcher) {
			_icon = BitmapFactory.decodeResource(getResources(), _resourceId);
		}
		_resourceId = attrs.getAttributeResourceValue(namespace, "pressedIcon", R.drawable.ic_launcher);
		if (_resourceId != R.drawable.ic_launcher) {
			_pressedIcon = BitmapFactory.decodeResource(getResources(), _resourceId);
		}
		// 0 draws a square gradient, 1 a radial glow; any other value draws no background.
		_buttonStyle = attrs.getAttributeIntValue(namespace, "buttonStyle", 0);
		
		// A later setOnTouchListener call would replace this and stop press tracking; extra
		// handling belongs in OtherTouchListener.
		this.setOnTouchListener(listener);
	}
	
	/** 
	 * 更换样式
	 * @param attrsId
	 */
	@SuppressLint("Recycle")
	public void reloadStyle(int[] attrsId)
	{
		// Resolved against the original XML attrs. Indices 1 to 3 give the text, text-background
		// and pressed-text colours, index 0 is not read, and absent entries become 0.
		TypedArray array=getContext().obtainStyledAttributes(_attrs,attrsId);
		_textColor=array.getColor(1, 0);
		_textBackColor=array.getColor(2, 0);
		_textFocusedColor=array.getColor(3, 0);
		invalidate();
	}
	
	public void setDegrees(float degrees) {
		this._degrees=degrees;
		invalidate();
	}
	
	public float getDegrees() {
		return _degrees;
	}
	
	public void setIsSelecting(boolean value){
		this._isSelecting=value;
		invalidate();
	}
	
	//是否点击
	private boolean isPressedByScreen() {
		// Any one of focus, an active touch or the selecting flag makes the button draw as
		// pressed.
		return isFocused() || _isPressed || _isSelecting;
	}
	
	//测量文字的高度
	private int measureTextHeight() {
		// Approximates the text line height as the text size plus 12 px padding.
		return (int) getTextSize()+12;
	}
	
	//测量文字的宽度
	private int measureTextWidth() {
		// Uses _paint3, so it only works after onDraw has created the paints. The sum is truncated
		// at each step, so widths 10.6 and 10.6 give 10, then 20.
		String textValue=getText().toString();
		int len = textValue.length();
		float[] widths = new float[len];
		_paint3.setTextSize(getTextSize());
		_paint3.setTypeface(getTypeface());
		_paint3.getTextWidths(textValue, widths);
		int textWidth = 0;
		for(int j=0;j<widths.length;j++){
			textWidth=(int)(textWidth+widths[j]);
		}
		return textWidth;
	}
	
	//在屏幕上绘图
	@Override
	protected void onDraw(Canvas canvas) {
		// An UnsupportedOperationException abandons the rest of this frame without drawing it.
		try {
			if (_rec == null) {
				_paint1 = new Paint();
				_paint2 = new Paint();
				_paint3 = new Paint();
				_rec = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
			}
			//旋转
			if(_degrees!=0){
				// Applies to every draw that follows in this frame.
				canvas.rotate(_degrees, getWidth()/2, getHeight()/2);
			}
			//画背景
			drawBackground(canvas);
			//画图标
			drawIcon(canvas);
			//画文字背景
			drawTextBackground(canvas);
			//画文字
			drawText(canvas);
		} catch (UnsupportedOperationException e) {
		}
	}
	
	//画背景
	private void drawBackground(Canvas canvas){
		// Clears the shader and colour left from the previous frame.
		_paint1.reset();
        _paint1.setAntiAlias(true);
        switch (_buttonStyle) {
		// When pressed, the gradient runs from 0xff4cb6d9 to 0xff217ebf top to bottom; otherwise
		// it runs through the light greys.
		case 0:
			//方形渐变背景
	        LinearGradient lg = new LinearGradient(0, 0, 0, _rec.height(), isPressedByScreen() ? _backColor1
					: _focusedBackColor1, isPressedByScreen() ? _backColor2 : _focusedBackColor2,
					Shader.TileMode.CLAMP);
	        _paint1.setColor(0xffffffff);
			_paint1.setShader(lg);
			canvas.drawRect(_rec, _paint1);
			break;
		case 1:
			//圆形径向渐变背景
			if (!isPressedByScreen()) {
				RadialGradient rg = new RadialGradient(_rec.width() / 2,
						_rec.height() / 2, _rec.width() / 2.5f, 0xc8ffffff,
						0x00ffffff, Shader.TileMode.CLAMP);

				_paint1.setColor(0xffffffff);
				_paint1.setShader(rg);
				canvas.drawCircle(_rec.width() / 2, _rec.height() / 2, _rec.width() / 2,
						_paint1);
			}
			break;
		}
	}
	
	//画图标
	private void drawIcon(Canvas canvas){
		if (_icon != null) {
            int textHeight=measureTextHeight();
            // The icon is centred horizontally and vertically within the space left above the
            // text. With height 100, text size 24 (height 36) and a 40 px icon, the top is
            // (100-36-40)/2 = 12.
            int iconLeft = (getMeasuredWidth() - _icon.getWidth()) / 2;
			int iconTop = (getMeasuredHeight() - textHeight - _icon.getHeight()) / 2;
			canvas.drawBitmap(isPressedByScreen() && _pressedIcon != null ? _pressedIcon : _icon, iconLeft, iconTop,
					null);
		}
	}
	
	//画文字背景
	private void drawTextBackground(Canvas canvas){
		// Only square-style buttons get a text backdrop.
		if (_buttonStyle == 0) {
			// 字体背景
			int iconHeight = _icon == null ? 0 : _icon.getHeight();
			_paint2.reset();
			_paint2.setAntiAlias(true);
			_paint2.setColor(_textBackColor);
			int sRectTop = (getMeasuredHeight() - measureTextHeight() - iconHeight) / 2;
			// This places the backdrop below the icon after a gap equal to the top margin:
			// 12*2+40+2 = 66 in the example above. The bottom term cancels to height-4, and the
			// sides pad the text width by 5 px.
			int lpRectTop = sRectTop * 2 + iconHeight + 2;
			int charWidth=measureTextWidth();
			int charLeft = (getMeasuredWidth() - charWidth) / 2;
			RectF textRec = new RectF(charLeft - 5, lpRectTop,
					getMeasuredWidth() - charLeft + 5, getMeasuredHeight()
							+ lpRectTop - lpRectTop - 4);
			canvas.drawRoundRect(textRec, 6, 6, _paint2);
		}
	}
	
	//画文字
	private void drawText(Canvas canvas){
		//文字
		int iconHeight = _icon == null ? 0 : _icon.getHeight();
		// The reset clears the size and typeface, but measureTextWidth below sets them again on
		// this same paint before the text is drawn.
		_paint3.reset();
		_paint3.setAntiAlias(true);
		_paint3.setColor(isPressedByScreen() ? _textFocusedColor : _textColor);
		// 中间位置Top
		int sRectTop = (getMeasuredHeight() - measureTextHeight() - iconHeight) / 2;
		// 最终位置Top
		int lpRectTop = sRectTop * 2 + iconHeight + 2;
		// 左边界
		int txtLeft = (getMeasuredWidth() - measureTextWidth()) / 2;
		// 右边界
		RectF _rec1 = new RectF(txtLeft - 5, lpRectTop, getMeasuredWidth()
				- txtLeft + 5, getMeasuredHeight() + lpRectTop - lpRectTop - 4);
		// The baseline sits at height-14, which is 10 px above the backdrop bottom.
		canvas.drawText(getText().toString(), txtLeft,
				_rec1.bottom - 10, _paint3);
	}
	
	// 设置图标
	public void setIcon(Bitmap value){
		_icon = value;
		invalidate();
	}
	
	public void setIcon(int resourceId){
		// Replaces any icon that came from XML.
		_icon = BitmapFactory.decodeResource(getResources(), resourceId);
		invalidate();
	}
	
	//点击的监听器
	public OnTouchListener listener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only down, up and cancel change the pressed flag; moves leave it as it is.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_isPressed = event.getAction()==MotionEvent.ACTION_DOWN;
				invalidate();
				break;
			}
			if(OtherTouchListener!=null){
				OtherTouchListener.onTouch(v, event);
			}
			// Returns false so the Button keeps its normal handling, such as clicks;
			// OtherTouchListener's result is ignored.
			return false;
		}
	};
	/**
	 * Receives every touch event after the press flag has been updated.
	 */
	public OnTouchListener OtherTouchListener;

}
