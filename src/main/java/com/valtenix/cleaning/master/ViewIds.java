/*
 * Mirrors entries of the generated R.id table as constants with the same names, so screens and
 * BannerAdManager read view ids through one class. Each value is whatever R.id assigns; nothing
 * here is computed.
 */
package com.valtenix.cleaning.master;

/** The screens read their view ids through this class. */
public final class ViewIds {

    /**
     * BannerAdManager.setActivity looks up banner_container and shows a banner there only when
     * that view is a FrameLayout. ad_container is a separate id.
     */
    public static final int ad_container = R.id.ad_container;
    public static final int banner_container = R.id.banner_container;
    public static final int btn_compress = R.id.btn_compress;
    public static final int btn_large_file = R.id.btn_large_file;
    public static final int btn_picker_type1 = R.id.btn_picker_type1;
    public static final int btn_picker_type1_secondary = R.id.btn_picker_type1_secondary;
    public static final int btn_picker_type2 = R.id.btn_picker_type2;
    public static final int btn_screenshot_cleanup = R.id.btn_screenshot_cleanup;
    public static final int btn_similar_photos = R.id.btn_similar_photos;
    public static final int container = R.id.container;
    public static final int empty_view = R.id.empty_view;
    public static final int fl_container = R.id.fl_container;
    public static final int ll_scan = R.id.ll_scan;
    public static final int ll_similar_photos = R.id.ll_similar_photos;
    public static final int qib_delete = R.id.qib_delete;
    public static final int qtv_all_check = R.id.qtv_all_check;
    public static final int qtv_delete = R.id.qtv_delete;
    public static final int recycler_large_file = R.id.recycler_large_file;
    public static final int recycler_mine = R.id.recycler_mine;
    public static final int recycler_picker_media = R.id.recycler_picker_media;
    public static final int recycler_screenshot = R.id.recycler_screenshot;
    public static final int recycler_similar_photos = R.id.recycler_similar_photos;
    public static final int rg_format = R.id.rg_format;
    public static final int rg_pixel = R.id.rg_pixel;
    public static final int rg_quality = R.id.rg_quality;
    public static final int sb_pic_pixel = R.id.sb_pic_pixel;
    public static final int top_bar = R.id.top_bar;
    /**
     * top_bar and topbar are two distinct entries, each with its own R.id value, so a lookup finds
     * a view only under the name its layout declares.
     */
    public static final int topbar = R.id.topbar;
    public static final int tv_app_version = R.id.tv_app_version;
    public static final int tv_compress_pic_index = R.id.tv_compress_pic_index;
    public static final int tv_compress_pic_info = R.id.tv_compress_pic_info;
    public static final int tv_confirm = R.id.tv_confirm;
    public static final int tv_empty = R.id.tv_empty;
    public static final int tv_pic_pixel = R.id.tv_pic_pixel;
    public static final int tv_submit = R.id.tv_submit;
    public static final int vp2_compress_pic = R.id.vp2_compress_pic;
    /**
     * webView keeps its layout's camel-case name, since each constant must match its R.id field
     * exactly.
     */
    public static final int webView = R.id.webView;
}
