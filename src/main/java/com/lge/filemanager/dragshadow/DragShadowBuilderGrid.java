/*
 * Draws a custom drag shadow for a grid item: a stacked background image, the item icon centred
 * near the top, a count badge at the top-left, and the item name below. The constructor loads the
 * background, scales the icon to a square and reads margins from dimension resources. It also
 * keeps the caller's TextViews, whose typeface, size and text are copied onto one shared Paint at
 * draw time. The shadow takes the background image's size, with the touch point five pixels right
 * of and below the recorded touch.
 */
package com.lge.filemanager.dragshadow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lge.filemanager.R;
import com.lge.filemanager.common.FMUtils;

public class DragShadowBuilderGrid extends View.DragShadowBuilder {

    private Bitmap shadow_backgroud_image;
    private Bitmap bitmap_folder;
    private Bitmap badge_drawble;
    private TextView list_name;
    private TextView badge_text;

    private int startX = 0;
    private int startY = 0;

    private int bitmapFolderSize = 0;
    private int folder_top_margin = 0;
    private int text_start_margin = 0;
    private int text_end_margin = 0;
    private int text_top_margin = 0;

    private Paint paint;

    public DragShadowBuilderGrid(View view, MotionEvent event, Bitmap bitmap, TextView list_name, TextView badge_text,
            Bitmap badge_drawble) {
        super(view);

        startX = (int) event.getX();
        startY = (int) event.getY();
        // Dimensions are truncated to whole pixels.
        bitmapFolderSize = (int) getView().getContext().getResources().getDimension(R.dimen.grid_bitmapfolder_size);

        paint = new Paint();
        paint.setAntiAlias(true);

        shadow_backgroud_image = BitmapFactory.decodeResource(getView().getContext().getResources(),
                R.drawable.img_drag_stack_grid);
        // Scaled to a bitmapFolderSize square whatever the icon's aspect ratio, with filtering.
        bitmap_folder = Bitmap.createScaledBitmap(bitmap, bitmapFolderSize, bitmapFolderSize, true);
        this.list_name = list_name;
        this.badge_drawble = badge_drawble;
        this.badge_text = badge_text;

        folder_top_margin = (int) getView().getContext().getResources().getDimension(R.dimen.grid_folder_top_margin);
        text_top_margin = (int) getView().getContext().getResources().getDimension(R.dimen.grid_text_top_margin);
        text_start_margin = (int) getView().getContext().getResources().getDimension(R.dimen.grid_text_start_margin);
        text_end_margin = (int) getView().getContext().getResources().getDimension(R.dimen.grid_text_end_margin);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);

        canvas.drawBitmap(shadow_backgroud_image, 0, 0, null);

        // Centred horizontally: a 200 px background and an 80 px icon give x = 60.
        canvas.drawBitmap(bitmap_folder, (shadow_backgroud_image.getWidth() - bitmap_folder.getWidth()) / 2, folder_top_margin,
                null);

        canvas.drawBitmap(badge_drawble, 0, 0, null);

        int text1_x = 0, text1_y = 0, text2_x = 0;
        Rect bounds = new Rect();

        // badge
        paint.setTypeface(badge_text.getTypeface());
        paint.setTextSize(badge_text.getTextSize());
        paint.setColor(FMUtils.getThemeColor(getView().getContext(), android.R.attr.textColorPrimary));
        // Bounds give the tight pixel box of the badge text, which is used to centre it inside the
        // badge bitmap.
        paint.getTextBounds(badge_text.getText().toString(), 0, badge_text.getText().toString().length(), bounds);
        text1_x = (badge_drawble.getWidth() - bounds.width()) / 2;
        // y is the text baseline, so half the text height is added to centre the text vertically:
        // a 40 px badge and 14 px text give a baseline at 27.
        text1_y = (badge_drawble.getHeight() + bounds.height()) / 2;
        canvas.drawText(badge_text.getText().toString(), text1_x, text1_y, paint);

        // file_name
        paint.setTypeface(list_name.getTypeface());
        paint.setTextSize(list_name.getTextSize());
        paint.setColor(Color.BLACK);
        paint.getTextBounds(list_name.getText().toString(), 0, list_name.getText().toString().length(), bounds);

        int text2_width = bounds.width();
        // Centres the name; x falls below text_start_margin when the name is wider than the space
        // between the margins allows.
        text2_x = (shadow_backgroud_image.getWidth() - text2_width) / 2;

        // The baseline sits one dimension-defined text size below the top margin, not one size of
        // the TextView's own text.
        int textSize = (int) getView().getContext().getResources().getDimension(R.dimen.grid_text_size);
        // Too wide: keeps a share of the characters proportional to the space, assuming even
        // widths. For example, 30 characters measuring 300 px with 180 px of space keep 30*180/300
        // = 18 characters.
        if (text2_x < text_start_margin) {
            int maxWidth = shadow_backgroud_image.getWidth() - text_start_margin - text_end_margin;
            int countOfWord = list_name.getText().toString().length();
            int newWordCount = (countOfWord * maxWidth) / text2_width;
            text2_x = text_start_margin;
            canvas.drawText(list_name.getText().toString().substring(0, newWordCount), text2_x, text_top_margin + textSize, paint);
        } else {
            canvas.drawText(list_name.getText().toString(), text2_x, text_top_margin + textSize, paint);
        }
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        super.onProvideShadowMetrics(size, touch);

        size.set(shadow_backgroud_image.getWidth(), shadow_backgroud_image.getHeight());
        touch.set(startX + 5, startY + 5);

    }
}
