/*
 * String keys for usage-tracking events, their parameter names and a few parameter values, grouped
 * loosely by screen: rating, gallery beautify, editor, settings, sharing, the beau_ camera, the
 * funcam_ camera and plain camera controls. There are no methods or state, and only the stored
 * strings matter. Renaming a field changes nothing at runtime, but editing a value splits one
 * event into two names in the recorded data. Many keys differ by a single letter, prefix or case
 * style, so compare the literal value before choosing a field.
 */
package com.zalvilor.android.hicamera.util;

/**
 * Fields are public static final, so callers read them directly as TrackingKeys.NAME. Nothing here
 * checks that values are unique; uniqueness depends on the literals alone.
 */
public class TrackingKeys {
    // rate
    public static final String SETTING_RATE_BTN_LATER = "setting_rate_btn_later";
    public static final String SETTING_RATE_BTN_RATE = "setting_rate_btn_rate";
    public static final String RATE_BTN_LATER = "rate_btn_later";
    public static final String RATE_BTN_RATE = "rate_btn_rate";

    //gallery album
    public static final String BTN_ORIGINALPHOTO_OPEN = "btn_originalphoto_open";                    // 美图界面，原图 开/关
    public static final String BTN_PHOTOSIZE = "btn_photosize";                                    // 美图界面，尺寸 开/关
    public static final String BTN_RATE = "btn_rate";                                            // 美图界面，给个评价
    public static final String BTN_CONTACTUS = "btn_contactus";                                    // 美图界面，联系我们
    public static final String EDIT_BTN_STICKER_ADD = "edit_btn_sticker_add";                        // 编辑界面，添加贴图
    /**
     * Watermark add and remove exist both with and without the gallery_ prefix:
     * btn_watermark_add/remove here and gallery_btn_watermark_add/remove below. The four values
     * are distinct.
     */
    public static final String BTN_WATERMARK_ADD = "btn_watermark_add";                            // 美图界面，打印水印
    /**
     * Snapword keys are spread over three prefixes (edit_btn_, btn_ and gallery_btn_), and add and
     * remove do not use matching prefixes. Check each value before pairing an add with a remove.
     */
    public static final String EDIT_BTN_SNAPWORD_ADD = "edit_btn_snapword_add";                        // 编辑界面，标注
    public static final String BTN_WATERMARK_REMOVE = "btn_watermark_remove";                        // 美图界面，取消打印水印
    public static final String BTN_SNAPWORD_REMOVE = "btn_snapword_remove";                            // 美图界面，取消标注
    public static final String GALLERY_BTN_SHARE = "gallery_btn_share";                            // 美图界面，点击分享
    public static final String GALLERY_BTN_SNAPWORD_ADD = "gallery_btn_snapword_add";                // 美图界面，添加标注
    public static final String GALLERY_BTN_STICKER_ADD = "gallery_btn_sticker_add";                // 美图界面，添加贴纸
    public static final String GALLERY_BTN_WATERMARK_ADD = "gallery_btn_watermark_add";            // 美图界面，加logo
    public static final String GALLERY_BTN_SAVE = "gallery_btn_save";                                // 美图界面，点击保存
    /**
     * btn_delete, gallery_btn_delete and the later gallery_btn_del are three separate values, so a
     * count of deletes must gather all three.
     */
    public static final String BTN_DELETE = "btn_delete";                                        // 美图界面，点击删除
    public static final String GALLERY_BTN_DELETE = "gallery_btn_delete";                            // 美图界面,大图预览中,点击删除
    public static final String BTN_EDIT = "btn_edit";                                            // 美图界面，编辑
    public static final String GALLERY_BTN_WATERMARK_REMOVE = "gallery_btn_watermark_remove";        // 美图界面，去水印
    public static final String GALLERY_BTN_VIGNETTE = "gallery_btn_vignette";                        // 美图界面，暗角
    public static final String GALLERY_BTN_SNAPWORD_REMOVE = "gallery_btn_snapword_remove";        // 美图界面，去标注
    /**
     * edit_square and gallery_btn_square, further down, carry the same inline description but are
     * distinct strings. btn_square_add and btn_square_remove form a third pair.
     */
    public static final String EDIT_SQUARE = "edit_square";                                        // 美图界面，一寸照
    /**
     * btn_blur here and edit_btn_blur below are separate values for blur, so blur taps are
     * recorded under two names.
     */
    public static final String BTN_BLUR = "btn_blur";                                            // 美图界面，模糊
    /**
     * Mosaic keys use two spellings in their values: btn_mosaic and btn_mosaic_item use mosaic,
     * while btn_masaike and edit_btn_masaike use masaike. A search for one spelling misses the
     * other.
     */
    public static final String BTN_MOSAIC = "btn_mosaic";                                        // 美图界面，马赛克
    public static final String LIKE_ALICE = "like_alice";                                        // 美图界面，喜欢
    public static final String BTN_COLLECTED = "btn_collected";                                    // 美图界面，收藏连点计费
    public static final String GALLERY_BTN_PIC_STORAGE = "gallery_btn_pic_storage";                // 相册界面，图片存放位置tab
    public static final String GALLERY_BTN_PIC_STORAGE_PVW = "gallery_btn_pic_storage_pvw";

    //Setting
    public static final String CHANGE_STORAGE_PATH = "change_storage_path";                        // 设置页面，图片存放位置
    public static final String UPDATE_APK = "update_apk";                                        // 设置页面，点击apk版本安装提示
    /**
     * These three editor keys keep the eidt_ spelling in their values, so any grouping by an edit_
     * prefix leaves them out.
     */
    public static final String EIDT_BTN_ROTATE = "eidt_btn_rotate";                                // 编辑界面，旋转
    public static final String EIDT_BTN_CROP = "eidt_btn_crop";                                    // 编辑界面，裁切
    public static final String EIDT_BTN_SCRAWL = "eidt_btn_scrawl";                                // 编辑界面，涂鸦
    public static final String PREVIEW_PHOTO_INFO = "preview_photo_info";                        // 图库界面，大图预览中，图片信息
    public static final String ALBUM_PHOTO_INFO = "album_photo_info";                            // 图库界面，图片信息
    public static final String REMOVE_WATER_MARK = "remove_water_mark";                            // 相机预览界面,去除角标
    public static final String CAMERA_BEAUTY_FILTER = "camera_beauty_filter";                        // 跳过美滤直接拍照
    public static final String SET_WALL_PAPER = "set_wall_paper";                                // 大图预览中,设置壁纸
    public static final String CHARGE_LOCK_SCREEN = "charge_lock_screen";                        // 设置页,充电锁屏
    public static final String CHARGE_LOCK_SCREEN_CLOSE = "charge_lock_screen_close";
    public static final String CAMERA_CHARGE_LOCK_SCREEN = "camera_charge_lock_screen";
    public static final String APP_MEMORY_LIMIT = "app_memory_limit";                            // APP内存限制
    public static final String KEEP_APP_ACTIVE = "keep_app_active";                                // 保持应用活跃
    public static final String SHARE_BACK = "share_back";                                        // 分享页后退

    //Share
    public static final String SHARE_MIANPAGE = "share_mianpage";                                // 分享到主页
    public static final String SHARE_BEAUTYCAM = "share_beautycam";                                // 分享到美颜相机
    public static final String SHARE_FUNCAM = "share_funcam";                                    // 分享到魔幻相机
    public static final String SHARE_EDIT = "share_edit";                                        // 分享到照片编辑
    /**
     * fls_pv is a prefix of fls_pv_new, fls_pv_old and fls_pv_end, so any match on the fls_pv
     * prefix catches all four distinct values.
     */
    public static final String FLS_PV = "fls_pv";                                                // 新用户统计
    public static final String FLS_PV_NEW = "fls_pv_new";

    // filter info
    public static final String BTN_MASAIKE = "btn_masaike";                                     // 马赛克效果
    public static final String BTN_COLOR = "btn_color";                                        // 局部色彩效果
    public static final String BTN_SQUARE_REMOVE = "btn_square_remove";                            // 一寸照去除
    public static final String BTN_SQUARE_ADD = "btn_square_add";                                // 一寸照添加
    public static final String GALLERY_BTN_SQUARE = "gallery_btn_square";                        // 美图界面，一寸照
    public static final String EDIT_BTN_BLUR = "edit_btn_blur";                                    // 编辑界面，模糊
    public static final String EDIT_BTN_MASAIKE = "edit_btn_masaike";                            // 编辑界面，马赛克
    public static final String GALLERY_BTN_COLOR = "gallery_btn_color";                            // 美图界面，局部色彩
    public static final String GALLERY_SQUARE_BTN_SAVE = "gallery_square_btn_save";                // 美图界面一寸照保存

    /**
     * Adjust keys come in two sets of four, btn_ and gallery_btn_, each covering adjust,
     * saturation, exposure and contrast. editor_btn_adjust below is a fifth adjust value.
     */
    public static final String BTN_ADJUST = "btn_adjust";                                        // 图库界面,图片调整
    public static final String BTN_SATURATION = "btn_saturation";                                // 图片调整,饱和
    public static final String BTN_EXPOSURE = "btn_exposure";                                    // 图片调整,曝光
    public static final String BTN_CONTRAST = "btn_contrast";                                    // 图片调整,对比度
    public static final String GALLERY_BTN_ADJUST = "gallery_btn_adjust";                        // 美图界面，调整
    public static final String GALLERY_BTN_SATURATION = "gallery_btn_saturation";                // 美图界面，饱和
    public static final String GALLERY_BTN_EXPOSURE = "gallery_btn_exposure";                    // 美图界面，曝光
    public static final String GALLERY_BTN_CONTRAST = "gallery_btn_contrast";                    // 美图界面，对比度
    //*****************<setting>**********************************
    public static final String SWITCH_MIRROR = "switch_mirror";                                // 镜像 开/关
    public static final String SWITCH_MUTE = "switch_mute";                                    // 静音 开/关
    public static final String SWITCH_CLICK_SCREEN_TAKE_PHOTO = "switch_click_screen_take_photo";        // 点击屏幕拍照 开/关
    public static final String SWITCH_VOLUME_TAKE_PHOTO = "switch_volume_take_photo";            // 音量键快门/录像 开/关
    public static final String BTN_SHARE_ALICE = "btn_share_alice";                            // 喜欢 alice 的同时分享 (关，微信，qq，都不选，optional)
    public static final String SWITCH_STAMP = "switch_stamp";                                    // 时间水印 开/关
    public static final String BTN_STAMP = "btn_stamp";                                        // 时间水印 选项 (none, 左上，左下，右上，右下)
    //*****************</setting>**********************************

    public static final String EDIT_FILTER = "edit_filter";                                    // 编辑界面 使用到的滤镜，picId
    public static final String SHARE_CHANNEL = "share_channel";                                // 编辑界面 分享渠道

    public static final String BTN_RANDOM = "btn_random";                                    // 随便看看

    public static final String LIMIT_SIZE = "limit_size";                                    // 福利大小

    /**
     * bright_type and the later brigth_type are different strings, so events recorded under one
     * never appear under the other. Keep the field that matches the value already in use.
     */
    public static final String BRIGHT_TYPE = "bright_type";                                    // 开启闪光灯

    /**
     * beau_filt_type, beau_filt_adjust_type and beautyfilter_type are three separate values,
     * despite describing related filter choices.
     */
    public static final String BEAU_FILT_TYPE = "beau_filt_type";                            // 美滤选择

    public static final String BEAU_FILT_ADJUST_TYPE = "beau_filt_adjust_type";                // 美滤滑动后选择

    /**
     * home_slide_type and home_click_type differ from home_slide and home_click below only by the
     * _type suffix. The four values are distinct, so choose by value, not by description.
     */
    public static final String HOME_SLIDE_TYPE = "home_slide_type";                    // 主页滑动

    public static final String HOME_CLICK_TYPE = "home_click_type";                    // 主页点击

    public static final String COLLEGE_TYPE = "college_type";                            // 大学生

    public static final String SCREEN_TYPE = "screen_type";                                // 屏幕

    public static final String TIME_TYPE = "time_type";                                    // 停留

    /**
     * filter_type is snake case, while FILTER_TYPE_KEY below holds filterType, so the two never
     * match each other.
     */
    public static final String FILTER_TYPE = "filter_type";                            // 滤镜

    public static final String BEAUTYFILTER_TYPE = "beautyfilter_type";                    // 美滤

    /**
     * Not an event key but a store listing URL; its id parameter repeats the package root
     * com.zalvilor.android.hicamera.
     */
    public static final String PLAY_STORE_APP_URL = "https://play.google.com/store/apps/details?id=com.zalvilor.android.hicamera";

    /**
     * Beauty levels are spelled as words from zero to three, so a numeric level maps to one of
     * four fields and no key exists above three. beau_beau_zero to beau_beau_three below form a
     * second, separate set.
     */
    public static final String CAMERA_BEAUTY_ZERO = "camera_beauty_zero";                    // 拍照美颜0

    public static final String CAMERA_BEAUTY_ONE = "camera_beauty_one";                    // 拍照美颜1

    public static final String CAMERA_BEAUTY_TWO = "camera_beauty_two";                    // 拍照美颜2

    public static final String CAMERA_BEAUTY_THREE = "camera_beauty_three";                // 拍照美颜3

    public static final String BEAU_TAKEPHOTO = "beau_takephoto";                            // 拍照拍照 美颜 美滤 滤镜

    public static final String BEAU_HOME = "beau_home";                            // 美颜主页面，主页

    /**
     * This value starts with beaut_ rather than beau_, so it falls outside any match on the beau_
     * prefix.
     */
    public static final String BEAUT_FUNCAM = "beaut_funcam";                    // 美颜主页面，魔幻相机

    public static final String BEAU_BAR = "beau_bar";                            // 美颜主页面，相机功能条

    public static final String BEAU_TRANSPOSE = "beau_transpose";                // 美颜主页面，前后摄像头切换

    public static final String BEAU_GALLERY = "beau_gallery";                    // 美颜主页面，左下角相册

    public static final String BEAU_STICKERS = "beau_stickers";                // 美颜主页面，贴纸

    public static final String BEAU_BEAUTY = "beau_beauty";                    // 美颜主页面，美颜

    public static final String BEAU_FILTERS = "beau_filters";                    // 美颜主页面，滤镜

    public static final String BEAU_BACK = "beau_back";                        // 点击返回

    public static final String FLS_PV_OLD = "fls_pv_old";                        // 老用户统计

    public static final String FLS_PV_END = "fls_pv_end";                        // 开屏统计

    public static final String FLS_BACK = "fls_back";                            // 开屏点击返回统计

    public static final String FLS_HOME = "fls_home";                            // 开屏点击主页统计

    /**
     * The guidepage_ values share one prefix, but guide_type and the later guide_fil_ keys start
     * with guide_ only, so a guidepage_ match misses them.
     */
    public static final String GUIDEPAGE_PV = "guidepage_pv";                    // 引导页浏览量

    public static final String GUIDEPAGE_CLICK = "guidepage_click";                // 引导页点击总次数

    public static final String GUIDEPAGE_SLIDE = "guidepage_slide";                // 引导页滑动总次数

    public static final String GUIDE_TYPE = "guide_type";                        // 引导页类型统计

    public static final String FLS_CLICK = "fls_click";                            // 开屏类型统计

    public static final String MAINPAGE_PV = "mainpage_pv";                        // 主页面浏览量

    public static final String MAINPAGE_PV_NEW = "mainpage_pv_new";

    public static final String HOME_BEAUTYCAM = "home_beautycam";                // 主页->美颜相机

    public static final String HOME_FUNCAM = "home_funcam";                        // 主页->魔幻相机
    public static final String HOME_EDIT = "home_edit";                            // 主页->照片编辑

    public static final String HOME_SETTING = "home_setting";                    // 主页->设置

    public static final String HOME_CLICK = "home_click";                        // 主页点击

    public static final String HOME_SLIDE = "home_slide";                        // 主页滑动

    public static final String SHARE_TIME = "share_time";                        // 滑动分享页次数统计

    public static final String SHARE_TYPE = "share_type";                        // 分享点击选择的页面btn名称

    /**
     * channel_name and CHANNEL_NAME_KEY's channelName share an inline description but are
     * different strings.
     */
    public static final String CHANNEL_NAME = "channel_name";                    // 渠道名称

    public static final String POSITION = "position";                    // 图片位置

    /**
     * mosaicPosition, filterType and channelName use camelCase, unlike the snake-case keys around
     * them. Any code that derives keys by lower-casing field names gets these three wrong.
     */
    public static final String MOSAIC_POSITION = "mosaicPosition";                    // 马赛克图片位置

    public static final String FILTER_TYPE_KEY = "filterType";                    // 马赛克，局部色彩时的滤镜

    public static final String CHANNEL_NAME_KEY = "channelName";                    // 渠道名称

    /**
     * interval has no screen prefix, and colorvalue below has no underscore between its words,
     * unlike the field name COLOR_VALUE.
     */
    public static final String INTERVAL = "interval";

    public static final String COLOR_VALUE = "colorvalue";

    public static final String BTN_FILTER = "btn_filter";                    // 美图界面，滤镜

    public static final String BEAU_FILT_SLIDE = "beau_filt_slide";            // 美滤滑动总次数

    /**
     * This value uses beau_fil_ while its neighbour uses beau_filt_, so the two are not caught by
     * one prefix. beau_fil_favorite and beau_fil_notfavorite follow the beau_fil_ form.
     */
    public static final String BEAU_FIL_CANCELSLIDE = "beau_fil_cancelslide";    // 美滤历史撤销

    /**
     * The funcam_ main-screen keys mirror beau_ ones by suffix (takephoto, home, bar, transpose,
     * back, gallery, filters), so swapping the prefix maps one camera's key to the other's for
     * these.
     */
    public static final String FUNCAM_TAKEPHOTO = "funcam_takephoto";

    public static final String FUNCAM_HOME = "funcam_home";

    public static final String FUNCAM_BEAU = "funcam_beau";

    public static final String FUNCAM_BAR = "funcam_bar";

    public static final String FUNCAM_TRANSPOSE = "funcam_transpose";

    public static final String FUNCAM_BACK = "funcam_back";

    public static final String FUNCAM_GALLERY = "funcam_gallery";

    public static final String FUNCAM_FILTERS = "funcam_filters";

    public static final String FUNCAM_CHARTLET = "funcam_chartlet";

    public static final String FUNCAM_FRAME = "funcam_frame";

    /**
     * The prefix swap fails for bar close events: funcam_ uses closetouch and closeflash, while
     * beau_ uses touch_close and flash_close.
     */
    public static final String FUNCAM_BAR_TOUCH = "funcam_bar_touch";

    public static final String FUNCAM_BAR_CLOSETOUCH = "funcam_bar_closetouch";

    public static final String FUNCAM_BAR_FLASH = "funcam_bar_flash";

    public static final String FUNCAM_BAR_CLOSEFLASH = "funcam_bar_closeflash";

    /**
     * Timer values are the words three and five plus close, with no numeric form.
     */
    public static final String FUNCAM_BAR_TIME_THREE = "funcam_bar_time_three";

    public static final String FUNCAM_BAR_TIME_FIVE = "funcam_bar_time_five";

    public static final String FUNCAM_BAR_TIME_CLOSE = "funcam_bar_time_close";

    /**
     * Size options use the suqare spelling in both cameras. funcam_bar_size_full has no beau_bar_
     * counterpart, so the beau_ camera records only square and norm.
     */
    public static final String FUNCAM_BAR_SIZE_SUQARE = "funcam_bar_size_suqare";

    public static final String FUNCAM_BAR_SIZE_NORM = "funcam_bar_size_norm";

    public static final String FUNCAM_BAR_SIZE_FULL = "funcam_bar_size_full";

    public static final String FUNCAM_BAR_BRIGHT = "funcam_bar_bright";

    public static final String FUNCAM_BAR_BRIGHT_CLOSE = "funcam_bar_bright_close";

    /**
     * Both cameras record the brightness toggle and its adjustment under bar_bright,
     * bar_bright_close and bar_bright_adjust, so these suffixes do map by prefix swap.
     */
    public static final String FUNCAM_BAR_BRIGHT_ADJUST = "funcam_bar_bright_adjust";

    public static final String BRIGTH_TYPE = "brigth_type";

    public static final String BEAU_BAR_TOUCH = "beau_bar_touch";

    public static final String BEAU_BAR_TOUCH_CLOSE = "beau_bar_touch_close";

    public static final String BEAU_BAR_FLASH = "beau_bar_flash";

    public static final String BEAU_BAR_FLASH_CLOSE = "beau_bar_flash_close";

    public static final String BEAU_BAR_TIME_THREE = "beau_bar_time_three";

    public static final String BEAU_BAR_TIME_FIVE = "beau_bar_time_five";

    public static final String BEAU_BAR_TIME_CLOSE = "beau_bar_time_close";

    public static final String BEAU_BAR_SIZE_SUQARE = "beau_bar_size_suqare";

    public static final String BEAU_BAR_SIZE_NORM = "beau_bar_size_norm";

    public static final String BEAU_BAR_BRIGHT = "beau_bar_bright";

    public static final String BEAU_BAR_BRIGHT_CLOSE = "beau_bar_bright_close";

    public static final String BEAU_BAR_BRIGHT_ADJUST = "beau_bar_bright_adjust";

    /**
     * beau_bar_dark/_close and funcam_bar_dark/_close further down are the same two suffixes under
     * the two prefixes.
     */
    public static final String BEAU_BAR_DARK = "beau_bar_dark";// 美滤黑夜模式

    public static final String BEAU_BAR_DARK_CLOSE = "beau_bar_dark_close";// 美滤黑夜模式关闭

    public static final String BEAU_BEAU_ZERO = "beau_beau_zero";

    public static final String BEAU_BEAU_ONE = "beau_beau_one";

    public static final String BEAU_BEAU_TWO = "beau_beau_two";

    public static final String BEAU_BEAU_THREE = "beau_beau_three";

    /**
     * Sticker keys for the beau_ camera use stic, while the funcam_ camera uses chartlet, so the
     * two families share no suffix here.
     */
    public static final String BEAU_STIC_RECENT = "beau_stic_recent";

    public static final String BEAU_STIC_DOGS = "beau_stic_dogs";

    public static final String BEAU_STIC_GLASSES = "beau_stic_glasses";

    public static final String BEAU_STIC_CHOOSE = "beau_stic_choose";

    public static final String BEAU_FILT_RECOVER = "beau_filt_recover";

    public static final String BEAU_FILT_CHOOSE = "beau_filt_choose";

    public static final String BEAU_FILT_CONFIRM = "beau_filt_confirm";

    public static final String BEAU_FILT_ADJUST = "beau_filt_adjust";

    public static final String BTN_SHARE = "btn_share";

    public static final String FUNCAM_TAKEN_BACK = "funcam_taken_back";

    public static final String FUNCAM_TAKEN_DOWNLOAD = "funcam_taken_download";

    /**
     * This value is spelled takend, unlike funcam_taken_back and funcam_taken_download, so the
     * three do not share a funcam_taken_ prefix.
     */
    public static final String FUNCAM_TAKEND_SHARE = "funcam_takend_share";

    /**
     * Chartlet keys use two spellings in their values: choose uses chartlet, while id and type use
     * charlet. Frame keys below keep frame throughout, so only chartlet needs checking per field.
     */
    public static final String FUNCAM_CHARTLET_CHOOSE = "funcam_chartlet_choose";

    public static final String FUNCAM_CHARLET_ID = "funcam_charlet_id";

    public static final String FUNCAM_CHARLET_TYPE = "funcam_charlet_type";

    public static final String FUNCAM_FRAME_CHOOSE = "funcam_frame_choose";

    public static final String FUNCAM_FRAME_ID = "funcam_frame_id";

    public static final String FUNCAM_FRAME_TYPE = "funcam_frame_type";

    /**
     * The two download keys follow their families' spellings, chartlet and frame, so each matches
     * its own family's prefix.
     */
    public static final String FUNCAM_CHARTLET_DOWNLOAD = "funcam_chartlet_download";// 贴图下载

    public static final String FUNCAM_FRAME_DOWNLOAD = "funcam_frame_download";// 边框下载

    /**
     * status, success, fail and restart carry no screen prefix, unlike the event keys around them.
     * success, fail and restart are plain words that can only be told apart from other values by
     * context.
     */
    public static final String STATUS = "status";

    public static final String SUCCESS = "success";

    public static final String FAIL = "fail";

    public static final String RESTART = "restart";

    /**
     * cpu_type, cpu and none are likewise unprefixed, and none is a bare word that could appear as
     * a value under any parameter.
     */
    public static final String CPU_TYPE = "cpu_type";

    public static final String CPU = "cpu";

    public static final String NONE = "none";

    public static final String SETTING_FEEDBACK = "setting_feedback";// 美知道

    public static final String SETTING_SHARE = "setting_share";// 分享Alice给朋友

    public static final String BEAU_PV = "beau_pv";

    public static final String FUNCAM_PV = "funcam_pv";

    public static final String GALLERY_PV = "gallery_pv";

    /**
     * guide_fil_ keys use fil, matching beau_fil_ rather than beau_filt_ or funcam_filt_.
     */
    public static final String GUIDE_FIL_SLIDE_PV = "guide_fil_slide_pv";// 美颜引导滤镜滑动次数

    public static final String GUIDE_FIL_COLLECT_PV = "guide_fil_collect_pv";// 美颜引导滤镜收藏

    /**
     * The favorite pair is funcam_filt_favorite and funcam_filt_notfavorite, while the beau_ pair
     * is beau_fil_favorite and beau_fil_notfavorite. Check the middle word before mapping one
     * camera's key to the other's.
     */
    public static final String FUNCAM_FILT_FAVORITE = "funcam_filt_favorite";  // 喜欢魔幻相机滤镜

    public static final String FUNCAM_BAR_DARK = "funcam_bar_dark";  // 黑夜模式

    public static final String FUNCAM_BAR_DARK_CLOSE = "funcam_bar_dark_close";  // 黑夜模式

    public static final String FUNCAM_FILT_RECOVER = "funcam_filt_recover";  // 滤镜恢复出厂设置

    public static final String FUNCAM_FILT_CHOOSE = "funcam_filt_choose";  // 滤镜选择

    public static final String FUNCAM_FILT_TYPE = "funcam_filt_type";  // 滤镜类型

    public static final String FUNCAM_FILT_CONFIRM = "funcam_filt_confirm";  // 滤镜确定

    public static final String FUNCAM_FILT_ADJUST = "funcam_filt_adjust";  // 滤镜调节滑动

    public static final String FUNCAM_FILT_ADJUST_TYPE = "funcam_filt_adjust_type";  // 滤镜调节类型

    public static final String FUNCAM_FILT_SLIDE = "funcam_filt_slide";  // 滤镜滑动次数

    public static final String FUNCAM_FILT_CANCELSLIDE = "funcam_filt_cancelslide";  // 滤镜撤销次数

    public static final String FUNCAM_CHARTLET_MY = "funcam_chartlet_my";  // 我的贴纸选择

    public static final String FUNCAM_CHARTLET_MY_DELETE = "funcam_chartlet_my_delete";  // 我的贴纸删除

    public static final String FUNCAM_CHARTLET_MY_FINISH = "funcam_chartlet_my_finish";  // 我的贴纸完成（无删除）

    public static final String FUNCAM_CHARTLET_HOT = "funcam_chartlet_hot";  // 热门推荐

    public static final String FUNCAM_CHARTLET_NEW = "funcam_chartlet_new";  // 最新发布

    public static final String FUNCAM_CHARTLET_RABBIT = "funcam_chartlet_rabbit";  // 兔子

    /**
     * funcam_chartlet_one uses chartlet but funcam_charlet_two and funcam_charlet_clean use
     * charlet. Matching on one spelling splits these related keys.
     */
    public static final String FUNCAM_CHARTLET_ONE = "funcam_chartlet_one";  // 兔子

    public static final String FUNCAM_CHARLET_TWO = "funcam_charlet_two";  // 两个人

    public static final String FUNCAM_CHARLET_CLEAN = "funcam_charlet_clean";  // 清空

    /**
     * The frame "my" keys use the same my, my_delete and my_finish suffixes as the chartlet "my"
     * keys, and both families use hot, one, two and clean.
     */
    public static final String FUNCAM_FRAME_MY_DELETE = "funcam_frame_my_delete";  // 我的边框删除

    public static final String FUNCAM_FRAME_MY_FINISH = "funcam_frame_my_finish";  // 我边框完成（无删除）

    public static final String FUNCAM_FRAME_MY = "funcam_frame_my";  // 我的边框选择

    public static final String FUNCAM_FRAME_HOT = "funcam_frame_hot";  // 热门推荐

    public static final String FUNCAM_FRAME_ONE = "funcam_frame_one";  // 可爱儿童1

    public static final String FUNCAM_FRAME_TWO = "funcam_frame_two";  // 可爱儿童2

    public static final String FUNCAM_FRAME_CLEAN = "funcam_frame_clean";  // 清空

    /**
     * btn_save, gallery_btn_save and gallery_square_btn_save are three distinct save values.
     */
    public static final String BTN_SAVE = "btn_save";

    /**
     * is_firstin has no screen prefix and no inline description, so only its callers fix its
     * meaning.
     */
    public static final String IS_FIRSTIN = "is_firstin";

    public static final String FUNCAM_FILT_NOTFAVORITE = "funcam_filt_notfavorite";

    /**
     * funcam_view_ and beau_view_ share the same eight suffixes, including the eidt spelling, so
     * these keys do map by prefix swap.
     */
    public static final String FUNCAM_VIEW_PV = "funcam_view_pv"; // 浏览量

    public static final String FUNCAM_VIEW_GALLERY = "funcam_view_gallery"; // 预览大图相册

    public static final String FUNCAM_VIEW_TAKEPHOTO = "funcam_view_takephoto"; // 预览大图拍照

    public static final String FUNCAM_VIEW_EIDT = "funcam_view_eidt"; // 预览大图编辑

    public static final String FUNCAM_VIEW_COLLECT = "funcam_view_collect"; // 预览大图收藏

    public static final String FUNCAM_VIEW_SHARE = "funcam_view_share"; // 预览大图分享

    public static final String FUNCAM_VIEW_DELETE = "funcam_view_delete"; // 预览大图删除

    public static final String FUNCAM_VIEW_SLIDE = "funcam_view_slide"; // 预览大图滑动

    public static final String BEAU_COLLAGE = "beau_collage"; // 画廊

    public static final String BEAU_FIL_FAVORITE = "beau_fil_favorite"; // 喜欢美颜美滤

    public static final String BEAU_FIL_NOTFAVORITE = "beau_fil_notfavorite"; // 不喜欢

    public static final String BEAU_VIEW_PV = "beau_view_pv"; // 浏览量

    public static final String BEAU_VIEW_GALLERY = "beau_view_gallery"; // 预览大图相册

    public static final String BEAU_VIEW_TAKEPHOTO = "beau_view_takephoto"; // 预览大图拍照

    public static final String BEAU_VIEW_EIDT = "beau_view_eidt"; // 预览大图编辑

    public static final String BEAU_VIEW_COLLECT = "beau_view_collect"; // 预览大图收藏

    public static final String BEAU_VIEW_SHARE = "beau_view_share"; // 预览大图分享

    public static final String BEAU_VIEW_DELETE = "beau_view_delete"; // 预览大图删除

    public static final String BEAU_VIEW_SLIDE = "beau_view_slide"; // 预览大图滑动

    /**
     * The takephoto keys name the feature in use: beau_collage, beau_level and beau_filter for one
     * camera, funcam_chartlet, funcam_frame and funcam_filter for the other. beau_level has no
     * funcam_ counterpart.
     */
    public static final String BEAU_COLLAGE_TAKEPHOTO = "beau_collage_takephoto"; // 美颜画廊拍照

    public static final String BEAU_LEVEL_TAKEPHOTO = "beau_level_takephoto"; // 美颜调节拍照

    public static final String BEAU_FILTER_TAKEPHOTO = "beau_filter_takephoto"; // 美颜滤镜拍照

    public static final String FUNCAM_CHARTLET_TAKEPHOTO = "funcam_chartlet_takephoto"; // 贴纸拍照

    public static final String FUNCAM_FRAME_TAKEPHOTO = "funcam_frame_takephoto"; // 边框拍照

    public static final String FUNCAM_FILTER_TAKEPHOTO = "funcam_filter_takephoto"; // 滤镜拍照
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // camera
    public static final String BTN_SWITCH_CAMERA = "btn_switch_camera";                        // 切换前/后摄像头 前/后
    public static final String CANCEL_FILTER = "cancel_filter";                                    // 取消滤镜
    public static final String SWITCH_FILTER = "switch_filter";                                    // 切换滤镜(滤镜 滤镜)
    public static final String BTN_SETTING = "btn_setting";                                        // 设置
    public static final String BTN_FLASH = "btn_flash";                                            // 闪光灯 开/关
    public static final String BTN_TAKEPHOTO_INTERVAL = "btn_takephoto_interval";                // 延时拍照  关/ 2s / 5s
    public static final String BTN_VIGNETTE = "btn_vignette";                                    // 暗角  开/关
    public static final String BTN_TAKEPHOTO = "btn_takephoto";                                    // 拍照
    /**
     * camera_btn_takephoto, camera_volume_takephoto and btn_takephoto above are three distinct
     * capture values.
     */
    public static final String CAMERA_BTN_TAKEPHOTO = "camera_btn_takephoto";
    public static final String CAMERA_VOLUME_TAKEPHOTO = "camera_volume_takephoto";
    public static final String CAMERA_MENU = "camera_menu";                                        // 主页->照片编辑->菜单
    public static final String CAMERA_EMOJI = "camera_emoji";                                    // 滤镜_legend
    /////////////////////////////////////////////////////////////////////////////////////////////
    public static final String EDITOR_BTN_ADJUST = "editor_btn_adjust";                        // 曝光
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //gallery sorting
    public static final String BTN_GALLERY = "btn_gallery";                                     // 相册
    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Mosaic
    public static final String BTN_MOSAIC_ITEM = "btn_mosaic_item";                            // 马赛克模式选择
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static final String BTN_FILTER_ITEM = "btn_filter_item";                            // 主页->照片编辑->滤镜选择

    /**
     * The value keeps the favriote spelling, so a search for favorite misses it.
     */
    public static final String BTN_FILTER_ITEM_FAVRIOTE = "btn_filter_item_favriote";            // 喜欢滤镜

    public static final String GALLERY_BTN_FOLDER_ITEM = "gallery_btn_folder_item";            // 文件夹进入照片

    public static final String GALLERY_BTN_DEL = "gallery_btn_del";                            // 删除

    public static final String GALLERY_BTN_MULTISELECT = "gallery_btn_multiselect";            // 多选

    /**
     * gallery_btn_multiselect and gallery_btn_lc_multiselect share an inline description but
     * differ by the lc_ part, so they are recorded separately.
     */
    public static final String GALLERY_BTN_LC_MULTISELECT = "gallery_btn_lc_multiselect";        // 多选
}
