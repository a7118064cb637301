/*
 * Item-click callback that carries only the clicked position.
 */
package com.telririo.ipcam.inter;

public interface RecyleSceneOnItemClick {
    void itemClick(int position);
}
