/*
 * Empty marker interface with no methods; implementing it only tags a class.
 */
package com.telririo.ipcam.autolayout.config;

public interface UseLandscape
{
}
