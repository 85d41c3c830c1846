/*
 * Draws a small picture of a crossword grid into a new bitmap: a white grid area, black cell
 * lines, filled black cells for '0' and the character itself for any other entry except '.'.
 * gridSource is read row by row, so it needs at least width times height characters. Cell (x, y)
 * is read at index width * y + x; for example, (2, 1) in a 15-wide grid is index 17.
 */
package com.fenvidex.crossword;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class PuzzleThumbnailRenderer  {

  public static Bitmap renderGrid(int width, int height, String gridSource,
                                  int bitmapWidth, int bitmapHeight) {
    // The integer division happens before the float conversion, and the smaller of the two sizes
    // is kept so square cells fit both ways. For example, 100 by 120 pixels with a 15 by 15 grid
    // gives 6 and 8, so the cell size is 6.
    float gridCellSize = bitmapWidth / width;
    float gridCellSize2 = bitmapHeight / height;
    if (gridCellSize >= gridCellSize2) {
      gridCellSize = gridCellSize2;
    }
    
    Bitmap bm = Bitmap.createBitmap(bitmapWidth + 1, bitmapHeight + 1, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bm);
    Paint p = new Paint();

    p.setAntiAlias(false);
    // Leftover space goes to the left and top, so the grid sits in the bottom-right corner. In the
    // example above, left is 10 and top is 30.
    float left = (float) (bitmapWidth - (width * gridCellSize));
    float top = (float) (bitmapHeight - (height * gridCellSize));
    float right = left + (float) (width * gridCellSize);
    float bottom = top + (float) (height * gridCellSize);

    p.setColor(0xffffffff);
    c.drawRect(left, top, right, bottom, p);

    p.setColor(0xff000000);

    for (int i = 0; i < width + 1; i++) {
      c.drawLine((int) (left + (i * gridCellSize)) , (int) (top + 0), 
                 (int) (left + (i * gridCellSize)) , (int) bottom, p);
    }

    for (int i = 0; i < height + 1; i++) {
      c.drawLine((int) (left + 0), (int) (top + (i * gridCellSize)),
                 (int) right, (int) (top + (i * gridCellSize)), p);
    }

    p.setColor(0xff000000);
    p.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

    p.setTextSize(ThumbnailLoader.thumbWidth / width);
    p.setAntiAlias(true);
    // Font metrics top is negative because it lies above the baseline, so this sum sets how far
    // each letter's baseline is shifted when it is centred vertically below.
    int letterHeight = (int) (p.getFontMetrics().top + p.getFontMetrics().bottom);

    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int index = (width * y) + x;
        char ch = gridSource.charAt(index);

        float cellLeft = left + (x * gridCellSize);
        float cellTop = top + (y * gridCellSize);
        // Filled squares are inset by one pixel inside the grid lines
        float left2 = (int) (cellLeft + 1);
        int right2 = (int) (left2 + gridCellSize - 1);
        float top2 = (int) (cellTop + 1);
        int bottom2 = (int) (top2 + gridCellSize - 1);

        if (ch == '0') {
          c.drawRect(left2, top2, right2, bottom2, p);
        } else if (ch != '.') {
          float[] widths = { 0f };
          String str = "" + ch;
          p.getTextWidths(str, widths);
          c.drawText(str, cellLeft + ((gridCellSize - (int)widths[0]) / 2f), 
                    cellTop + ((gridCellSize - letterHeight) / 2f),  p);
        }
      }
    }
    
    p.setColor(0xffffffff);
    p.setStyle(Paint.Style.STROKE);
    c.drawRect(left, top, right, bottom, p);

    return bm;
  }
}
