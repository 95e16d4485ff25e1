package com.telraria.app.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**支持根据屏幕宽度按比例进行布局的工具类
 */
public class DisplayTool {

	/** 输入上下文和dp值输出px值
	 * @param context
	 * @param val dp值
	 * @return px值
	 */
	public static int dp2px(Context context,int val){
		// A null context gives 0 instead of an exception; px2dp has no such check.
		if(context==null){ return 0; }
		// The product is truncated, not rounded. For example, 15 dp at density 1.5 gives 22 px,
		// not 23.
		return (int)(val * (context.getResources().getDisplayMetrics().density));
	}
	
	/** 输入上下文和px转为dp
	 * @param context
	 * @param val px值
	 * @return dp值
	 */
	public static int px2dp(Context context,int val){
		return (int)( val / (context.getResources().getDisplayMetrics().density));
	}
	
	/** 获得手机屏幕宽度
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context){
		if(context==null){ return 0; }
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/** 获得手机屏幕高度
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context){
		if(context==null){ return 0; }
		return context.getResources().getDisplayMetrics().heightPixels;
	}
	
	/** 实际屏宽与基准屏宽的比例
	 * @param basicScreenW 基准屏宽度
	 * @param screenW 本手机实际屏宽度
	 * @return screenW / basicScreenW
	 */
	public static float getScreenRatio(int basicScreenW, int screenW){
		// A basicScreenW of 0 gives Infinity or NaN here instead of an exception. For example, 720
		// over 360 gives 2.0.
		return ((screenW*1.0f) / (basicScreenW*1.0f));
	}
	
	/** 返回外部传入的UI控件按比例计算后在相应设备实际的宽度
	 * @param basicViewW 参照尺寸的View宽度
	 * @param basicScreenW 基准屏宽度
	 * @param screenW 本手机实际屏宽度
	 * @return 一个结果，基于参照尺寸的View宽度
	 */
	public static int getDisplayWidth(int basicViewW, int basicScreenW, int screenW){
		// Truncated after scaling. For example, a 100 px view designed for 360 on a 1080 screen
		// becomes 300.
		return (int) (basicViewW * getScreenRatio(basicScreenW, screenW));
	}
	
	/** 返回外部传入的UI控件按比例计算后在相应设备实际的高度
	 * @param basicViewH 参照尺寸的View高度
	 * @param basicScreenW 基准屏宽度
	 * @param screenW 本手机实际屏宽度
	 * @return
	 */
	public static int getDisplayHeight(int basicViewH, int basicScreenW, int screenW){
		// Height is scaled by the width ratio, so the view keeps its aspect ratio whatever the
		// screen height.
		return (int) (basicViewH * getScreenRatio(basicScreenW, screenW));
	}
	
	/*设置指定context下View的尺寸*/
	public static void setViewDimension(Context context, View view, int basicViewW, int basicViewH, int basicScreenW){
		// This returns quietly on a null context, but a view with no LayoutParams yet still throws
		// on the next line.
		if(context==null){return;}
		
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = getDisplayWidth(basicViewW, basicScreenW, getScreenWidth(context));
		params.height = getDisplayHeight(basicViewH, basicScreenW, getScreenWidth(context));
		view.setLayoutParams(params);
	}
	
	/*非常不建议用此方法,可维护性差*/
	public static void setViewDimension(View view, int basicViewW, int basicViewH, int basicScreenW, int screenW){
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = getDisplayWidth(basicViewW, basicScreenW, screenW);
		params.height = getDisplayHeight(basicViewH, basicScreenW, screenW);
		view.setLayoutParams(params);
	}
	
}
