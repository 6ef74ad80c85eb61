/*
 * Immutable pair read from a download_url row: the full URL kept in image_html_path, and the
 * screen id as text. Status, schedule and download id are not carried.
 */
package com.voolsy.screen.model.db;

/**
 * A stored download row: the file's URL and the screen it belongs to.
 */
public class DownloadURL {
    private final String image_html_path;
    private final String accountDeviceScreensId;

    public DownloadURL(String image_html_path, String accountDeviceScreensId) {
        this.image_html_path = image_html_path;
        this.accountDeviceScreensId = accountDeviceScreensId;
    }

    public String getImage_html_path() {
        return image_html_path;
    }

    public String getAccountDeviceScreensId() {
        return accountDeviceScreensId;
    }
}
