/*
 * A HorizontalScrollView with the constructor used by layout inflation and no behaviour of its
 * own.
 */
package cn.dornerix.android.e3531710.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 工具栏的横向滚动容器
 */
public class MyScrollView extends HorizontalScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
