/*
 * Holds the data of one review of a bought item: which order line and commodity it belongs to, the
 * star rating, the text, any images and whether it is posted anonymously. Each accessor reads or
 * replaces one field with no checks, so unset fields stay at their defaults: 0 for the ids, false
 * for anonymity and null otherwise.
 */
package com.mob.shop.datatype.entity;

import com.mob.shop.datatype.CommentStarts;

import java.util.ArrayList;

/**
 * 评论基础实体类
 */
public class BaseComment extends BaseEntity {

	private long orderCommodityId; // 订单商品ID
	private long commodityId; // 商品ID
	// 评价星级
	private CommentStarts commentStars;
	private String comment; // 评价内容
	/**
	 * The setter stores the caller's list itself, not a copy, so later changes to that list show
	 * through the getter.
	 */
	private ArrayList<ImgUrl> commentImgUrls; // 评价图片链接集合
	private boolean anonymity; // 是否匿名评价

	public long getOrderCommodityId() {
		return orderCommodityId;
	}

	public void setOrderCommodityId(long orderCommodityId) {
		this.orderCommodityId = orderCommodityId;
	}

	public long getCommodityId() {
		return commodityId;
	}

	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public CommentStarts getCommentStars() {
		return commentStars;
	}

	public void setCommentStars(CommentStarts commentStars) {
		this.commentStars = commentStars;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public ArrayList<ImgUrl> getCommentImgUrls() {
		return commentImgUrls;
	}

	public void setCommentImgUrls(ArrayList<ImgUrl> commentImgUrls) {
		this.commentImgUrls = commentImgUrls;
	}

	public boolean isAnonymity() {
		return anonymity;
	}

	public void setAnonymity(boolean anonymity) {
		this.anonymity = anonymity;
	}

}
