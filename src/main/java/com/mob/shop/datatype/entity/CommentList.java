/*
 * Holds one page of review summary data: the praise rate as text, the totals, the per-star counts
 * and the review list. The per-star counts are stored keyed by the string form of each star value
 * and converted to and from CommentStarts in the accessors.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.CommentStarts;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评论列表实体类
 */
public class CommentList extends BaseEntity {

	private String praiseRate; // 好评率
	private int count; // 总的评论数量
	private int picCommentCount; // 带图片的评论数目
	/**
	 * Keys are the decimal text of CommentStarts.getValue(), as written by setCountByStars.
	 */
	private HashMap<String, Integer> countByStars; // 各个评价星级的评论数量
	private ArrayList<Comment> list; // 评论实体类对象集合

	public String getPraiseRate() {
		return praiseRate;
	}

	public void setPraiseRate(String praiseRate) {
		this.praiseRate = praiseRate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPicCommentCount() {
		return picCommentCount;
	}

	public void setPicCommentCount(int picCommentCount) {
		this.picCommentCount = picCommentCount;
	}

	/**
	 * Builds a new CommentStarts-keyed map on each call by parsing every key as an int, so key "5"
	 * becomes CommentStarts.valueOf(5). Returns null when the field is null or empty, and a
	 * non-numeric key makes Integer.valueOf throw.
	 */
	public HashMap<CommentStarts, Integer> getCountByStars() {
		if (countByStars != null && !countByStars.isEmpty()) {
			HashMap<CommentStarts, Integer> map = new HashMap<CommentStarts, Integer>();
			for (String starts : countByStars.keySet()) {
				map.put(CommentStarts.valueOf(Integer.valueOf(starts)), countByStars
						.get(starts));
			}
			return map;
		}
		return null;
	}

	/**
	 * A null argument stores null; an empty map stores an empty map, which the getter then reports
	 * as null.
	 */
	public void setCountByStars(HashMap<CommentStarts, Integer> countByStars) {
		HashMap<String, Integer> map = null;
		if (countByStars != null) {
			map = new HashMap<String, Integer>();
			for (CommentStarts starts : countByStars.keySet()) {
				map.put(String.valueOf(starts.getValue()), countByStars.get(starts));
			}
		}
		this.countByStars = map;
	}

	public ArrayList<Comment> getList() {
		return list;
	}

	public void setList(ArrayList<Comment> list) {
		this.list = list;
	}

}
