/*
 * Three load states: in progress, succeeded and failed.
 */
package com.beltetra.mp3.downloader.enums;

public enum LoadStateEnum {
    LOADING,
    LOAD_SUCCESS,
    LOAD_FAIL
}
