package com.taltenia.GongMing.UI.Component;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.taltenia.GongMing.App.BaseApplication;
import com.taltenia.GongMing.Beans.BaseTextCard;
import com.taltenia.GongMing.Beans.CMDManager;
import com.taltenia.GongMing.Beans.PlayNextMusicEvent;
import com.taltenia.GongMing.Beans.SkinInterface;
import com.taltenia.GongMing.Beans.TextCardLayoutType;
import com.taltenia.GongMing.Beans.YYCardHtmlManager;
import com.taltenia.GongMing.Beans.YYMusicManager;
import com.taltenia.GongMing.Beans.YYMusicManagerKt;
import com.taltenia.GongMing.Beans.YYOpenApi;
import com.taltenia.GongMing.Beans.YYSceneManager;
import com.taltenia.GongMing.Beans.YanNightModeManager;
import com.taltenia.GongMing.Beans.YanNightModeManagerKt;
import com.taltenia.GongMing.R;
import com.taltenia.GongMing.UI.Activity.Setting.YYFontSizeManager;
import com.taltenia.GongMing.Utils.ImageUtils;
import com.taltenia.GongMing.Utils.LogUtils;
import com.taltenia.GongMing.Utils.SPUtils;
import com.taltenia.GongMing.Utils.UIUtils;
import com.taltenia.GongMing.Utils.YYAnimationUtilsKt;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;

import bramenix.kyle.library_third.GlideApp;
import bramenix.kyle.library_third.context.ContextUtils;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBottomPosCallback;
import zhy.com.highlight.shape.CircleLightShape;

public class TextCardView extends LinearLayout implements SkinInterface {

    /**
     * Detail-mode height ratio for top-image type 1, applied to the rect image width; a 1020 px
     * wide image gets (int)(1020 × 0.5625) = 573 px.
     */
    public static final float DetailRectImageHeightRatio = 0.5625f; // 9:16
    public static final float RoundImageAreaHeightRatio = 0.5f;
    /**
     * Non-detail rect image height as a share of UIUtils.textCardWidth; a 1000 px card gives a 560
     * px image.
     */
    private static final float RectImageAreaHeightRatio = 0.56f;
    /**
     * Static and shared by every card. Each commonInit overwrites it from CMD_WebJSPro and forces
     * 100 below Lollipop. injectJS waits until webViewProgress reaches this value.
     */
    private static int WebFinishProgress = 90;
    /**
     * Set by fillData, and separate from isDetailStyle. It picks top-image sizes, the jump-button
     * rule and which regions let touches through.
     */
    private boolean isDetailMode;
    /**
     * Rotation animator on the play button while music downloads; cancelDownloadingAni resets it
     * and sets it back to null.
     */
    private ObjectAnimator downloadingAnimator;

    private static final float RoundImageTopMargin = UIUtils.dip2Px(10);
    private static final int DetailRoundImageTopMargin = UIUtils.dip2Px(48);
    /**
     * 144 × ceil(density), rounded to the nearest int; density 2.75 gives 3 × 144 = 432 px. It is
     * static, so the cap and CMD override applied in commonInit carry over to later instances.
     */
    private static int DetailRoundImageWidth = (int) (Math.ceil(UIUtils.density) * 144 + 0.5);
    private static final int DetailRectImageTopMargin = UIUtils.dip2Px(10);
    private int detailTextCardFontSize;


    /**
     * It is added to this layout with MATCH_PARENT params in commonInit, and its params are later
     * rewritten by the style setters.
     */
    public View view; // 这个view是 TextCard的最外围View
    /**
     * Pixel width given to fillData; 0 until then. It is converted to dp for the page config, and
     * the type 66 sizing falls back to screen or card width while it is not positive.
     */
    private int webviewWidth;
    /**
     * Null until fillData. refreshWebViewBg, updateJumpButton, onClickMusicButton and others
     * dereference it, so fillData must run before them.
     */
    public BaseTextCard textCard;

    public BaseWebView webView;
    public RoundImageView roundImageView;
    public ImageView rectImageView;
    public ViewGroup mainBgWrapView;
    public ImageView fullImageView;
    public View fullImageViewMask;

    public ViewGroup webViewWrapperView;
    public TextView jumpButton;
    public ImageView playButton;
    public TextCardViewInterface listener;
    public Button neteaseButton;

    public static interface TextCardViewInterface {
        /**
         * Called from injectJS's evaluation callback when the injected script returns the value
         * "100".
         */
        void onDetailJsFinish();
    }

    private String injectedJs;
    /**
     * Last load progress from the chrome client, 0 to 100; compared with WebFinishProgress before
     * injecting.
     */
    public int webViewProgress;
    /**
     * Pending script built by updateWebViewContent. Null means nothing is pending, and injectJS
     * clears it after evaluation so later progress callbacks don't run it again.
     */
    public String toDoInjectJs;
    /**
     * Null defers to the global night mode; true or false overrides it for this card only.
     */
    public Boolean customNight = null;
    /**
     * True for detail style; lets refreshWebViewBg use the layout type's colour pattern
     * background.
     */
    public Boolean showColorPattern = false;

    public YYMusicProgressBar seekBar;

    public ImageView loopButton;
    public ImageView nextButton;
    public TextView musicDescriptionLabel;
    public TextView quoteLabel;
    /**
     * When true, every fillData attempts showTopImageHint, which itself shows the hint at most
     * once.
     */
    public boolean needShowTopImageEditHint = false;
    private HighLight mTopImageHightLightView;
    /**
     * SPUtils flag key; showTopImageHint stores it as true, and after that the crop hint never
     * shows again.
     */
    private final String TopImageCropHintKey = "HSH_DetailTopCrop_2";
    private int shortTextCardFontSize;


    /**
     * Resolves night mode: the per-card override wins, else YanNightModeManager decides. Every
     * skin, background and config decision here goes through it.
     */
    private boolean realNight() {
        if (customNight != null) {
            return customNight;
        }
        return YanNightModeManager.INSTANCE.isNight();
    }

    /**
     * Set from XML attributes or by newDetailTextCardView. commonInit reads them to choose a
     * layout, so they must be set before it runs.
     */
    public boolean isVerticalStyle;
    public boolean isDetailStyle;


    public TextCardView(Context context) {
        super(context);
        commonInit(context);
    }

    /**
     * XML constructor: reads the two style flags before commonInit because commonInit branches on
     * them.
     */
    public TextCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = UIUtils.getContext().obtainStyledAttributes(attrs, R.styleable.TextCardView);

        // Index 1 is read as the vertical flag and index 0 as the detail flag, following the
        // attribute order of R.styleable.TextCardView.
        isVerticalStyle = typedArray.getBoolean(1, false);
        isDetailStyle = typedArray.getBoolean(0, false);

        typedArray.recycle();
        commonInit(context);

    }

    /**
     * The one-argument constructor runs commonInit with both flags false, so the detail layout is
     * skipped there. This factory sets the flag afterwards and reapplies detail layout, skin and
     * page load. With hasBgImage false the view stays in plain style.
     */
    public static TextCardView newDetailTextCardView(Context context, boolean hasBgImage) {
        TextCardView textCardView = new TextCardView(context);
        textCardView.isDetailStyle = hasBgImage;

        if (textCardView.isDetailStyle) {
            textCardView.showColorPattern = true;
            textCardView.setDetailStype();

            textCardView.refreshSkin();
            textCardView.loadPage();
        }

        return textCardView;
    }

    /**
     * Order matters: inflate and find views, wire listeners, addView, set up the WebView, then
     * apply styles and load the page. The style setters read the layout params that addView gives
     * the root view.
     */
    public void commonInit(final Context context) {
        WebFinishProgress = CMDManager.getSharedInstance().integerValueForCMD("CMD_WebJSPro", WebFinishProgress);
        // Cap at 43% of screen width; on a 1080 px screen the cap is 464 px, so a 432 px width is
        // kept. The CMD value below may still replace it.
        if (DetailRoundImageWidth > (UIUtils.screenWidth * 0.43f)) {
            DetailRoundImageWidth = (int) (UIUtils.screenWidth * 0.43f);
        }
        DetailRoundImageWidth = CMDManager.getSharedInstance().integerValueForCMD("CMD_DRIWid", DetailRoundImageWidth);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebFinishProgress = 100;
        }

        //配置字体大小
        shortTextCardFontSize = CMDManager.getSharedInstance().integerValueForCMD("CMD_ShortFontSize", 13);
        detailTextCardFontSize = CMDManager.getSharedInstance().integerValueForCMD("CMD_DetailFontSize", 14);

        //layout textcard
        view = LayoutInflater.from(context).inflate(R.layout.ui_textcard, null);
        webView = view.findViewById(R.id.textCardWebView);

        roundImageView = view.findViewById(R.id.textCardRoundImageView);
        rectImageView = view.findViewById(R.id.textCardRectImageView);
        mainBgWrapView = view.findViewById(R.id.textCardBgWrapView);
        fullImageView = view.findViewById(R.id.textCardFullBgImage);
        fullImageViewMask = view.findViewById(R.id.textCardFullBgImageMask);
        webViewWrapperView = view.findViewById(R.id.textCardWebViewWrapperView);

        jumpButton = view.findViewById(R.id.textcard_jump_button);
        playButton = view.findViewById(R.id.textcard_play_button);

        loopButton = view.findViewById(R.id.textcard_loop);
        nextButton = view.findViewById(R.id.textcard_next_music);
        seekBar = view.findViewById(R.id.textcard_music_seekbar);
        musicDescriptionLabel = view.findViewById(R.id.textcard_music_desc);
        quoteLabel = view.findViewById(R.id.textcard_music_quote);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickMusicButton();
            }
        });
        // While a finger is down, the parent is told not to intercept, so a scrolling container
        // can't take the drag. The event is forwarded to the seek bar itself, and true is returned
        // so the gesture stays here.
        seekBar.getSeekBar().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    default:
                        break;
                }

                v.onTouchEvent(event);
                return true;
            }
        });
        seekBar.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The max is 0 whenever music is not playing (see updateMusicProgress), so this
                // guard ignores seeks then and avoids a divide by zero. Progress 250 of max 1000
                // seeks to 0.25 of the track.
                if (seekBar.getMax() > 0) {
                    double ratio = (double) seekBar.getProgress() * 1.0 / (double) seekBar.getMax();
                    YYMusicManager.INSTANCE.seekTo((float) ratio, textCard);
                }
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // nextMusic may return null, which playNextMusic handles by loading the playlist
                // first.
                BaseTextCard nextCard = YYMusicManager.INSTANCE.nextMusic();
                playNextMusic(nextCard);
            }
        });
        nextButton.setOnLongClickListener(new OnLongClickListener() {
            // A long press offers a one-item sheet; tag 1 marks the "previous track" item, which
            // goes through the same playNextMusic path.
            @Override
            public boolean onLongClick(View view) {
                YYActionSheetItem item = new YYActionSheetItem();
                item.setTitle("上一首");
                item.setTag(1);
                ArrayList<YYActionSheetItem> items = new ArrayList<>();
                items.add(item);

                YYActionSheet sheet = new YYActionSheet(UIUtils.getContext(), items);
                sheet.showInGlobalWindow();
                sheet.setOnClickActionSheetItem(new Function1<YYActionSheetItem, Unit>() {
                    @Override
                    public Unit invoke(YYActionSheetItem yyActionSheetItem) {
                        if (yyActionSheetItem.getTag() == 1) {
                            BaseTextCard nextCard = YYMusicManager.INSTANCE.previousMusic();
                            playNextMusic(nextCard);
                        }
                        return null;
                    }
                });

                return true;
            }
        });
        loopButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the mode, redraws the icon, then shows a 1-second toast naming the new
                // mode: single loop or list loop.
                YYMusicManager.INSTANCE.changeLoop();
                updateLoopButton();
                String hintInfo = YYMusicManager.INSTANCE.getLoopType() == YYMusicManagerKt.getYYMusicLoop_Single() ? "单曲循环" : "列表循环";
                YYToast.INSTANCE.makeText(UIUtils.getContext(), hintInfo, 1000).show();
            }
        });

        neteaseButton = view.findViewById(R.id.textcard_netease_btn);
        neteaseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the card's jump-button text as a web page, when it is set.
                if (textCard.getJumpbuttontext() != null) {
                    YYOpenApi.INSTANCE.openWebPage(textCard.getJumpbuttontext());
                }
            }
        });

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, params);


        // Runs before the style setters, because setDetailStype changes the WebView's layer type
        // and settings.
        initWebView();
        setClipChildren(true);
        setClipToPadding(true);

        if (this.isVerticalStyle) {
            setVerticalStyle();
        }
        if (this.isDetailStyle) {
            showColorPattern = true;
            setDetailStype();
        }

        this.refreshSkin();
        loadPage();
    }

    @Override
    public void refreshSkin() {
        roundImageView.setAlpha(YanNightModeManagerKt.ImageAlphaWithNight(realNight()));
        rectImageView.setAlpha(YanNightModeManagerKt.ImageAlphaWithNight(realNight()));
    }


    /**
     * Precedence: a full-image card in vertical or detail style gets a transparent WebView. A ZT
     * overlay colours the outer view. Otherwise the colour pattern is used, then the night or day
     * drawable.
     */
    private void refreshWebViewBg() {
        if (canShowFullImageStyle()) {
            if (textCard != null && textCard.isFullImageStyle()) {
                webView.setBackgroundResource(R.drawable.bg_card_webview_transparent);
                return;
            }
        }

        if (isZTOverlayStyle()) {
            int colorA = UIUtils.getColor(R.color.cardBg);
            // The colour pattern is used only when enabled and present and non-empty; otherwise
            // the cardBg colour stays.
            if (showColorPattern && textCard.getLayoutType() != null && textCard.getLayoutType().getColorPattern() != null && !textCard.getLayoutType().getColorPattern().isEmpty()) {
                colorA = textCard.getLayoutType().getColorPattern().getBgColor();
            }
            view.setBackgroundColor(colorA);
            mainBgWrapView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(R.drawable.bg_card_webview_transparent);
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            if (showColorPattern && textCard.getLayoutType() != null && textCard.getLayoutType().getColorPattern() != null && !textCard.getLayoutType().getColorPattern().isEmpty()) {
                int bgColor = textCard.getLayoutType().getColorPattern().getBgColor();
                Drawable drawable = ImageUtils.INSTANCE.simpleDrawableWithColor(bgColor);
                webView.setBackground(drawable);
                // Only detail style paints the wrapper with the pattern colour too; in other
                // styles only the WebView background carries it.
                if (this.isDetailStyle) {
                    mainBgWrapView.setBackgroundColor(bgColor);
                } else {
                    mainBgWrapView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                mainBgWrapView.setBackgroundColor(Color.TRANSPARENT);
                if (realNight()) {
                    if (this.isDetailStyle) {
                        webView.setBackgroundResource(R.drawable.bg_card_webview_night_detail);
                    } else {
                        webView.setBackgroundResource(R.drawable.bg_card_webview_night);
                    }
                } else {
                    webView.setBackgroundResource(R.drawable.bg_card_webview);
                }
            }
        }
    }

    // card竖屏型 或 详情型 支持全图模块
    private boolean canShowFullImageStyle() {
        return this.isVerticalStyle || this.isDetailStyle;
    }

    private void setDetailStype() {
        //软解
        if (YYOpenApi.INSTANCE.needSoftwareLayer()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        FrameLayout.LayoutParams param;

        ViewGroup.LayoutParams param_other;
        // The root view's params exist only after addView in commonInit, so this must run after
        // it.
        param_other = view.getLayoutParams();
        param_other.width = LayoutParams.MATCH_PARENT;
        param_other.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(param_other);

        param = (FrameLayout.LayoutParams) mainBgWrapView.getLayoutParams();
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.WRAP_CONTENT;

        mainBgWrapView.setLayoutParams(param);
        // A detail card is at least as tall as the screen is wide, even before content arrives.
        mainBgWrapView.setMinimumHeight(UIUtils.screenWidth);

        param = (FrameLayout.LayoutParams) webViewWrapperView.getLayoutParams();
        // Centres the text block vertically within that minimum height.
        param.gravity = Gravity.CENTER_VERTICAL;
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        webViewWrapperView.setLayoutParams(param);

        param_other = webView.getLayoutParams();
        param_other.width = LayoutParams.MATCH_PARENT;
        param_other.height = LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(param_other);


        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) jumpButton.getLayoutParams();
        pp.bottomMargin = UIUtils.dip2Px(26);
        jumpButton.setLayoutParams(pp);

        // Below Lollipop the minimum font sizes are lowered to 1 so small page text is not
        // enlarged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            WebSettings settings = webView.getSettings();
            settings.setMinimumFontSize(1);
            settings.setMinimumLogicalFontSize(1);
        }

        // Hidden until updateMusicButton shows them for a music card in detail style.
        loopButton.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    /**
     * Called by fillData for a full-image card in vertical style: gives a minimum height equal to
     * the card width and centres the text over the image.
     */
    public void setVerticalFullImageStyle() {

        mainBgWrapView.setMinimumHeight(UIUtils.textCardWidth);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) webViewWrapperView.getLayoutParams();
        param.gravity = Gravity.CENTER_VERTICAL;
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        webViewWrapperView.setLayoutParams(param);
    }


    /**
     * Like setDetailStype, but with no minimum height, gravity or button margins: the root,
     * wrapper and WebView simply wrap their content.
     */
    private void setVerticalStyle() {
        //软解
        if (YYOpenApi.INSTANCE.needSoftwareLayer()) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        ViewGroup.LayoutParams param_other;
        param_other = view.getLayoutParams();
        param_other.width = LayoutParams.MATCH_PARENT;
        param_other.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(param_other);

        FrameLayout.LayoutParams param;
        param = (FrameLayout.LayoutParams) mainBgWrapView.getLayoutParams();
        param.width = FrameLayout.LayoutParams.MATCH_PARENT;
        param.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        mainBgWrapView.setLayoutParams(param);

        param_other = webViewWrapperView.getLayoutParams();
        param_other.width = LayoutParams.MATCH_PARENT;
        param_other.height = LayoutParams.WRAP_CONTENT;
        webViewWrapperView.setLayoutParams(param_other);

        param_other = webView.getLayoutParams();
        param_other.width = LayoutParams.MATCH_PARENT;
        param_other.height = LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(param_other);
    }

    public void initWebView() {
        // Fully transparent, so the native background and images behind show through until
        // refreshWebViewBg sets one.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        // WebView 底边滚动条不显示
        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
    }

    public void loadPage() {
        // The HTML is loaded from an in-memory string, with the HTML file path as base URL so
        // relative resources resolve. Injection must wait for this load's progress.
        webView.loadDataWithBaseURL(YYCardHtmlManager.INSTANCE.getHtmlFilePath(), YYCardHtmlManager.INSTANCE.getHtmlDataStr(), "text/html", "utf-8", null);
        webView.requestLayout();
    }

    public void updateTopImage(boolean animate) {
        fillTopImageData(animate);
    }

    public void cleanWebViewCache() {
        // clearCache(false) drops only the in-memory cache, and LOAD_NO_CACHE makes later loads
        // bypass the cache.
        webView.clearCache(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearAnimation();
    }

    /**
     * startActivity and startActivityIfNeeded are overridden with empty bodies, so whatever
     * YYWebViewClient routes through them starts no activity from this card.
     */
    private WebViewClient webViewClient = new YYWebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void startActivity(Intent intent) {
        }

        @Override
        public void startActivityIfNeeded(Intent intent, int requestCode) {
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            LogUtils.i("onProgressChanged " + newProgress);
            webViewProgress = newProgress;
            if ((webViewProgress) >= WebFinishProgress) {
                injectJS();
            }
        }
    };

    /**
     * Main entry after construction; a null card leaves the view unchanged. The card and width are
     * stored first because sizing reads them. The top image is laid out before
     * updateWebViewContent, because getTopImageBottom reads its layout params for the page's
     * topMargin.
     */
    public void fillData(BaseTextCard card, boolean isDetail, int width) {
        if (card == null) {return;}
        textCard = card;
        isDetailMode = isDetail;
        webviewWidth = width;

        // Only vertical cards need this switch; detail full-image layout is already centred by
        // setDetailStype.
        if (isVerticalStyle && textCard.isFullImageStyle()) { // card竖屏型全图，需要修改样式
            setVerticalFullImageStyle();
        }

        updateMinimumHeightForLayout();

        refreshWebViewBg();
        fillTopImageData(false);
        updateWebViewContent(isDetail);

        // jump button / music button
        updateJumpButton();
        updateMusicButton();

        refreshSkin();

        // The hint is only tried after the top image is filled, since it needs the card's
        // temporary image and anchors on curTopImageView.
        if (needShowTopImageEditHint) {
            showTopImageHint();
        }
    }


    /**
     * Applies only to detail-style full-image cards; an equal padding returns early and skips a
     * relayout.
     */
    public void setFullImageBottomPadding(final int bottomPadding) {
        if (!this.isDetailStyle) return;
        if (textCard != null && textCard.isFullImageStyle()) {
            if (webViewWrapperView.getPaddingBottom() == bottomPadding) {
                return;
            }
            webViewWrapperView.setPadding(0, 0, 0, bottomPadding);
        }
    }

    /**
     * With toReal true, the full image grows to the real screen height, unless it is already that
     * height or measured at least as tall. With false, its height returns to 0, skipping the call
     * when it already is 0.
     */
    public void adjustToFullScreenFullImageSize(boolean toReal) {
        if (toReal) {
            if (!this.isDetailStyle) return;
            if (textCard != null && textCard.isFullImageStyle()) {
                int realScreenHeight = UIUtils.getScreenRealHeight(UIUtils.getContext());
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) fullImageView.getLayoutParams();
                if (param.height == realScreenHeight)
                    return;
                if (fullImageView.getMeasuredHeight() >= realScreenHeight) {
                    return;
                }
                param.height = realScreenHeight;
                fullImageView.setLayoutParams(param);
            }
        } else { // 恢复
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) fullImageView.getLayoutParams();
            if (param.height == 0) {
                return;
            }
            param.height = 0;
            fullImageView.setLayoutParams(param);
        }
    }

    /**
     * The mask shares the image's visibility. Its alpha comes from the layout type, or is 0 when
     * there is none, so the image shows unmasked.
     */
    public void showFullImage(boolean bShow) {
        fullImageView.setVisibility(bShow ? VISIBLE : GONE);
        fullImageViewMask.setVisibility(bShow ? VISIBLE : GONE);
        if (textCard != null && textCard.getLayoutType() != null) {
            fullImageViewMask.setAlpha(textCard.getLayoutType().fullImageMaskAlpha());
        }
        else {
            fullImageViewMask.setAlpha(0f);
        }
    }

    public void updateJumpButton() {
        // In detail mode the button shows whenever the card has one. In list mode it also needs an
        // empty or null "from" value.
        if (this.isDetailMode) {
            if (textCard.containsJumpButton()) {
                jumpButton.setVisibility(VISIBLE);
                jumpButton.setText(textCard.getJumpbuttontext());
            } else {
                jumpButton.setVisibility(GONE);
            }
        } else {
            if (textCard.containsJumpButton() && (textCard.getFrom() == null || textCard.getFrom().length() == 0)) {
                jumpButton.setVisibility(VISIBLE);
                jumpButton.setText(textCard.getJumpbuttontext());
            } else {
                jumpButton.setVisibility(GONE);
            }
        }

        // Night alpha is applied only to a visible button.
        if (jumpButton.getVisibility() == VISIBLE) {
            jumpButton.setAlpha(YanNightModeManagerKt.NightImageAlpha());
        }
    }

    public void updateMusicButton() {
        // Hidden first and re-shown only by the check at the end, so it never lingers from a
        // previous card.
        neteaseButton.setVisibility(GONE);
        if (textCard == null || !textCard.isMusicCard()) {
            playButton.setVisibility(GONE);
            loopButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            musicDescriptionLabel.setVisibility(GONE);
            quoteLabel.setVisibility(GONE);
            // The loop button is hidden here, so updateLoopButton leaves its icon unchanged.
            updateLoopButton();
            return;
        }


        RelativeLayout.LayoutParams param;
        playButton.setVisibility(VISIBLE);

        // Detail style shows the full player; the play button gets a -60 dp bottom margin.
        if (this.isDetailStyle) {
            loopButton.setVisibility(VISIBLE);
            nextButton.setVisibility(VISIBLE);
            seekBar.setVisibility(VISIBLE);

            param = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            param.bottomMargin = UIUtils.dip2Px(-60);
            playButton.setLayoutParams(param);
        } else {

            loopButton.setVisibility(GONE);
            nextButton.setVisibility(GONE);
            seekBar.setVisibility(GONE);
            musicDescriptionLabel.setVisibility(GONE);
            quoteLabel.setVisibility(GONE);

            param = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
            param.topMargin = UIUtils.dip2Px(0);
            playButton.setLayoutParams(param);
        }

        if (textCard.contentNotEmpty()) {
            musicDescriptionLabel.setVisibility(VISIBLE);
            quoteLabel.setVisibility(VISIBLE);

            String content = textCard.getContent();
            SpannableString s = new SpannableString(content);
            musicDescriptionLabel.setText(s);
            // Detail style only sets the text. Vertical style uses two lines with 20 dp above and
            // below. The plain card lifts the play button by 60 dp and pins a two-line description
            // to the bottom, dropping its BELOW rule.
            if (this.isDetailStyle || this.isVerticalStyle) {
                if (this.isVerticalStyle) {
                    musicDescriptionLabel.setLines(2);
                    param = (RelativeLayout.LayoutParams) musicDescriptionLabel.getLayoutParams();
                    param.topMargin = UIUtils.dip2Px(20);
                    param.bottomMargin = UIUtils.dip2Px(20);
                    musicDescriptionLabel.setLayoutParams(param);
                }
            } else {
                param = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
                param.bottomMargin = UIUtils.dip2Px(60);
                playButton.setLayoutParams(param);

                musicDescriptionLabel.setLines(2);
                param = (RelativeLayout.LayoutParams) musicDescriptionLabel.getLayoutParams();
                param.removeRule(RelativeLayout.BELOW);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.bottomMargin = 0;
                musicDescriptionLabel.setLayoutParams(param);

            }
        } else {
            musicDescriptionLabel.setVisibility(GONE);
            quoteLabel.setVisibility(GONE);
        }

        // Default icon; states other than the four checked below keep it.
        playButton.setImageResource(R.mipmap.music_play);

        int musicState = YYMusicManager.INSTANCE.musicStateForCard(textCard);
        if (musicState == YYMusicManagerKt.getYYMusicState_Playing()) {
            cancelDownloadingAni();
            playButton.setImageResource(R.mipmap.music_pause);
        } else if (musicState == YYMusicManagerKt.getYYMusicState_Pause() || musicState == YYMusicManagerKt.getYYMusicState_Stop()) {
            cancelDownloadingAni();
            playButton.setImageResource(R.mipmap.music_play);
        } else if (musicState == YYMusicManagerKt.getYYMusicState_Downloading()) {
            playButton.setImageResource(R.mipmap.icon_oval_loading);
            cancelDownloadingAni();
            downloadingAnimator = YYAnimationUtilsKt.rotationAnimation(playButton, 1500, null);
        }

        // Both buttons sit 0.6 of the way across each half of the usable width. With a 1080 px
        // screen, 44 dp = 132 px and a 72 px loop icon: half width 474, left = (int)(402 × 0.6) =
        // 241, right margin = 241 − 36 = 205.
        if (loopButton.getVisibility() == VISIBLE) {
            int loopSize = UIUtils.getDimentionInPixel(R.dimen.music_loop_width);
            int nextSize = UIUtils.getDimentionInPixel(R.dimen.music_next_width);
            int buttonWidth = (UIUtils.screenWidth - UIUtils.dip2Px(44)) / 2;
            int left = (int)((buttonWidth - loopSize) * 0.6);

            param = (RelativeLayout.LayoutParams) loopButton.getLayoutParams();
            param.rightMargin = left - loopSize / 2;
            loopButton.setLayoutParams(param);

            param = (RelativeLayout.LayoutParams) nextButton.getLayoutParams();
            param.leftMargin = left - nextSize/ 2;
            nextButton.setLayoutParams(param);
        }

        // Shown only in detail style for a visible play button and non-empty jump-button text,
        // which its click handler opens.
        if (isDetailStyle && playButton.getVisibility() == View.VISIBLE && textCard.getJumpbuttontext() != null && textCard.getJumpbuttontext().length() > 0) {
            neteaseButton.setVisibility(View.VISIBLE);
        }

        updateLoopButton();
    }

    private void updateLoopButton() {
        // The icon shows single-loop or list-loop mode, and is only updated while the button is
        // visible.
        if (loopButton.getVisibility() == View.VISIBLE) {
            int loopImage = R.mipmap.icon_loop;
            if (YYMusicManager.INSTANCE.getLoopType() == YYMusicManagerKt.getYYMusicLoop_Single()) {
                loopImage = R.mipmap.icon_loop_single;
            }
            loopButton.setImageResource(loopImage);
        }
    }

    /**
     * Does nothing unless the view is in detail style, the seek bar is visible and the card has a
     * music URL. Left time changes only with progress. While playing, the right side shows the
     * duration and the max is the manager's range; otherwise both are 0, which blocks seeking.
     */
    public void updateMusicProgress() {
        if (!this.isDetailStyle) {
            return;
        }

        if (seekBar.getVisibility() != VISIBLE) {
            return;
        }

        if (textCard == null || textCard.getMusicurl() == null) {
            return;
        }

        int progress = YYMusicManager.INSTANCE.progressForCard(textCard);
        int musicState = YYMusicManager.INSTANCE.musicStateForCard(textCard);
        int playTime = YYMusicManager.INSTANCE.playTimeForCard(textCard);


        if (seekBar.getSeekBar().getProgress() != progress) {
            seekBar.getSeekBar().setProgress(progress);

            seekBar.getLeftTime().setText(musicTimeFromInt(playTime));
        }

        if (musicState == YYMusicManagerKt.getYYMusicState_Playing()) {
            int duration = YYMusicManager.INSTANCE.curMusicDuration();
            seekBar.getRightTime().setText(musicTimeFromInt(duration));
            if (seekBar.getSeekBar().getMax() != YYMusicManagerKt.getMusicProgressMaxValue()) {
                seekBar.getSeekBar().setMax(YYMusicManagerKt.getMusicProgressMaxValue());
            }
        } else {
            int duration = 0;
            seekBar.getRightTime().setText(musicTimeFromInt(duration));
            seekBar.getSeekBar().setMax(0);
        }
    }

    /**
     * Milliseconds to mm:ss, with minutes not wrapped: 125000 gives "02:05", 3600000 gives
     * "60:00". Locale.ENGLISH keeps ASCII digits.
     */
    private String musicTimeFromInt(int time) {
        int minute = time / 60 / 1000;
        int second = (time / 1000) % 60;

        return String.format(Locale.ENGLISH,"%02d:%02d", minute, second);
    }

    private void cancelDownloadingAni() {
        if (downloadingAnimator != null) {
            // Rewinding to time 0 before cancelling returns the button to its start rotation
            // instead of leaving it tilted.
            downloadingAnimator.setCurrentPlayTime(0);
            downloadingAnimator.cancel();
        }
        downloadingAnimator = null;
    }

    /**
     * 播放按钮 被点击
     */
    public void onClickMusicButton() {
        // Toggles play and pause for this card. Taps during a download are ignored, so no second
        // play request starts.
        if (!textCard.isMusicCard()) {
            return;
        }

        int musicState = YYMusicManager.INSTANCE.musicStateForCard(textCard);
        if (musicState == YYMusicManagerKt.getYYMusicState_Downloading()) {
            return;
        }

        if (musicState == YYMusicManagerKt.getYYMusicState_Playing()) {
            YYMusicManager.INSTANCE.pauseMusic(textCard);
        } else {
            YYMusicManager.INSTANCE.playMusic(textCard);
        }
    }

    /**
     * With a card, the current track stops, the next plays, and an event is posted carrying this
     * view's own card. With null, this card's music scene becomes the playlist, the card is marked
     * as paused, and the list is loaded; the callback then retries nextMusic and does nothing if
     * it is still null.
     */
    public void playNextMusic(BaseTextCard nextCard) {
        if (nextCard != null) {
            YYMusicManager musicManager = YYMusicManager.INSTANCE;
            musicManager.stopMusic(musicManager.curCard());
            musicManager.playMusic(nextCard);

            PlayNextMusicEvent event = new PlayNextMusicEvent(textCard);
            EventBus.getDefault().post(event);
        } else {
            YYMusicManager.INSTANCE.setPlayListScene(YYSceneManager.INSTANCE.getMusicScene(), textCard);
            YYMusicManager.INSTANCE.setPauseCard(textCard);
            Function0<Unit> callback = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    YYMusicManager musicManager = YYMusicManager.INSTANCE;
                    BaseTextCard nextCard = musicManager.nextMusic();
                    if (nextCard != null) {
                        musicManager.stopMusic(musicManager.curCard());
                        musicManager.playMusic(nextCard);

                        PlayNextMusicEvent event = new PlayNextMusicEvent(textCard);
                        EventBus.getDefault().post(event);
                    }
                    return null;
                }
            };
            YYMusicManager.INSTANCE.startLoadCurBookPlayListWithCompletion(callback);
        }

    }


    /**
     * Builds fillData or fillData_Detail('<escaped card JSON>', '<config>'). For a 1080 px width
     * at density 3 with a 144 px top image bottom, night on, vertical and ratio 1.2, the config is
     * {"night":1, "width":360, "topMargin":48, "shorten":true, "fontratio":1.20}.
     */
    public void updateWebViewContent(boolean isDetail) {
        int w = UIUtils.px2dip(webviewWidth);
        int m = UIUtils.px2dip(getTopImageBottom());
        String shorten = (this.isVerticalStyle) ? "true" : "false";
        int night = realNight() ? 1 : 0;
        // Locale.ENGLISH keeps '.' as the decimal separator, which a JSON number requires.
        String fontRatio = String.format(Locale.ENGLISH, "%.2f", YYFontSizeManager.INSTANCE.getFontSizeRatio());
        String config;
        if (textCard.getLayoutType() != null) {
            fontRatio = String.format(Locale.ENGLISH, "%.2f", YYFontSizeManager.INSTANCE.getFontSizeRatio() * textCard.getLayoutType().getTextSizeRatio());
        }
        // The config holds only numbers, booleans and double quotes, so it goes into its
        // single-quoted argument without escaping.
        config = "{\"night\":" + night + ", \"width\":" + w + ", \"topMargin\":" + m + ", \"shorten\":" + shorten + ", \"fontratio\":" + fontRatio + "}";
        String data = textCard.toJsonString(true);
        String editedData = escapeForJsString(data);

        toDoInjectJs = (isDetail ? "fillData_Detail('" : "fillData('") + editedData + "', '" + config + "')";
        // Runs now if the page is far enough loaded, otherwise stays pending for the chrome
        // client.
        injectJS();
    }

    /**
     * Makes text safe to place inside a single-quoted JavaScript literal. "it's\n" becomes
     * it\'s\\n as escape pairs. U+2028 and U+2029 are escaped because older JavaScript treats them
     * as line breaks inside strings. Null gives an empty string.
     */
    private static String escapeForJsString(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns 0 for a detail full-image card, since text lies over the image. Otherwise it is the
     * visible top image's height plus top margin, in pixels; a detail round image gives 48 dp +
     * 432 px.
     */
    private int getTopImageBottom() {
        int margin = 0;
        if (this.isDetailStyle && textCard.isFullImageStyle()) {
            return margin;
        }
        if (curTopImageView().getVisibility() == VISIBLE) {
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) curTopImageView().getLayoutParams();
            margin = param.height + param.topMargin;
        }
        return margin;
    }

    /**
     * Image sources in priority order: the card's in-memory bitmap, then picpath loaded through
     * Glide, then none, which clears and hides all images. Without a card or layout type nothing
     * changes.
     */
    public void fillTopImageData(boolean animate) {
        if (textCard == null || textCard.getLayoutType() == null) {
            return;
        }

        if (textCard.getTmpImage() != null) {
            int type = topImageTypeForDisplay();
            boolean useNormalImage = (type == 0);
            updateImageType(type, animate);
            if (canShowFullImageStyle() && textCard.isFullImageStyle()) {
                fullImageView.setImageBitmap(textCard.getTmpImage());
            } else {
                ImageView image = useNormalImage ? roundImageView : rectImageView;
                image.setImageBitmap(textCard.getTmpImage());
            }
        } else if (textCard.getPicpath() != null && textCard.getPicpath().length() > 0) {
            int type = topImageTypeForDisplay();
            boolean useNormalImage = (type == 0);
            updateImageType(type, animate);
            if (canShowFullImageStyle() && textCard.isFullImageStyle()) {
                // The full image is loaded as a Bitmap into a SimpleTarget, and the callback sets
                // it. The application context ties the request to the app, not an activity.
                GlideApp.with(ContextUtils.Companion.getAppContext())
                        .asBitmap()
                        .load(textCard.getPicpath())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                fullImageView.setImageBitmap(resource);
                            }
                        });
            } else {
                ImageView image = useNormalImage ? roundImageView : rectImageView;
                GlideApp.with(ContextUtils.Companion.getAppContext()).load(textCard.getPicpath()).into(image);
            }

        } else {
            // Pending Glide requests are cleared so a late load can't fill an image view that is
            // now hidden.
            GlideApp.with(ContextUtils.Companion.getAppContext()).clear(roundImageView);
            GlideApp.with(ContextUtils.Companion.getAppContext()).clear(rectImageView);
            roundImageView.setImageDrawable(null);
            updateNilImage();
            showFullImage(false);
        }
    }

    private void updateNilImage() {
        roundImageView.setVisibility(GONE);
        rectImageView.setVisibility(GONE);
    }

    private boolean isZTLayout() {
        return (textCard != null && TextCardLayoutType.DefaultLayouts.isZTLayout(textCard.getLayoutType()));
    }

    private boolean isZTOverlayStyle() {
        // ZT layouts are only overlays in detail or vertical style; a plain card shows them as a
        // normal rect image.
        return isZTLayout() && (this.isDetailStyle || this.isVerticalStyle);
    }

    private int topImageTypeForDisplay() {
        // A ZT layout on a plain card is forced to type 1; every other case uses the layout type's
        // own top-image type.
        if (isZTLayout() && !this.isDetailStyle && !this.isVerticalStyle) {
            return 1;
        }
        return textCard.getLayoutType().getMTopImageType();
    }

    private int ztImageWidth(int fullWidth) {
        // Half the width, rounded up: 1080 gives 540, and ztImageHeight gives ceil(972.0) = 972.
        return (int)Math.ceil(fullWidth * 0.5f);
    }

    private int ztImageHeight(int fullWidth) {
        return (int)Math.ceil(fullWidth * 0.9f);
    }

    /**
     * ZT detail: 50 dp header plus ceil(width × 1.04); at 1080 px and density 3 that is 150 + 1124
     * = 1274. ZT vertical uses ztImageHeight, and ZT plain uses 0. Non-ZT detail uses the screen
     * width. Non-ZT vertical resets to 0 unless full-image, keeping setVerticalFullImageStyle's
     * height.
     */
    private void updateMinimumHeightForLayout() {
        if (isZTLayout()) {
            int width = (webviewWidth > 0) ? webviewWidth : UIUtils.screenWidth;
            int minHeight = 0;
            if (this.isDetailStyle) {
                int imgH = (int)Math.ceil(width * 1.04f);
                int headerH = UIUtils.dip2Px(50);
                minHeight = headerH + imgH;
            } else if (this.isVerticalStyle) {
                minHeight = ztImageHeight(width);
            }
            mainBgWrapView.setMinimumHeight(minHeight);
        } else if (this.isDetailStyle) {
            mainBgWrapView.setMinimumHeight(UIUtils.screenWidth);
        } else if (this.isVerticalStyle) {
            if (textCard != null && !textCard.isFullImageStyle()) {
                mainBgWrapView.setMinimumHeight(0);
            }
        }
    }

    /**
     * Type 0 shows the round image; every other type shows the rect image or the full background.
     * The animated swap cross-fades over 150 ms, and the completion hides the outgoing view and
     * clears its Glide request.
     */
    private void updateImageType(final int type, boolean animate) {
        if (type == 0) { // 顶部圆图
            roundImageView.bringToFront();
            showFullImage(false);
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) roundImageView.getLayoutParams();
            // Detail uses a square of DetailRoundImageWidth 48 dp from the top; otherwise half the
            // card width, so a 1000 px card gives 500 × 500.
            if (isDetailMode) {
                param.topMargin = DetailRoundImageTopMargin;
                param.width = param.height = DetailRoundImageWidth;
            } else {
                param.topMargin = (int) RoundImageTopMargin;
                param.width = (int) (0.5f * UIUtils.textCardWidth);
                param.height = param.width;
            }
            roundImageView.setLayoutParams(param);

            if (animate) {
                Function0<Unit> completion = new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        rectImageView.setVisibility(View.GONE);
                        GlideApp.with(ContextUtils.Companion.getAppContext()).clear(rectImageView);
                        return null;
                    }
                };

                YYAnimationUtilsKt.fadeAnimation(rectImageView, 1, 0, 150, completion);

                roundImageView.setVisibility(View.VISIBLE);
                YYAnimationUtilsKt.fadeAnimation(roundImageView, 0, 1, 150, null);
            } else {
                rectImageView.setVisibility(View.GONE);
                GlideApp.with(ContextUtils.Companion.getAppContext()).clear(rectImageView);
                roundImageView.setVisibility(View.VISIBLE);
            }

        } else { // 背景图
            // A full background hides both round and rect images; the image itself is drawn by
            // fullImageView.
            if (canShowFullImageStyle() && textCard.isFullImageStyle()) { // 全图背景
                showFullImage(true);

                updateNilImage();
            } else {
                // For type 66 in detail mode or vertical style, the coloured wrapper goes to the
                // front rather than the rect image.
                if (type == 66 && (this.isDetailMode || this.isVerticalStyle)) {
                    mainBgWrapView.bringToFront();
                } else {
                    rectImageView.bringToFront();
                }
                showFullImage(false);
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) rectImageView.getLayoutParams();
                // Type 66 in detail mode: top margin ceil(width × 0.14), so 1080 gives 152, with a
                // 540 × 972 image and no side margins.
                if (type == 66 && this.isDetailMode) {
                    int width = (webviewWidth > 0) ? webviewWidth : UIUtils.screenWidth;
                    param.topMargin = (int) Math.ceil(width * 0.14f);
                    param.leftMargin = 0;
                    param.rightMargin = 0;
                    param.width = ztImageWidth(width);
                    param.height = ztImageHeight(width);
                } else if (type == 66 && this.isVerticalStyle) {
                    int width = (webviewWidth > 0) ? webviewWidth : UIUtils.textCardWidth;
                    param.topMargin = 0;
                    param.leftMargin = 0;
                    param.rightMargin = 0;
                    param.width = ztImageWidth(width);
                    param.height = ztImageHeight(width);
                } else if (this.isDetailMode) {
                    param.topMargin = DetailRectImageTopMargin;
                    param.leftMargin = param.topMargin; // 左右一样
                    param.rightMargin = param.topMargin; // 左右一样
                    param.width = UIUtils.screenWidth - 2 * DetailRectImageTopMargin;
                    if (type == 1) {
                        param.height = (int) ((param.width) * DetailRectImageHeightRatio);
                    } else if (type == 11) {
                        param.height = param.width;
                    }
                } else {
                    // Plain cards fill the width with a fixed-ratio height.
                    param.topMargin = 0;
                    param.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    param.height = (int) (RectImageAreaHeightRatio * UIUtils.textCardWidth);
                }

                rectImageView.setLayoutParams(param);
                if (animate) {
                    Function0<Unit> completion = new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            roundImageView.setVisibility(View.GONE);
                            GlideApp.with(ContextUtils.Companion.getAppContext()).clear(roundImageView);
                            return null;
                        }
                    };

                    YYAnimationUtilsKt.fadeAnimation(roundImageView, 1, 0, 150, completion);

                    rectImageView.setVisibility(View.VISIBLE);
                    YYAnimationUtilsKt.fadeAnimation(rectImageView, 0, 1, 150, null);

                } else {
                    roundImageView.setVisibility(View.GONE);
                    GlideApp.with(ContextUtils.Companion.getAppContext()).clear(roundImageView);
                    rectImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Round image first, then full image, else the rect image, which is returned even when GONE.
     */
    public ImageView curTopImageView() {
        if (roundImageView.getVisibility() == VISIBLE) {
            return roundImageView;
        }
        if (fullImageView.getVisibility() == VISIBLE) {
            return fullImageView;
        }
        return rectImageView;
    }

    public void injectJS() {
        if (textCard == null) {
            return;
        }
        if (toDoInjectJs == null) {
            LogUtils.v("textcard js null", textCard.getTextcardid() != null ? textCard.getTextcardid() : "");
            return;
        }

        if (webViewProgress >= WebFinishProgress) {
            LogUtils.v("textcard js do", textCard.getTextcardid() != null ? textCard.getTextcardid() : "");
            webView.evaluateJavascript(toDoInjectJs, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String resultString) {
                    if (resultString != null && resultString.equals("100") && listener != null) {
                        listener.onDetailJsFinish();
                    }
                }
            });

            injectedJs = toDoInjectJs;
            toDoInjectJs = null;
        }

    }

    /**
     * Returning true takes the gesture from all children. Each check below returns false so a
     * child keeps touches inside its on-screen rectangle, comparing raw coordinates with
     * getLocationOnScreen.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // 顶部图片 拦截
        if (this.isDetailMode) {
            // In detail mode the top image, seek bar, loop and next buttons keep their touches.
            ImageView imgView = curTopImageView();
            int[] location = new int[2];
            imgView.getLocationOnScreen(location);
            RectF rect = new RectF(location[0], location[1], location[0] + imgView.getWidth(), location[1] + imgView.getHeight());

            if (rect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }

            // 进度条 拖动
            RectF progressRect = getViewRect(seekBar);
            if (progressRect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }

            RectF loopRect = getViewRect(loopButton);
            if (loopRect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }

            RectF nextRect = getViewRect(nextButton);
            if (nextRect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }
        }


        // The jump, play and link buttons keep taps while visible in any mode.
        if (jumpButton.getVisibility() == VISIBLE) {
            int[] location = new int[2];
            jumpButton.getLocationOnScreen(location);
            RectF rect = new RectF(location[0], location[1], location[0] + jumpButton.getWidth(), location[1] + jumpButton.getHeight());

            if (rect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }
        }

        if (playButton != null && playButton.getVisibility() == VISIBLE) {
            int[] location = new int[2];
            playButton.getLocationOnScreen(location);
            RectF rect = new RectF(location[0], location[1], location[0] + playButton.getWidth(), location[1] + playButton.getHeight());

            if (rect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }
        }

        if (neteaseButton != null && neteaseButton.getVisibility() == VISIBLE) {
            int[] location = new int[2];
            neteaseButton.getLocationOnScreen(location);
            RectF rect = new RectF(location[0], location[1], location[0] + neteaseButton.getWidth(), location[1] + neteaseButton.getHeight());

            if (rect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }
        }


        // The WebView keeps touches only while it reports that it needs them.
        if (webView.webViewNeedTouch()) {
            int[] location = new int[2];
            webView.getLocationOnScreen(location);
            RectF rect = new RectF(location[0], location[1], location[0] + webView.getWidth(), location[1] + webView.getHeight());

            if (rect.contains(ev.getRawX(), ev.getRawY())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Screen-space bounds of a view, or an empty rect when GONE, matching the raw coordinates used
     * in onInterceptTouchEvent.
     */
    private RectF getViewRect(View targetView) {
        if (targetView.getVisibility() == View.GONE) {
            return new RectF(0, 0, 0, 0);
        }
        int[] location = new int[2];
        targetView.getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1], location[0] + targetView.getWidth(), location[1] + targetView.getHeight());
        return rect;
    }

    /**
     * Skipped when a hint is already showing, when the user has already seen it, or when the card
     * has no in-memory image. The flag is saved as soon as the hint is built, so it appears at
     * most once even if never tapped.
     */
    private void showTopImageHint() {
        boolean isKnowTopImageCrop = SPUtils.getInstance(ContextUtils.Companion.getAppContext()).getBoolean(TopImageCropHintKey, false);

        if ((mTopImageHightLightView != null && mTopImageHightLightView.isShowing()) || isKnowTopImageCrop || textCard.getTmpImage() == null) {
            return;
        }

        mTopImageHightLightView = new HighLight(BaseApplication.getTopActivity())
                .maskColor(UIUtils.HintMaskColor)
                .autoRemove(false)
                .intercept(true)
                .enableNext()
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        clickKnown();
                    }
                })
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        // Layout callbacks can repeat; this guard keeps the highlight from being
                        // added and shown twice.
                        if (mTopImageHightLightView.isShowing()) {
                            return;
                        }
                        // Circles the current top image and places the "got it" layout below it;
                        // tapping it calls clickKnown, which removes the overlay.
                        mTopImageHightLightView.addHighLight(curTopImageView(), R.layout.ui_hint_knownbutton_topimagecrop, new OnBottomPosCallback(0), new CircleLightShape());
                        mTopImageHightLightView.show();

                    }
                });
        SPUtils.getInstance(ContextUtils.Companion.getAppContext()).putBoolean(TopImageCropHintKey, true);

    }

    private void clickKnown() {
        if (mTopImageHightLightView != null) {
            mTopImageHightLightView.remove();
        }
    }

    /**
     * Needs a card with a layout type, or does nothing. Also passes the alpha to the layout type's
     * updateAlphaMask; showFullImage later reads the mask alpha back through that layout type.
     */
    public void changeFullMaskAlpha(float alpha) {
        if (textCard != null && textCard.getLayoutType() != null) {
            fullImageViewMask.setAlpha(alpha);
            textCard.getLayoutType().updateAlphaMask(alpha);
        }
    }
}
