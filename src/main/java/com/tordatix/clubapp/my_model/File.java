/*
 * Bean holding four string arrays, one each for image, text, spreadsheet and pdf entries; each
 * stays null until something assigns it.
 */
package com.tordatix.clubapp.my_model;

public final class File {
    private String[] image;
    private String[] text;
    private String[] spreadsheet;
    private String[] pdf;

    public String[] getImage() {
        return image;
    }

    public String[] getPdf() {
        return pdf;
    }

    public String[] getSpreadsheet() {
        return spreadsheet;
    }

    public String[] getText() {
        return text;
    }
}
