/*
 * Builds finished photos from camera bitmaps and holds the filter catalogues that editing code
 * indexes by position. applyFilters reads the stored preferences and picks a colour theme, a
 * random light leak and a random dust layer. It runs any 3D LUT through RenderScript, then paints
 * the image either plainly through a colour matrix or as a three-pass chromatic-aberration draw.
 * It then blends overlay drawables and a date stamp built from digit images onto the same canvas.
 * Preference ids, random ranges and 1-based editor indices all depend on the order of the static
 * arrays, and several methods recycle the bitmaps they are given.
 */
package com.ixviren.hujicam.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.util.Log;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.camera.ImageFiles;
import com.ixviren.hujicam.camera.PictureRepository;
import com.ixviren.hujicam.model.Adjustment;
import com.ixviren.hujicam.model.AdjustmentInfo;
import com.ixviren.hujicam.model.EditRecord;
import com.ixviren.hujicam.model.FilterConfig;
import com.ixviren.hujicam.model.FilterItem;
import com.ixviren.hujicam.model.IntTriplet;
import com.jni.bitmap_operations.JniBitmapHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FilterHelper {

    /**
     * Set id that digitResourceId and getFilterMode share for the kudak digit images;
     * getFilterMode returns it as date stamp mode 1, so the mode and the set id line up.
     */
    private static final Integer kudakDigitSet = 1;
    /**
     * One default-seeded generator behind randomInRange, shared by every random light leak and
     * dust choice in the class.
     */
    private static Random random = new Random();

    /**
     * Maps each overlay or filter code to a group code: all KJ and L codes map to KJ and all KD
     * codes to KD, while the V, BW and P codes map one to one except V05 and V06, which share V5.
     * The map is public, static and mutable, so any caller can change the shared entries.
     */
    public static Map<String, String> filterGroups = new HashMap<String, String>();

    static {
        filterGroups.put("KJ00", "KJ");
        filterGroups.put("KJ01", "KJ");
        filterGroups.put("KJ02", "KJ");
        filterGroups.put("KJ03", "KJ");
        filterGroups.put("KJ04", "KJ");
        filterGroups.put("KJ05", "KJ");
        filterGroups.put("KJ06", "KJ");
        filterGroups.put("KJ07", "KJ");
        filterGroups.put("KJ08", "KJ");
        filterGroups.put("KJ09", "KJ");
        filterGroups.put("KJ10", "KJ");
        filterGroups.put("KJ11", "KJ");
        filterGroups.put("KJ12", "KJ");
        filterGroups.put("KJ13", "KJ");
        filterGroups.put("KJ14", "KJ");
        filterGroups.put("KJ15", "KJ");
        filterGroups.put("KJ16", "KJ");
        filterGroups.put("KJ17", "KJ");
        filterGroups.put("KJ18", "KJ");
        filterGroups.put("KJ19", "KJ");
        filterGroups.put("KJ20", "KJ");
        filterGroups.put("KJ21", "KJ");
        filterGroups.put("KJ22", "KJ");
        filterGroups.put("KJ23", "KJ");
        filterGroups.put("KJ24", "KJ");
        filterGroups.put("KJ25", "KJ");
        filterGroups.put("KJ26", "KJ");
        filterGroups.put("KJ27", "KJ");
        filterGroups.put("KJ28", "KJ");
        filterGroups.put("KJ29", "KJ");
        filterGroups.put("KJ30", "KJ");
        filterGroups.put("KJ31", "KJ");
        filterGroups.put("KJ32", "KJ");
        filterGroups.put("KJ33", "KJ");
        filterGroups.put("KJ34", "KJ");
        filterGroups.put("KJ35", "KJ");
        filterGroups.put("KJ36", "KJ");
        filterGroups.put("KJ37", "KJ");
        filterGroups.put("KJ38", "KJ");
        filterGroups.put("KJ39", "KJ");
        filterGroups.put("KJ40", "KJ");

        filterGroups.put("KD00", "KD");
        filterGroups.put("KD01", "KD");
        filterGroups.put("KD02", "KD");
        filterGroups.put("KD03", "KD");
        filterGroups.put("KD04", "KD");
        filterGroups.put("KD05", "KD");
        filterGroups.put("KD06", "KD");
        filterGroups.put("KD07", "KD");
        filterGroups.put("KD08", "KD");
        filterGroups.put("KD09", "KD");
        filterGroups.put("KD10", "KD");
        filterGroups.put("KD11", "KD");
        filterGroups.put("KD12", "KD");
        filterGroups.put("KD13", "KD");
        filterGroups.put("KD14", "KD");
        filterGroups.put("KD15", "KD");
        filterGroups.put("KD16", "KD");
        filterGroups.put("KD17", "KD");
        filterGroups.put("KD18", "KD");
        filterGroups.put("KD19", "KD");
        filterGroups.put("KD20", "KD");
        filterGroups.put("KD21", "KD");
        filterGroups.put("KD22", "KD");
        filterGroups.put("KD23", "KD");
        filterGroups.put("KD24", "KD");
        filterGroups.put("KD25", "KD");
        filterGroups.put("KD26", "KD");
        filterGroups.put("KD27", "KD");
        filterGroups.put("KD28", "KD");
        filterGroups.put("KD29", "KD");
        filterGroups.put("KD30", "KD");

        filterGroups.put("V01", "V1");
        filterGroups.put("V02", "V2");
        filterGroups.put("V03", "V3");
        filterGroups.put("V04", "V4");
        filterGroups.put("V05", "V5");
        filterGroups.put("V06", "V5");
        filterGroups.put("V07", "V6");
        filterGroups.put("V08", "Sephia");

        filterGroups.put("BW1", "BW1");
        filterGroups.put("BW2", "BW2");
        filterGroups.put("BW3", "BW3");

        filterGroups.put("P01", "PO1");
        filterGroups.put("P02", "PO2");

        filterGroups.put("L00", "KJ");
        filterGroups.put("L01", "KJ");
        filterGroups.put("L02", "KJ");
        filterGroups.put("L03", "KJ");
        filterGroups.put("L04", "KJ");
        filterGroups.put("L05", "KJ");
        filterGroups.put("L06", "KJ");
        filterGroups.put("L07", "KJ");
        filterGroups.put("L08", "KJ");
        filterGroups.put("L09", "KJ");
        filterGroups.put("L10", "KJ");
    }


    /**
     * Adjustment tools in a fixed order, each wrapping one Adjustment value; position in this
     * array is what links a tool to its slot.
     */
    public static AdjustmentInfo[] editTools = new AdjustmentInfo[]{
            new AdjustmentInfo(Adjustment.Crop),
            new AdjustmentInfo(Adjustment.Color),
            new AdjustmentInfo(Adjustment.Brightness),
            new AdjustmentInfo(Adjustment.Contrast),
            new AdjustmentInfo(Adjustment.Saturation),
            new AdjustmentInfo(Adjustment.Highlights),
            new AdjustmentInfo(Adjustment.Shadows),
            new AdjustmentInfo(Adjustment.Noise),
            new AdjustmentInfo(Adjustment.Vignette),
    };

    /**
     * Colour overlays addressed by index in drawColorOverlay; each entry pairs an overlay
     * drawable, a theme colour and a label. Entry 0 holds a colour instead of a drawable and is
     * the "-" choice, which drawColorOverlay skips by requiring an index above 0.
     */
    public static AdjustmentInfo[] colorFilters = new AdjustmentInfo[]{
            new AdjustmentInfo(R.color.white, R.color.no_color_filter, "-"),
            new AdjustmentInfo(R.drawable.blue_filter, R.color.theme_color_blue, "Blue"),
            new AdjustmentInfo(R.drawable.purple_filter, R.color.theme_color_purple, "Purple"),
            new AdjustmentInfo(R.drawable.green_filter, R.color.theme_color_green, "Green"),
            new AdjustmentInfo(R.drawable.orange_filter, R.color.theme_color_orange, "Orange"),
            new AdjustmentInfo(R.drawable.red_filter, R.color.theme_color_red, "Red"),
            new AdjustmentInfo(R.drawable.yellow_filter, R.color.theme_color_yellow, "Yellow"),
    };

    /**
     * Three-entry subset of colorFilters with the same "-" entry first, so index 0 again means no
     * overlay; the other positions differ from colorFilters, where Yellow is 6 rather than 1.
     */
    public static AdjustmentInfo[] shortColorFilters = new AdjustmentInfo[]{
            new AdjustmentInfo(R.color.white, R.color.no_color_filter, "-"),
            new AdjustmentInfo(R.drawable.yellow_filter, R.color.theme_color_yellow, "Yellow"),
            new AdjustmentInfo(R.drawable.orange_filter, R.color.theme_color_orange, "Orange"),
    };

    /**
     * Each triplet pairs a label string with a width and a height ratio, for example 9 by 16 for
     * the story entry.
     */
    public static IntTriplet[] aspectRatios = new IntTriplet[]{
            new IntTriplet(R.string.aspectratio_original, 1, 1),
            new IntTriplet(R.string.aspectratio_story, 9, 16),
            new IntTriplet(R.string.aspectratio_square, 1, 1),
            new IntTriplet(R.string.aspectratio_insta_portrait, 4, 5),
            new IntTriplet(R.string.aspectratio_insta_landscape, 5, 4),
            new IntTriplet(R.string.aspectratio_portrait_35mm, 2, 3),
            new IntTriplet(R.string.aspectratio_landscape_35mm, 3, 2),
            new IntTriplet(R.string.aspectratio_3_4, 3, 4),
            new IntTriplet(R.string.aspectratio_4_3, 4, 3),
            new IntTriplet(R.string.aspectratio_16_9, 16, 9),
    };

    /**
     * Colour themes indexed by stored theme id minus one (see getThemeFilterIndex), so theme id 4
     * reaches index 3, the BW entry, which is why applyFilters treats id 4 as black and white.
     * Each entry carries either a colour matrix or a LUT drawable in its extra slot, and callers
     * apply whichever is non-null. Reordering changes what every stored theme id selects.
     */
    public static FilterConfig[] lutFilters = new FilterConfig[]{
            new FilterConfig("KJ", "Kuji", "Filter", R.color.white, null, R.drawable.small_kuji_lut),
            new FilterConfig("KD", "Kudak", "Filter", R.color.white, null, R.drawable.small_kd_lut),
            new FilterConfig("VI", "Vintage", "Filter", R.color.white, null, R.drawable.small_lomo_lut),
            new FilterConfig("BW", "Black & White", "Filter", R.color.white, new ColorMatrix(ColorMatrices.blackAndWhite), null),
            new FilterConfig("AN", "Anime", "Filter", R.color.white, null, R.drawable.anime_palette),
            new FilterConfig("BR", "Natual & Bright", "Filter", R.color.white, null, R.drawable.natural_and_bright),
            new FilterConfig("BL", "Indian Blush", "Filter", R.color.white, null, R.drawable.indie_blush),
            new FilterConfig("CH", "Chic Look", "Filter", R.color.white, null, R.drawable.chic_look),
            new FilterConfig("CB", "Cobalt Blue", "Filter", R.color.white, null, R.drawable.cobalt_carmine),
            new FilterConfig("DK", "Epic Dark", "Filter", R.color.white, null, R.drawable.dark_1),
            new FilterConfig("GL", "Gold Blue", "Filter", R.color.white, null, R.drawable.gold_blue),
            new FilterConfig("GR", "Modern Grunge", "Filter", R.color.white, null, R.drawable.modern_grunge),
            new FilterConfig("LD", "Light Dark", "Filter", R.color.white, null, R.drawable.light_dark),
            new FilterConfig("MI", "Minimalist", "Filter", R.color.white, null, R.drawable.minimalist_modern),
            new FilterConfig("PI", "Pink", "Filter", R.color.white, null, R.drawable.pink),
            new FilterConfig("PO1", "Polaroid 1", "Filter", R.color.white, new ColorMatrix(ColorMatrices.polaroid1), null),
            new FilterConfig("PO2", "Polaroid 2", "Filter", R.color.white, new ColorMatrix(ColorMatrices.polaroid2), null),
            new FilterConfig("RBY", "Red Blue Yellow", "Filter", R.color.white, null, R.drawable.red_blue_yellow),
            new FilterConfig("SE1", "Sepia", "Filter", R.color.white, new ColorMatrix(ColorMatrices.sepia), null),
            new FilterConfig("SE2", "Turquise Sepia", "Filter", R.color.white, null, R.drawable.turquise_sepia),
            new FilterConfig("SI", "Sienna Blue", "Filter", R.color.white, null, R.drawable.sienna_blue),
            new FilterConfig("SM", "Smokey", "Filter", R.color.white, null, R.drawable.smokey),
            new FilterConfig("SU", "Summer", "Filter", R.color.white, null, R.drawable.summer_vacay),
            new FilterConfig("TL", "Teal Magenta", "Filter", R.color.white, null, R.drawable.teal_magenta_gold),
            new FilterConfig("TR", "Tropical", "Filter", R.color.white, null, R.drawable.tropical),
    };

    /**
     * Light leak overlays whose positions are hard-coded in getFilterIndex: indices 0 to 39 are
     * the 40 KJ entries, 40 to 69 the 30 KD entries and 70 to 80 the 11 L entries. KJ entries have
     * a separate small drawable for canvases under 600 px, while the others reuse one drawable.
     * L00 has ratio 0.0, so drawFilterOverlay draws it with alpha 0.
     */
    public static FilterConfig[] lightLeakFilters = new FilterConfig[]{
            //KJ01
            new FilterConfig("KJ01", "KJ01", "Kuji", R.drawable.kuji0, R.drawable.kuji0_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ02
            new FilterConfig("KJ02", "KJ02", "Kuji", R.drawable.kuji1, R.drawable.kuji1_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ03
            new FilterConfig("KJ03", "KJ03", "Kuji", R.drawable.kuji2, R.drawable.kuji2_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ04
            new FilterConfig("KJ04", "KJ04", "Kuji", R.drawable.kuji3, R.drawable.kuji3_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ05
            new FilterConfig("KJ05", "KJ05", "Kuji", R.drawable.kuji4, R.drawable.kuji4_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ06
            new FilterConfig("KJ06", "KJ06", "Kuji", R.drawable.kuji5, R.drawable.kuji5_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ07
            new FilterConfig("KJ07", "KJ07", "Kuji", R.drawable.kuji6, R.drawable.kuji6_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ08
            new FilterConfig("KJ08", "KJ08", "Kuji", R.drawable.kuji7, R.drawable.kuji7_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ09
            new FilterConfig("KJ09", "KJ09", "Kuji", R.drawable.kuji8, R.drawable.kuji8_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ10
            new FilterConfig("KJ10", "KJ10", "Kuji", R.drawable.kuji9, R.drawable.kuji9_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ11
            new FilterConfig("KJ11", "KJ11", "Kuji", R.drawable.kuji10, R.drawable.kuji10_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ12
            new FilterConfig("KJ12", "KJ12", "Kuji", R.drawable.kuji11, R.drawable.kuji11_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ13
            new FilterConfig("KJ13", "KJ13", "Kuji", R.drawable.kuji12, R.drawable.kuji12_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ14
            new FilterConfig("KJ14", "KJ14", "Kuji", R.drawable.kuji13, R.drawable.kuji13_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ15
            new FilterConfig("KJ15", "KJ15", "Kuji", R.drawable.kuji14, R.drawable.kuji14_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ16
            new FilterConfig("KJ16", "KJ16", "Kuji", R.drawable.kuji15, R.drawable.kuji15_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ17
            new FilterConfig("KJ17", "KJ17", "Kuji", R.drawable.kuji16, R.drawable.kuji16_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ18
            new FilterConfig("KJ18", "KJ18", "Kuji", R.drawable.kuji17, R.drawable.kuji17_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ19
            new FilterConfig("KJ19", "KJ19", "Kuji", R.drawable.kuji18, R.drawable.kuji18_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ20
            new FilterConfig("KJ20", "KJ20", "Kuji", R.drawable.kuji19, R.drawable.kuji19_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ21
            new FilterConfig("KJ21", "KJ21", "Kuji", R.drawable.kuji20, R.drawable.kuji20_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ22
            new FilterConfig("KJ22", "KJ22", "Kuji", R.drawable.kuji21, R.drawable.kuji21_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ23
            new FilterConfig("KJ23", "KJ23", "Kuji", R.drawable.kuji22, R.drawable.kuji22_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ24
            new FilterConfig("KJ24", "KJ24", "Kuji", R.drawable.kuji23, R.drawable.kuji23_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ25
            new FilterConfig("KJ25", "KJ25", "Kuji", R.drawable.kuji24, R.drawable.kuji24_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ26
            new FilterConfig("KJ26", "KJ26", "Kuji", R.drawable.kuji25, R.drawable.kuji25_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ27
            new FilterConfig("KJ27", "KJ27", "Kuji", R.drawable.kuji26, R.drawable.kuji26_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ28
            new FilterConfig("KJ28", "KJ28", "Kuji", R.drawable.kuji27, R.drawable.kuji27_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ29
            new FilterConfig("KJ29", "KJ29", "Kuji", R.drawable.kuji28, R.drawable.kuji28_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ30
            new FilterConfig("KJ30", "KJ30", "Kuji", R.drawable.kuji29, R.drawable.kuji29_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ31
            new FilterConfig("KJ31", "KJ31", "Kuji", R.drawable.kuji30, R.drawable.kuji30_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ32
            new FilterConfig("KJ32", "KJ32", "Kuji", R.drawable.kuji31, R.drawable.kuji31_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ33
            new FilterConfig("KJ33", "KJ33", "Kuji", R.drawable.kuji32, R.drawable.kuji32_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ34
            new FilterConfig("KJ34", "KJ34", "Kuji", R.drawable.kuji33, R.drawable.kuji33_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ35
            new FilterConfig("KJ35", "KJ35", "Kuji", R.drawable.kuji34, R.drawable.kuji34_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ36
            new FilterConfig("KJ36", "KJ36", "Kuji", R.drawable.kuji35, R.drawable.kuji35_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ37
            new FilterConfig("KJ37", "KJ37", "Kuji", R.drawable.kuji36, R.drawable.kuji36_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ38
            new FilterConfig("KJ38", "KJ38", "Kuji", R.drawable.kuji37, R.drawable.kuji37_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ39
            new FilterConfig("KJ39", "KJ39", "Kuji", R.drawable.kuji38, R.drawable.kuji38_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KJ40
            new FilterConfig("KJ40", "KJ40", "Kuji", R.drawable.kuji39, R.drawable.kuji39_small, R.color.kuji_filter_bg, 1.0, PorterDuff.Mode.SCREEN),

            //KD01
            new FilterConfig("KD01", "KD01", "Kudak", R.drawable.overlay0, R.drawable.overlay0, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD02
            new FilterConfig("KD02", "KD02", "Kudak", R.drawable.overlay1, R.drawable.overlay1, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD03
            new FilterConfig("KD03", "KD03", "Kudak", R.drawable.overlay2, R.drawable.overlay2, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD04
            new FilterConfig("KD04", "KD04", "Kudak", R.drawable.overlay3, R.drawable.overlay3, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD05
            new FilterConfig("KD05", "KD05", "Kudak", R.drawable.overlay4, R.drawable.overlay4, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD06
            new FilterConfig("KD06", "KD06", "Kudak", R.drawable.overlay5, R.drawable.overlay5, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD07
            new FilterConfig("KD07", "KD07", "Kudak", R.drawable.overlay6, R.drawable.overlay6, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.OVERLAY),
            //KD08
            new FilterConfig("KD08", "KD08", "Kudak", R.drawable.lomo0, R.drawable.lomo0, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD09
            new FilterConfig("KD09", "KD09", "Kudak", R.drawable.lomo1, R.drawable.lomo1, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD10
            new FilterConfig("KD10", "KD10", "Kudak", R.drawable.lomo2, R.drawable.lomo2, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD11
            new FilterConfig("KD11", "KD11", "Kudak", R.drawable.lomo3, R.drawable.lomo3, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD12
            new FilterConfig("KD12", "KD12", "Kudak", R.drawable.lomo4, R.drawable.lomo4, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD13
            new FilterConfig("KD13", "KD13", "Kudak", R.drawable.lomo5, R.drawable.lomo5, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD14
            new FilterConfig("KD14", "KD14", "Kudak", R.drawable.lomo6, R.drawable.lomo6, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD15
            new FilterConfig("KD15", "KD15", "Kudak", R.drawable.lomo7, R.drawable.lomo7, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD16
            new FilterConfig("KD16", "KD16", "Kudak", R.drawable.lomo9, R.drawable.lomo9, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD17
            new FilterConfig("KD17", "KD17", "Kudak", R.drawable.lomo10, R.drawable.lomo10, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD18
            new FilterConfig("KD18", "KD18", "Kudak", R.drawable.lomo11, R.drawable.lomo11, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD19
            new FilterConfig("KD19", "KD19", "Kudak", R.drawable.lomo13, R.drawable.lomo13, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD20
            new FilterConfig("KD20", "KD20", "Kudak", R.drawable.lomo14, R.drawable.lomo14, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD21
            new FilterConfig("KD21", "KD21", "Kudak", R.drawable.lomo15, R.drawable.lomo15, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD22
            new FilterConfig("KD22", "KD22", "Kudak", R.drawable.lomo16, R.drawable.lomo16, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD23
            new FilterConfig("KD23", "KD23", "Kudak", R.drawable.lomo17, R.drawable.lomo17, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD24
            new FilterConfig("KD24", "KD24", "Kudak", R.drawable.lomo19, R.drawable.lomo19, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD25
            new FilterConfig("KD25", "KD25", "Kudak", R.drawable.lomo20, R.drawable.lomo20, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD26
            new FilterConfig("KD26", "KD26", "Kudak", R.drawable.lomo21, R.drawable.lomo21, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD27
            new FilterConfig("KD27", "KD27", "Kudak", R.drawable.lomo24, R.drawable.lomo24, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD28
            new FilterConfig("KD28", "KD28", "Kudak", R.drawable.lomo25, R.drawable.lomo25, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD29
            new FilterConfig("KD29", "KD29", "Kudak", R.drawable.lomo26, R.drawable.lomo26, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //KD30
            new FilterConfig("KD30", "KD30", "Kudak", R.drawable.lomo28, R.drawable.lomo28, R.color.kudak_filter_bg, 1.0, PorterDuff.Mode.SCREEN),

            //L00
            new FilterConfig("L00", "L00", "Lomo", R.drawable.l1, R.drawable.l1, R.color.lomo_filter_bg, 0.0, PorterDuff.Mode.SCREEN),
            //L01
            new FilterConfig("L01", "L01", "Lomo", R.drawable.l1, R.drawable.l1, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L02
            new FilterConfig("L02", "L02", "Lomo", R.drawable.l2, R.drawable.l2, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L03
            new FilterConfig("L03", "L03", "Lomo", R.drawable.l3, R.drawable.l3, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L04
            new FilterConfig("L04", "L04", "Lomo", R.drawable.l4, R.drawable.l4, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L05
            new FilterConfig("L05", "L05", "Lomo", R.drawable.l5, R.drawable.l5, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L06
            new FilterConfig("L06", "L06", "Lomo", R.drawable.l6, R.drawable.l6, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L07
            new FilterConfig("L07", "L07", "Lomo", R.drawable.l7, R.drawable.l7, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L08
            new FilterConfig("L08", "L08", "Lomo", R.drawable.l8, R.drawable.l8, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L09
            new FilterConfig("L09", "L09", "Lomo", R.drawable.l9, R.drawable.l9, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
            //L10
            new FilterConfig("L10", "L10", "Lomo", R.drawable.l10, R.drawable.l10, R.color.lomo_filter_bg, 1.0, PorterDuff.Mode.SCREEN),
    };

    /**
     * Dust overlays: getGrainIndex only picks from the first six (indices 0 to 5), while
     * applyLightLeak reaches any entry by its 1-based index. Their keys repeat those in
     * grainFilters and vignetteFilters, so a key lookup must be given the right array.
     */
    public static FilterConfig[] dustFilters = new FilterConfig[]{
            //01
            new FilterConfig("01", "01", "Dust", R.drawable.kujigrain, R.drawable.kujigrain_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //02
            new FilterConfig("02", "02", "Dust", R.drawable.v1, R.drawable.v1_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //03
            new FilterConfig("03", "03", "Dust", R.drawable.v2, R.drawable.v2_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //04
            new FilterConfig("04", "04", "Dust", R.drawable.v3, R.drawable.v3_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //05
            new FilterConfig("05", "05", "Dust", R.drawable.v4, R.drawable.v4_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //06
            new FilterConfig("06", "06", "Dust", R.drawable.v5, R.drawable.v5_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //07
            new FilterConfig("07", "07", "Dust", R.drawable.v6, R.drawable.v6_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //08
            new FilterConfig("08", "08", "Dust", R.drawable.v7, R.drawable.v7_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //09
            new FilterConfig("09", "09", "Dust", R.drawable.grain1, R.drawable.grain1_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //10
            new FilterConfig("10", "10", "Dust", R.drawable.grain2, R.drawable.grain2_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //11
            new FilterConfig("11", "11", "Dust", R.drawable.grain3, R.drawable.grain3_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //12
            new FilterConfig("12", "12", "Dust", R.drawable.grain4, R.drawable.grain4_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //13
            new FilterConfig("13", "13", "Dust", R.drawable.grain5, R.drawable.grain5_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //14
            new FilterConfig("14", "14", "Dust", R.drawable.grain6, R.drawable.grain6_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //15
            new FilterConfig("15", "15", "Dust", R.drawable.grain7, R.drawable.grain7_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //16
            new FilterConfig("16", "16", "Dust", R.drawable.grain8, R.drawable.grain8_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //17
            new FilterConfig("17", "17", "Dust", R.drawable.grain9, R.drawable.grain9_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
            //18
            new FilterConfig("18", "18", "Dust", R.drawable.grain10, R.drawable.grain10_small, R.color.white, 1.0, PorterDuff.Mode.SCREEN),
    };

    /**
     * Single grain layer blended with LIGHTEN; drawGrain always uses index 0.
     */
    public static FilterConfig[] grainFilters = new FilterConfig[]{
            //01
            new FilterConfig("01", "01", "Grain", R.drawable.noise1, R.drawable.noise1, R.color.white, 1.0, PorterDuff.Mode.LIGHTEN),
    };

    /**
     * Single vignette layer blended with DARKEN; drawVignette always uses index 0.
     */
    public static FilterConfig[] vignetteFilters = new FilterConfig[]{
            //01
            new FilterConfig("01", "01", "Vignette", R.drawable.special_vignette, R.drawable.special_vignette, R.color.white, 1.0, PorterDuff.Mode.DARKEN),
    };


    /**
     * Twelve digit drawables whose order must match the indices digitResourceId computes: 0 to 9
     * for the digits, 10 for the apostrophe and 11 for the space.
     */
    static Integer[] kudakDigits = new Integer[]{R.drawable.kudak_digit_0, R.drawable.kudak_digit_1,
            R.drawable.kudak_digit_2, R.drawable.kudak_digit_3, R.drawable.kudak_digit_4, R.drawable.kudak_digit_5, R.drawable.kudak_digit_6,
            R.drawable.kudak_digit_7, R.drawable.kudak_digit_8, R.drawable.kudak_digit_9, R.drawable.kudak_digit_apostrof, R.drawable.kudak_digit_space};

    /**
     * Same twelve-slot layout as kudakDigits, for the second digit set.
     */
    static Integer[] kujiDigits = new Integer[]{R.drawable.kuji_digit_0, R.drawable.kuji_digit_1,
            R.drawable.kuji_digit_2, R.drawable.kuji_digit_3, R.drawable.kuji_digit_4, R.drawable.kuji_digit_5, R.drawable.kuji_digit_6,
            R.drawable.kuji_digit_7, R.drawable.kuji_digit_8, R.drawable.kuji_digit_9, R.drawable.kuji_digit_apostrof, R.drawable.kuji_digit_space};

    /**
     * Maps one date character to its drawable index: digits 0 to 9, an apostrophe as 10, and
     * anything else, such as the space, as 11. A setId equal to kudakDigitSet (1) selects the
     * kudak set; every other value selects the kuji set.
     */
    public static int digitResourceId(String digit, Integer setId) {
        int idx = 0;

        if (digit.equals("0"))
            idx = 0;
        else if (digit.equals("1"))
            idx = 1;
        else if (digit.equals("2"))
            idx = 2;
        else if (digit.equals("3"))
            idx = 3;
        else if (digit.equals("4"))
            idx = 4;
        else if (digit.equals("5"))
            idx = 5;
        else if (digit.equals("6"))
            idx = 6;
        else if (digit.equals("7"))
            idx = 7;
        else if (digit.equals("8"))
            idx = 8;
        else if (digit.equals("9"))
            idx = 9;
        else if (digit.equals("'"))
            idx = 10;
        else
            idx = 11;

        // Any setId other than kudakDigitSet, including the 2 from getFilterMode, falls through to
        // the kuji set.
        if (setId == kudakDigitSet)
            return kudakDigits[idx];

        return kujiDigits[idx];
    }

    /**
     * Treats the heap as low when the memory the runtime has already reserved is within 15% of the
     * maximum it may grow to. For a 512 MB limit with 450 MB reserved, free is 100 × (1 − 450/512)
     * ≈ 12.1%, so this returns true. applyFilters uses it to skip the three-pass aberration draw.
     */
    public static boolean isLowMemory() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();

        float percentFreeMemory = 100.0f * (1.0f - (float) (totalMemory) / (float) (maxMemory));
        return percentFreeMemory <= 15;
    }

    /**
     * True only while more than 200,000,000 bytes (decimal) of heap growth remain. With a
     * 536,870,912-byte limit, that holds while the runtime has reserved less than 336,870,912
     * bytes. It gates 4000 px output, random dust and full-size overlays.
     */
    public static boolean hasFreeMemory() {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        return (maxMemory - totalMemory) > (200 * 1000 * 1000);
    }

    /**
     * Returns the same instance when both sides already fit, so a caller must not recycle the
     * input and then use the result. Otherwise the longer side is scaled to maxDimension and the
     * aspect ratio is kept.
     */
    public static Bitmap scaleBitmapDown(Bitmap bitmap, float maxDimension) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        if (originalWidth <= maxDimension && originalHeight <= maxDimension) {
            return bitmap;
        }

        float lowResScaleFactor;

        // Example: 4000 × 3000 with maxDimension 1440 takes the factor from the width, 0.36,
        // giving 1440 × 1080; the int casts truncate any fraction.
        if (originalHeight > originalWidth) {
            lowResScaleFactor = maxDimension / originalHeight;
        } else {
            lowResScaleFactor = maxDimension / originalWidth;
        }

        Log.i("Filter Helper", "LowResScaleFactor " + lowResScaleFactor);

        int scaleWidth = (int) (originalWidth * lowResScaleFactor);
        int scaleHeight = (int) (originalHeight * lowResScaleFactor);
        Log.i("Filter Helper", "Scaled width:" + scaleWidth + " heigh: " + scaleHeight);

        // Uses filtered scaling and leaves the original for the caller to recycle.
        bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
        return bitmap;
    }


    /**
     * Reads the system Resources, so the value is the whole display's width in pixels and needs no
     * Context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Renders the final photo from the stored preferences into a new ARGB_8888 bitmap of the same
     * size. The input bitmap is always recycled, either directly or through processed, so the
     * caller must not touch it afterwards. Steps run in a fixed order: colour theme, aberration or
     * plain draw, light leak, dust, date stamp, then saving the settings.
     */
    public static Bitmap applyFilters(Context context, Bitmap bitmap, Date date, PictureRepository pictureRepository, Long eventId) {
        // Requests a collection before allocating a second full-size bitmap.
        Runtime.getRuntime().gc();

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Log.d("Filter Helper", "Width " + width + " Height " + height);

        Boolean vertical = height > width;

        // Theme id 4 selects lutFilters[3], the black and white matrix, and the aberration pass
        // below is skipped for it.
        Boolean blackAndWhiteTheme = AppPreferences.getFilterThemeId() == 4;

        // Every drawing step below targets this one canvas; the source bitmap is never drawn into.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        List<ColorMatrix> colorChain = new ArrayList();

        ColorMatrixColorFilter colorFilter = null;
        // 20 is the power that applyChromaticAberration's offsets are normalised to, so enabling
        // the effect gives its full offset, while 0 disables the pass.
        int effect3dPower = 0;
        if (AppPreferences.get3dEffectEnabled())
            effect3dPower = 20;

        // -1 means no colour theme; any other value is a lutFilters index.
        int filterThemeIndex = getThemeFilterIndex();
        String filterThemeCode = getFilterCode(filterThemeIndex);

        // Stays -1 when light leaks are off or the theme has no leak range, and getLightLeakCode
        // then yields an empty code.
        int filterIndex = getFilterIndex();
        String filterCode = getLightLeakCode(filterIndex);

        // This index selects from dustFilters, not grainFilters, because it is passed to drawDust
        // below.
        int grainFilterIndex = getGrainIndex();
        Log.i("Filter Helper", "Grain Index" + grainFilterIndex);


        // 0, 1 or 2 as listed at getFilterMode; the same value goes into the saved record and into
        // drawDateStamp.
        int dateStampType = getFilterMode();

        int rotationAngle = getRotationAngle(width, height);

        EditRecord filterSettings = null;

        // Settings are only built when an event id is present. The -1 light-leak index and 0.5
        // amount are not stored.
        if (eventId != null && !"".equals(eventId)) {
            filterSettings = createFilterSettings(eventId, filterThemeCode, 1.0f, filterCode, 1.0f, effect3dPower, grainFilterIndex, -1, 0.5f, dateStampType, rotationAngle);
        }

        // Tracks the bitmap to draw: it starts as the input and is replaced by the LUT result when
        // the theme has one.
        Bitmap processed = bitmap;

        if (filterThemeIndex >= 0) {
            if (lutFilters[filterThemeIndex].getExtra() != null) {
                Bitmap temp = applyLut(context, bitmap, lutFilters[filterThemeIndex].getExtra(), 1);
                // applyLut returns a new bitmap, so the input is freed at once to lower memory
                // before the draws that follow.
                bitmap.recycle();
                processed = temp;
            }
            // Matrix themes are not drawn here but queued in colorChain, so they are applied
            // within the aberration passes or the plain copy.
            if (lutFilters[filterThemeIndex].getColorMatrix() != null) {
                colorChain.add(ColorMatrices.withIntensity(lutFilters[filterThemeIndex].getColorMatrix(), 1.0f));
            }
        }

        // Requires all three conditions: power above 0, a theme other than black and white, and
        // more than 15% heap headroom; otherwise the image is drawn once.
        if (effect3dPower > 0 && !blackAndWhiteTheme && !isLowMemory()) {
            Log.i("Filter Helper", "Matrix Chromatic Aberration Shader Start");
            applyChromaticAberration(context, processed, canvas, effect3dPower, colorChain);
        } else {

            // An empty chain leaves the identity matrix, so without a theme matrix the bitmap is
            // copied unchanged.
            ColorMatrix chainMatrix = new ColorMatrix();

            for (ColorMatrix cm : colorChain) {
                chainMatrix.postConcat(cm);
            }
            colorFilter = new ColorMatrixColorFilter(chainMatrix);

            Paint paint = new Paint();
            paint.setColorFilter(colorFilter);

            canvas.drawBitmap(processed, 0, 0, paint);
        }

        // Recycles the LUT result or, when no LUT ran, the caller's bitmap.
        processed.recycle();
        Runtime.getRuntime().gc();

        // Drawn at full intensity over the already coloured image; an index of -1 makes
        // drawFilterOverlay return without drawing.
        drawFilterOverlay(canvas, filterIndex, 1.0f, context, lightLeakFilters, 0);
        // Intensity 0.2 with a ratio of 1.0 gives an overlay alpha of 51 (0.2 × 1.0 × 255).
        drawDust(canvas, grainFilterIndex, 0.2f, context, 0);

        // Drawn last so the stamp sits above every overlay; the null calendar makes drawDateStamp
        // use the current time and the year preference.
        drawDateStamp(context, canvas, width, height, dateStampType, rotationAngle, 1.0f, null, null, null);

        // Saving happens only after all drawing has finished, and is skipped when either the
        // record or the repository is null.
        if (filterSettings != null && pictureRepository != null) {
            pictureRepository.savePictureSettings(filterSettings);
        }

        return output;
    }

    /**
     * Returns an empty string for -1 or any out-of-range index instead of indexing the array.
     */
    private static String getLightLeakCode(int filterIndex) {
        return filterIndex >= 0 && filterIndex < lightLeakFilters.length ? lightLeakFilters[filterIndex].getKey() : "";
    }

    /**
     * Same range guard, applied to lutFilters keys.
     */
    private static String getFilterCode(int filterThemeIndex) {
        return filterThemeIndex >= 0 && filterThemeIndex < lutFilters.length ? lutFilters[filterThemeIndex].getKey() : "";
    }

    /**
     * Float amounts are stored as whole percentages and truncated: 1.0 becomes 100 and 0.5 becomes
     * 50. dateStampType is the filter mode from getFilterMode.
     */
    private static EditRecord createFilterSettings(Long eventId, String lutKey, float lutValue, String filterKey, float filterValue,
                                                   int aberration3d, int dustIndex, int lightLeakIndex, float lightLeakAmount, int dateStampType, int rotationAngle) {

        // Each value is stored in a fixed EditRecord field: the dust index in brightnessValue, the
        // 3D power in blur, the rotation in orderIndexValue and the stamp mode in highlightsValue.
        // Code that reads saved records must use the same mapping.
        EditRecord editRecord = new EditRecord();

        // The event id goes into the creation-time field.
        editRecord.setCreatedAtMillis(eventId);
        editRecord.setNote(lutKey);
        editRecord.setOrientationValue((int) (lutValue * 100)); //1.00
        editRecord.setPath(filterKey);
        editRecord.setQuality((int) (filterValue * 100)); //1.00
        editRecord.setBrightnessValue(dustIndex);
        editRecord.setBlur(aberration3d);
        editRecord.setOrderIndexValue(rotationAngle);
        editRecord.setHighlightsValue(dateStampType);

        return editRecord;
    }


    /**
     * Maps the stored theme id to a lutFilters index: 0 becomes -1 (no theme) and n becomes n − 1,
     * with negatives clamped to 0. There is no upper clamp, so the stored id must stay at or below
     * 25, the length of lutFilters, for applyFilters' direct array access to stay in range.
     */
    private static int getThemeFilterIndex() {
        int filterThemeIndex = AppPreferences.getFilterThemeId();
        int maxLut = lutFilters.length - 1;

        Log.i("Filter Helper", "Filter Theme Index " + filterThemeIndex);

        if (filterThemeIndex == 0)
            filterThemeIndex = -1;
        else
            filterThemeIndex = Math.max(filterThemeIndex - 1, 0);

        return filterThemeIndex;
    }

    /**
     * Picks a random light leak from a theme-specific range when the preference is on: theme 1
     * draws from the KJ block (0 to 39), theme 2 from 40 to 60 (KD01 to KD21) and theme 3 from the
     * whole array (0 to 80). Theme 0, any other theme and a disabled preference all keep -1.
     */
    private static int getFilterIndex() {
        int filterIndex = -1;

        if (AppPreferences.getLightLeakEnabled()) {
            int filterThemeIndex = AppPreferences.getFilterThemeId();
            int maxLeaks = lightLeakFilters.length - 1;

            Log.i("Filter Helper", "Filter Theme Index " + filterThemeIndex);

            if (filterThemeIndex != 0) {
                if (filterThemeIndex == 0)
                    filterIndex = FilterHelper.randomInRange(0, maxLeaks);
                else if (filterThemeIndex == 1)
                {
                    filterIndex = FilterHelper.randomInRange(0, 39);
                } else if (filterThemeIndex == 2)
                {
                    filterIndex = FilterHelper.randomInRange(40, 60);
                } else if (filterThemeIndex == 3)
                {
                    filterIndex = FilterHelper.randomInRange(0, maxLeaks);
                }
            }

            // Caps the upper end at the last index; -1 passes through unchanged.
            filterIndex = Math.min(filterIndex, maxLeaks);
            Log.i("Filter Helper", "Filter Index " + filterIndex);
        }

        return filterIndex;
    }

    /**
     * Returns -1 unless there is spare heap and light leaks are enabled. Even then, a 30% chance
     * still gives -1; otherwise the result is a dustFilters index from 0 to 5, since min(17, 5) is
     * 5.
     */
    private static int getGrainIndex() {
        int grainFilterIndex = -1;
        if (FilterHelper.hasFreeMemory() && AppPreferences.getLightLeakEnabled())
            grainFilterIndex = FilterHelper.randomChance(30) ? -1 : FilterHelper.randomInRange(0, Math.min(FilterHelper.dustFilters.length - 1, 5));
        return grainFilterIndex;
    }

    /**
     * Inclusive on both ends: (40, 60) calls nextInt(21) and adds 40, giving 40 to 60. high must
     * be at least low, or nextInt rejects the non-positive bound.
     */
    private static int randomInRange(Integer low, Integer high) {
        return random.nextInt((high - low) + 1) + low;
    }

    /**
     * True when a draw from 1 to 100 is at most chance, so chance is a percentage and 30 gives a
     * 30% chance.
     */
    private static boolean randomChance(int chance) {
        return FilterHelper.randomInRange(1, 100) <= chance;
    }


    /**
     * Expects "yy M d" style input that whitespace splits into exactly year, month and day; fewer
     * than three parts throws ArrayIndexOutOfBoundsException. It reorders the parts to the
     * configured pattern and puts an apostrophe before the year. An unrecognised pattern returns
     * the input unchanged, without the apostrophe.
     */
    private static String formatDate(String formattedDateString, String configDateString) {
        String[] dateParts = formattedDateString.split("\\s+");
        String year = dateParts[0];
        String month = dateParts[1];
        String day = dateParts[2];

        String output = formattedDateString;

        // Every branch yields only digits, spaces and one apostrophe, all of which digitResourceId
        // maps to a drawable.
        if (configDateString.equals("yy MM dd")) {
            output = "'" + year + " " + month + " " + day;
        } else if (configDateString.equals("MM dd yy")) {
            output = month + " " + day + " '" + year;
        } else if (configDateString.equals("dd MM yy")) {
            output = day + " " + month + " '" + year;
        }
        return output;
    }


    /**
     * Concatenates the chain in list order and then the channel matrix, because
     * ColorMatrix.postConcat applies its argument after the current matrix, so theme colours take
     * effect before the channel is isolated.
     */
    private static ColorMatrixColorFilter buildColorFilter(List<ColorMatrix> chain, float[] channelMatrix) {
        ColorMatrix colorFilter = new ColorMatrix();

        colorFilter.set(channelMatrix);

        // With no theme matrices, the channel matrix alone is used.
        if (chain.size() == 0)
            return new ColorMatrixColorFilter(colorFilter);
        else {
            ColorMatrix thisColor = new ColorMatrix();

            for (ColorMatrix aberrationFilter : chain) {
                thisColor.postConcat(aberrationFilter);
            }

            thisColor.postConcat(colorFilter);

            return new ColorMatrixColorFilter(thisColor);
        }
    }

    /**
     * For opaque pixels, LIGHTEN keeps the larger value of each channel, which lets
     * applyChromaticAberration stack three single-channel copies into one full-colour image.
     */
    private static Paint createLightenPaint() {
        PorterDuffXfermode lighten = new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN);
        Paint draw = new Paint();
        draw.setXfermode(lighten);
        draw.setAlpha(255);
        return draw;
    }


    /**
     * Limits val to the symmetric range −max to max: clamp(5, 3) is 3 and clamp(−5, 3) is −3.
     */
    protected static float clamp(float val, float max) {
        return Math.min(max, Math.max(-max, val));
    }

    /**
     * Decodes camera bytes into an upright bitmap whose longer side is at most 1440 px without the
     * high-resolution preference, 2000 px with it but under 200 MB of heap headroom, and 4000 px
     * otherwise. The unrotated, unmirrored case scales in Java, and all others go through
     * rotateBitmapJni, which works out the same limit itself. input must hold decodable image
     * bytes, since decodeByteArray returns null otherwise.
     */
    public static Bitmap decodeAndRotateBitmap(byte[] input, int angle, boolean mirrored) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(input, 0, input.length, options);
        int origWidth = options.outWidth;
        int origHeight = options.outHeight;

        Bitmap output;

        int maxSize = 4000;

        if (AppPreferences.getUseHighResolution() == false) {
            maxSize = 1440;
            Log.d("Filter Helper", "Pre JNI rotateBitmap Scale to 1440");

        } else {

            if (!hasFreeMemory()) {
                maxSize = 2000;
                Log.d("Filter Helper", "Pre JNI rotateBitmap Scale to 2000");

            } else {
                Log.d("Filter Helper", "Pre JNI rotateBitmap Scale to 4000");
            }
        }

        // Decodes at full size, so memory peaks at the full camera resolution before any
        // downscaling.
        output = BitmapFactory.decodeByteArray(input, 0, input.length);
        Log.i("Filter Helper", "Pre JNI rotateBitmap bitmap " + output.getWidth() + " x " + output.getHeight());

        Log.i("Filter Helper", "Pre JNI rotateBitmap bitmap after scale " + output.getWidth() + " x " + output.getHeight());

        if (angle == 0 && !mirrored) {
            Log.i("Filter Helper", "Pre JNI rotateBitmap DO not rotate bitmap after scale " + output.getWidth() + " x " + output.getHeight());
            return FilterHelper.scaleBitmapDown(output, maxSize);
        }

        // The decoded bitmap is handed over and recycled inside rotateBitmapJni.
        return rotateBitmapJni(angle, output, mirrored);
    }


    /**
     * Decodes the overlay resource at its resource size and, unless angle is a multiple of 360,
     * returns a rotated copy.
     */
    public static Bitmap getFilterBitmap(int resId, int requiredWidth,
                                         int requiredHeight, int angle, Context context) {

        Log.i("Filter Helper", "getFilterBitmap Required Width: " + requiredWidth + " Height: " + requiredHeight + " Angle: " + angle);

        Bitmap output = BitmapFactory.decodeResource(context.getResources(), resId);
        Log.i("Filter Helper", "getFilterBitmap  2:nd getBitmap Width: " + output.getWidth() + " Height: " + output.getHeight());

        // Only a zero remainder skips rotation, so −90 or 450 still rotate.
        if (angle % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            output = Bitmap.createBitmap(output, 0, 0, output.getWidth(), output.getHeight(), matrix, false);
        }
        return output;
    }


    /**
     * Moves the bitmap into native memory and recycles the Java copy, then scales, rotates and
     * mirrors natively before returning a new bitmap; the caller's bitmap is unusable afterwards.
     * The size limit matches decodeAndRotateBitmap's: 1440, 2000 or 4000 px on the longer side.
     */
    public static Bitmap rotateBitmapJni(int angle, Bitmap bitmap, boolean mirror) {

        Log.d("Filter Helper", "Used memory: " + ImageFiles.getUsedMemory());
        JniBitmapHolder jni = new JniBitmapHolder();
        jni.storeBitmap(bitmap);

        int maxSize = 4000;

        if(AppPreferences.getUseHighResolution() == false) {
            maxSize = 1440;
            Log.d("Filter Helper", "JNI Scale to 1440");

        }
        else {

            if (!hasFreeMemory()) {
                maxSize = 2000;
                Log.d("Filter Helper", "JNI Scale to 2000");

            }
        }

        // The dimensions are read before the recycle below, because the Java bitmap is released
        // once its pixels are held natively.
        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();

        int origDimension = Math.max(origWidth, origHeight);

        bitmap.recycle();

        // Example: 6000 × 4000 with a 4000 limit gives a factor of 0.6667, which truncates to 4000
        // × 2666.
        if (origDimension > maxSize) {
            float scaleFactor = maxSize / (float) origDimension;

            int scaleWidth = (int) (origWidth * scaleFactor);
            int scaleHeight = (int) (origHeight * scaleFactor);

            jni.scaleBitmap(scaleWidth, scaleHeight, JniBitmapHolder.ScaleMethod.BilinearInterpolation);

            Log.d("Filter Helper", "Scaled with JNI New Width: " + scaleWidth
                    + " Height: " + scaleHeight);
        }

        Log.d("Filter Helper", "Used memory: " + ImageFiles.getUsedMemory());

        // Only remainders of 90, 180 and 270 rotate. Any other angle keeps the orientation as it
        // is, including negative ones such as −90, whose remainder stays −90.
        switch (angle % 360) {
            case 90:
                jni.rotateBitmapCw90();
                break;
            case 180:
                jni.rotateBitmap180();
                break;
            case 270:
                jni.rotateBitmapCcw90();
                break;
        }

        // The flip comes after the rotation, so it mirrors the image in its final orientation.
        if (mirror) {
            jni.flipBitmapHorizontal();
        }


        // Returns a new Java bitmap and releases the native copy, so jni must not be used again.
        return jni.getBitmapAndFree();
    }




    /**
     * index is 1-based into lutFilters, and null, 0 or anything above the array length draws the
     * input unchanged. A LUT entry is applied through applyLut and a matrix entry as the paint's
     * colour filter at full strength. The input stays owned by the caller, and a new ARGB_8888
     * bitmap is returned.
     */
    public static Bitmap applyColorFilter(Context context, FilterItem selected, Integer index, Bitmap bitmapMutable) {

        Bitmap output = Bitmap.createBitmap(bitmapMutable.getWidth(), bitmapMutable.getHeight(), Bitmap.Config.ARGB_8888);

        ColorMatrixColorFilter colorFilter = null;
        Bitmap processed = bitmapMutable;

        if (index == null || index <= 0 || index > FilterHelper.lutFilters.length) {
            // no filter selected, the bitmap is drawn unchanged
        } else {
            if (lutFilters[index - 1].getExtra() != null) {
                processed = applyLut(context, bitmapMutable, lutFilters[index - 1].getExtra(), 1);
            }
            if (lutFilters[index - 1].getColorMatrix() != null) {
                colorFilter = new ColorMatrixColorFilter(lutFilters[index - 1].getColorMatrix());
            }
        }

        Paint temp = new Paint();
        temp.setColorFilter(colorFilter);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(processed, 0, 0, temp);

        // Only the LUT result is recycled; when no LUT ran, processed is the caller's bitmap and
        // is left alone.
        if (processed != bitmapMutable)
            processed.recycle();

        return output;
    }

    /**
     * Copies the base into a new ARGB_8888 bitmap and draws lightLeakFilters[index − 1] over it at
     * full intensity. index 0 becomes −1, which drawFilterOverlay rejects, so the plain copy is
     * returned; index must be non-null.
     */
    public static Bitmap applyLightLeakPreview(Context context, FilterItem selected, Integer index, Bitmap baseBitmap) {

        Bitmap output = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Paint temp = new Paint();
        temp.setColorFilter(null);
        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(baseBitmap, 0, 0, temp);

        Bitmap processed = baseBitmap;
        int angle = 0;

        if (processed != baseBitmap)
            processed.recycle();

        Log.i("Filter Helper", "getLightleakPreview canvas width " + canvas.getWidth());
        // Angle 0 leaves the overlay unrotated.
        drawLightLeak(canvas, index - 1, 1.0f, context, angle);
        return output;
    }

    /**
     * Copies the base into a new RGB_565 bitmap, which keeps 16 bits per pixel and no alpha, then
     * draws dustFilters[index − 1] over it at full intensity; index 0 again yields the plain copy.
     */
    public static Bitmap applyLightLeak(Context context, FilterItem selected, Integer index, Bitmap baseBitmap) {

        Bitmap output = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(baseBitmap, 0, 0, null);

        int angle = 0;
        drawDust(canvas, index - 1, 1.0f, context, angle);

        return output;
    }


    /**
     * Range and zero-intensity checks for the index happen in drawFilterOverlay.
     */
    public static void drawLightLeak(Canvas canvas, Integer lightLeakIndex, float intensity, Context context, int angle) {
        FilterHelper.drawFilterOverlay(canvas, lightLeakIndex, intensity, context, FilterHelper.lightLeakFilters, angle);
    }

    /**
     * Dust overlay from dustFilters, with the same checks in drawFilterOverlay.
     */
    public static void drawDust(Canvas canvas, Integer dustIndex, float intensityDust, Context context, int angle) {
        FilterHelper.drawFilterOverlay(canvas, dustIndex, intensityDust, context, FilterHelper.dustFilters, angle);
    }


    /**
     * The intensity becomes the overlay's alpha: 0.5 with the entry's ratio of 1.0 gives 127.
     */
    public static void drawGrain(Canvas canvas, float intensityGrain, Context context) {
        Integer idx = 0; //always first grain filter

        FilterHelper.drawFilterOverlay(canvas, idx, intensityGrain, context, FilterHelper.grainFilters, 0);
    }


    /**
     * For opaque pixels, DARKEN keeps the darker value of each channel, so only areas where the
     * vignette image is darker than the photo change.
     */
    public static void drawVignette(Canvas canvas, float intensity, Context context) {
        Integer idx = 0; //always first vignette

        FilterHelper.drawFilterOverlay(canvas, idx, intensity, context, FilterHelper.vignetteFilters, 0);
    }


    /**
     * Stretches an overlay drawable over the whole canvas using the entry's blend mode and an
     * alpha of intensity × ratio × 255. An index below 0 or past the array, or an intensity of 0,
     * returns without drawing. Canvases with either side under 600 px use the entry's second
     * (small) drawable, and the rest use its first; the decoded overlay is recycled after drawing.
     */
    private static void drawFilterOverlay(Canvas canvas, Integer fIndex, float intensity, Context context, FilterConfig[] filters, int angle) {


        if (fIndex < 0 || fIndex >= filters.length || intensity == 0) {
            Log.i("FilterHelper", "Filter Out of bounds " + fIndex);
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        int maxDimension = Math.max(width, height);
        boolean small = width < 600 || height < 600;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (small)
            BitmapFactory.decodeResource(context.getResources(), filters[fIndex].getSecondValue(), options);
        else
            BitmapFactory.decodeResource(context.getResources(), filters[fIndex].getFirstValue(), options);

        // The bounds-only decode reads the overlay's size without allocating its pixels.
        int actualFilterDimension = Math.max(options.outWidth, options.outHeight);

        Log.i("Filter Helper", "filterSize " + actualFilterDimension);

        //dont create bigger than the filter
        maxDimension = Math.min(maxDimension, actualFilterDimension);

        // Caps the size at 600 px when heap headroom is short and the canvas is large.
        if (!FilterHelper.hasFreeMemory() && !small) {
            maxDimension = Math.min(maxDimension, 600);

            Log.i("Filter Helper", "Get Smaller 600px filters");
        }


        FilterConfig fc = filters[fIndex];

        Bitmap filter;
        if (small) {
            Log.i("Filter Helper", "Apply Some Filter Small " + canvas.getWidth() + " x " + canvas.getHeight());
            filter = FilterHelper.getFilterBitmap(fc.getSecondValue(), maxDimension, maxDimension, angle, context);
        } else
            filter = FilterHelper.getFilterBitmap(fc.getFirstValue(), maxDimension, maxDimension, angle, context);
        System.gc();

        Log.i("Filter Helper", "applySomeFilterToCanvas bitmap Width: " + filter.getWidth() + " Height: " + filter.getHeight());
        Paint grainPaint = new Paint();
        grainPaint.setAntiAlias(true);

        // Example: intensity 0.75 with ratio 1.0 gives alpha 191, and L00's ratio of 0.0 gives 0
        // at any intensity.
        int alpha = (int) (intensity * fc.getRatio() * 255);

        grainPaint.setAlpha(alpha);

        PorterDuffXfermode mode = new PorterDuffXfermode(fc.getBlendMode());

        grainPaint.setXfermode(mode);
        // A null source rect with a canvas-sized destination stretches the overlay over every
        // pixel, whatever its own aspect ratio.
        canvas.drawBitmap(filter, null, new RectF(0, 0, width, height), grainPaint);

        filter.recycle();
    }


    /**
     * Returns a list whose first item holds a 100 px wide copy of the photo labelled Normal. Each
     * following item wraps one FilterConfig with no bitmap, so list position i + 1 matches
     * filters[i], the same offset as the index − 1 in applyColorFilter, applyLightLeakPreview and
     * applyLightLeak. The source bitmap is not recycled.
     */
    public static List<FilterItem> createFilterThumbnails(Context context, Bitmap bitmap, int angle, FilterConfig[] filters) {

        List<FilterItem> thumbnails = new ArrayList();

        Bitmap previous;


        int maxSmallSize = 100;

        int origWidth = bitmap.getWidth();
        int origHeight = bitmap.getHeight();

        // Fixes the width at 100 and keeps the height proportional, so 4000 × 3000 becomes 100 ×
        // 75; a zero-width bitmap would divide by zero.
        previous = Bitmap.createScaledBitmap(bitmap, maxSmallSize, origHeight * maxSmallSize / origWidth, false);

        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(previous, 0, 0, previous.getWidth(), previous.getHeight(), matrix, false);
            // The pre-rotation copy is freed only when rotation produced a different object.
            if (previous != rotated)
                previous.recycle();
            previous = rotated;
        }

        // This is an identity comparison: only the lightLeakFilters array itself, not a copy, gets
        // the light leak background colour.
        if (filters == lightLeakFilters)
            thumbnails.add(new FilterItem(previous, "Normal", false, R.color.normal_filter_bg));
        else
            thumbnails.add(new FilterItem(previous, "Normal", false, R.color.white));

        for (int i = 0; i < filters.length; i++) {
            FilterConfig filter = filters[i];

            thumbnails.add(new FilterItem(null, filter));
        }

        return thumbnails;
    }

    /**
     * cIndex indexes colorFilters, where 0 is the "-" entry and draws nothing, and any index must
     * stay below 7, the array's length. The overlay is stretched over the canvas with OVERLAY
     * blending at half the given strength, so 1.0 becomes alpha 127 (0.5 × 255, truncated).
     */
    public static void drawColorOverlay(Canvas canvas, Integer cIndex, Float colorFilterStrength, Context context) {
        if (cIndex > 0) {
            Paint clear = new Paint();
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));

            int alpha = (int) (colorFilterStrength * 0.5f * 255);

            clear.setAlpha(alpha);

            // Decoded at the resource's own size and stretched to the canvas by the destination
            // rect.
            Bitmap colorResource = BitmapFactory.decodeResource(context.getResources(), colorFilters[cIndex].getFirst());

            canvas.drawBitmap(colorResource, null, new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), clear);
        }
    }


    //Angle of the date stamp overlay: portrait pictures get 90 unless the stamp is set to the bottom
    public static int getRotationAngle(Integer width, Integer height) {
        return (height > width) && !AppPreferences.getDateStampAtBottom() ? 90 : 0;
    }

    // 0: no date stamp
    // 1: Kudak digits
    // 2: Kuji digits
    public static int getFilterMode() {
        int filterMode = 0;
        if (AppPreferences.isTimeStampActive()) {
            filterMode = 2;

            // Only theme id 2 switches to the kudak digits; every other theme keeps mode 2, the
            // kuji digits.
            if (AppPreferences.getFilterThemeId() == 2)
                filterMode = kudakDigitSet;
        }

        return filterMode;
    }



    /**
     * dateStampType comes from getFilterMode: 0 draws nothing, and 1 or 2 pick the digit set.
     * leadingZeros set to true forces leading zeros; null falls back to the preference. A non-null
     * calendar is used as it is, and the year preference is ignored.
     */
    public static void drawDateStamp(Context context, Canvas canvas, Integer width, Integer height, Integer dateStampType, int rotationAngle, float scale, String dateString, Boolean leadingZeros, Calendar calendar) {

        if (dateStampType > 0) {
            // Caps the set id at 2, so any type above 2 uses the kuji digits.
            Integer digitSet = Math.min(dateStampType, 2);

            // Without leading zeros, single-digit months and days print as one character, so the
            // stamp's length varies.
            SimpleDateFormat formatDate = new SimpleDateFormat("yy M d");

            if ((leadingZeros != null && leadingZeros) || (leadingZeros == null && AppPreferences.getDateShowLeadingZero())) { //if timestamp set to view for a '01 01 for example, yy MM dd so all digitSet show
                formatDate = new SimpleDateFormat("yy MM dd");
            }

            Calendar cal = Calendar.getInstance();

            // Only the current-time path applies the year preference, where 0 keeps the real year.
            if (calendar == null) {
                cal.setTime(new Date());

                Integer year = AppPreferences.getDateStampYear();
                if (year != 0)
                    cal.set(Calendar.YEAR, year);

            } else
                cal = calendar;


            String dateValue = formatDate.format(cal.getTime()); //Format example:14 11 17

            String dateFormat = AppPreferences.getDateStampFormat(); //: "MM dd yy",  "dd MM yy", "yy MM dd"
            // A non-null dateString overrides the stored pattern; a pattern formatDate does not
            // know leaves the "yy M d" order as it is.
            dateValue = FilterHelper.formatDate(dateValue, dateString != null ? dateString : dateFormat); //12 27 15

            FilterHelper.drawDigits(dateValue, context, canvas, width, height, digitSet, rotationAngle, scale);
        }
    }

    /**
     * Draws characters from last to first, moving left from 12% inside the right edge. A scale
     * below 1 is pulled towards 1: 0.2 becomes 0.6. The digit height is scale x longer side x
     * 0.035, which is 140 px for a 4000 px side at 1.0. The width is scaled by the scale a second
     * time.
     */
    private static void drawDigits(String dateValue, Context context, Canvas canvas, float width, float height, Integer digitSet, int rotation, float scale) {
        Log.i("Filter Helper", "Scale " + scale);

        // Halves the distance to 1, so 0.6 becomes 0.8, while scales of 1 or more pass unchanged.
        if (scale < 1)
            scale = 0.5f * scale + 0.5f;

        char[] chars = dateValue.toCharArray();

        float scaleSmall = 0.11f;
        float inset = 0.12f;

        // Insets are fractions of the canvas: the text starts 12% in from the right edge and its
        // baseline sits 11% up from the bottom.
        float marginX = width * inset;
        float marginY = height * inset;

        float rotateY = height * 0.11f;

        float x = width - marginX;
        float y = height - rotateY;

        float limit = Math.max(height, width);
        // The height follows the longer side, so digits come out the same size in portrait and
        // landscape.
        float scaleHeight = scale * limit * 0.035f;

        Paint numberPaint = new Paint();

        PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        numberPaint.setAlpha(255);
        numberPaint.setXfermode(mode);

        // A non-zero rotation turns the canvas 90 degrees clockwise about its origin; in that
        // frame, x runs down the original canvas and negative y runs to the right.
        if (rotation != 0) {
            canvas.save();

            x = height - marginY;
            y = -(width * scaleSmall);

            canvas.rotate(90, 0, 0);


            for (int i = chars.length - 1; i >= 0; i--) {
                String digit = String.valueOf(chars[i]);

                int drawId = FilterHelper.digitResourceId(digit, digitSet);
                Bitmap digitBitmap = BitmapFactory.decodeResource(context.getResources(), drawId);

                float ratio = digitBitmap.getWidth() / (float) digitBitmap.getHeight();

                float newHeight = scaleHeight;
                // The width applies the scale a second time: a digit with aspect 0.6 is 84 px wide
                // at height 140 and scale 1, but at scale 0.8 its height is 112 and its width 0.6
                // × 0.8 × 112 ≈ 53.8.
                float newWidth = ratio * (scale * newHeight);

                // Moving x before drawing keeps each digit's right edge at the left edge of the
                // digit drawn before it.
                x -= newWidth;

                RectF rect = new RectF(x, y - newHeight, x + newWidth, y);
                canvas.drawBitmap(digitBitmap, null, rect, numberPaint);
                digitBitmap.recycle();
            }
            // Restores the unrotated matrix, so later draws on the shared canvas are unaffected.
            canvas.restore();
        } else {
            // Same right-to-left layout without rotation, in the bottom-right corner.
            for (int i = chars.length - 1; i >= 0; i--) {
                String digit = String.valueOf(chars[i]);

                int drawId = FilterHelper.digitResourceId(digit, digitSet);
                Bitmap digitBitmap = BitmapFactory.decodeResource(context.getResources(), drawId);

                float ratio = digitBitmap.getWidth() / (float) digitBitmap.getHeight();

                float newHeight = scaleHeight;
                float newWidth = ratio * (scale * newHeight);

                x -= newWidth;

                RectF rect = new RectF(x, y - newHeight, x + newWidth, y);
                canvas.drawBitmap(digitBitmap, null, rect, numberPaint);
                digitBitmap.recycle();
            }
        }
    }


    /**
     * Draws the bitmap three times, once per channel, with LIGHTEN blending: red is unshifted,
     * while green and blue are stretched outward by growing amounts so their edges separate. Each
     * pass applies the theme colorChain before isolating its channel. On a transparent canvas, as
     * in applyFilters, the three layers recombine into full colour.
     */
    public static void applyChromaticAberration(Context context, Bitmap bitmap, Canvas canvas, Integer effect3dPower, List<ColorMatrix> colorChain) {
        Log.i("Filter Helper", "effect3dPower " + effect3dPower);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int sided = Math.max(width, height);

        // Offsets grow with width and power: at width 4000 and power 20, green gets 16 px and blue
        // 40 px, and the red offset is always 0.
        Integer chrX1 = -(int) (0 * width * effect3dPower / 20.0f);
        Integer chrX2 = (int) (0.004f * width * effect3dPower / 20.0f);
        Integer chrX3 = (int) (0.01f * width * effect3dPower / 20.0f);

        // Vertical offsets are half as strong: at height 3000 and power 20, green gets 6 px and
        // blue 15 px.
        Integer chrY1 = -(int) (0 * height * effect3dPower / (20.0f * 2.0f));
        Integer chrY2 = (int) (0.004f * height * effect3dPower / (20.0f * 2.0f));
        Integer chrY3 = (int) (0.01f * height * effect3dPower / (20.0f * 2.0f));

        Paint aberrationPaint = createLightenPaint();

        aberrationPaint.setColorFilter(buildColorFilter(colorChain, redMatrix));
        // Each destination rect starts half the offset up and to the left and grows by the full
        // offset; the halving uses integer division, so blue's 15 px gives a top of −7.
        canvas.drawBitmap(bitmap, null, new RectF(-chrX1 / 2, -chrY1 / 2, (width + chrX1), (height + chrY1)), aberrationPaint);
        aberrationPaint.setColorFilter(buildColorFilter(colorChain, greenMatrix));
        canvas.drawBitmap(bitmap, null, new RectF(-chrX2 / 2, -chrY2 / 2, (width + chrX2), (height + chrY2)), aberrationPaint);
        aberrationPaint.setColorFilter(buildColorFilter(colorChain, blueMatrix));
        canvas.drawBitmap(bitmap, null, new RectF(-chrX3 / 2, -chrY3 / 2, (width + chrX3), (height + chrY3)), aberrationPaint);

    }

    /**
     * Linear search that returns the first entry whose key equals code, or −1 if none does; code
     * must be non-null. Keys repeat across arrays, so a result only applies to the array passed.
     */
    public static int indexOfFilter(FilterConfig[] filters, String code) {
        for (int i = 0; i < filters.length; i++) {
            if (code.equals(filters[i].getKey()))
                return i;
        }

        return -1;
    }

    /**
     * A 4 × 5 ColorMatrix in row order: output red copies input red, alpha is kept, and green and
     * blue are zeroed.
     */
    public final static float[] redMatrix = new float[]{
            1, 0, 0, 0, 0,  // M[0-4]
            0, 0, 0, 0, 0,  // M[5-9]
            0, 0, 0, 0, 0,  // M[10-14]
            0, 0, 0, 1, 0   // M[15-19]
    };

    /**
     * Keeps only green and alpha.
     */
    public final static float[] greenMatrix = new float[]{
            0, 0, 0, 0, 0,  // M[0-4]
            0, 1, 0, 0, 0,  // M[5-9]
            0, 0, 0, 0, 0,  // M[10-14]
            0, 0, 0, 1, 0   // M[15-19]
    };

    /**
     * Keeps only blue and alpha.
     */
    public final static float[] blueMatrix = new float[]{
            0, 0, 0, 0, 0,  // M[0-4]
            0, 0, 0, 0, 0,  // M[5-9]
            0, 0, 1, 0, 0,  // M[10-14]
            0, 0, 0, 1, 0   // M[15-19]
    };

    /**
     * Builds a LUT image at the target LUT's size by stretching the neutral LUT over it, then
     * painting the target LUT on top with alpha 255 × blend. A blend of 0.5 gives alpha 127, a
     * roughly even mix of the identity and the filter; applyLut uses this for blends other than 0
     * and 1.
     */
    public static Bitmap createNeutralLutBlend(Context context, Integer lut, float blend) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), lut, options);
        int width = options.outWidth;
        int height = options.outHeight;


        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        Bitmap rs = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_neutral_lut);
        // Stretching makes the neutral LUT match the target's layout even when its own size
        // differs.
        canvas.drawBitmap(rs, null, new RectF(0, 0, width, height), null);
        rs.recycle();

        Paint grainPaint = new Paint();
        grainPaint.setAntiAlias(true);

        int alpha = (int) (255 * blend);

        grainPaint.setAlpha(alpha);

        Bitmap blendIcon = BitmapFactory.decodeResource(context.getResources(), lut);
        canvas.drawBitmap(blendIcon, null, new RectF(0, 0, width, height), grainPaint);

        blendIcon.recycle();

        return output;
    }

    /**
     * Maps every pixel through a 3D colour lookup table using the RenderScript intrinsic and
     * returns a new ARGB_8888 bitmap, leaving the input to the caller. blend 0 uses the neutral
     * table, 1 the given one, and any other value a mix from createNeutralLutBlend. Each call
     * creates and destroys its own RenderScript context.
     */
    public static Bitmap applyLut(Context context, Bitmap bitmap, Integer lut, float blend) {

        RenderScript mRS;
        ScriptIntrinsic3DLUT mIntrinsic3DLUT;

        mRS = RenderScript.create(context);

        mIntrinsic3DLUT = ScriptIntrinsic3DLUT.create(mRS, Element.U8_4(mRS));

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Allocation mInAllocation = Allocation.createFromBitmap(mRS, bitmap);
        Allocation mOutAllocation = Allocation.createFromBitmap(mRS, output);


        Bitmap lut64x8data;
        if (blend == 0)
            lut64x8data = BitmapFactory.decodeResource(context.getResources(), R.drawable.small_neutral_lut);
        else if (blend == 1)
            lut64x8data = BitmapFactory.decodeResource(context.getResources(), lut);
        else
            lut64x8data = createNeutralLutBlend(context, lut, blend);

        int width = lut64x8data.getWidth();
        int height = lut64x8data.getHeight();

        // The strip is read as dimension square tiles side by side, so its width must equal its
        // height squared; a 256 × 16 strip gives dimension 16 and a 16 × 16 × 16 cube of 4096
        // entries.
        int dimension = width / height;

        int pixels[] = new int[width * height];

        int target[] = new int[width * height];

        lut64x8data.getPixels(pixels, 0, width, 0, 0, width, height);

        // reorder the 2D lookup strip into the cube layout of the 3D LUT allocation
        int k = 0;
        // j is the column inside a tile, i the row and p the tile. p varies fastest and becomes
        // the cube's X axis, i its Y and j its Z. The source pixel sits at x = j + p × height and
        // y = i, which idx + p × height addresses because idx = j + i × width.
        for (int j = 0; j < dimension; j++) //row
        {
            for (int i = 0; i < dimension; i++)//col
            {
                int idx;
                idx = j + i * width;

                for (int p = 0; p < dimension; p++) {
                    target[k++] = pixels[idx + p * height];
                }
            }
        }

        lut64x8data.recycle();

        Type.Builder tb = new Type.Builder(mRS, Element.U8_4(mRS));

        tb.setX(dimension);
        tb.setY(dimension);
        tb.setZ(dimension);

        Type t = tb.create();

        Allocation lutTempAllocation = Allocation.createTyped(mRS, t);

        // copyFromUnchecked copies the packed ints without checking them against the U8_4 element
        // type.
        lutTempAllocation.copyFromUnchecked(target);

        mIntrinsic3DLUT.setLUT(lutTempAllocation);
        mIntrinsic3DLUT.forEach(mInAllocation, mOutAllocation);
        mOutAllocation.copyTo(output);

        // Releases every native object created in this call; copyTo has already written the result
        // into output.
        mIntrinsic3DLUT.destroy();
        lutTempAllocation.destroy();
        mInAllocation.destroy();
        mOutAllocation.destroy();
        mRS.destroy();

        return output;
    }
}
