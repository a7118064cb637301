package com.telririo.ipcamlibrary.logger;

/**
 * A Printer's settings, which init and getSettings give back to adjust further.
 */
public class Settings {
}
