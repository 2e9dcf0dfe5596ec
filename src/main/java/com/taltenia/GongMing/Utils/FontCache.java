/*
 * Loads Android Typeface objects by font name and keeps them in one static map keyed by that name,
 * so a successfully loaded font is created once per process. getTypeface reads bundled fonts from
 * assets under htmlres. getTypeFaceFromLocalFile reads downloaded fonts from a file path and
 * passes names that YanFontManager lists as embedded on to getTypeface. Both methods share the
 * map, so a name cached by one is returned by the other.
 */
package com.taltenia.GongMing.Utils;

import android.content.Context;
import android.graphics.Typeface;

import com.taltenia.GongMing.Beans.YanFontItem;
import com.taltenia.GongMing.Beans.YanFontManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FontCache {
	public static final String Font_FZQK = "fzqkyuesong.TTF";
    public static final String Font_FZZX = "fzzxhjt.ttf";
    public static final String Font_FZSONG = "fzsy.ttf";
	public static final String Font_FZKaiTi = "FZKTK.TTF";
	public static final String Font_FZSHUSONG = "fzss.ttf";
	public static final String Font_FZSuKai = "fzsx.ttf";
	public static final String Font_SansLight = "sans-serif-light";

	/**
	 * Excludes Font_FZKaiTi and Font_SansLight.
	 */
	public static final List<String> fontList = Arrays.asList(Font_FZQK,
			Font_FZZX,
			Font_FZSONG,
			Font_FZSHUSONG,
			Font_FZSuKai);

	private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	public static Typeface getTypeface(String fontname, Context context) {

		if(fontname==null)
			return Typeface.DEFAULT;

	    Typeface typeface = fontCache.get(fontname);

	    // These two names resolve to the default typeface and are never loaded or cached.
	    if (fontname.equals(Font_FZZX)||fontname.equals(Font_SansLight)) {
	        typeface = Typeface.DEFAULT;
	    } else {
	        if (typeface == null) {
				try {
					String assetPath = fontname;
					// Names that already start with htmlres are used as the asset path unchanged.
					if (!fontname.startsWith("htmlres")) {
						assetPath = "htmlres/" + fontname;
					}
					typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
				}catch (Exception e){
					// A failed load returns null rather than the default and caches nothing, so
					// the next call tries again.
					return null;
				}

	            fontCache.put(fontname, typeface);
	        }
	    
	    }
	    
	    if(typeface==null)
	    {
	    	typeface = Typeface.DEFAULT;
	    }
	    
	    return typeface;
	}

	public static Typeface getTypeFaceFromLocalFile(YanFontItem yanFontItem,Context context)
	{
		Typeface typeface = fontCache.get(yanFontItem.getFontname());
		if (typeface != null) {
			return typeface;
		}

		if(YanFontManager.INSTANCE.getEmbedFontNames().contains(yanFontItem.getFontname()))
		{
			return getTypeface(yanFontItem.getFontname(),context);
		}else{
		    try {
				typeface = Typeface.createFromFile(yanFontItem.localPath());//setting the font
			}catch (Exception e){
				// Returns null when loading throws; a null result without an exception falls back
				// to DEFAULT and is not cached.
				return null;
			}

			if(typeface !=null) {
				fontCache.put(yanFontItem.getFontname(), typeface);
			}else{
				typeface = Typeface.DEFAULT;
			}

			return typeface;
		}
	}
}
