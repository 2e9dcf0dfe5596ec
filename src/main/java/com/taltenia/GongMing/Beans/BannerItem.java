/*
 * Banner data: an image URL and a jump URL that keys dismissals.
 */
package com.taltenia.GongMing.Beans;

public class BannerItem {
    public String imageurl;
    public String jumpurl;
}
