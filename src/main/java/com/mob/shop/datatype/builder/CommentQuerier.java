/*
 * Holds the paging values plus the product and filters for a comment listing. The level, star and
 * picture filters are never checked and may stay null; only productId is validated.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.CommentLevel;
import com.mob.shop.datatype.CommentPic;
import com.mob.shop.datatype.CommentStarts;

/**
 * 获取评论列表
 *
 */
public class CommentQuerier extends PagingBuilder {
    public long productId;
    public CommentLevel level;
    public CommentStarts commentStars;
    public CommentPic havePicture;

    public CommentQuerier() {
    }

    public CommentQuerier(int pageNo, int pageSize, long productId, CommentLevel level, CommentStarts commentStars, CommentPic havePicture) {
        super(pageNo, pageSize);
        this.productId = productId;
        this.level = level;
        this.commentStars = commentStars;
        this.havePicture = havePicture;
    }

    @Override
    public boolean checkRequired() {
        // The paging requirements come unchanged from PagingBuilder; this class adds none of its
        // own.
        return super.checkRequired();
    }

    @Override
    public boolean checkLegality() {
        // A productId of 0, the default after the empty constructor, fails here.
        return productId>0L;
    }
}
