/*
 * Holds an image link with its pixel width and height. When it is built from a src and no positive
 * size, the size is read from a "/<width>_<height>" segment in the path.
 */
package com.mob.shop.datatype.entity;

import android.text.TextUtils;

import com.mob.shop.biz.ShopLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图片连接实体类
 */
public class ImgUrl extends BaseEntity {

	private String src; // 图片资源路径
	private int width;
	private int height;

	public ImgUrl() {}

	public ImgUrl(String src) {
		this(src, 0, 0);
	}

	/**
	 * parseWidthHeight runs after the fields are set, so it parses only when both given sizes are
	 * 0 or below; the one-argument constructor passes 0, 0, and the no-argument one never parses.
	 */
	public ImgUrl(String src, int width, int height) {
		this.src = src;
		this.width = width;
		this.height = height;
		this.parseWidthHeight();
	}

	public String getSrc() {
		return src;
	}

	/**
	 * Changing src later does not recompute width or height.
	 */
	public void setSrc(String src) {
		this.src = src;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	private void parseWidthHeight() {
		if (!TextUtils.isEmpty(src) && width <= 0 && height <= 0) {
			try {
				// Finds the first slash followed by digits, an underscore and more digits:
				// "/img/300_200.jpg" matches "/300_200", giving width 300 and height 200. With no
				// match, both keep their given values.
				String regex = "/\\d{1,}_\\d{1,}";
				Pattern p = Pattern.compile(regex);
				Matcher m = p.matcher(src);
				if (m.find()) {
					String match = m.group();
					width = Integer.valueOf(
							match.substring(1, match.indexOf("_")));
					height = Integer.valueOf(
							match.substring(match.indexOf("_") + 1));
				}
			} catch (Throwable t) {
				ShopLog.getInstance().w(t);
			}
		}
	}

}
