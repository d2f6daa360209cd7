/*
 * Bitmap helpers for icons and images: a mask sized to an icon, a frame overlaid on an image, EXIF
 * rotation, icons read from APK files, adaptive icons flattened to bitmaps, and scaling by side
 * length. setIconSize and getIconFromAPK both pass an AdaptiveIconDrawable to getAdaptiveAppIcon,
 * while BitmapDrawables give their bitmap directly. resizeDownBySideLength and resizeBySideLength
 * both end in resizeBitmapByScale. setIconSize, getIconFromAPK and getAdaptiveAppIcon catch
 * exceptions and return null, rotateBitmap returns its input on IOException, and the resize path
 * does not catch.
 */
package com.lge.filemanager.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class BitmapUtilApi {
    private static final String TAG = BitmapUtilApi.class.getSimpleName();
    /**
     * APK icons larger than this on either side are scaled to exactly 128x128, so the aspect ratio
     * is not kept.
     */
    private static final int ICON_SIZE = 128;
    /**
     * Cap on the scale factor in resizeBySideLength, so small images grow by at most half again.
     */
    private static final float UP_SCALE_LIMITATION = 1.5f;


    /**
     * Returns the mask scaled to the width and height of the icon resource's bitmap; the icon's
     * own pixels are not drawn. Returns null for drawables that are neither bitmap nor adaptive,
     * and on any exception.
     */
    public static Bitmap setIconSize(Bitmap mask, int iconId, Context context) {
        Bitmap image = null;
        try {
            Resources resource = context.getResources();
            Drawable drawable = resource.getDrawable(iconId);
            if (null != drawable) {
                Bitmap originImage = null;
                if(drawable instanceof BitmapDrawable) {
                    originImage = ((BitmapDrawable) drawable).getBitmap();
                } else if(drawable instanceof AdaptiveIconDrawable) {
                    originImage = getAdaptiveAppIcon(drawable);
                }               
                if (originImage != null) {
                    image = Bitmap.createScaledBitmap(mask, originImage.getWidth(),
                            originImage.getHeight(), true);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }
        return image;
    }

    /**
     * The result has origin's size and config, with origin drawn at the top-left and frame on top
     * of it.
     */
    public static Bitmap mergeBitmaps(Bitmap origin, Bitmap frame) {
        if (origin == null || frame == null) {
            return null;
        }

        Bitmap mImge = null;
        Canvas comboImage = null;

        try {
            mImge = Bitmap.createBitmap(origin.getWidth(),
                    origin.getHeight(), origin.getConfig());
            if (mImge != null) {
                comboImage = new Canvas(mImge);
            }

            // The offset comes from widths only and is used for both x and y. Integer division
            // happens before the float conversion: origin 100 and frame 61 give (39)/2 = 19, not
            // 19.5.
            float startLocationOffset = (origin.getWidth() - frame.getWidth()) / 2;

            if (comboImage != null) {
                comboImage.drawBitmap(origin, 0, 0, null);
                comboImage.drawBitmap(frame, startLocationOffset, startLocationOffset, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.toString());
        }

        return mImge;
    }

    /**
     * Rotates by the EXIF orientation of the file at path. Only the 90, 180 and 270 tags map to
     * angles; any other defined tag, including normal, keeps rotate at 0 but still passes through
     * createBitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            int rotate = 0;

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotate = 0;
                    break;
                default:
                    break;
            }

            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                bitmap = Bitmap.createBitmap(bitmap,
                        0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            // If the EXIF data can't be read, the input bitmap is returned unrotated.
            FMLog.showFileInfo(TAG, "Path " + path + " not found!");
            Log.e(TAG, "IOException" + e.toString());
        }
        return bitmap;
    }

    // / for APK icon
    public static Bitmap getIconFromAPK(String filePath, Activity mContext) {
        Bitmap bitmap = null;
        Drawable drawable = null;

        try {

            final PackageManager pm = mContext.getPackageManager();
            // Reads package metadata from an APK file that need not be installed; null means the
            // file could not be parsed, and the method returns null.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (null != packageInfo) {
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                // Resources of an uninstalled APK are loaded from these paths
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;

                // loadIcon resolves the icon through the sourceDir and publicSourceDir paths set
                // just above.
                drawable = appInfo.loadIcon(mContext.getPackageManager());


                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else if (drawable instanceof AdaptiveIconDrawable) {
                    bitmap = getAdaptiveAppIcon(drawable);
                }

                if (bitmap != null) {
                    // Example: a 192x192 icon exceeds 128 and is replaced by a 128x128 copy; a
                    // 96x96 icon is returned as is.
                    if (bitmap.getWidth() > ICON_SIZE || bitmap.getHeight() > ICON_SIZE) {
                        Log.d(TAG, "getIconFromAPK original: " + bitmap.getWidth() + "x"
                                + bitmap.getHeight() + ", "
                                + UtilApi.getFileSizeFormat(bitmap.getByteCount(), mContext));
                        bitmap = Bitmap.createScaledBitmap(bitmap, ICON_SIZE, ICON_SIZE, true);
                        Log.d(TAG, "getIconFromAPK resized: " + bitmap.getWidth() + "x"
                                + bitmap.getHeight() + ", "
                                + UtilApi.getFileSizeFormat(bitmap.getByteCount(), mContext));
                    }
                }
                // This can still be null if the icon is neither a BitmapDrawable nor an
                // AdaptiveIconDrawable.
                return bitmap;
            }
        } catch (Exception e) {
            Log.i(TAG, "getIconFromAPK: crash" + e.getMessage());
        }
        return null;
    }

    /**
     * Draws the background layer, then the foreground layer, into an ARGB_8888 bitmap at the
     * layers' intrinsic size. A non-adaptive drawable fails the cast, and a non-positive intrinsic
     * size makes createBitmap throw; both are caught and give null.
     */
    public static Bitmap getAdaptiveAppIcon(Drawable drawable) {
        Log.i(TAG, "getAdaptiveAppIcon");
        Bitmap bmp = null;
        try {
            Drawable[] layers = new Drawable[2];
            layers[0] = ((AdaptiveIconDrawable) drawable).getBackground();
            layers[1] = ((AdaptiveIconDrawable) drawable).getForeground();

            LayerDrawable layerDrawable = new LayerDrawable(layers);
            bmp = Bitmap.createBitmap(layerDrawable.getIntrinsicWidth(), layerDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            layerDrawable.draw(canvas);
            return bmp;
        } catch (Exception e) {
            Log.i(TAG, "getAdaptiveAppIcon crash" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap resizeDownBySideLength(Bitmap bitmap,
                                                int maxLength, boolean recycle) {
        // Passes allowUpscale as true, so bitmaps smaller than maxLength are also enlarged, up to
        // the 1.5 cap.
        return resizeBySideLength(bitmap, maxLength, recycle, true);
    }


    public static Bitmap resizeBySideLength(Bitmap bitmap,
                                            int maxLength, boolean recycle, boolean allowUpscale) {

        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();

        // The tighter side decides the scale: a 400x200 source with maxLength 100 gives min(0.25,
        // 0.5) = 0.25, which yields 100x50.
        float scale = Math.min(
                (float) maxLength / srcWidth, (float) maxLength / srcHeight);
        // Without upscaling, any scale of 1 or more returns the input untouched and never recycles
        // it.
        if(!allowUpscale) {
            if(scale >= 1.0f) {
                return bitmap;
            }
        }
        // Example: a 50x40 source with maxLength 200 gives min(4, 5) = 4, which is capped to 1.5
        // and yields 75x60.
        if(scale > UP_SCALE_LIMITATION) {
            scale = UP_SCALE_LIMITATION;
        }

        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    private static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        // When rounding gives back the source size, the source itself is returned and is not
        // recycled, even if recycle is true.
        if (width == bitmap.getWidth()
                && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        // Scaling the canvas lets the bitmap be drawn at (0,0) to fill the target. The filter and
        // dither flags smooth the resampled pixels.
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // The source is recycled only after it has been drawn, and callers must not use it once
        // recycle is true.
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    private static Bitmap.Config getConfig(Bitmap bitmap) {
        // getConfig can be null for some bitmap formats, so ARGB_8888 is used to give createBitmap
        // a valid config.
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }
}
