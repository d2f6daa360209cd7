/*
 * Draws a custom drag shadow for a list row. It draws a stack background stretched to the dragged
 * view's width, the item icon at the left and a count badge at the top-left. The name goes on the
 * first line, with the size at the left and the date at the right of the second line. The
 * constructor loads and scales the bitmaps and reads margins from dimension resources.
 * onDrawShadow copies typeface, size and text from the caller's TextViews onto one shared Paint
 * for each piece of text. The shadow is the view's width by the background image's height.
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

public class DragShadowBuilderList extends View.DragShadowBuilder {

	private Bitmap shadow_backgroud_image;
	private Bitmap bitmap_folder;
	private Bitmap badge_drawble;
	private TextView list_name;
	private TextView list_size;
	private TextView badge_text;
	private TextView list_date;
	private Bitmap image_drag;

	private int startX = 0;
	private int startY = 0;
	/**
	 * Read when the object is built, after super(view) has stored the view; later layout changes
	 * are not picked up.
	 */
	private int width = getView().getWidth();

	private int bitmapFolderSize = 0;
	private int left_margin = 0;
	private int start_margin = 0;
	private int end_margin = 0;
	private int folder_top_margin = 0;
	private int line1_margin_top = 0;
	private int line2_margin_top = 0;

	private Paint paint;

	public DragShadowBuilderList(View view, MotionEvent event, Bitmap bitmap, TextView list_name, TextView list_date,
			TextView list_size, TextView badge_text, Bitmap badge_drawble) {
		super(view);

		startX = (int) event.getX();
		startY = (int) event.getY();

		bitmapFolderSize = (int) getView().getContext().getResources()
				.getDimension(R.dimen.list_bitmapfolder_size);

		paint = new Paint();
		paint.setAntiAlias(true);

		image_drag = BitmapFactory.decodeResource(getView().getContext().getResources(), R.drawable.img_drag_stack);
		// Stretched to the row width while keeping the image's own height.
		shadow_backgroud_image = Bitmap.createScaledBitmap(image_drag, width, image_drag.getHeight(), true);
		bitmap_folder = Bitmap.createScaledBitmap(bitmap, bitmapFolderSize, bitmapFolderSize, true);
		this.badge_drawble = badge_drawble;
		this.badge_text = badge_text;
		this.list_name = list_name;
		this.list_date = list_date;
		this.list_size = list_size;

		left_margin = (int) getView().getContext().getResources().getDimension(R.dimen.list_left_margin);
		start_margin = (int) getView().getContext().getResources().getDimension(R.dimen.list_start_margin);
		end_margin = (int) getView().getContext().getResources().getDimension(R.dimen.list_end_margin);
		folder_top_margin = (int) getView().getContext().getResources().getDimension(R.dimen.list_folder_top_margin);
		line1_margin_top = (int) getView().getContext().getResources().getDimension(R.dimen.list_line1_margin_top);
		line2_margin_top = (int) getView().getContext().getResources().getDimension(R.dimen.list_line2_margin_top);
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		super.onDrawShadow(canvas);

		canvas.drawBitmap(shadow_backgroud_image, 0, 0, null);

		canvas.drawBitmap(bitmap_folder, left_margin, folder_top_margin, null);

		canvas.drawBitmap(badge_drawble, 0, 0, null);

		int text1_x = 0, text1_y = 0, text2_x = 0, text3_x = 0;
		float text3_y = 0;
		Rect bounds = new Rect();

		paint.setTypeface(badge_text.getTypeface());
		paint.setTextSize(badge_text.getTextSize());
		paint.setColor(FMUtils.getThemeColor(getView().getContext(), android.R.attr.textColorPrimary));
		paint.getTextBounds(badge_text.getText().toString(), 0, badge_text.getText().toString().length(), bounds);
		text1_x = (badge_drawble.getWidth() - bounds.width()) / 2;
		text1_y = (badge_drawble.getHeight() + bounds.height()) / 2;
		canvas.drawText(badge_text.getText().toString(), text1_x, text1_y, paint);

		paint.setTypeface(list_name.getTypeface());
		paint.setTextSize(list_name.getTextSize());
		paint.setColor(Color.BLACK);
		paint.getTextBounds(list_name.getText().toString(), 0, list_name.getText().toString().length(), bounds);

		int text2_width = bounds.width();
		// Space left after the name: the row width minus the name width, the icon block (left
		// margin, icon, start margin) and the end margin; a negative result means the name does
		// not fit.
		text2_x = shadow_backgroud_image.getWidth() - text2_width - (left_margin + bitmap_folder.getWidth() + start_margin)
				- end_margin;

		// Too wide: keeps a proportional share of the characters. For example, 40 characters
		// measuring 400 px with 250 px of space keep 40*250/400 = 25 characters.
		if (text2_x < 0) {
			int maxWidth = shadow_backgroud_image.getWidth() - start_margin - end_margin
					- (left_margin + bitmap_folder.getWidth());
			int countOfWord = list_name.getText().toString().length();
			int newWordCount = (countOfWord * maxWidth) / text2_width;
			// Both branches start the name just right of the icon; only the drawn text differs.
			text2_x = left_margin + bitmap_folder.getWidth() + start_margin;
			canvas.drawText(list_name.getText().toString().substring(0, newWordCount), text2_x,
					line1_margin_top + list_name.getTextSize(), paint);
		} else {
			text2_x = left_margin + bitmap_folder.getWidth() + start_margin;
			canvas.drawText(list_name.getText().toString(), text2_x, line1_margin_top + list_name.getTextSize(), paint);
		}

		paint.setTypeface(list_size.getTypeface());
		paint.setTextSize(list_size.getTextSize());
		// This second-line colour stays on the Paint for the date as well.
		paint.setColor(getView().getContext().getResources().getColor(R.color.list_line2_color));
		text3_x = left_margin + bitmap_folder.getWidth() + start_margin;
		text3_y = line2_margin_top + list_size.getTextSize();
		canvas.drawText(list_size.getText().toString(), text3_x, text3_y, paint);

		// date_time needs to be aligned to right.
		paint.setTypeface(list_date.getTypeface());
		paint.setTextSize(list_date.getTextSize());
		// Right-aligned with the date TextView's on-screen width rather than the measured text, so
		// the text starts at the point where that view would begin, end_margin from the right
		// edge.
		text3_x = width - list_date.getWidth() - end_margin;
		text3_y = line2_margin_top + list_date.getTextSize();
		canvas.drawText(list_date.getText().toString(), text3_x, text3_y, paint);

	}

	@Override
	public void onProvideShadowMetrics(Point size, Point touch) {
		super.onProvideShadowMetrics(size, touch);

		// The unscaled image's height equals that of the scaled background, since scaling kept the
		// height.
		size.set(width, image_drag.getHeight());
		// Places the touch point five pixels right of and below where the touch was recorded.
		touch.set(startX + 5, startY + 5);

	}
}
