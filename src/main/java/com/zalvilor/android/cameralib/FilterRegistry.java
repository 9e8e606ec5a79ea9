/*
 * Maps each FilterType to the resources a filter needs and builds the GPUImage filter for it.
 * getFilters and getDefaultFilters give two fixed, ordered sets of types, and getFavoriteFilters
 * reads a saved set from preferences under one key. For a chosen type, getFilterNameRes,
 * getThumbAssetName and getFilterColorRes give its display name, thumbnail name and colour.
 * createFilter turns the type into a GPUImageFilter: most types go through loadLookupBitmap, which
 * reads the file that getLookupPath names from the app's assets, undoes a per-byte XOR and decodes
 * it to a Bitmap for an aw filter. Any type a switch does not list gets that switch's default
 * value.
 */
package com.zalvilor.android.cameralib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvilor.android.cameralib.utils.PrefsUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.aw;

/**
 * 滤镜注册表
 * 管理所有可用滤镜的映射关系
 */
public class FilterRegistry {

    /**
     * Holds the list built by buildFilters once getFilters has first run; it stays null until then
     * and is never reset in this class.
     */
    private static List<FilterType> cachedFilters;

    /**
     * 获取滤镜列表（首次调用时构建并缓存）
     */
    public static List<FilterType> getFilters() {
        // Only the first call reaches buildFilters; every later call skips the build and reuses
        // the stored list.
        if (cachedFilters == null) {
            cachedFilters = buildFilters();
        }
        // Every caller gets the same list instance, so an element that one caller adds or removes
        // is seen by all later callers of getFilters.
        return cachedFilters;
    }

    /**
     * 获取默认滤镜列表
     */
    public static List<FilterType> getDefaultFilters() {
        // Unlike getFilters, nothing is cached here: each call builds a new ArrayList, so two
        // calls return two separate lists that can be changed independently.
        return buildDefaultFilters();
    }

    /**
     * 获取收藏的滤镜
     */
    public static List<FilterType> getFavoriteFilters(Context context) {
        // The preference key "filter_favorite" is the only link between this read and the stored
        // list. What comes back for a missing or empty entry depends entirely on
        // PrefsUtils.readList.
        return PrefsUtils.readList(context, "filter_favorite");
    }

    /**
     * 构建滤镜列表
     */
    private static List<FilterType> buildFilters() {
        // The order of the add calls below is the order callers get back. The list holds 20 types,
        // and each of them has a case in createFilter's lookup branch and its own case in
        // getFilterNameRes.
        List<FilterType> filters = new ArrayList<>();
        filters.add(FilterType.NUM2);
        filters.add(FilterType.NUM7);
        filters.add(FilterType.NUM9);
        filters.add(FilterType.NUM15);
        filters.add(FilterType.NUM16);
        filters.add(FilterType.NUM25);
        filters.add(FilterType.NUM29);

        // NUM31 is also in the default list, as are NUM2, NUM7, NUM9, NUM15, NUM16, NUM25 and
        // NUM29, so the same type can appear in both sets.
        filters.add(FilterType.NUM31);

        filters.add(FilterType.NUM34);
        filters.add(FilterType.NUM35);
        filters.add(FilterType.NUM37);
        filters.add(FilterType.NUM46);
        filters.add(FilterType.NUM54);
        filters.add(FilterType.NUM58);
        filters.add(FilterType.NUM60);
        filters.add(FilterType.NUM62);
        filters.add(FilterType.NUM67);
        filters.add(FilterType.NUM82);
        filters.add(FilterType.NUM88);
        filters.add(FilterType.NUM91);
        return filters;
    }


    /**
     * 构建默认滤镜列表
     */
    private static List<FilterType> buildDefaultFilters() {

        // Builds 33 types in a fixed display order that is not numeric; for example NUM36 comes
        // first and NUM1 is sixth.
        List<FilterType> filters = new ArrayList<>();
        filters.add(FilterType.NUM36);
        filters.add(FilterType.NUM32);
        filters.add(FilterType.NUM31);
        filters.add(FilterType.NUM38);
        filters.add(FilterType.NUM10);
        filters.add(FilterType.NUM1);
        filters.add(FilterType.NUM2);
        filters.add(FilterType.NUM3);
        filters.add(FilterType.NUM4);
        filters.add(FilterType.NUM6);
        filters.add(FilterType.NUM7);
        filters.add(FilterType.NUM8);
        filters.add(FilterType.NUM9);
        filters.add(FilterType.NUM11);
        filters.add(FilterType.NUM12);
        filters.add(FilterType.NUM15);
        filters.add(FilterType.NUM16);
        filters.add(FilterType.NUM18);
        filters.add(FilterType.NUM19);
        // NUM27 sits between NUM19 and NUM21. Moving this line changes the position of NUM27 in
        // the returned list but not which types it holds.
        filters.add(FilterType.NUM27);
        filters.add(FilterType.NUM21);
        filters.add(FilterType.NUM23);
        filters.add(FilterType.NUM24);
        filters.add(FilterType.NUM25);
        filters.add(FilterType.NUM28);
        filters.add(FilterType.NUM29);
        filters.add(FilterType.NUM73);
        filters.add(FilterType.NUM78);
        filters.add(FilterType.NUM80);
        filters.add(FilterType.NUM81);
        filters.add(FilterType.NUM56);
        filters.add(FilterType.NUM41);
        filters.add(FilterType.NUM68);
        return filters;

    }

    /**
     * 获取滤镜名称资源ID
     */
    public static int getFilterNameRes(FilterType type) {
        // Switching on a null type throws NullPointerException before any case runs. Each case
        // returns at once, so the order of the cases has no effect on the result.
        switch (type) {
            case NUM1:
                return R.string.filter_name_num1;
            case NUM2:
                return R.string.filter_name_num2;
            case NUM3:
                return R.string.filter_name_num3;
            case NUM4:
                return R.string.filter_name_num4;
            case NUM6:
                return R.string.filter_name_num6;
            case NUM7:
                return R.string.filter_name_num7;
            case NUM8:
                return R.string.filter_name_num8;
            case NUM9:
                return R.string.filter_name_num9;
            case NUM10:
                return R.string.filter_name_num10;
            case NUM11:
                return R.string.filter_name_num11;
            case NUM12:
                return R.string.filter_name_num12;
            case NUM15:
                return R.string.filter_name_num15;
            case NUM16:
                return R.string.filter_name_num16;
            case NUM19:
                return R.string.filter_name_num19;
            case NUM20:
                return R.string.filter_name_num20;
            case NUM21:
                return R.string.filter_name_num21;
            case NUM23:
                return R.string.filter_name_num23;
            case NUM24:
                return R.string.filter_name_num24;
            case NUM26:
                return R.string.filter_name_num26;
            case NUM27:
                return R.string.filter_name_num27;
            case NUM28:
                return R.string.filter_name_num28;
            case NUM29:
                return R.string.filter_name_num29;

            // The cases from here on are not in numeric order. Adding a type means adding its own
            // case anywhere in the switch; without one, the type silently gets the NUM1 name from
            // the default.
            case NUM38:
                return R.string.filter_name_num38;
            case NUM31:
                return R.string.filter_name_num31;
            case NUM32:
                return R.string.filter_name_num32;
            case NUM18:
                return R.string.filter_name_num18;

            case NUM25:
                return R.string.filter_name_num25;
            case NUM36:
                return R.string.filter_name_num36;
            case NUM41:
                return R.string.filter_name_num41;
            case NUM68:
                return R.string.filter_name_num68;
            case NUM56:
                return R.string.filter_name_num56;


            // NUM71 to NUM75 have names here although neither list built by this class contains
            // them; they can only reach this method by another route, such as the favourites list.
            case NUM71:
                return R.string.filter_name_num71;
            case NUM72:
                return R.string.filter_name_num72;
            case NUM73:
                return R.string.filter_name_num73;
            case NUM74:
                return R.string.filter_name_num74;
            case NUM75:
                return R.string.filter_name_num75;

            case NUM77:
                return R.string.filter_name_num77;
            case NUM78:
                return R.string.filter_name_num78;
            case NUM80:
                return R.string.filter_name_num80;
            case NUM81:
                return R.string.filter_name_num81;
            case NUM86:
                return R.string.filter_name_num86;
            case NUM34:
                return R.string.filter_name_num34;
            case NUM35:
                return R.string.filter_name_num35;
            case NUM37:
                return R.string.filter_name_num37;
            case NUM46:
                return R.string.filter_name_num46;
            case NUM54:
                return R.string.filter_name_num54;
            case NUM58:
                return R.string.filter_name_num58;
            case NUM60:
                return R.string.filter_name_num60;
            case NUM62:
                return R.string.filter_name_num62;
            case NUM67:
                return R.string.filter_name_num67;
            case NUM82:
                return R.string.filter_name_num82;
            case NUM88:
                return R.string.filter_name_num88;
            case NUM91:
                return R.string.filter_name_num91;
            // Types with no case, such as NUM5, NUM101 or NUM102, all fall through to here and
            // show the same name as NUM1.
            default:
                return R.string.filter_name_num1;
        }
    }

    /**
     * 获取缩略图资源名称
     */
    public static String getThumbAssetName(FilterType type) {
        // Returns a name string, not a resource id, so the caller has to resolve it. Apart from
        // the NUM101 case, each name follows the pattern "icon_filter_thumb_num" plus the type's
        // number, for example NUM45 gives "icon_filter_thumb_num45".
        switch (type) {
            case NUM1:
                return "icon_filter_thumb_num1";
            case NUM2:
                return "icon_filter_thumb_num2";
            case NUM3:
                return "icon_filter_thumb_num3";
            case NUM4:
                return "icon_filter_thumb_num4";
            case NUM6:
                return "icon_filter_thumb_num6";
            case NUM7:
                return "icon_filter_thumb_num7";
            case NUM8:
                return "icon_filter_thumb_num8";
            case NUM9:
                return "icon_filter_thumb_num9";
            case NUM10:
                return "icon_filter_thumb_num10";
            case NUM11:
                return "icon_filter_thumb_num11";
            case NUM12:
                return "icon_filter_thumb_num12";
            case NUM15:
                return "icon_filter_thumb_num15";
            case NUM16:
                return "icon_filter_thumb_num16";
            case NUM19:
                return "icon_filter_thumb_num19";
            case NUM20:
                return "icon_filter_thumb_num20";
            case NUM21:
                return "icon_filter_thumb_num21";
            case NUM23:
                return "icon_filter_thumb_num23";
            case NUM24:
                return "icon_filter_thumb_num24";
            case NUM26:
                return "icon_filter_thumb_num26";
            case NUM27:
                return "icon_filter_thumb_num27";
            case NUM28:
                return "icon_filter_thumb_num28";
            case NUM29:
                return "icon_filter_thumb_num29";
            case NUM38:
                return "icon_filter_thumb_num38";
            case NUM31:
                return "icon_filter_thumb_num31";
            case NUM32:
                return "icon_filter_thumb_num32";
            case NUM18:
                return "icon_filter_thumb_num18";

            case NUM25:
                return "icon_filter_thumb_num25";
            case NUM36:
                return "icon_filter_thumb_num36";
            case NUM41:
                return "icon_filter_thumb_num41";
            case NUM68:
                return "icon_filter_thumb_num68";
            case NUM56:
                return "icon_filter_thumb_num56";
            case NUM71:
                return "icon_filter_thumb_num71";
            case NUM72:
                return "icon_filter_thumb_num72";
            case NUM73:
                return "icon_filter_thumb_num73";
            case NUM74:
                return "icon_filter_thumb_num74";
            case NUM75:
                return "icon_filter_thumb_num75";

            case NUM77:
                return "icon_filter_thumb_num77";
            case NUM78:
                return "icon_filter_thumb_num78";
            case NUM80:
                return "icon_filter_thumb_num80";
            case NUM81:
                return "icon_filter_thumb_num81";
            case NUM86:
                return "icon_filter_thumb_num86";

            // NUM101 breaks the naming pattern and returns "original". It is also the one type
            // here that createFilter sends to the plain GPUImageFilter instead of a lookup table.
            case NUM101:
                return "original";
            case NUM102:
                // NUM102 has a thumbnail name even though createFilter gives it no lookup table,
                // so a thumbnail existing does not mean an asset is loaded for that type.
                return "icon_filter_thumb_num102";

            case NUM5:
                return "icon_filter_thumb_num5";
            case NUM13:
                return "icon_filter_thumb_num13";
            case NUM14:
                return "icon_filter_thumb_num14";
            case NUM17:
                return "icon_filter_thumb_num17";
            case NUM22:
                return "icon_filter_thumb_num22";
            case NUM30:
                return "icon_filter_thumb_num30";
            case NUM33:
                return "icon_filter_thumb_num33";
            case NUM34:
                return "icon_filter_thumb_num34";
            case NUM35:
                return "icon_filter_thumb_num35";
            case NUM37:
                return "icon_filter_thumb_num37";
            case NUM39:
                return "icon_filter_thumb_num39";
            case NUM40:
                return "icon_filter_thumb_num40";
            case NUM42:
                return "icon_filter_thumb_num42";
            case NUM43:
                return "icon_filter_thumb_num43";
            case NUM44:
                return "icon_filter_thumb_num44";
            case NUM45:
                return "icon_filter_thumb_num45";
            case NUM46:
                return "icon_filter_thumb_num46";
            case NUM47:
                return "icon_filter_thumb_num47";
            case NUM48:
                return "icon_filter_thumb_num48";
            case NUM49:
                return "icon_filter_thumb_num49";
            case NUM50:
                return "icon_filter_thumb_num50";
            case NUM51:
                return "icon_filter_thumb_num51";
            case NUM52:
                return "icon_filter_thumb_num52";
            case NUM53:
                return "icon_filter_thumb_num53";
            case NUM54:
                return "icon_filter_thumb_num54";
            case NUM55:
                return "icon_filter_thumb_num55";
            case NUM57:
                return "icon_filter_thumb_num57";
            case NUM58:
                return "icon_filter_thumb_num58";
            case NUM59:
                return "icon_filter_thumb_num59";
            case NUM60:
                return "icon_filter_thumb_num60";
            case NUM61:
                return "icon_filter_thumb_num61";
            case NUM62:
                return "icon_filter_thumb_num62";
            case NUM63:
                return "icon_filter_thumb_num63";
            case NUM64:
                return "icon_filter_thumb_num64";
            case NUM65:
                return "icon_filter_thumb_num65";
            case NUM66:
                return "icon_filter_thumb_num66";
            case NUM67:
                return "icon_filter_thumb_num67";
            case NUM69:
                return "icon_filter_thumb_num69";
            case NUM70:
                return "icon_filter_thumb_num70";

            case NUM76:
                return "icon_filter_thumb_num76";

            case NUM79:
                return "icon_filter_thumb_num79";

            case NUM82:
                return "icon_filter_thumb_num82";
            case NUM83:
                return "icon_filter_thumb_num83";
            case NUM84:
                return "icon_filter_thumb_num84";
            case NUM85:
                return "icon_filter_thumb_num85";

            case NUM87:
                return "icon_filter_thumb_num87";
            case NUM88:
                return "icon_filter_thumb_num88";
            case NUM89:
                return "icon_filter_thumb_num89";
            case NUM90:
                return "icon_filter_thumb_num90";
            case NUM91:
                return "icon_filter_thumb_num91";
            case NUM92:
                return "icon_filter_thumb_num92";
            case NUM93:
                return "icon_filter_thumb_num93";
            case NUM94:
                return "icon_filter_thumb_num94";

            case NUM95:
                return "icon_filter_thumb_num95";
            case NUM96:
                return "icon_filter_thumb_num96";
            case NUM97:
                return "icon_filter_thumb_num97";
            case NUM98:
                return "icon_filter_thumb_num98";
            case NUM99:
                return "icon_filter_thumb_num99";
            case NUM100:
                return "icon_filter_thumb_num100";
            // Any type with no case, and only such a type, shares NUM1's thumbnail name.
            default:
                return "icon_filter_thumb_num1";
        }
    }

    /**
     * 获取LUT资源路径
     */
    public static String getLookupPath(FilterType type) {
        // The returned path is relative to the app's assets folder, because loadLookupBitmap opens
        // it with context.getAssets().open. Extensions are mixed: for example NUM1 ends in .jpg
        // and NUM2 in .png. Each string must match the packaged file exactly, or the open throws
        // and the bitmap comes back null.
        switch (type) {


            // Every case from here to NUM100 is also listed in createFilter's lookup branch, and
            // that branch lists no type without a case here, so each type that createFilter sends
            // to loadLookupBitmap gets its own path.
            case NUM1:
                return "filter/lookup_num1.jpg";
            case NUM2:
                return "filter/lookup_num2.png";
            case NUM3:
                return "filter/lookup_num3.png";
            case NUM4:
                return "filter/lookup_num4.jpg";
            case NUM6:
                return "filter/lookup_num6.png";
            case NUM7:
                return "filter/lookup_num7.png";
            case NUM8:
                return "filter/lookup_num8.jpg";

            case NUM9:
                return "filter/lookup_num9.jpg";
            case NUM10:
                return "filter/lookup_num10.jpg";
            case NUM11:
                return "filter/lookup_num11.png";
            case NUM12:
                return "filter/lookup_num12.png";
            case NUM15:
                return "filter/lookup_num15.png";
            case NUM16:
                return "filter/lookup_num16.png";
            case NUM18:
                return "filter/lookup_num18.jpg";
            case NUM19:
                return "filter/lookup_num19.png";
            case NUM20:
                return "filter/lookup_num20.png";
            case NUM21:
                return "filter/lookup_num21.png";
            case NUM23:
                return "filter/lookup_num23.jpg";
            case NUM24:
                return "filter/lookup_num24.jpg";
            case NUM25:
                return "filter/lookup_num25.png";

            case NUM26:
                return "filter/lookup_num26.png";
            case NUM27:
                return "filter/lookup_num27.jpg";
            case NUM28:
                return "filter/lookup_num28.jpg";
            case NUM29:
                return "filter/lookup_num29.jpg";
            case NUM31:
                return "filter/lookup_num31.png";
            case NUM32:
                return "filter/lookup_num32.png";

            case NUM36:
                return "filter/lookup_num36.png";
            case NUM38:
                return "filter/lookup_num38.png";
            case NUM41:
                return "filter/lookup_num41.png";
            case NUM71:
                return "filter/lookup_num71.png";
            case NUM72:
                return "filter/lookup_num72.png";
            case NUM73:
                return "filter/lookup_num73.png";
            case NUM74:
                return "filter/lookup_num74.png";
            case NUM75:
                return "filter/lookup_num75.png";
            case NUM77:
                return "filter/lookup_num77.png";
            case NUM78:
                return "filter/lookup_num78.png";
            case NUM80:
                return "filter/lookup_num80.jpg";
            case NUM81:
                return "filter/lookup_num81.png";
            case NUM86:
                return "filter/lookup_num86.png";

            // NUM56 and NUM68 come after NUM86 rather than in numeric order; their place in the
            // switch has no effect on the path returned.
            case NUM56:
                return "filter/lookup_num56.png";
            case NUM68:
                return "filter/lookup_num68.png";

            case NUM5:
                return "filter/lookup_num5.png";
            case NUM13:
                return "filter/lookup_num13.png";
            case NUM14:
                return "filter/lookup_num14.jpg";
            case NUM17:
                return "filter/lookup_num17.png";
            case NUM22:
                return "filter/lookup_num22.png";
            case NUM30:
                return "filter/lookup_num30.png";
            case NUM33:
                return "filter/lookup_num33.png";
            case NUM34:
                return "filter/lookup_num34.png";
            case NUM35:
                return "filter/lookup_num35.png";
            case NUM37:
                return "filter/lookup_num37.jpg";
            case NUM39:
                return "filter/lookup_num39.png";
            case NUM40:
                return "filter/lookup_num40.png";
            case NUM42:
                return "filter/lookup_num42.png";
            case NUM43:
                return "filter/lookup_num43.png";
            case NUM44:
                return "filter/lookup_num44.png";
            case NUM45:
                return "filter/lookup_num45.png";
            case NUM46:
                return "filter/lookup_num46.jpg";
            case NUM47:
                return "filter/lookup_num47.png";
            case NUM48:
                return "filter/lookup_num48.png";
            case NUM49:
                return "filter/lookup_num49.png";
            case NUM50:
                return "filter/lookup_num50.png";
            case NUM51:
                return "filter/lookup_num51.jpg";
            case NUM52:
                return "filter/lookup_num52.png";
            case NUM53:
                return "filter/lookup_num53.png";
            case NUM54:
                return "filter/lookup_num54.png";
            case NUM55:
                return "filter/lookup_num55.png";
            case NUM57:
                return "filter/lookup_num57.jpg";
            case NUM58:
                return "filter/lookup_num58.jpg";
            case NUM59:
                return "filter/lookup_num59.jpg";
            case NUM60:
                return "filter/lookup_num60.jpg";
            case NUM61:
                return "filter/lookup_num61.png";
            case NUM62:
                return "filter/lookup_num62.png";
            case NUM63:
                return "filter/lookup_num63.jpg";
            case NUM64:
                return "filter/lookup_num64.png";
            case NUM65:
                return "filter/lookup_num65.png";
            case NUM66:
                return "filter/lookup_num66.png";
            case NUM67:
                return "filter/lookup_num67.png";
            case NUM69:
                return "filter/lookup_num69.jpg";
            case NUM70:
                return "filter/lookup_num70.png";
            case NUM76:
                return "filter/lookup_num76.png";
            case NUM79:
                return "filter/lookup_num79.png";
            case NUM82:
                return "filter/lookup_num82.png";
            case NUM83:
                return "filter/lookup_num83.png";
            case NUM84:
                return "filter/lookup_num84.jpg";
            case NUM85:
                return "filter/lookup_num85.png";
            case NUM87:
                return "filter/lookup_num87.png";
            case NUM88:
                return "filter/lookup_num88.png";
            case NUM89:
                return "filter/lookup_num89.jpg";
            case NUM90:
                return "filter/lookup_num90.png";
            case NUM91:
                return "filter/lookup_num91.png";
            case NUM92:
                return "filter/lookup_num92.png";
            case NUM93:
                return "filter/lookup_num93.png";
            case NUM94:
                return "filter/lookup_num94.png";
            case NUM95:
                return "filter/lookup_num95.png";
            case NUM96:
                return "filter/lookup_num96.jpg";
            case NUM97:
                return "filter/lookup_num97.png";
            case NUM98:
                return "filter/lookup_num98.png";
            case NUM99:
                return "filter/lookup_num99.png";
            case NUM100:
                return "filter/lookup_num100.jpg";
            // This default is reached only for a type with no case above, such as NUM101 or
            // NUM102. It is therefore reached only when this method is called directly, since
            // createFilter sends neither of those types to loadLookupBitmap. Such a call gets
            // NUM29's table path.
            default:
                return "filter/lookup_num29.jpg";
        }
    }

    /**
     * 获取滤镜对应颜色资源ID
     */
    public static int getFilterColorRes(FilterType type) {
        // Returns a colour resource id per type, on the same pattern as getFilterNameRes. The set
        // of cases is not the same: this switch covers NUM5 and NUM102, which the name switch
        // leaves to its default.
        switch (type) {
            case NUM1:
                return R.color.filter_color_num1;
            case NUM2:
                return R.color.filter_color_num2;
            case NUM3:
                return R.color.filter_color_num3;
            case NUM4:
                return R.color.filter_color_num4;
            case NUM6:
                return R.color.filter_color_num6;
            case NUM7:
                return R.color.filter_color_num7;
            case NUM8:
                return R.color.filter_color_num8;
            case NUM9:
                return R.color.filter_color_num9;
            case NUM10:
                return R.color.filter_color_num10;
            case NUM11:
                return R.color.filter_color_num11;
            case NUM12:
                return R.color.filter_color_num12;
            case NUM15:
                return R.color.filter_color_num15;
            case NUM16:
                return R.color.filter_color_num16;
            case NUM19:
                return R.color.filter_color_num19;
            case NUM20:
                return R.color.filter_color_num20;
            case NUM21:
                return R.color.filter_color_num21;
            case NUM23:
                return R.color.filter_color_num23;
            case NUM24:
                return R.color.filter_color_num24;
            case NUM26:
                return R.color.filter_color_num26;
            case NUM27:
                return R.color.filter_color_num27;
            case NUM28:
                return R.color.filter_color_num28;
            case NUM29:
                return R.color.filter_color_num29;
            case NUM38:
                // NUM38 is placed before NUM31 and NUM32; each case returns at once, so this order
                // does not matter.
                return R.color.filter_color_num38;

            case NUM31:
                return R.color.filter_color_num31;
            case NUM32:
                return R.color.filter_color_num32;
            case NUM18:
                return R.color.filter_color_num18;

            case NUM25:
                return R.color.filter_color_num25;
            case NUM36:
                return R.color.filter_color_num36;
            case NUM41:
                return R.color.filter_color_num41;
            case NUM68:
                return R.color.filter_color_num68;
            case NUM56:
                return R.color.filter_color_num56;
            case NUM71:
                return R.color.filter_color_num71;
            case NUM72:
                return R.color.filter_color_num72;
            case NUM73:
                return R.color.filter_color_num73;
            case NUM74:
                return R.color.filter_color_num74;
            case NUM75:
                return R.color.filter_color_num75;

            case NUM77:
                return R.color.filter_color_num77;
            case NUM78:
                return R.color.filter_color_num78;
            case NUM80:
                return R.color.filter_color_num80;
            case NUM81:
                return R.color.filter_color_num81;
            case NUM86:
                return R.color.filter_color_num86;

            // NUM102 has its own colour here, but NUM101 has no case in this switch, so NUM101
            // takes the default NUM1 colour.
            case NUM102:
                return R.color.filter_color_num102;

            case NUM5:
                return R.color.filter_color_num5;
            case NUM13:
                return R.color.filter_color_num13;
            case NUM14:
                return R.color.filter_color_num14;
            case NUM17:
                return R.color.filter_color_num17;
            case NUM22:
                return R.color.filter_color_num22;
            case NUM30:
                return R.color.filter_color_num30;
            case NUM33:
                return R.color.filter_color_num33;
            case NUM34:
                return R.color.filter_color_num34;
            case NUM35:
                return R.color.filter_color_num35;
            case NUM37:
                return R.color.filter_color_num37;
            case NUM39:
                return R.color.filter_color_num39;
            case NUM40:
                return R.color.filter_color_num40;
            case NUM42:
                return R.color.filter_color_num42;
            case NUM43:
                return R.color.filter_color_num43;
            case NUM44:
                return R.color.filter_color_num44;
            case NUM45:
                return R.color.filter_color_num45;
            case NUM46:
                return R.color.filter_color_num46;
            case NUM47:
                return R.color.filter_color_num47;
            case NUM48:
                return R.color.filter_color_num48;
            case NUM49:
                return R.color.filter_color_num49;
            case NUM50:
                return R.color.filter_color_num50;
            case NUM51:
                return R.color.filter_color_num51;
            case NUM52:
                return R.color.filter_color_num52;
            case NUM53:
                return R.color.filter_color_num53;
            case NUM54:
                return R.color.filter_color_num54;
            case NUM55:
                return R.color.filter_color_num55;
            case NUM57:
                return R.color.filter_color_num57;
            case NUM58:
                return R.color.filter_color_num58;
            case NUM59:
                return R.color.filter_color_num59;
            case NUM60:
                return R.color.filter_color_num60;
            case NUM61:
                return R.color.filter_color_num61;
            case NUM62:
                return R.color.filter_color_num62;
            case NUM63:
                return R.color.filter_color_num63;
            case NUM64:
                return R.color.filter_color_num64;
            case NUM65:
                return R.color.filter_color_num65;
            case NUM66:
                return R.color.filter_color_num66;
            case NUM67:
                return R.color.filter_color_num67;
            case NUM69:
                return R.color.filter_color_num69;
            case NUM70:
                return R.color.filter_color_num70;
            case NUM76:
                return R.color.filter_color_num76;
            case NUM79:
                return R.color.filter_color_num79;
            case NUM82:
                return R.color.filter_color_num82;
            case NUM83:
                return R.color.filter_color_num83;
            case NUM84:
                return R.color.filter_color_num84;
            case NUM85:
                return R.color.filter_color_num85;
            case NUM87:
                return R.color.filter_color_num87;
            case NUM88:
                return R.color.filter_color_num88;
            case NUM89:
                return R.color.filter_color_num89;
            case NUM90:
                return R.color.filter_color_num90;
            case NUM91:
                return R.color.filter_color_num91;
            case NUM92:
                return R.color.filter_color_num92;
            case NUM93:
                return R.color.filter_color_num93;
            case NUM94:
                return R.color.filter_color_num94;
            case NUM95:
                return R.color.filter_color_num95;
            case NUM96:
                return R.color.filter_color_num96;
            case NUM97:
                return R.color.filter_color_num97;
            case NUM98:
                return R.color.filter_color_num98;
            case NUM99:
                return R.color.filter_color_num99;
            case NUM100:
                return R.color.filter_color_num100;
            // A type with no case, such as NUM101, gets the same colour as NUM1.
            default:
                return R.color.filter_color_num1;
        }
    }

    /**
     * 创建滤镜实例
     * @param type 滤镜类型
     * @param context Context对象
     */
    public static GPUImageFilter createFilter(FilterType type, Context context) {
        // There are two outcomes only: every type listed before the shared body gets a new aw
        // filter fed with the type's decoded bitmap, and every other type gets an unmodified
        // GPUImageFilter. Each call builds a new filter object; nothing is reused between calls.
        switch (type) {

            // These cases have no bodies of their own and all fall through to the shared lookup
            // code below. A type added to getLookupPath also needs a line here, or createFilter
            // will return the plain filter for it.
            case NUM1:
            case NUM2:
            case NUM3:
            case NUM4:
            case NUM6:
            case NUM7:
            case NUM8:
            case NUM9:
            case NUM10:
            case NUM11:
            case NUM12:
            case NUM15:
            case NUM16:
            case NUM18:
            case NUM19:
            case NUM20:
            case NUM21:
            case NUM23:
            case NUM24:
            case NUM25:
            case NUM26:
            case NUM27:
            case NUM28:
            case NUM29:
            case NUM31:
            case NUM32:

            case NUM36:
            case NUM38:
            case NUM41:
            case NUM71:
            case NUM72:
            case NUM73:
            case NUM74:
            case NUM75:
            case NUM77:
            case NUM78:
            case NUM80:
            case NUM81:
            case NUM86:
            case NUM56:
            case NUM68:

            case NUM5:
            case NUM13:
            case NUM14:
            case NUM17:
            case NUM22:
            case NUM30:
            case NUM33:
            case NUM34:
            case NUM35:
            case NUM37:
            case NUM39:
            case NUM40:
            case NUM42:
            case NUM43:
            case NUM44:
            case NUM45:
            case NUM46:
            case NUM47:
            case NUM48:
            case NUM49:
            case NUM50:
            case NUM51:
            case NUM52:
            case NUM53:
            case NUM54:
            case NUM55:
            case NUM57:
            case NUM58:
            case NUM59:
            case NUM60:
            case NUM61:
            case NUM62:
            case NUM63:
            case NUM64:
            case NUM65:
            case NUM66:
            case NUM67:
            case NUM69:
            case NUM70:
            case NUM76:
            case NUM79:
            case NUM82:
            case NUM83:
            case NUM84:
            case NUM85:
            case NUM87:
            case NUM88:
            case NUM89:
            case NUM90:
            case NUM91:
            case NUM92:
            case NUM93:
            case NUM94:
            case NUM95:
            case NUM96:
            case NUM97:
            case NUM98:
            case NUM99:
            case NUM100:
                // 加载对应的LUT资源
                aw lookupFilter = new aw();
                // The asset is read and decoded again on every call, with no caching, so two calls
                // for the same type open and decode the same file twice.
                Bitmap bitmap = loadLookupBitmap(type, context);
                // The bitmap is handed over before the filter is returned. If loadLookupBitmap
                // came back null, that null is what a receives.
                lookupFilter.a(bitmap);
                // The aw instance is returned as a GPUImageFilter, so callers see only the base
                // type.
                return lookupFilter;
            // NUM101, NUM102 and any other type not listed above end here, and no asset is opened
            // for them.
            default:
                // 原图，不做任何处理
                return new GPUImageFilter();
        }
    }

    /**
     * 加载LUT Bitmap
     */
    private static Bitmap loadLookupBitmap(FilterType filterType, Context context) {
        // 资源文件按字节与 0x99 异或存储，读取时逐字节还原
        List<Byte> infoIds = new ArrayList<>();
        // Both locals start as null. If getAssets().open or read throws IOException, or if the
        // decoded bytes are not an image, the method returns null instead of a Bitmap.
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            // The file name comes from getLookupPath. Because createFilter calls this method only
            // for types that have their own path there, the NUM29 default path is not used on this
            // route.
            inputStream = context.getAssets().open(getLookupPath(filterType));
            int info;
            // read() returns one byte as a value from 0 to 255, and -1 only at end of stream, so
            // the loop stops at exactly the end of the file. XOR with the same constant undoes
            // itself: a stored 0x9A gives 0x9A ^ 0x99 = 0x03. The cast to byte keeps the low 8
            // bits.
            while ((info = inputStream.read()) > -1) {
                infoIds.add((byte) (info ^ 0x99));
            }

            // The boxed list is copied into a plain byte array of the same length. index runs from
            // 0 to size-1, one slot per byte read, so no slot is left unfilled.
            byte[] bytes = new byte[infoIds.size()];
            int index = 0;
            for (Byte b : infoIds) {
                bytes[index++] = b;
            }
            // The restored bytes are wrapped in a memory stream because BitmapFactory.decodeStream
            // reads from an InputStream, not a byte array.
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            // decodeStream returns null when the bytes are not a format it can decode, so a file
            // that was not XOR-encoded with this constant also yields null.
            bitmap = BitmapFactory.decodeStream(bais);

            // The asset stream is closed only here, after decoding has finished, and the in-memory
            // stream and the boxed list are released after it.
            inputStream.close();
            bais.close();
            infoIds.clear();
        } catch (IOException e) {
        }
        // Holds the decoded Bitmap, or null when reading the asset failed or the bytes could not
        // be decoded.
        return bitmap;
    }
}
