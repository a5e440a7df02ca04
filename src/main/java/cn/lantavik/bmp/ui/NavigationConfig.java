package cn.lantavik.bmp.ui;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面顶部导航栏配置
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface NavigationConfig {
	/** 是否显示导航栏 */
	boolean isShow() default true;

	/** 是否显示左侧返回 */
	boolean showLeft() default true;

	/** 是否显示右侧按钮 */
	boolean showRight() default false;

	int titleId() default -1;

	String titleValue() default "";

	int leftIconId() default -1;

	int rightIconId() default -1;

	String showLeftText() default "";

	int showLeftTextId() default -1;

	int showLeftIcon() default -1;

	String showRightText() default "";

	int showRightTextId() default -1;

	int showRightIcon() default -1;
}
