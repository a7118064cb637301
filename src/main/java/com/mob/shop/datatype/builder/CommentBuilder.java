/*
 * Carries an order id and the comments to submit for it. checkRequired needs a non-null, non-empty
 * comment list, and checkLegality needs a positive order id; the fields are public and may be set
 * after the empty constructor.
 */
package com.mob.shop.datatype.builder;

import com.mob.shop.datatype.entity.BaseComment;

import java.util.List;

/**
 * 创建评价
 */
public class CommentBuilder extends BaseBuilder {

    public long orderId;
    public List<BaseComment> commentList;

    public CommentBuilder() {
    }

    public CommentBuilder(long orderId, List<BaseComment> commentList) {
        this.orderId = orderId;
        this.commentList = commentList;
    }

    @Override
    public boolean checkRequired() {
        return commentList != null && commentList.size() != 0;
    }

    @Override
    public boolean checkLegality() {
        return orderId > 0L;
    }
}
