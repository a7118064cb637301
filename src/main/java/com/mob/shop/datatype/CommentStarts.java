/*
 * Review star ratings from one to five, each carrying its int code. valueOf(int) finds a constant
 * by scanning values() for a matching code.
 */
package com.mob.shop.datatype;

/**
 * 评价星级
 */
public enum CommentStarts implements EnumType {
    ONE(1),TWO(2),THREE(3),FOUR(4),FIVE(5);
    private int value;

    CommentStarts(int value){
        this.value=value;
    }

    /**
     * Unknown codes give null.
     */
    public static CommentStarts valueOf(int value) {
        // The int overload sits beside the enum's built-in valueOf(String). For example,
        // valueOf(3) returns THREE, and 0 or 6 run past the loop.
        for (CommentStarts starts : values()) {
            if (starts.value == value) {
                return starts;
            }
        }
        return null;
    }

    public int getValue(){
        return this.value;
    }
}
