/*
 * Shows the image paths passed in the launching intent as a swipeable gallery. Each page is
 * decoded on demand, downsampled to about 640 pixels and rotated by its EXIF orientation plus a
 * user-chosen rotation. The adapter's getView reads idlist and gRotate, so the rotate menu items
 * change gRotate and then call mGallery.refresh to decode the pages again. Touches go to the
 * gallery, and its current position is kept across configuration changes and restored in onCreate.
 * Every return to the foreground after the first launches ReLocker, and a result of 100 from it
 * closes this screen with the same result.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GHGalleryTest extends Activity {

	private GHGallery mGallery;
	/**
	 * Image file paths from the intent, indexed by gallery position both in getView and in the
	 * details menu item.
	 */
	String[] idlist;
	/**
	 * Holds the bitmap most recently decoded by getView; each call overwrites it.
	 */
	Bitmap bm;
	String regfilepath="/data/com.zalritra.secretgallery/";
	String thumbnailspath="/.thumbnails/";
	private boolean homeKeyPressed = false;
	
	/**
	 * Hands every touch to the gallery, whose return value decides whether the event is consumed.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return mGallery.onGalleryTouchEvent(event);

	}

	/**
	 * Boxes the current page index so restore can read it back as an Integer after a configuration
	 * change such as a screen rotation.
	 */
	public Object onRetainNonConfigurationInstance() {
		return mGallery.CurrentPosition();
	}

	private int restore(int page) {
		// Prefers the retained index over the one passed in, so the page the user reached survives
		// a rotation; with no retained instance the passed page is used.
		return getLastNonConfigurationInstance() != null ? (Integer) getLastNonConfigurationInstance() : page;
	}
	
	/**
	 * View id given to the ad banner; the gallery's RelativeLayout.ABOVE rule refers to the same
	 * id, so the two must match.
	 */
	private static final int ADVIEW = 1;
	
	@Override
	protected void onResume() {
		// The first resume after onCreate only sets the flag. Every later resume, such as after
		// coming back from the home screen, clears it and asks ReLocker to unlock again.
		if (homeKeyPressed) {
			homeKeyPressed = false;
			Intent intent = new Intent(this, ReLocker.class);
			startActivityForResult(intent, 100);
		}
		else {
			homeKeyPressed = true;
		}
		super.onResume();
	}
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 is acted on: it is passed up to this activity's caller before
		// finishing, so the chain of screens closes together.
		if (resultCode==100) {
			setResult(100);		
			finish();
		}
   	}
        	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		Intent intent = getIntent();
		int position = intent.getIntExtra("position", 0);
		idlist=intent.getStringArrayExtra("idlist");
				
		// restore runs after the intent is read, so a retained position overrides the "position"
		// extra.
		position = restore(position);
	
		mGallery=new GHGallery(this, R.id.iv);
		mGallery.setPaddingWidth(5);
		
		mGallery.setAdapter(new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, idlist) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				LayoutInflater inflater=getLayoutInflater();
				View view = inflater.inflate(R.layout.image_detail, parent, false);
				ImageView iv=view.findViewById(R.id.iv);
				
				
		        // The first pass sets only inJustDecodeBounds, so it fills outWidth and outHeight
		        // without allocating pixels.
		        BitmapFactory.Options tempoptions = new BitmapFactory.Options();
		        tempoptions.inJustDecodeBounds = true;
		        tempoptions.inSampleSize = 1;
		        BitmapFactory.decodeFile(idlist[position], tempoptions);
		        
				
		        BitmapFactory.Options options = new BitmapFactory.Options();
		        options.inSampleSize = 1;
		        // Only images of at least 640*640 = 409600 pixels are downsampled; the exponent is
		        // log base 0.5 of 640 over the longer side, rounded. For 4000x3000, 640/4000 =
		        // 0.16 gives about 2.64, rounded to 3, so inSampleSize is 8 and the result is
		        // about 500x375. For 1000x500 the exponent is about 0.64, rounded to 1, so
		        // inSampleSize is 2.
		        if(tempoptions.outHeight*tempoptions.outWidth>=(640*640)) {
		        	// power-of-two sample size that brings the longer side near 640px
		        	options.inSampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(640/ (double) Math.max(tempoptions.outHeight, tempoptions.outWidth))/Math.log(0.5d)));
		        }
		        options.inJustDecodeBounds = false;
		        options.inPurgeable = true;
		        options.inDither = true;
		        
		        
		        // Adds the menu rotation to the EXIF angle; for example, EXIF 90 with gRotate 270
		        // sums to 360, which rotate still applies as a full turn.
		        int rotatedegree = get_rotate_degree(idlist[position]);
		        rotatedegree += gRotate;
		        bm = BitmapFactory.decodeFile(idlist[position],options);
		        // rotate recycles the unrotated bitmap when it makes a new one, so only the
		        // rotated copy stays in bm.
		        bm = rotate(bm, rotatedegree);

				iv.setImageBitmap(bm);
				return view;
				
			}
			
		}, position);
		
		LinearLayout layout=new LinearLayout(getApplicationContext());		
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 10, 10, 10);
		layoutParams.weight=1;
		layout.addView(mGallery,layoutParams);
		
		// The banner is added only when WebViewDatabase.getInstance returns non-null; otherwise
		// the gallery layout fills the screen alone.
		WebViewDatabase wvDB = WebViewDatabase.getInstance(this);
		if (wvDB != null) {
			RelativeLayout rlayout = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams rlayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		    // Initiate a generic request to load it with an ad
		    adView.loadAd(new AdRequest());
			adView.setId(ADVIEW);
			rlayout.addView(adView, rlayoutParams);

			RelativeLayout.LayoutParams r2layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Places the gallery above the banner so the ad does not cover the image.
			r2layoutParams.addRule(RelativeLayout.ABOVE, ADVIEW);
			rlayout.addView(layout, r2layoutParams);
			
			setContentView(rlayout);
		}
		else {
			setContentView(layout);
		}
	
		
	}
	
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Mirrored or transposed orientations fall
	 * through as 0, and so do files whose EXIF cannot be read (IOException).
	 */
	public int get_rotate_degree(String filename) {
	   	ExifInterface exif = null;
	   	int orientation=0,degree=0;
	   	try {
	   		exif = new ExifInterface(filename);
	   		orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	   		switch (orientation) {
	   			case ExifInterface.ORIENTATION_UNDEFINED: degree = 0; break;
	   			case ExifInterface.ORIENTATION_NORMAL: degree = 0; break;
	   			case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
	   			case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
	   			case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
	   		}
	   	} catch (IOException e) { }
	   	return degree;
    }
    
	/**
	 * Returns b unchanged when degrees is 0 or b is null. createBitmap may return the same
	 * instance, so the source is recycled only when a separate rotated copy was made; on
	 * OutOfMemoryError the unrotated input is returned.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
	        Matrix m = new Matrix();
	        m.postRotate(degrees);
	        
	        try {
	        	Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	        	if (b != b2) {
	        		b.recycle();
	        		b = b2;
	        	}
	        } catch (OutOfMemoryError ex) {
	        	// We have no memory to rotate. Return the original bitmap.
	        }
	    }
	    
	    return b;
    }
	

	public static final int ID_ROTATE_LEFT = 2;
	public static final int ID_ROTATE_RIGHT = 3;
	public static final int ID_SHOW_INFORMATION = 4;
		
	/**
	 * Adds the entries in the order left rotate, right rotate, details; their ids are matched in
	 * onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
	    boolean result = super.onCreateOptionsMenu(menu);
	    menu.add(Menu.NONE, ID_ROTATE_LEFT, 0, getString(R.string.leftrotate)).setIcon(R.drawable.leftrotate);
	    menu.add(Menu.NONE, ID_ROTATE_RIGHT, 1, getString(R.string.rightrotate)).setIcon(R.drawable.rightrotate);
	    menu.add(Menu.NONE, ID_SHOW_INFORMATION, 2, getString(R.string.detailinfo)).setIcon(android.R.drawable.ic_menu_info_details);
	    return result;
	}
	

	/**
	 * Extra rotation applied to every page alike, always one of 0, 90, 180 or 270.
	 */
	int gRotate = 0;
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
			case ID_ROTATE_LEFT: {
				// Adding 270 mod 360 turns left by 90 without going negative: 0 becomes 270 and 90
				// becomes 0. refresh then rebuilds the pages through getView, so the new angle is
				// used.
				gRotate = (gRotate + 270) % 360;
				mGallery.refresh();
				break;
			}
			case ID_ROTATE_RIGHT: {
				gRotate = (gRotate + 90) % 360;
				mGallery.refresh();
				break;
			}
		    case ID_SHOW_INFORMATION: {
		    	// orgFile is the companion file that getOriginalPath derives inside the
		    	// .thumbnails directory.
		    	File file = new File(idlist[mGallery.CurrentPosition()]);
		   		File orgFile = new File(getOriginalPath(idlist[mGallery.CurrentPosition()]));

		   		// The details dialog appears only when the image file still exists; otherwise the
		   		// item does nothing.
		   		if(file.exists()) {
		   			String filename=idlist[mGallery.CurrentPosition()];
		   			// Keeps only the name after the last slash and restores a shortened extension
		   			// for display.
		   			filename = filename.substring(filename.lastIndexOf("/") + 1);
		   			filename=AddExtension(filename);
		   			String myAttribute=getString(R.string.filename)+" : "+filename;

		   			try {
		   				// For hidden files, the whole content of the companion file is shown as
		   				// the original path.
		   				if (isHiddenFile(idlist[mGallery.CurrentPosition()])) {
		   					myAttribute+="\n<"+getString(R.string.hiddenfile)+">";

			   				if (orgFile.exists()) {
			   					try {
			   						FileInputStream in= new FileInputStream(getOriginalPath(idlist[mGallery.CurrentPosition()]));
			   						int length=in.available();
			   						byte[] b= new byte[length];
			   		    			in.read(b);
			   	    				String orgPath=new String(b);
			   		    			myAttribute+="\n"+getString(R.string.orgfilepath)+" : "+orgPath;
			   		    			in.close();
			   					} catch (IOException e) { e.printStackTrace(); }
			   				}
		   				}
		   				else {
		   					myAttribute+="\n<"+getString(R.string.publicfile)+">";
		   				}

						// An IOException here skips the size, date, resolution and model lines,
						// but the dialog still shows what was gathered so far.
						ExifInterface exif = new ExifInterface(idlist[mGallery.CurrentPosition()]);
						myAttribute+="\n"+getString(R.string.filesize)+" : "+Long.toString(file.length())+"bytes";

						if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
							myAttribute+="\n"+getString(R.string.date)+" : "+exif.getAttribute(ExifInterface.TAG_DATETIME);
						}
	    		        BitmapFactory.Options tempoptions = new BitmapFactory.Options();
	    		        tempoptions.inJustDecodeBounds = true;
	    		        tempoptions.inSampleSize = 1;
	    		        // A bounds-only decode reads the resolution without loading any pixels.
	    		        BitmapFactory.decodeFile(idlist[mGallery.CurrentPosition()], tempoptions);
	    		        int width_tmp=tempoptions.outWidth;
	    		        int height_tmp=tempoptions.outHeight;
	    		        myAttribute+="\n"+getString(R.string.resolution)+" : "+Integer.toString(width_tmp)+"x"+Integer.toString(height_tmp);		        
						
						if (exif.getAttribute(ExifInterface.TAG_MODEL) != null) {
							myAttribute+="\n"+getString(R.string.device)+" : "+exif.getAttribute(ExifInterface.TAG_MODEL);
						}	
						

		    		    
					} catch (IOException e) { e.printStackTrace(); }
		   			
		    	    AlertDialog.Builder ab = new AlertDialog.Builder(this);
		    	    ab.setMessage(myAttribute);
		    	    ab.setPositiveButton(android.R.string.ok, null);
		    	    ab.setTitle(getString(R.string.detailinfo));
		    	    ab.show();
		   		}
		    	break;
		    }
			// Unknown ids go to the framework's default handling.
			default: { result = super.onOptionsItemSelected(item); }
		}
	    return result;
	}

	/**
	 * Completes a truncated extension by a case-matched suffix: "a.j" becomes "a.jpg" and "B.P"
	 * becomes "B.PNG", while a name with none of these endings is returned unchanged. No suffix is
	 * the ending of another, so the order of the checks does not change the result.
	 */
	String AddExtension(String filename) {
		if(filename.endsWith(".j")) { filename+="pg"; } else if(filename.endsWith(".g")) { filename+="if"; }
		else if(filename.endsWith(".jp")) { filename+="eg"; } else if(filename.endsWith(".p")) { filename+="ng"; }
		else if(filename.endsWith(".b")) { filename+="mp"; }
		else if(filename.endsWith(".J")) { filename+="PG"; } else if(filename.endsWith(".G")) { filename+="IF"; }
		else if(filename.endsWith(".JP")) { filename+="EG"; } else if(filename.endsWith(".P")) { filename+="NG"; }
		else if(filename.endsWith(".B")) { filename+="MP"; }
		return filename;
	}
	
	/**
	 * Inserts the .thumbnails directory before the file name and appends "sg", so "/dir/a.j" maps
	 * to "/dir/.thumbnails/a.jsg". The path needs at least one "/", because a lastIndexOf of -1
	 * makes substring(0, -1) throw.
	 */
	String getOriginalPath(String path) {
		int lastposition=path.lastIndexOf("/");
		return path.substring(0,lastposition)+thumbnailspath+path.substring(lastposition+1)+"sg";
	}	

	/**
	 * Any name not ending in .jpg, .jpeg, .png, .gif or .bmp, ignoring case, counts as hidden:
	 * "a.JPG" is public and "a.j" is hidden.
	 */
	private boolean isHiddenFile(final String filename) {
		String lowerFilename = filename.toLowerCase();
		boolean isHidden = true;
		if (lowerFilename.endsWith(".jpg") || 
			lowerFilename.endsWith(".jpeg") || 
			lowerFilename.endsWith(".png") || 
			lowerFilename.endsWith(".gif") || 
			lowerFilename.endsWith(".bmp")) {
			isHidden = false;
		}
		return isHidden;
	}
}
