package com.lge.lgdrm;

import android.util.Log;

/**
 * The DrmContentMetaData class represents the meta data information of a DRM content.
 *
 */
public final class DrmContentMetaData {

    private static String TAG = "DrmCmtMeta";


    /**
     * A null field means that type is absent. An empty string set through setData is non-null, so
     * it still appears in getDataList.
     */
    public StringBuffer title;
    public StringBuffer description;
    public StringBuffer copyRight;
    public StringBuffer performer;
    public StringBuffer author;
    public StringBuffer category;
    public StringBuffer classification;
    public StringBuffer album;
    public StringBuffer recordingYear;
    public StringBuffer coverURI;
    public StringBuffer lyricsURI;
    public StringBuffer trackNumber;
    public StringBuffer duration;


    /**
     * Get all available meta data types of this content. Content has the ability to support
     * multiple meta data types.
     *
     * @return An array of integer representing meta data types of this content.
     * If this content doesn't support any meta data, null is returned.
     */
    public int[] getDataList() {

        // There are 13 types, so 14 slots never overflow. The list is trimmed to the used length
        // below.
        int[] dataList = new int[14];
        int index = 0;

        // Types are added in field order, so the result is in ascending order. It uses the same
        // numbering as getData and setData: 1 is title, 13 is duration.
        if ( this.title != null) {
            dataList[index++] = 1;
        }
        if ( this.description != null) {
            dataList[index++] = 2;
        }
        if ( this.copyRight != null) {
            dataList[index++] = 3;
        }
        if ( this.performer != null) {
            dataList[index++] = 4;
        }
        if ( this.author != null) {
            dataList[index++] = 5;
        }
        if ( this.category != null) {
            dataList[index++] = 6;
        }
        if ( this.classification != null) {
            dataList[index++] = 7;
        }
        if ( this.album != null) {
            dataList[index++] = 8;
        }
        if ( this.recordingYear != null) {
            dataList[index++] = 9;
        }
        if ( this.coverURI != null) {
            dataList[index++] = 10;
        }
        if ( this.lyricsURI != null) {
            dataList[index++] = 11;
        }
        if ( this.trackNumber != null) {
            dataList[index++] = 12;
        }
        if ( this.duration != null) {
            dataList[index++] = 13;
        }

        // Returns null, not an empty array, when no field is set.
        if ( index == 0)
            return null;

        int[] metadataType = new int[index];
        System.arraycopy(dataList, 0, metadataType, 0, index);

        return metadataType;
    }

    /**
     * Return a value of the meta data corresponding to the given type.
     *
     * @return Value of the corresponding meta data type, or null if it isn't set
     * or the type is unknown.
     */
    public String getData(int type) {

        StringBuffer value = null;

        // An unknown type matches no case and leaves value null. The method then returns null
        // rather than throwing.
        switch ( type) {
            case 1:
                value = this.title;
                break;
            case 2:
                value = this.description;
                break;
            case 3:
                value = this.copyRight;
                break;
            case 4:
                value = this.performer;
                break;
            case 5:
                value = this.author;
                break;
            case 6:
                value = this.category;
                break;
            case 7:
                value = this.classification;
                break;
            case 8:
                value = this.album;
                break;
            case 9:
                value = this.recordingYear;
                break;
            case 10:
                value = this.coverURI;
                break;
            case 11:
                value = this.lyricsURI;
                break;
            case 12:
                value = this.trackNumber;
                break;
            case 13:
                value = this.duration;
                break;
        }

        if ( value == null)
            return null;

        return value.toString();
    }

    /**
     * Add the meta data in memory. Once metadata is added for a specific type, that metadata
     * will be replaced with the new one. This function can be used to build the metadata to be set.
     *
     * @return 0 on success, -1 if the type is invalid or the value is null.
     */
    public int setData(int type, String value) {

        // Bad input is logged and reported as -1 instead of thrown. The type is checked before the
        // value, so a bad type with a null value logs only the type error.
        if ( type < 1 || type > 13) {
            Log.e(TAG, "setData() : Type is invalid");
            return -1;
        }

        if ( value == null) {
            Log.e(TAG, "setData() : Value is null");
            return -1;
        }

        switch ( type) {
            case 1:
                // Each call builds a fresh buffer, which replaces the earlier value rather than
                // appending to it.
                this.title = new StringBuffer(value);
                break;
            case 2:
                this.description = new StringBuffer(value);
                break;
            case 3:
                this.copyRight = new StringBuffer(value);
                break;
            case 4:
                this.performer = new StringBuffer(value);
                break;
            case 5:
                this.author = new StringBuffer(value);
                break;
            case 6:
                this.category = new StringBuffer(value);
                break;
            case 7:
                this.classification = new StringBuffer(value);
                break;
            case 8:
                this.album = new StringBuffer(value);
                break;
            case 9:
                this.recordingYear = new StringBuffer(value);
                break;
            case 10:
                this.coverURI = new StringBuffer(value);
                break;
            case 11:
                this.lyricsURI = new StringBuffer(value);
                break;
            case 12:
                this.trackNumber = new StringBuffer(value);
                break;
            case 13:
                this.duration = new StringBuffer(value);
                break;
        }
        return 0;
    }
}
