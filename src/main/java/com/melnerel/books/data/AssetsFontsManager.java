/*
 * Builds engine font entries from asset font files and loads Typefaces by font name. Style
 * variants are never listed separately; their paths are derived by inserting a suffix (" Bold", "
 * Italic", " Bold Italic") before the extension. addFontsFromAssets fills
 * AlEngineOptions.font_resource with one AlResourceFont per matching file. getTypeface scans the
 * font_file_names resource for an entry whose bare name equals the requested one. Both go through
 * getStyleSuffix, so derived names agree.
 */
package com.melnerel.books.data;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;

import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlResourceFont;
import com.melnerel.books.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetsFontsManager {

    public AssetsFontsManager() {
    }

    /*访问asset下字体样式配置项，添加到配置项中*/
    public void addFontsFromAssets(@NonNull String[] fileList, @NonNull String fontFileExtension, @NonNull AlEngineOptions appEngineOptions) {
        // The extension is expected without its dot, because the paths below append "." before it.
        List<String> fontFilePaths = new ArrayList<>();
        for(String file : fileList) {
            if(file.endsWith(fontFileExtension)){
                fontFilePaths.add(file);
            }
        }
        // Replaces any existing array; with no matching files it becomes an empty array.
        appEngineOptions.font_resource = new AlResourceFont[fontFilePaths.size()];
        for(int i = 0; i < fontFilePaths.size(); i++) {
            String fontFilePath = fontFilePaths.get(i);
            // Cuts one character before the last occurrence of the extension, dropping the dot
            // too: "fonts/Roboto.ttf" with "ttf" gives "fonts/Roboto".
            String fontFilePathFull = fontFilePath.substring(0, fontFilePath.lastIndexOf(fontFileExtension) - 1);
            // For "fonts/Roboto" this yields "Roboto".
            String fontName = getFontNameFromFontFilePath(fontFilePathFull);
            // Paths are built, not checked: "fonts/Roboto.ttf", "fonts/Roboto Bold.ttf",
            // "fonts/Roboto Italic.ttf" and "fonts/Roboto Bold Italic.ttf".
            String regularFontFilePath = fontFilePathFull + AssetsFontsManager.getStyleSuffix(Typeface.NORMAL) + "." + fontFileExtension;
            String boldFontFilePath = fontFilePathFull + AssetsFontsManager.getStyleSuffix(Typeface.BOLD) + "." + fontFileExtension;
            String italicFontFilePath = fontFilePathFull + AssetsFontsManager.getStyleSuffix(Typeface.ITALIC) + "." + fontFileExtension;
            String boldItalicFontFilePath = fontFilePathFull + AssetsFontsManager.getStyleSuffix(Typeface.BOLD_ITALIC) + "." + fontFileExtension;
            appEngineOptions.font_resource[i] = new AlResourceFont(fontName, regularFontFilePath, boldFontFilePath, italicFontFilePath, boldItalicFontFilePath);
        }
    }

    /*从文件路径获取字体名称*/
    public static String getFontNameFromFontFilePath(@NonNull String fontFilePath) {
        // Drops everything after the last dot, then everything up to the last separator, so
        // "fonts/Roboto.ttf" and "fonts/Roboto" both give "Roboto"; a name with neither is
        // returned unchanged.
        int extensionIndex = fontFilePath.lastIndexOf(".");
        if(extensionIndex >= 0) {
            fontFilePath = fontFilePath.substring(0, extensionIndex);
        }
        int separatorIndex = fontFilePath.lastIndexOf(File.separatorChar);
        if(separatorIndex >= 0) {
            fontFilePath = fontFilePath.substring(separatorIndex + 1, fontFilePath.length());
        }
        return fontFilePath;
    }

    /*获取字体*/
    public static Typeface getTypeface(@NonNull Context ctx, String fontName, int typefaceStyle) {
        String fontExtension = ctx.getString(R.string.assets_font_file_extension);
        List<String> fontFiles = new ArrayList<>(Arrays.asList(ctx.getResources().getStringArray(R.array.font_file_names)));

        // A null name, or no entry whose bare name matches, falls through to return null.
        if(fontName != null) {
            for(int i = 0; i < fontFiles.size(); i++) {
                String fontFilePath = fontFiles.get(i);
                String fontNameFromFontFilePath = getFontNameFromFontFilePath(fontFilePath);
                if(fontName.equals(fontNameFromFontFilePath)) {
                    String fontFilePathFull = fontFilePath;
                    // Entries ending in the asset extension are loaded from assets; any other
                    // entry is passed to Typeface.create as a family name with the requested
                    // style.
                    if (fontFilePath.endsWith(fontExtension)) {
                        if(typefaceStyle != Typeface.NORMAL) {
                            // Uses the first occurrence of the extension: "Roboto.ttf" with BOLD
                            // becomes "Roboto" + " Bold" + ".ttf" = "Roboto Bold.ttf"; NORMAL
                            // keeps the listed path.
                            fontFilePathFull = fontFilePathFull.substring(0, fontFilePathFull.indexOf(fontExtension) - 1) + getStyleSuffix(typefaceStyle);
                            fontFilePathFull = fontFilePathFull + "." + fontExtension;
                        }
                        return Typeface.createFromAsset(ctx.getAssets(), fontFilePathFull);
                    } else {
                        return Typeface.create(fontFilePathFull, typefaceStyle);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Unknown style values fall back to the empty regular suffix.
     */
    private static String getStyleSuffix(int typefaceStyle) {
        switch (typefaceStyle) {
            case Typeface.NORMAL:
                return "";
            case Typeface.BOLD:
                return " Bold";
            case Typeface.ITALIC:
                return " Italic";
            case Typeface.BOLD_ITALIC:
                return " Bold Italic";
            default:
                return "";
        }
    }
}
