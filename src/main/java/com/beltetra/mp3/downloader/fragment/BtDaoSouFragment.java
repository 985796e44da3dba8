/*
 * Declares an empty class with no fields or methods.
 */
package com.beltetra.mp3.downloader.fragment;

public class BtDaoSouFragment {
}
