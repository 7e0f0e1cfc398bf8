/*
 * Shows a four-button tab bar inflated from tabviewbuttons. Each tap is turned into a code from
 * 301 to 304 and passed to the callback set with setCustomCallBack.
 */
package com.example.sunstar.carviewcontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.example.sunstar.R;

public class TabView extends RelativeLayout {
	public RadioButton menu1;
	public RadioButton menu2;
	public RadioButton menu3;
	public RadioButton menu4;

	//----------------------------------------------------------------------------------------CALL BACL DELEGATE
	// 需要自己定义回调接口,其它地方定义对象
	private CustomCallBack customCallBack;
	public void setCustomCallBack(CustomCallBack customCallBack) {
		this.customCallBack = customCallBack;
	}

	public interface CustomCallBack {
		/**
		 * 当按钮被点击时调用
		 * @param code 点击按钮的位置
		 * 301 菜单1
		 * 302 菜单2
		 * 303 菜单3
		 * 304 菜单4
		 */
		void onclick(int code);
	}

	/**
	 * Inflates the layout and gives each of the four radio buttons its own listener instance; all
	 * instances share the same id switch.
	 */
	public TabView(Context context, AttributeSet attrs) {

		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.tabviewbuttons, this);

		menu1 = (RadioButton) findViewById(R.id.menu1);
		menu2 = (RadioButton) findViewById(R.id.menu2);
		menu3 = (RadioButton) findViewById(R.id.menu3);
		menu4 = (RadioButton) findViewById(R.id.menu4);

		//------------------------------------------------------------------------------注册监听
		menu1.setOnClickListener(new ButtomOnClickListener());
		menu2.setOnClickListener(new ButtomOnClickListener());
		menu3.setOnClickListener(new ButtomOnClickListener());
		menu4.setOnClickListener(new ButtomOnClickListener());
	}

	/**
	 * Inflates nothing, so the menu fields stay null and no listeners are registered.
	 */
	public TabView(Context context) {
		super(context);
	}
 	public class ButtomOnClickListener implements OnClickListener {

			@Override
		public void onClick(View v) {
			// setCustomCallBack must be called before the first tap, since the callback is invoked
			// without a null check; clicks from any other view id are ignored.
			switch (v.getId()) {
				case R.id.menu1:
					customCallBack.onclick(301);
					break;
				case R.id.menu2:
					customCallBack.onclick(302);
					break;
				case R.id.menu3:
					customCallBack.onclick(303);
					break;
				case R.id.menu4:
					customCallBack.onclick(304);
					break;
				default:
					break;
			}
		}
	}
}
