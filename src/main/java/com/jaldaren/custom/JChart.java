/*
 * Draws a line chart on a transparent SurfaceView of how many friends' credit amounts fall on each
 * of five fixed levels. setData counts the entries of creditMoneyList that equal a value in
 * creditList and redraws. surfaceCreated draws again once the surface exists. drawChart depends on
 * viewWidth from onMeasure and viewMaxHeight from setViewHeight, and paints a baseline, level
 * labels, a polyline through the counts, vertical lines, count labels and dots.
 */
package com.jaldaren.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaldaren.R;
import com.jaldaren.entity.EntityFriendInfo;

public class JChart extends SurfaceView implements SurfaceHolder.Callback{
	private SurfaceHolder surfaceHolder;
	/**
	 * viewMaxHeight starts at 0 and must be set through setViewHeight before drawing;
	 * viewMinHeight is the lift in pixels of a zero-count point above the baseline.
	 */
	private int viewWidth = 0, viewMaxHeight = 0, viewMinHeight = 45;
	/**
	 * Parallel to creditList and creditLevel: slot j counts entries equal to creditList[j] and is
	 * drawn above label creditLevel[j].
	 */
	private int[] creditCount = new int[5];
	private String[] creditLevel = new String[]{"1千","5千","1万","3万","5万"};
	private String[] creditList = new String[]{"1000","5000","10000","30000","50000"};
	
	public JChart(Context context) {
		super(context);
		init();
	}

	public JChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public JChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Putting the surface on top with a transparent format lets the window behind it show
		// through any pixels the chart does not draw.
		setZOrderOnTop(true);  
		surfaceHolder.setFormat(PixelFormat.TRANSPARENT);  
	}
	
	public int getViewHeight() {
		return viewMaxHeight;
	}

	public void setViewHeight(int viewHeight) {
		this.viewMaxHeight = viewHeight;
	}

	/**
	 * Counts accumulate and are never reset, so calling setData twice with the same data doubles
	 * every point; only exact string matches count, so "1000" counts and "1000.0" does not.
	 */
	public void setData(EntityFriendInfo entityFriendInfo){
		for( int i=0; i<entityFriendInfo.creditMoneyList.size(); i++){
			for(int j=0; j<creditList.length; j++){
				if( entityFriendInfo.creditMoneyList.get(i).equals( creditList[j]))
					creditCount[j]++;
			}
		}
		// If the surface does not exist yet, lockCanvas returns null and the resulting exception
		// is swallowed; surfaceCreated draws later.
		drawChart();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		viewWidth = getMeasuredWidth();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		drawChart();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	private void drawChart(){
		Canvas canvas = null;
		try {
			synchronized (surfaceHolder) {
				// The baseline sits 60 pixels above the bottom, leaving room for the level labels
				// beneath it.
				float textHeightY = viewMaxHeight - 60;
				// Integer division splits the width into six slots; points sit at one to five
				// slots, e.g. width 600 puts them at x 100 to 500.
				float itemSpaceX = viewWidth/6;
				int textSize = 26, maxCount = 0;
				
				for( int i=0; i<creditCount.length; i++){
					if(creditCount[i]>maxCount)
						maxCount = creditCount[i];
				}
				
				canvas = surfaceHolder.lockCanvas();

				Paint paint = new Paint();
				paint.setAntiAlias(true);
				paint.setColor(Color.WHITE);
				
				//绘制外面X周基线
				canvas.drawLine(0, textHeightY, viewWidth, textHeightY+1, paint);
				
				//绘制X轴文字
				paint.setTextSize(textSize);
				for(int i=0; i<creditLevel.length; i++){
					// Subtracting the full text width makes each label end at its point's x.
					float textX = (i+1)*itemSpaceX - getTextWidth(creditLevel[i]);
					float textY = textHeightY + textSize + 9;
					canvas.drawText(creditLevel[i], textX, textY, paint);
				}
				
				//绘制折线
				Bitmap bitmap_dot = BitmapFactory.decodeResource(getResources(), R.drawable.icon_chart_dot);
				float startX = 0, startY = textHeightY - viewMinHeight,  stopX, stopY;
				for( int i=1; i<=creditCount.length; i++){
					// When maxCount is 0 the division gives a non-number, which the maxCount check
					// after it replaces. For a non-zero count, adding 45 back nets y = base -
					// base*count/max, clamped to 45: with base 340 and max 4, count 2 gives 170
					// and count 4 gives 45.
					stopY = textHeightY - viewMinHeight - textHeightY/maxCount*creditCount[i-1];
					if(maxCount==0) stopY = textHeightY - viewMinHeight;
					if(creditCount[i-1]!=0) stopY = stopY<=0?45:stopY+45;
					canvas.drawLine(startX, startY, i*itemSpaceX, stopY, paint);
					// After the fifth point, the line runs on to the right edge at the zero-count
					// height.
					if(creditCount.length==i){
						canvas.drawLine(i*itemSpaceX, stopY, viewWidth, textHeightY - viewMinHeight, paint);
					}
					startX = i*itemSpaceX;
					startY = stopY;
				}

				// The second pass repeats the y calculation to draw, for each level, a line up
				// from the baseline, the count 25 pixels above the point and a dot on the point.
				for( int i=0; i<creditCount.length; i++){
					startX = (i+1)*itemSpaceX;
					stopY = textHeightY - viewMinHeight - textHeightY/maxCount*creditCount[i];
					if(maxCount==0) stopY = textHeightY - viewMinHeight;
					stopX = startX+1;
					startY = textHeightY;
					if(creditCount[i]!=0) stopY = stopY<=0?45:stopY+45;
					
					//绘制竖线
					canvas.drawLine(startX, startY, stopX, stopY, paint);
					
					//绘制数字
					String tempText = creditCount[i] + "人";
					float textX = startX - getTextWidth(tempText)/2;
					float textY = stopY-25;
					canvas.drawText(tempText, textX, textY, paint);
					
					//绘制圆点
					float dotX = startX - bitmap_dot.getWidth()/2;
					float dotY = stopY - bitmap_dot.getWidth()/2;
					canvas.drawBitmap(bitmap_dot, dotX, dotY, paint);
				}
			}
		} catch (Exception e) {
		} finally {
			// The canvas is posted only if the lock succeeded, even when drawing threw partway.
			if (canvas != null) {
				surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	private float getTextWidth(String text){
		TextPaint textPaint = new TextPaint();
		// The size drawChart draws its text at.
		textPaint.setTextSize(26);
		return textPaint.measureText(text);
	}
}
