/*
 * Declares an empty class with no fields or methods.
 */
package com.beltetra.mp3.downloader.adapter;

public class SiteAdapter {
}
