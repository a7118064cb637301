// Stand-in for the com.mob shop SDK's answer callback (the maker's closed SDK): the shop server's
// answer to one request, or its failure.
package com.mob.shop;

public class OperationCallback<T> {

    public void onSuccess(T data) {
    }

    public void onFailed(Throwable t) {
    }
}
