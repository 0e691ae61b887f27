/*
 * Shared static registry of file extension lists by category and of MIME type arrays. initLists
 * must run before clearAll or getExtensionType, because both use the lists without null checks.
 * Callers fill the public lists directly. listsToArrays turns MIME lists into the arrays, and
 * clearAll empties everything while keeping the list objects.
 */
package com.tordatix.clubapp.my_model;

import com.tordatix.clubapp.my_class.MyFileUtils;

import java.util.ArrayList;
import java.util.List;

public final class Extension {
    public static final String IMAGE = "image";
    public static final String PDF = "pdf";
    public static final String TEXT = "text";
    public static final String SPREADSHEET = "spreadsheet";
    public static final String VIDEO = "video";
    public static String[] mimeTypes;
    public static String[] mimeTypesImage;
    public static List<String> imageExtList;
    public static List<String> pdfExtList;
    public static List<String> spreadsheetExtList;
    public static List<String> textExtList;
    public static List<String> videoExtList;
    public static List<String> extList;

    /**
     * Permet de nettoyer toutes les listes
     */
    public static void clearAll() {
        // Assigns new zero-length arrays instead of clearing the old ones, so earlier references
        // to the arrays still hold their old contents.
        mimeTypes = new String[0];
        mimeTypesImage = new String[0];
        imageExtList.clear();
        pdfExtList.clear();
        spreadsheetExtList.clear();
        textExtList.clear();
        videoExtList.clear();
        extList.clear();
    }

    /**
     * Normalises ext through MyFileUtils.getExtension and tests the category lists in a fixed
     * order: image, pdf, text, spreadsheet, video. The first list that contains it wins, so an
     * extension present in two lists is reported under the earlier one. It returns null when no
     * list matches.
     */
    public static String getExtensionType(String ext) {
        if (imageExtList.contains(MyFileUtils.getExtension(ext))) {
            return IMAGE;
        } else if (pdfExtList.contains(MyFileUtils.getExtension(ext))) {
            return PDF;
        } else if (textExtList.contains(MyFileUtils.getExtension(ext))) {
            return TEXT;
        } else if (spreadsheetExtList.contains(MyFileUtils.getExtension(ext))) {
            return SPREADSHEET;
        } else if (videoExtList.contains(MyFileUtils.getExtension(ext))) {
            return VIDEO;
        } else
            return null;
    }

    public static void initLists() {
        imageExtList = new ArrayList<>();
        pdfExtList = new ArrayList<>();
        spreadsheetExtList = new ArrayList<>();
        textExtList = new ArrayList<>();
        videoExtList = new ArrayList<>();
        extList = new ArrayList<>();
    }

    /**
     * toArray fills the presized array and returns it, so three mimes give a mimeTypes array of
     * length 3.
     */
    public static void listsToArrays(List<String> mimes, List<String> mimesImage) {
        mimeTypes = new String[mimes.size()];
        mimeTypes = mimes.toArray(mimeTypes);

        mimeTypesImage = new String[mimesImage.size()];
        mimeTypesImage = mimesImage.toArray(mimeTypesImage);
    }
}
