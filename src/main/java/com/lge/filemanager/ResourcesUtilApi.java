/*
 * Turns app resources and media metadata into display values: icon resource ids chosen by media
 * type, MIME prefix, DRM type and a list-or-grid view type; resized or badged bitmaps and
 * drawables; localized titles, dates and file sizes. Most methods keep no state and read the
 * Context's resources on each call, but one static field caches a package icon once it has been
 * built. File sizes pass from getNOSformatFileSize through formatBytes, which scales and rounds
 * them, into a localized suffix pattern that bidiWrap isolates for right-to-left locales. The
 * icon-id predicates let callers test an id against fixed sets of default media or device icons.
 */
package com.lge.filemanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lge.filemanager.common.BitmapUtilApi;
import com.lge.filemanager.common.ConfigUtil;
import com.lge.lgdrm.DrmContent;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class ResourcesUtilApi {

    private static final String TAG = "ResourcesUtilApi";

    /**
     * Shared by all callers; once non-null it is returned as is by every later call, so the first
     * successful lookup fixes its size for as long as the class stays loaded.
     */
    private static Drawable mVZWHybridHuxIcon = null;
    public static final String VZW_MEDIA_MANAGER_APPLICATION_NAME = "com.vcast.mediamanager";

    /**
     * Resizes the bitmap to the icon frame, then overlays a play badge chosen by the frame
     * drawable's type: the grid badge for an adaptive frame, the list badge for a bitmap frame. On
     * any exception, or when merging yields null, the caller gets the resized bitmap if resizing
     * succeeded, otherwise the input bitmap.
     */
    public static Bitmap getMergedBitmap(Bitmap bitmap, Context context) {
        Bitmap mergedBitmap = null;
        try {
            mergedBitmap = BitmapUtilApi.setIconSize(bitmap,
                    R.mipmap.lg_iconframe_filemanager, context);
            // A null from resizing keeps the caller's bitmap as the base for the merge and the
            // fallback.
            if (mergedBitmap != null) {
                bitmap = mergedBitmap;
            }
            Drawable iconframe =context.getResources()
                    .getDrawable (R.mipmap.lg_iconframe_filemanager);
            Bitmap iconBitmap = null;
            if (iconframe != null) {
                Drawable drawable = null;
                // A frame of any other drawable type leaves iconBitmap null when it is passed to
                // mergeBitmaps.
                if (iconframe instanceof AdaptiveIconDrawable) {
                    drawable = context.getResources().
                                getDrawable(R.drawable.ic_grid_playlist_play);
                } else if (iconframe instanceof BitmapDrawable) {
                    drawable = context.getResources().
                            getDrawable(R.drawable.ic_playlist_play);
                }

                if (drawable != null) {
                    // A badge resource that is not a BitmapDrawable throws here and is caught
                    // below, so the method returns the unbadged bitmap.
                    iconBitmap = ((BitmapDrawable) drawable).getBitmap();
                }
            }
            mergedBitmap = BitmapUtilApi.mergeBitmaps(bitmap, iconBitmap);
            if (mergedBitmap != null) {
                return mergedBitmap;
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return bitmap;
    }

    /**
     * With a bitmap, scales it down to the drawer icon dimension, truncated to whole pixels, and
     * wraps it with the context's resources; with null, falls back to the stock cloud drawable.
     */
    public static Drawable getCloudDrawable(Bitmap bitmap, Context context) {
        int cloudIconSize = ((int) context.getResources().getDimension(R.dimen.drawer_icon_size));
        if (bitmap != null) {
            Bitmap resizedBitmap = BitmapUtilApi.resizeDownBySideLength(bitmap,
                    cloudIconSize, true);
            return new BitmapDrawable(context.getResources(), resizedBitmap);
        }
        return context.getResources().getDrawable(R.drawable.ic_cloud);
    }

    /**
     * Only the top-level MIME prefix is matched, so "image/png" and "image/jpeg" give the same
     * icon; viewType 1 picks the list icon and any other value the grid icon. Unmatched prefixes
     * return 0, and a null mimeType throws NullPointerException.
     */
    public static int getMimeTypeIcon(String mimeType, int viewType) {
        int defaultIcon = 0;
        if (mimeType.startsWith("image")) {
            defaultIcon = (viewType == 1) ?
                    R.drawable.ic_filemanager_list_gallery : R.drawable.ic_filemanager_grid_gallery;
        } else if (mimeType.startsWith("audio")) {
            defaultIcon = (viewType == 1) ?
                    R.drawable.ic_filemanager_list_music : R.drawable.ic_filemanager_grid_music;
        } else if (mimeType.startsWith("video")) {
            defaultIcon = (viewType == 1) ?
                    R.drawable.ic_filemanager_list_video : R.drawable.ic_filemanager_grid_video;
        }
        return defaultIcon;
    }

    /**
     * mediaType -1 defers to the MIME prefix, while 1, 2 and 3 map straight to the gallery, music
     * and video icons and any other value returns 0. mimeType is read only in the -1 case, so it
     * may be null otherwise.
     */
    public static int getMediaIcon(int mediaType, String mimeType, int viewType) {
        int defaultIcon = 0;
        switch (mediaType) {
            case -1:
                defaultIcon = getMimeTypeIcon(mimeType, viewType);
                break;
            case 1:
                defaultIcon = (viewType == 1) ?
                        R.drawable.ic_filemanager_list_gallery :
                        R.drawable.ic_filemanager_grid_gallery;
                break;
            case 2:
                defaultIcon = (viewType == 1) ?
                        R.drawable.ic_filemanager_list_music :
                        R.drawable.ic_filemanager_grid_music;
                break;
            case 3:
                defaultIcon = (viewType == 1) ?
                        R.drawable.ic_filemanager_list_video :
                        R.drawable.ic_filemanager_grid_video;
                break;
            default:
                break;
        }
        return defaultIcon;
    }

    /**
     * Index 0 of numberGridRows is used in portrait or whenever isForcedNoneHold is true; index 1
     * is used for every other orientation value, including landscape and undefined.
     */
    public static int getNumberOfRowsForGrid(Context context, boolean isForcedNoneHold) {
        int nRows;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || isForcedNoneHold) {
            nRows = context.getResources().getIntArray(R.array.numberGridRows)[0];
        } else {
            nRows = context.getResources().getIntArray(R.array.numberGridRows)[1];
        }
        return nRows;
    }

    /**
     * Codes 2 and 3 map to localized string resources, code 1 to a fixed literal that is not taken
     * from resources and so is not translated, and any other code to an empty string.
     */
    public static String getCloudServiceName(Context context, int cloudServiceName) {
        String mServiceName;
        switch (cloudServiceName) {
            case 2 :
                mServiceName = context.getString(R.string.fm_Dropbox);
                break;
            case 3 :
                mServiceName = context.getString(R.string.fm_Box);
                break;
            case 1 :
                mServiceName = "Backup Assistant+";
                break;
            default :
                mServiceName = "";
                break;
        }
        return mServiceName;
    }

    /**
     * Looks up the named package's icon once, redraws it into a square ARGB_8888 bitmap and caches
     * that. Returns null for a null context with nothing cached, for a null icon, and when the
     * package is not installed, since the cache then stays null.
     */
    public static Drawable getVZWMediaManagerIcon (Context context){
        int iconSize = 0;
        Drawable d = null;
        float scalef;

        if (mVZWHybridHuxIcon != null) {
            return mVZWHybridHuxIcon;
        }
        if (context == null) {
            return null;
        } 
        PackageManager pm = context.getPackageManager();
        try {
            mVZWHybridHuxIcon = pm.getApplicationIcon(VZW_MEDIA_MANAGER_APPLICATION_NAME);
            if (mVZWHybridHuxIcon == null) {
                return null;
            } else {
                d = context.getResources().getDrawable(R.drawable.ic_cloud);
                DisplayMetrics m = context.getResources().getDisplayMetrics();
                scalef = m.density;
                // Example: an intrinsic width of 24 and a density of 3.0 give a 72 by 72 bitmap.
                iconSize = (int) (d.getIntrinsicWidth() * scalef);
                try {
                    Bitmap bm = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bm);
                    mVZWHybridHuxIcon.setBounds(0, 0, iconSize, iconSize);
                    mVZWHybridHuxIcon.draw(canvas);
                    // If drawing throws, the catch leaves the raw package icon in the cache, so
                    // later calls return it at its own size.
                    mVZWHybridHuxIcon = new BitmapDrawable(bm);
                } catch (Exception e) {
                    Log.e(TAG, "Exception" + e.toString());
                }
            } 
      } catch ( PackageManager.NameNotFoundException e) {
            Log.e(TAG, "PackageManager NameNotFoundException" + e.toString());
      }
      return mVZWHybridHuxIcon;
    } 

    /**
     * Reads the bIs12Key boolean resource; a null context gives false.
     */
    public static boolean is12Key(Context context) {
        boolean result = false;
        if (context != null) {
            result = context.getResources().getBoolean(R.bool.bIs12Key);
        }
        return result;
    }

    /**
     * Operation 4 yields the copy title and 5 the move title, each with a tablet variant chosen by
     * ConfigUtil.IS_TABLET; any other operation gives an empty string.
     */
    public static String getDestinationTitle(Context context, int operation) {
        String dstTitle = "";
        switch (operation) {
            case 4 :
                dstTitle = ConfigUtil.IS_TABLET ? context.getString(R.string.sp_Copy_to_NORMAL):
                        context.getString(R.string.sp_Copy_to_Select_Location);
                break;
            case 5:
                dstTitle = ConfigUtil.IS_TABLET ? context.getString(R.string.sp_Move_to_NORMAL):
                        context.getString(R.string.sp_Move_to_Select_Location);
                break;
            default:
                break;
        }
        return dstTitle;
    }

    /**
     * Any positive drmType gets the lock icon, in list form for viewType 1 and grid form
     * otherwise, but type 49 gets it only when DrmContent reports forward-lock icons as visible.
     * Zero, negative types and a hidden forward-lock icon return 0.
     */
    public static int getDrmIcon(int drmType, int viewType) {
        int iDrmIconId = 0;
        if (drmType > 0) {
            switch (drmType) {
                case 49 : // forward lock
                    if (DrmContent.isForwardlockIconVisible()) {
                        iDrmIconId = (viewType == 1) ?
                                R.drawable.filemanager_list_thumb_icon_lock :
                                    R.drawable.filemanager_grid_thumb_icon_lock;
                    }
                    break;
                default :
                    iDrmIconId = (viewType == 1) ?
                            R.drawable.filemanager_list_thumb_icon_lock :
                                R.drawable.filemanager_grid_thumb_icon_lock;
                    break;

            }
        }
        return iDrmIconId;
    }

    /**
     * The pattern comes from a string resource, and a new formatter is built on each call, using
     * the default locale and the default time zone for the timestamp.
     */
    public static String getFileDateMediumFormat(Context context, long timeMillis) {
        String formatStr = "";
        GregorianCalendar localTime = new GregorianCalendar();
        localTime.setTimeInMillis(timeMillis);
        SimpleDateFormat formatter = new SimpleDateFormat(
                context.getString(R.string.talkback_description_date));
        formatStr = formatter.format(localTime.getTime());
        return formatStr;
    }

    /**
     * Without a context, returns the raw byte count as a decimal string with no units. Otherwise
     * formatBytes runs with no flags, so up to two decimals and no rounded byte count, and value
     * and units fill the fileSizeSuffix pattern. Example: 1536 becomes "1.50" with the kilobyte
     * suffix.
     */
    public static String getNOSformatFileSize(long fileSize, Context context) {
        String result;
        if (context == null) {
            return BigInteger.valueOf(fileSize).toString();
        }

        ResourcesUtilApi.BytesResult res = ResourcesUtilApi.formatBytes(context.getResources(),
                fileSize, 0);
        result = bidiWrap(context, context.getString(R.string.fileSizeSuffix,
                res.value, res.units));
        return result;
    }

    /**
     * In a right-to-left locale, an RTL BidiFormatter wraps the string in directional isolation
     * marks so its number and unit keep their order inside RTL text; other locales get the string
     * unchanged.
     */
    private static String bidiWrap(Context context, String source) {
        if (TextUtils.getLayoutDirectionFromLocale(
                context.getResources().getConfiguration().locale) == View.LAYOUT_DIRECTION_RTL) {
            return BidiFormatter.getInstance(true).unicodeWrap(source);
        } else {
            return source;
        }
    }

    /**
     * Result of formatBytes: the formatted number, the unit label, and the byte count the shown
     * number stands for, which stays 0 unless FLAG_CALCULATE_ROUNDED was passed.
     */
    public static class BytesResult {

        public final String value;
        public final String units;
        public final long roundedBytes;

        public BytesResult(String value, String units, long roundedBytes) {
            this.value = value;
            this.units = units;
            this.roundedBytes = roundedBytes;
        }
    }

    /**
     * Bit flags for formatBytes that may be ORed together.
     */
    public static final int FLAG_SHORTER = 0x00000001;
    public static final int FLAG_CALCULATE_ROUNDED = 0x00000002;

    /**
     * Divides by 1024 up to five times, moving to the next unit whenever the value exceeds 900, so
     * 901 to 1023 of a unit already show as a fraction of the next: 950 bytes gives 950/1024 =
     * 0.927, shown as "0.93" kilobytes. mult keeps the total divisor so roundedBytes can be
     * rebuilt. Between 1 and 100 two decimals are kept unless FLAG_SHORTER cuts them to one below
     * 10 or to none from 10 up.
     */
    public static BytesResult formatBytes(Resources res, long sizeBytes, int flags) {
        final boolean isNegative = (sizeBytes < 0);
        // The sign is removed so the thresholds compare magnitudes, and it is restored just before
        // formatting.
        float result = isNegative ? -sizeBytes : sizeBytes;
        int suffix = R.string.byteShort;
        long mult = 1;
        if (result > 900) {
            suffix = R.string.kilobyteShort;
            mult = 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.megabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.gigabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        if (result > 900) {
            suffix = R.string.terabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        // Past this step the unit stays petabytes, so the number can grow beyond 900.
        if (result > 900) {
            suffix = R.string.petabyteShort;
            mult *= 1024;
            result = result / 1024;
        }
        // Plain bytes and values of 100 or more are shown without decimals
        final int roundFactor;
        final String roundFormat;
        if (mult == 1 || result >= 100) {
            roundFactor = 1;
            roundFormat = "%.0f";
        } else if (result < 1) {
            roundFactor = 100;
            roundFormat = "%.2f";
        } else if (result < 10) {
            if ((flags & FLAG_SHORTER) != 0) {
                roundFactor = 10;
                roundFormat = "%.1f";
            } else {
                roundFactor = 100;
                roundFormat = "%.2f";
            }
        } else {
            if ((flags & FLAG_SHORTER) != 0) {
                roundFactor = 1;
                roundFormat = "%.0f";
            } else {
                roundFactor = 100;
                roundFormat = "%.2f";
            }
        }
        if (isNegative) {
            result = -result;
        }
        // String.format uses the default locale, so the decimal separator follows it and may be a
        // comma.
        final String roundedString = String.format(roundFormat, result);

        // Reverses the scaling at the shown precision: for 1536 bytes, round(1.5 * 100) = 150,
        // times 1024 = 153600, divided by 100 = 1536. Multiplying before the long division keeps
        // the precision until the final step.
        final long roundedBytes = (flags & FLAG_CALCULATE_ROUNDED) != 0
                ? Math.round(result * roundFactor) * mult / roundFactor : 0;

        final String units = res.getString(suffix);

        return new BytesResult(roundedString, units, roundedBytes);
    }

    /**
     * Decodes the whole resource only to read its width in pixels, which BitmapFactory scales for
     * the device density; a resource that does not decode to a bitmap makes decodeResource return
     * null and this call throw.
     */
    public static int getDrawableWidth(Context context, int iconId) {
        Bitmap drawerBitmap = BitmapFactory.decodeResource(context.getResources(),
                iconId);
        return drawerBitmap.getWidth();
    }

    /**
     * True only for the six list and grid gallery, music and video ids that getMimeTypeIcon and
     * getMediaIcon can return; 0 and the lock icon ids give false.
     */
    public static boolean isDefaultIcon(int iconId) {
        if (R.drawable.ic_filemanager_list_gallery == iconId ||
                R.drawable.ic_filemanager_list_music == iconId ||
                R.drawable.ic_filemanager_list_video == iconId ||
                R.drawable.ic_filemanager_grid_gallery == iconId ||
                R.drawable.ic_filemanager_grid_music == iconId ||
                R.drawable.ic_filemanager_grid_video == iconId) {
            return true;
        }
        return false;
    }

    /**
     * True only for the five list device icon ids named in the condition.
     */
    public static boolean isLGAirdriveDrawables(int iconId) {
        if (iconId == R.drawable.filemanager_list_device_laptop
                || iconId == R.drawable.filemanager_list_device_phone
                || iconId == R.drawable.filemanager_list_device_tablet
                || iconId == R.drawable.filemanager_list_device_other
                || iconId == R.drawable.filemanager_list_device_drive) {
            return true;
        } else {
            return false;
        }
    }
}
