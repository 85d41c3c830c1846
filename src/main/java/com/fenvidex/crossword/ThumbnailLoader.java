/*
 * Produces puzzle grid thumbnails on a background thread and caches them on disk. execute takes a
 * position in puzzles. The worker loads the PNG in cacheDir named after the hash of the puzzle's
 * allAnswers, or renders the masked grid at thumbWidth by thumbHeight and writes it there.
 * onPostExecute then hands the bitmap and the target ImageView to the listener, which is held
 * weakly, so a listener that has already been collected is skipped.
 */
package com.fenvidex.crossword;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ThumbnailLoader extends AsyncTask<Integer, Integer, Bitmap> {

	public static int thumbWidth = 300;
	public static int thumbHeight = 300;

	private final ImageView imageView;
	private final File cacheDir;
	private final Bitmap bitmap;
	private final ArrayList<Puzzle> puzzles;
	public WeakReference<ThumbnailListener> listener;

	
	@Override
	protected Bitmap doInBackground(Integer... params) {
		return renderInBackground(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		deliverBitmap(bitmap);
	}

	public ThumbnailLoader(ThumbnailListener listener, Bitmap bitmap, ImageView imageView,
			ArrayList<Puzzle> puzzles, File cacheDir) {
		this.bitmap = bitmap;
		this.imageView = imageView;
		this.puzzles = puzzles;
		this.cacheDir = cacheDir;
		this.listener = new WeakReference<ThumbnailListener>(listener);
	}

	/**
	 * position[0] indexes puzzles; an index out of range throws on the background thread.
	 */
	protected Bitmap renderInBackground(Integer... position) {
		int i = position[0];
		Puzzle puzzle = puzzles.get(i);
		return loadCachedBitmap(puzzle, bitmap);
	}

	protected void deliverBitmap(Bitmap bitmap) {
		if( listener!=null ) {
			ThumbnailListener safeReference = listener.get();
			if( safeReference!=null ) {
				safeReference.onBitmapReady(bitmap, imageView);
			}
		}
	}

	private Bitmap renderBitmap(Puzzle puzzle, int w, int h) {
		puzzle.numberCells();

		Bitmap bitmap = PuzzleThumbnailRenderer.renderGrid(puzzle.width, puzzle.height,
				puzzle.serializeGridMasked(), w, h);
		return bitmap;
	}

	public Bitmap loadCachedBitmap(Puzzle puzzle, Bitmap bitmap) {
		if( listener==null )
			return null;
		
		// Puzzles whose allAnswers share a hash code share one cache file; deleteCachedBitmap
		// builds the same name to remove it.
		File cacheFile = new File(cacheDir, puzzle.allAnswers.hashCode()+".png");
		Bitmap bitmapForPuzzle = null;
		
		if (cacheFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(cacheFile);
				bitmapForPuzzle = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
		if( listener==null )
			return null;
		
		// A file that fails to decode also leaves null here, so it is rendered again and
		// overwritten.
		if (bitmapForPuzzle == null) {
			bitmapForPuzzle = renderBitmap(puzzle, thumbWidth, thumbHeight);

			try {
				FileOutputStream outputStream = new FileOutputStream(cacheFile);
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmapForPuzzle.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				outputStream.close();
			} catch (IOException e) {
				// A failed write is only logged, and the freshly rendered bitmap is still
				// returned.
				e.printStackTrace();
			}
		}

		return bitmapForPuzzle;
	}

	public static void deleteCachedBitmap(Puzzle puzzle, File cacheDir) {
		File cacheFile = new File(cacheDir, puzzle.allAnswers.hashCode()+".png");        
		if( cacheFile.exists() ) {
			cacheFile.delete();
		}
	}
    
	public static void deleteAllCachedBitmaps(File cacheDir) {
	    File lFiles[] = cacheDir.listFiles();  
	    for( File cacheFile : lFiles ) {
	        if( cacheFile.exists() ) {
	            // Only .png files are removed, so any other files in the directory are left alone.
	            if( cacheFile.getName().endsWith(".png") )
                    cacheFile.delete();
	        }
	    }
	}
    public interface ThumbnailListener {
		public void onBitmapReady(Bitmap bitmap, ImageView imageView);
	}
}
