/*
 * Empty gateway screen class with no fields or methods.
 */
package com.telririo.ipcam.activity.gateway;

public class BrandChoiseActivity {}
