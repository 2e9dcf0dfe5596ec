/*
 * Holds one splash entry, with Gson reading finishdownload through a custom boolean adapter. The
 * entry has show counts, a start and end date, the image and jump targets, and a download flag.
 * The local image file name is derived from the image URL.
 */
package com.taltenia.GongMing.UI.Activity.Launch;

import com.google.gson.annotations.JsonAdapter;
import com.taltenia.GongMing.Utils.FileUtils;
import com.taltenia.GongMing.Utils.StringUtils;

import java.util.Date;

import bramenix.kyle.library_third.gson.BooleanTypeAdapter;

/**
 * 用于数据保存的数据格式类
 *
 */
public class SplashItem {

    public static final String SaveDir = FileUtils.getSplashSavedDir();

    public String splashid;
    public int showtimes;
    public int hasshowtimes;
    public Date starttime;
    public String imageurl;
    public String jumpurl;
    public String jumptext;
    public Date endtime;

    @JsonAdapter(BooleanTypeAdapter.class)
    public boolean finishdownload;

    public String getImageSavePath() {
        String url = imageurl;

        if (url == null) {
            return null;
        }

        // Naming the file by the MD5 of the URL makes the same URL always map to the same file in
        // the shared splash directory.
        String md5Val = StringUtils.md5(url, null);
        return SaveDir + md5Val;
    }

    public boolean needShow(Date curDate) {
        // Both date checks are strict, so an instant exactly equal to starttime or endtime does
        // not show. The entry also stops once hasshowtimes reaches showtimes.
        return hasshowtimes < showtimes && curDate.after(starttime) && curDate.before(endtime);
    }

    /**
     * Checks only the end date against the current time. Unlike needShow, it ignores the show
     * counts and the start date.
     */
    public boolean isExpirated() {
        Date currentDate = new Date();
        if (currentDate.after(endtime)) {
            return true;
        }
        return false;
    }
}
