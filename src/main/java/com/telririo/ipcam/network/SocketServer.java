/*
 * Declares an empty class with no fields or methods.
 */
package com.telririo.ipcam.network;

public class SocketServer {
}
