/*
 * Builds the app's opening folder list. It groups every image and video that MediaStore reports by
 * parent directory, then adds rows for the app's hidden folders on internal storage and, when one
 * is found, on removable storage. Each row shows a one-file preview, a storage label and a file
 * count. init_phone_image_grid gathers all rows into parallel lists, MakeThumbnailLists fills
 * per-row preview arrays from them, and CustomAdapter hands those arrays to ListImageDownloader
 * and draws each row. Tapping a row opens gridpicture, and long-pressing an empty hidden folder
 * deletes it and rebuilds everything. A homeKeyPressed flag, cleared before each in-app
 * navigation, makes a later resume launch ReLocker.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;

/**
 * All list state lives in instance fields. init_phone_image_grid can run again after a folder is
 * deleted, and it reallocates every list at its start, so a rebuild never mixes old and new rows.
 */
public class ThumbnailsActivity extends Activity {
	
	ListView lv;
	String selectpath;
	private Cursor actualimagecursor;
	private int actual_image_column_index;
	GridView checkBox;
	
	/**
	 * Display label for each row, with marker tags such as "(Hidden files)", "(External SD)" or
	 * the storage marker appended. Other code tests these tags with endsWith or contains to choose
	 * the row's kind, and the adapter strips them before showing the text.
	 */
	private ArrayList<String> pathList = null;
	/**
	 * Directory for the row at the same index. Media folders get an absolute path ending in "/",
	 * the two default hidden roots get "", and hidden subfolders get "name/" relative to their
	 * hidden root.
	 */
	private ArrayList<String> realpathList = null;
	
	/*For handling image*/
	static final int MAX_VIEW_THUMBNAILS = 1;
    /**
     * Parallel [row][slot] arrays handed to ListImageDownloader. Which one holds the media ID and
     * which the path depends on the row kind, as set in MakeThumbnailLists. images and hides hold
     * the strings "true" or "false".
     */
    String[][] filenames;
	String[][] imagenames;
	String[][] images;
	String[][] hides;
   
	/*checkbox*/
    private ArrayList<Integer> countList = null;
    /**
     * Checked state per grid cell, read and written by position in CustomGridAdapter, so it needs
     * one entry per cell index.
     */
    private ArrayList<Boolean> m_checkBoxList;
    CustomGridAdapter cg_adapter;
    /**
     * While true, CustomGridAdapter hides every cell's checkbox.
     */
    boolean checkselected = true;
    View m_convertview;
    
    /*Version and email*/
    public static final String SecretGalleryVersion = store.version;
    public static final int ID_ABOUT = 2;
    public static final int ID_EMAIL = 3;
    public static final int ID_PREFERENCE = 4;
    /**
     * Shared switch. It is set while external hidden rows are scanned and while the email is
     * built, and cleared after each list row is drawn. CustomGridAdapter reads it to decode files
     * from the hidden folder instead of asking MediaStore.
     */
    boolean hide = false;
    
    /*regfile file*/
    String regfilepath = "/data/com.zalritra.secretgallery/";
    /**
     * Hidden root on removable storage. This default is replaced during the scan once a
     * removable-card folder or a qualifying mount point is found.
     */
    String externalregfilepath = "/external_sd/data/com.zalritra.secretgallery/";
    /**
     * Marker naming the detected removable storage. It is appended to external row labels and
     * stripped again by the adapter.
     */
    String externalStr = "";
    /**
     * Subfolder name inside each hidden folder; listings skip it, and folder deletion empties and
     * removes it first.
     */
    String thumbnailspath = "/.thumbnails/";
    
	/**
	 * File name left out of hidden-file counts, previews and the email listing.
	 */
	String regfilename = "ps";
	String password;
    Button confirmok, confirmcancel;
    EditText confirmedit, passwordedit, setpasswordedit;
    Button passok, passcancel;
    CheckBox mcheck;
    
    /**
     * Toggled by onResume: the first resume sets it, and the next resume, unless in-app navigation
     * cleared it first, launches ReLocker.
     */
    private boolean homeKeyPressed = false;
    private int ResumeNum = 0;
    
	Button testbutton;
	
	protected static final int DIALOG_ABOUT = 0;
	protected static final int DIALOG_EMAIL = 1;
	SharedPreferences sharedPref;
	/**
	 * Current page of the manual dialog, from 0 to 22; showManual resets it each time the dialog
	 * opens.
	 */
	int page = 0;
	
	//For grid
	String[] items, realitems;
	private ContentResolver mContentResolver;   
	private ArrayList<Long> imageLongID;
	ArrayList<Long> MediaId;
	String[] idlist;
	GridView imagegrid;
	private int count;
	private Cursor imagecursor;
	private int image_column_index;
	private ArrayList<String> imageDataList;
	private ArrayList<Integer> imageDataSize;
	private ArrayList<String> imageIDList;
	private ArrayList<String> hiddenfileList;
	/**
	 * Path of every image and video MediaStore returned, with MediaId holding the ID at the same
	 * index. Both are used to map each folder's sorted paths back to IDs.
	 */
	ArrayList<String> MediaName;
	File[] listFiles, sublistFiles;
	/**
	 * Per-row lists of full paths and matching MediaStore IDs. They stay index-aligned with
	 * pathList, and hidden rows get empty lists.
	 */
	private ArrayList<ArrayList<String>> folderfiles;
	private ArrayList<ArrayList<String>> folderIDs;
	
	/**
	 * The layout is set inside init_phone_image_grid rather than here, so the same method can
	 * rebuild the whole screen later.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init_phone_image_grid();
	}
	
	/**
	 * Example: the first onResume after creation only sets the flag. If the user leaves and comes
	 * back without an in-app navigation clearing it, the next onResume starts ReLocker and the
	 * flag is reset to false.
	 */
	protected void onResume() {
		if(homeKeyPressed)
		{
			homeKeyPressed = false;
			Intent intent = new Intent(this, ReLocker.class);
			startActivityForResult(intent, 100);
		}
		else
		{
			homeKeyPressed = true;
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {

		super.onPause();
	}
	
    /**
     * Runs the MediaStore scans, adds the hidden rows, detects removable storage, then inflates
     * the layout and wires the list. Steps must stay in this order because MakeThumbnailLists and
     * the adapter read the lists the earlier steps build. It is also the rebuild path after a
     * successful folder delete.
     */
    private void init_phone_image_grid() 
    {
    	/*Obtain an cursor with example query - ID,Data*/
    	String[] img = { MediaStore.Images.Media._ID };
    	imageIDList = new ArrayList<String>();
        imageLongID = new ArrayList<Long>();
    	imageDataList = new ArrayList<String>();
    	pathList = new ArrayList<String>();
        realpathList = new ArrayList<String>();
        m_checkBoxList = new ArrayList<Boolean>();
        hiddenfileList = new ArrayList<String> ();
        countList = new ArrayList<Integer>();
        MediaName = new ArrayList<String> ();
        MediaId = new ArrayList<Long>();
        folderfiles = new ArrayList<ArrayList<String>> ();
        folderIDs = new ArrayList<ArrayList<String>> ();
        
        // Only the ID and file path columns are needed; the path both groups files into folders
        // and feeds the date sort.
        String[] proj = { MediaStore.Images.Media._ID,
        		MediaStore.Images.Media.DATA};
        
        ContentResolver cr = getContentResolver();
        Cursor cur = null;
        
        // A failed query is printed and leaves cur null, so the image scan is skipped while the
        // video scan below still runs.
        try{
        	cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            proj, null, null, null);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if(cur != null){
        	if(cur.moveToFirst()){
        		int imageIDCol = cur.getColumnIndex(MediaStore.Images.Media._ID);
        		int imageDataCol = cur.getColumnIndex(MediaStore.Images.Media.DATA);

        		do{
        			Long imageLong = cur.getLong(imageIDCol);
        			String pathData = cur.getString(imageDataCol);
        			MediaName.add(pathData);
        			MediaId.add(imageLong);
        			// Example: "/mnt/sdcard/DCIM/Camera/a.jpg" splits into six parts with an empty
        			// first part. The loop rejoins all but the last into
        			// "/mnt/sdcard/DCIM/Camera/", and the label becomes "Camera".
        			String[] arrStr = pathData.split("/");
        			if (arrStr.length>=2)
        			{
        				String realpath = "";
        				for (int j = 0; j < arrStr.length-1; j++)
        					realpath += arrStr[j] + "/";
        				// Linear search over known folders; when the path is new, i ends equal to
        				// the list size.
        				int i;
        				for (i = 0; i < realpathList.size(); i++)
        				{
        					if (realpathList.get(i).equals(realpath)) break;
        				}
        				// A new folder is appended to each list at index i, so the
        				// folderfiles.get(i) call below works both for a new folder and for an
        				// existing one.
        				if (i == realpathList.size())
        				{
        					pathList.add(arrStr[arrStr.length-2]);
        					realpathList.add(realpath);
        					countList.add(1);
        					folderfiles.add(new ArrayList<String>());

        				}
        				else {
        					countList.set(i, countList.get(i)+1);
        				}
        				folderfiles.get(i).add(pathData);
        			}

        		}while(cur.moveToNext());
        	}
        	cur.close();        
        }
        
        // Videos go through the same grouping as images, so a directory holding both kinds gets
        // one row with a combined count and file list.
        String[] proj2 = { MediaStore.Video.Media._ID,
        		MediaStore.Video.Media.DATA};
        
        cur = null;
        
        try{
        	cur = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            proj2, null, null, null);
        }catch(Exception e){
        	e.printStackTrace();
        }
        if(cur != null){
        	if(cur.moveToFirst()){
        		int imageIDCol = cur.getColumnIndex(MediaStore.Video.Media._ID);
        		int imageDataCol = cur.getColumnIndex(MediaStore.Video.Media.DATA);

        		do{
        			Long imageLong = cur.getLong(imageIDCol);
        			String pathData = cur.getString(imageDataCol);           			 
        			MediaName.add(pathData);
        			MediaId.add(imageLong);
        			String[] arrStr = pathData.split("/");
        			if (arrStr.length>=2)
        			{
        				String realpath = "";
        				for (int j = 0; j < arrStr.length-1; j++)
        					realpath += arrStr[j] + "/";
        				int i;
        				for (i = 0; i < realpathList.size(); i++)
        				{
        					if (realpathList.get(i).equals(realpath)) break;
        				}
        				if (i == realpathList.size())
        				{
        					pathList.add(arrStr[arrStr.length-2]);
        					realpathList.add(realpath);
        					countList.add(1);
        					folderfiles.add(new ArrayList<String>());

        				}
        				else {
        					countList.set(i, countList.get(i)+1);
        				}
        				folderfiles.get(i).add(pathData);

        			}

        		}while(cur.moveToNext());
        	}
        	cur.close();        
        }
        
        // The comparator orders by modification time, oldest first, then reverse puts the newest
        // first. Example: files changed at times 5, 9 and 7 end up in the order 9, 7, 5.
        for (int i = 0; i < folderfiles.size(); i++)
        {
        	Collections.sort(folderfiles.get(i), myComparator);
        	Collections.reverse(folderfiles.get(i));
        	folderIDs.add(new ArrayList<String>());
        	for (int j = 0; j < folderfiles.get(i).size(); j++)
        	{
        		// Each sorted path is matched to the first MediaName entry with the same text, and
        		// that entry's ID is taken, so folderIDs stays in the same order as folderfiles.
        		for (int k = 0; k < MediaName.size(); k++)
        		{
        			if (folderfiles.get(i).get(j).equals(MediaName.get(k)))
        			{
        				folderIDs.get(i).add(Long.toString(MediaId.get(k)));
        				break;
        			}
        		}
        	}
        }
        
        externalStr = "";
        for (int i = 0; i < pathList.size(); i++)
        {
        	if (realpathList.get(i).contains("external_sd"))
			{
        		pathList.set(i, pathList.get(i) + "(external_sd)" + "(External SD)");
        		// "external_sd" has 11 characters, so +12 keeps the slash after it. For example,
        		// "/mnt/sdcard/external_sd/DCIM/" gives
        		// "/mnt/sdcard/external_sd/data/com.zalritra.secretgallery/". Each later matching
        		// folder overwrites the path, so the last match in list order wins.
        		externalregfilepath = realpathList.get(i).substring(0,realpathList.get(i).indexOf("external_sd")+12) + "data/com.zalritra.secretgallery/";
        		externalStr = "external_sd";
			}
        	else if (realpathList.get(i).contains("_ExternalSD"))
			{
        		pathList.set(i, pathList.get(i) + "(_ExternalSD)" + "(External SD)");
        		externalregfilepath = realpathList.get(i).substring(0,realpathList.get(i).indexOf("_ExternalSD")+12) + "data/com.zalritra.secretgallery/";
        		externalStr = "_ExternalSD";
			}
        	else if (realpathList.get(i).contains("extSdCard"))
			{
        		pathList.set(i, pathList.get(i) + "(extSdCard)" + "(External SD)");
        		externalregfilepath = realpathList.get(i).substring(0,realpathList.get(i).indexOf("extSdCard")+10) + "data/com.zalritra.secretgallery/";
        		externalStr = "extSdCard";
			}
        	else if (realpathList.get(i).contains("storage/sdcard1"))
			{
        		pathList.set(i, pathList.get(i) + "(storage/sdcard1)" + "(External SD)");
        		externalregfilepath = realpathList.get(i).substring(0,realpathList.get(i).indexOf("storage/sdcard1")+16) + "data/com.zalritra.secretgallery/";
        		externalStr = "storage/sdcard1";
			}
        }
        // When no folder path carried a known marker, the mount tables are probed instead. If
        // exactly one removable mount qualifies, folders under it are tagged and the external
        // hidden root is placed inside it.
        if (externalStr == "")
        {
        	externalStr = getMicroSDCardDirectory();
        	if (externalStr != null)
        	{
        		for (int i = 0; i < pathList.size(); i++)
                {
        			if (realpathList.get(i).contains(externalStr))
                    	pathList.set(i, pathList.get(i) + "(" + externalStr+ ")" + "(External SD)");
                }
        		externalregfilepath = externalStr+ "/data/com.zalritra.secretgallery/";
        	}
        }
		// Row for the internal hidden root itself. Its "" real path makes MakeThumbnailLists read
		// the root directory, and it makes long-press delete refuse this row.
		pathList.add(getString(R.string.default_folder) + "(Hidden files)");
		realpathList.add("");
		folderfiles.add(new ArrayList<String>());
    	folderIDs.add(new ArrayList<String>());
		
        //find default folder
        File[] sd_listFiles = new File(Environment.getExternalStorageDirectory() + regfilepath).listFiles();
        if (sd_listFiles != null)
        {
        	for (File file : sd_listFiles)
        	{
        		if (file.isDirectory())
        		{
        			if (!file.getName().equals(".thumbnails"))
        			{
        				pathList.add(file.getName() + "(Hidden files)");
        				realpathList.add(file.getName() + "/");
        				folderfiles.add(new ArrayList<String>());
        		    	folderIDs.add(new ArrayList<String>());
        			}
        		}
        	}
        }
		
    	if (new File(externalregfilepath).exists())
        {
    		File exdirs = new File(externalregfilepath); 
            if (!exdirs.exists()) 
            {
            	exdirs.mkdirs();
            }
        }
    	// listFiles returns null when the external hidden root is missing or unreadable, and then
    	// no external hidden rows are added.
    	File[] def_exsd_listFiles = new File(externalregfilepath).listFiles();
    	if (def_exsd_listFiles != null)
    	{
    		pathList.add(getString(R.string.default_folder) + "(" + externalStr + ")(Hidden files)(External SD)");
    		realpathList.add("");
    		folderfiles.add(new ArrayList<String>());
    		folderIDs.add(new ArrayList<String>());
    		for (File file : def_exsd_listFiles)
        	{
        		if (file.isDirectory())
        		{
        			if (!file.getName().equals(".thumbnails"))
        			{
        				pathList.add(file.getName() + "(" + externalStr + ")" + "(Hidden files)(External SD)");
        				realpathList.add(file.getName() + "/");
        				folderfiles.add(new ArrayList<String>());
        		    	folderIDs.add(new ArrayList<String>());
        			}
        		}
        	}
    	}
		
        // Because the layout is inflated here, a rebuild after deletion replaces the list view and
        // registers fresh listeners.
        setContentView(R.layout.first);
        // The ad banner is requested only when a WebView database instance can be obtained.
        if (WebViewDatabase.getInstance(this) != null)
		{
        	AdView adView = findViewById(R.id.adView_first);
            adView.loadAd(new AdRequest());
		}		
        
        // This has to run before CustomAdapter is constructed, because the constructor passes the
        // preview arrays to makeBitmap.
        MakeThumbnailLists(); 
    	CustomAdapter aa = new CustomAdapter(this, R.layout.customlist, pathList);        	
    		
    	lv = findViewById(R.id.folderlist);      
		lv.setAdapter(aa);
        registerForContextMenu(lv);
    	lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  
    	{
    		
    		@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{

	    		// The child screen gets this row's label, every label and real path, the row
	    		// index, this folder's newest-first files and IDs, and the external root with its
	    		// marker.
	    		Intent intent = new Intent(ThumbnailsActivity.this, gridpicture.class);
	    		intent.putExtra("path", items[position]);
	    		intent.putExtra("ITEM", items);
	    		intent.putExtra("REALITEM", realitems);
	    		intent.putExtra("INDEX", position);
	    		intent.putExtra("files", folderfiles.get(position));
	    		intent.putExtra("IDs", folderIDs.get(position));
	    		intent.putExtra("external", externalregfilepath);
	    		intent.putExtra("externalStr", externalStr);
	    		// Clearing the flag keeps the return from gridpicture from counting as a second
	    		// resume and starting ReLocker.
	    		ResumeNum = 0;
	    		homeKeyPressed = false;
	    		ThumbnailsActivity.this.startActivityForResult(intent, 1);   
	    	
    		}
	    	
	    });         
    
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    	{
    		@Override
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    		{
	    		new AlertDialog.Builder(ThumbnailsActivity.this)
	            .setTitle(R.string.folder_delete)
	            .setMessage(R.string.folder_del_message)
	            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	            	public void onClick(DialogInterface dialog, int which) 
	            	{
	            		dialog.dismiss();
	            		// Only hidden subfolders can be deleted; the default roots (real path "")
	            		// and media folders fall to the refusal toast.
	            		if (!realpathList.get(position).equals("") && pathList.get(position).contains("(Hidden files)"))
	            		{
	            			if (pathList.get(position).contains("(External SD)"))
		            		{
		            			// External hidden folders are resolved against the external root,
		            			// which is an absolute path; internal ones are resolved under the
		            			// primary storage directory.
		            			File dirs = new File(externalregfilepath + realpathList.get(position) + "/");
		            			if (dirs.exists()) 
		        	            {
		        	            	File[] folderFiles = dirs.listFiles();
		        	            	// Only regular files count, so a folder holding just
		        	            	// subdirectories, such as the thumbnails folder, is treated as
		        	            	// empty.
		        	            	int filecount = 0;
		        	            	if (folderFiles != null)
		        	            	{
		        	            		for (File file : folderFiles) {
		        	                        if (!file.isDirectory()) {
		        	                        	filecount++;
		        	                        }
		        	                    }
		        	            	}
		        	                // For an empty folder, the thumbnails folder's contents are
		        	                // deleted first and then that folder. File.delete cannot
		        	                // remove a directory that still has entries, so a failed
		        	                // delete is reported as needing cleanup.
		        	                if (filecount == 0)
		        	                {
		        	                	File thumbdirs = new File(externalregfilepath + realpathList.get(position) + thumbnailspath);
		        	                	if (thumbdirs.exists())
		        	                	{
		        	                		folderFiles = thumbdirs.listFiles();
			            	            	if (folderFiles != null)
			            	            	{
			            	            		for (File file : folderFiles) {
			            	                        file.delete();
			            	                    }
			            	            	}
			            	            	thumbdirs.delete();
		        	                	}		        	                 
		        	                	if (dirs.delete())
		        	                	{
		        	                		Toast.makeText(ThumbnailsActivity.this, getString(R.string.success_del_folder), 10).show();
		        	            			// After a successful delete the whole screen is
		        	            			// rebuilt from storage, so the row disappears.
		        	            			init_phone_image_grid();
		        	                	}
		        	                	else
		        	                	{
		        	                		Toast.makeText(ThumbnailsActivity.this, getString(R.string.clean_before_del), 10).show();
		        	                	}
		        	                		
		        	                } 
		        	                else
		        	                {
		        	                	Toast.makeText(ThumbnailsActivity.this, getString(R.string.clean_before_del), 10).show();
		        	                }
		        	            }
		            		}
		            		else
		            		{
		            			// Internal hidden folders go through the same checks and deletion
		            			// steps as the external branch above, using paths under the
		            			// primary storage directory.
		            			File dirs = new File(Environment.getExternalStorageDirectory(), regfilepath  + realpathList.get(position) + "/");
		            			if (dirs.exists()) 
		        	            {
		        	            	File[] folderFiles = dirs.listFiles();
		        	            	int filecount = 0;
		        	            	if (folderFiles != null)
		        	            	{
		        	            		for (File file : folderFiles) {
		        	                        if (!file.isDirectory()) {
		        	                        	filecount++;
		        	                        }
		        	                    }
		        	            	}
		        	                if (filecount == 0)
		        	                {
		        	                	File thumbdirs = new File(Environment.getExternalStorageDirectory(), regfilepath  + realpathList.get(position) + thumbnailspath);
		        	                	if (thumbdirs.exists())
		        	                	{
		        	                		folderFiles = thumbdirs.listFiles();
			            	            	if (folderFiles != null)
			            	            	{
			            	            		for (File file : folderFiles) {
			            	                        file.delete();
			            	                    }
			            	            	}
			            	            	thumbdirs.delete();
		        	                	}		        	                 
		        	                	if (dirs.delete())
		        	                	{
		        	                		Toast.makeText(ThumbnailsActivity.this, getString(R.string.success_del_folder), 10).show();
		        	            			init_phone_image_grid();
		        	                	}
		        	                	else
		        	                	{
		        	                		Toast.makeText(ThumbnailsActivity.this, getString(R.string.clean_before_del), 10).show();
		        	                	}
		        	                		
		        	                } 
		        	                else
		        	                {
		        	                	Toast.makeText(ThumbnailsActivity.this, getString(R.string.clean_before_del), 10).show();
		        	                }
		        	            }
		            		}
	            		}
	            		else
	            		{
	            			Toast.makeText(ThumbnailsActivity.this, getString(R.string.cannot_del_folder), 10).show();
	            		}
	            	}
	            })
	            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	            	public void onClick(DialogInterface dialog, int which) 
	            	{
	            		dialog.dismiss();
	            	}
	            })
	            .show();

				return true;
	    		
	    	}
    	});
        
    	// The first launch is detected by the missing "showManual" key. The key is committed
    	// before the manual opens, so the manual appears automatically only once.
    	sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	if(!sharedPref.contains("showManual"))
    	{
    		SharedPreferences.Editor editor = sharedPref.edit();
    	    editor.putString("showManual", "OK");
    	    editor.commit();
    	    
    		showManual();
    		Toast.makeText(this, getString(R.string.firstaboutmessage), Toast.LENGTH_LONG).show();
    	}
    	
    }
    
	/**
	 * Case-insensitive suffix test over common picture and video extensions. Example: "CLIP.MP4"
	 * is lowercased to "clip.mp4" and returns true.
	 */
	public static boolean isMediaFile(String filename) {

		boolean isMediaFlag = false;

		filename = filename.toLowerCase();
		if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")
				|| filename.endsWith(".png") || filename.endsWith(".gif")
				|| filename.endsWith(".bmp") || filename.endsWith(".wmv")
				|| filename.endsWith(".asf") || filename.endsWith(".avi")
				|| filename.endsWith(".mp4") || filename.endsWith(".3gp")
				|| filename.endsWith(".skm") || filename.endsWith(".3gpp")
				|| filename.endsWith(".3gpp2") || filename.endsWith(".k3g")
				|| filename.endsWith(".flv") || filename.endsWith(".divx")) {
			isMediaFlag = true;
		}

		return isMediaFlag;
	}
	
	/**
	 * True for any name not ending in one of the five picture extensions, so unknown types count
	 * as movies. Example: "a.txt" returns true and "b.PNG" returns false.
	 */
	public static boolean isMovieFile(String filename) {

		boolean isMovieFlag = true;

		filename = filename.toLowerCase();
		if (filename.endsWith(".jpg") || filename.endsWith(".jpeg")
				|| filename.endsWith(".png") || filename.endsWith(".gif")
				|| filename.endsWith(".bmp")) {
			isMovieFlag = false;
		}

		return isMovieFlag;
	}
	
/**
 * Converts the row lists into label arrays and fills one preview slot per row. Hidden rows, the
 * all-image row, the all-video row and media folder rows are each filled a different way, and
 * hidden and "all" rows also append their counts to countList.
 */
public void MakeThumbnailLists()    //여기서 파일 분류해줍니다.
{
	// Snapshots used by the click handler and the adapter; they are refreshed on every rebuild
	// because this method is called again each time.
	items = pathList.toArray(new String[pathList.size()]);
	realitems = realpathList.toArray(new String[realpathList.size()]);
	filenames = new String[items.length][MAX_VIEW_THUMBNAILS];
	imagenames = new String[items.length][MAX_VIEW_THUMBNAILS];
	images = new String[items.length][MAX_VIEW_THUMBNAILS];
	hides = new String[items.length][MAX_VIEW_THUMBNAILS];
	// Every slot starts as "" rather than null, because the adapter calls equals on slot 0 even
	// for rows with no files.
	for (int col = 0; col < items.length; col++) {
        for (int row = 0; row < MAX_VIEW_THUMBNAILS; row++) {
        	filenames[col][row] = "";
        	imagenames[col][row] = "";
        	images[col][row] = "";
        	hides[col][row] = "";
        }
    }	
	
	for(int position = 0; position < items.length; position++)
	{      		
	    // Internal hidden rows are tested first. External hidden labels end with "(External SD)",
	    // not "(Hidden files)", so they reach the next branch instead.
	    if (items[position].endsWith("(Hidden files)"))
	    {
	    	int count = 0;
	    	// A "" real path lists the hidden root itself, and "name/" lists that subfolder.
	    	listFiles = new File(Environment.getExternalStorageDirectory() + regfilepath  + realitems[position]).listFiles();   
		    	if (listFiles != null)
		    	{
			    	for (File file : listFiles)
			    	{
				    	if (!file.isDirectory() && !file.getName().equals(regfilename))
				    	{
			                count++;
				    	}
			    	}
		    	}
		    	// The count covers regular files other than regfilename, so subfolders such as
		    	// thumbnails are excluded.
		    	countList.add(count);
		    	
		    	int i = 0;
	    		if (listFiles != null)
		    	{
	    			for (File file : listFiles)
	    			{
			    		if (!file.isDirectory() && !file.getName().equals(regfilename))
			    		{
			    			String gridfiles = file.getName().toLowerCase();
			    			// Hidden files carry shortened extensions that AddExtension expands
			    			// back. Example: "trip.jp" becomes "trip.jpeg" and "clip.m" becomes
			    			// "clip.mp4". A file without one of these suffixes is counted but
			    			// never previewed.
			    			if (gridfiles.endsWith(".j") || gridfiles.endsWith(".jp") || gridfiles.endsWith(".p") || 
			    					gridfiles.endsWith(".b") || gridfiles.endsWith(".g") || gridfiles.endsWith(".w") || 
			    					gridfiles.endsWith(".a") || gridfiles.endsWith(".av") || gridfiles.endsWith(".m") ||
			    					gridfiles.endsWith(".3") || gridfiles.endsWith(".s") || gridfiles.endsWith(".3g") ||
			    					gridfiles.endsWith(".3gp") || gridfiles.endsWith(".k") || gridfiles.endsWith(".f") || 
			    					gridfiles.endsWith(".di") || gridfiles.endsWith(".d") || gridfiles.endsWith(".mp") || 
			    					gridfiles.endsWith(".mpe") || gridfiles.endsWith(".mo") || gridfiles.endsWith(".mk") ||
			    					gridfiles.endsWith(".2") || gridfiles.endsWith(".da") || gridfiles.endsWith(".as"))
			    			{
			    				filenames[position][i] = "";
			    				imagenames[position][i] = file.getPath();
		    					// hides "true" tells the adapter that imagenames holds a file
		    					// path. images is always "true" here; the adapter chooses the play
		    					// overlay from the suffix instead.
		    					hides[position][i] = "true";
			    				images[position][i] = "true";
			    				if (i == MAX_VIEW_THUMBNAILS - 1) break;
				    			i++;
			    			}
			    		}
	    			}
		    	}
	    	
	    }
	    
	    else if (items[position].endsWith("(Hidden files)(External SD)"))
	    {
	    	// Set so that grid code reading this flag decodes hidden files directly.
	    	hide = true;
	    	int count = 0;
	    	listFiles = new File(externalregfilepath  + realitems[position]).listFiles();   
		    	if (listFiles != null)
		    	{
			    	for (File file : listFiles)
			    	{
				    	if (!file.isDirectory() && !file.getName().equals(regfilename))
				    	{
			                count++;
				    	}
			    	}
		    	}
		    	countList.add(count);
		    	int i = 0;
	    		if (listFiles != null)
		    	{
	    			for (File file : listFiles)
	    			{
			    		if (!file.isDirectory() && !file.getName().equals(regfilename))
			    		{
			    			String gridfiles = file.getName().toLowerCase();
			    			if (gridfiles.endsWith(".j") || gridfiles.endsWith(".jp") || gridfiles.endsWith(".p") || 
			    					gridfiles.endsWith(".b") || gridfiles.endsWith(".g") || gridfiles.endsWith(".w") || 
			    					gridfiles.endsWith(".a") || gridfiles.endsWith(".av") || gridfiles.endsWith(".m") ||
			    					gridfiles.endsWith(".3") || gridfiles.endsWith(".s") || gridfiles.endsWith(".3g") ||
			    					gridfiles.endsWith(".3gp") || gridfiles.endsWith(".k") || gridfiles.endsWith(".f") || 
			    					gridfiles.endsWith(".di") || gridfiles.endsWith(".d") || gridfiles.endsWith(".mp") || 
			    					gridfiles.endsWith(".mpe") || gridfiles.endsWith(".mo") || gridfiles.endsWith(".mk") ||
			    					gridfiles.endsWith(".2") || gridfiles.endsWith(".da") || gridfiles.endsWith(".as"))
			    			{
		    				filenames[position][i] = "";
		    				imagenames[position][i] = file.getPath();
	    					hides[position][i] = "true";
			    				images[position][i] = "true";
			    				if (i == MAX_VIEW_THUMBNAILS - 1) break;
				    			i++;
	    			 			
			    			}
			    		}
	    			}
		    	}
	    	
	    }
	    
	    else if (items[position].equals(getString(R.string.allimage) + "(All image)"))
	    {
	    	selectpath = "";
	    	String[] proj = { MediaStore.Images.Media._ID,
	    					  MediaStore.Images.Media.DATA};
	    	Cursor imageCursor = null;
	    	try{
	    		imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	    				proj, selectpath, null, null);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	countList.add(imageCursor != null ? imageCursor.getCount() : 0);
	    	if(imageCursor != null){
	    		if(imageCursor.moveToLast()){
	    			int imageIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
	    			int imageDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
	    			int i = 0;
	    			do{
	    				Long imageLong = imageCursor.getLong(imageIDCol);
	    				String imageData = imageCursor.getString(imageDataCol);

	    				filenames[position][i] = imageData;
	    				imagenames[position][i] = Long.toString(imageLong);
	    				hides[position][i] = "false";
	    				images[position][i] = "true";
	    				if (i == MAX_VIEW_THUMBNAILS - 1) break;
		    			i++;

	    			}while(imageCursor.moveToPrevious());
	    			imageCursor.close();        
	    		}
	    	}
	    }
	    
	    else if (items[position].equals(getString(R.string.allvideo) + "(All video)"))
	    {
	    	selectpath = "";
	    	String[] proj = { MediaStore.Video.Media._ID,
	    					  MediaStore.Video.Media.DATA};
	    	Cursor imageCursor = null;
	    	try{
	    		imageCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
	    				proj, selectpath, null, null);
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	countList.add(imageCursor != null ? imageCursor.getCount() : 0);
	    	if(imageCursor != null){
	    		if(imageCursor.moveToLast()){
	    			int imageIDCol = imageCursor.getColumnIndex(MediaStore.Video.Media._ID);
	    			int imageDataCol = imageCursor.getColumnIndex(MediaStore.Video.Media.DATA);
	    			int i = 0;
	    			do{
	    				Long imageLong = imageCursor.getLong(imageIDCol);
	    				String imageData = imageCursor.getString(imageDataCol);

	    				filenames[position][i] = imageData;
	    				imagenames[position][i] = Long.toString(imageLong);
	    				hides[position][i] = "false";
	    				images[position][i] = "false";
	    				if (i == MAX_VIEW_THUMBNAILS - 1) break;
		    			i++;

	    			}while(imageCursor.moveToPrevious());
	    			imageCursor.close();        
	    		}
	    	}
	    }
	    
	    else
	    {
	    	// folderfiles is newest first, so slot 0 previews the newest file. In this branch
	    	// filenames gets the ID and imagenames the path, the reverse of the two "all"
	    	// branches.
	    	for (int i = 0; i < folderfiles.get(position).size(); i++)
	    	{
	    		filenames[position][i] = folderIDs.get(position).get(i);
	    		imagenames[position][i] = folderfiles.get(position).get(i);
	    		if (!isMovieFile(folderfiles.get(position).get(i)))
	    		{
    				images[position][i] = "true";
	    		}
	    		else
	    		{
	    			images[position][i] = "false";
	    		}
	    		hides[position][i] = "false";
	    		
	    		if (i == MAX_VIEW_THUMBNAILS - 1) break;
	    	}
	    }
	}
}

    
    /**
     * Offers the same rows in a picker dialog and opens gridpicture with the path, ITEM, INDEX,
     * REALITEM and external extras. Cancelling the dialog finishes the activity.
     */
    public void showPathDialog()
    {
    	final String [] items = pathList.toArray(new String [pathList.size()]);    
    	final String [] realitems = realpathList.toArray(new String [realpathList.size()]);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				
		builder.setTitle(getString(R.string.select_folder));
		builder.setItems(items, new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int item) 
		    {
		    	Intent intent = new Intent(ThumbnailsActivity.this, gridpicture.class);
	    		intent.putExtra("path", items[item]);
	    		intent.putExtra("ITEM", items);
	    		intent.putExtra("INDEX", item);
	    		intent.putExtra("REALITEM", realitems);
	    		intent.putExtra("external", externalregfilepath);
	    		ThumbnailsActivity.this.startActivityForResult(intent, 1);       
		    }
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				public void onCancel(DialogInterface dialog) {
					finish();
				}
		});
		
		
		builder.show();
    	
    }
    
    /**
     * A child finishing with RESULT_OK for request 1 shows a media-scan notice and closes this
     * screen. A result code of 100 from any child also closes it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == RESULT_OK)
		{
    		if(requestCode == 1)
			{
    			Toast.makeText(ThumbnailsActivity.this, getString(R.string.wait_mediascan), 15).show();
				ThumbnailsActivity.this.finish();
			}
		}
    	else if(resultCode==100)
    	{
    		ThumbnailsActivity.this.finish();
    	}
    }
    
    /**
     * Attaches CustomGridAdapter to the grid in the current layout. idlist is filled from
     * imageLongID, and a failed conversion is ignored, leaving idlist as it was.
     */
    public void drawgrid()    
    {
		imagegrid = findViewById(R.id.PhoneImageGrid);
    	try{
    	idlist = imageLongID.toArray(new String[imageLongID.size()]);       
    	}catch(Exception e){
		}
		cg_adapter = new CustomGridAdapter(this);
		imagegrid.setAdapter(cg_adapter);
    }

    /**
     * Adds three items whose IDs match the constants that onOptionsItemSelected switches on.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);		
		menu.add(Menu.NONE, ID_ABOUT, 0, getString(R.string.about)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(Menu.NONE, ID_EMAIL, 1, getString(R.string.email)).setIcon(android.R.drawable.ic_menu_send);
		menu.add(Menu.NONE, ID_PREFERENCE, 2, getString(R.string.preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		return result;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {		
		boolean result = true;
	    switch (item.getItemId()) {	        
			case ID_ABOUT:				
				showManual();
				break;
			// The dialog shows the version from the store class, chosen by its IS_TSTORE flag. Its
			// first button builds a feedback email, and its second opens the app's store page.
			case ID_EMAIL:
				final Dialog emaildialog = new Dialog(this);				
				emaildialog.setContentView(R.layout.marketemail);
				TextView message = emaildialog.findViewById(R.id.marketemail);
				
				if(store.IS_TSTORE)
				{
					emaildialog.setTitle("Secret Gallery V" + store.tversion);
					message.setText(getString(R.string.cur_version) + store.tversion + " " +  getString(R.string.confirm_version));
				}
				else
				{
					emaildialog.setTitle("Secret Gallery V" + SecretGalleryVersion);
					message.setText(getString(R.string.cur_version) + SecretGalleryVersion + " " +  getString(R.string.confirm_version));
				}
				
				
				confirmok = emaildialog.findViewById(R.id.sendemail);
				confirmok.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{

						emaildialog.dismiss();
						Intent it = new Intent(Intent.ACTION_SEND);
						String[] tos = {"feedback@mail.example"};
						it.putExtra(Intent.EXTRA_EMAIL, tos);
						it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.emailsubtext));
						// The body lists the version, device fields and every hidden file name
						// with its extension expanded. Example: a file "a.j" inside subfolder
						// "trip" is listed as "trip/a.jpg".
						String text = "VERSION : " + SecretGalleryVersion + "\nMANUFACTURER : " + Build.MANUFACTURER + "\nMODEL : " + Build.MODEL + "\nID : " + Build.ID;
				    	text += "\nMessage  : \n\n   ---------- File ----------   ";
				    	
						hide = true;
						// Only one level is walked: files in the root, and files in each subfolder
						// except the thumbnails folder.
						listFiles = new File(Environment.getExternalStorageDirectory() + regfilepath).listFiles();
				    	if (listFiles != null)
				    	{
				    		for (File file : listFiles) {
				                    if (!file.getName().equals(regfilename))
				                    {
				                    	
				                    	if (file.isDirectory())
			                    		{
				                    		if (!file.getName().equals(".thumbnails"))
				                    		{
				                    			sublistFiles = new File(Environment.getExternalStorageDirectory() + regfilepath + file.getName() + "/").listFiles();
						    					if (sublistFiles != null)
						    					{
						    						for (File subfile : sublistFiles) 
						    						{
						    							if (!subfile.isDirectory())
						    							{
						    								text = text + "\n" + file.getName() + "/" + AddExtension(subfile.getName());
						    							}
						                    		}
						    					}
				                    		}
			                    		}
				                    	else
			                    		{
				                    		text = text + "\n" + AddExtension(file.getName());
			                    		}
				                        
				                    }
				            }
				    	}
				    	hide = true;
				    	// The external section header is added only when the external root can be
				    	// listed.
				    	listFiles = new File(externalregfilepath).listFiles();
				    	if (listFiles != null)
				    	{
				    			text = text + "\n\n   --- External File" + "(" + externalStr + ")" + " ---   ";
					    		for (File file : listFiles) {
					                    if (!file.getName().equals(regfilename))
					                    {
					                    	
					                    	if (file.isDirectory())
				                    		{
					                    		if (!file.getName().equals(".thumbnails"))
					                    		{
					                    			sublistFiles = new File(externalregfilepath + file.getName() + "/").listFiles();
							    					if (sublistFiles != null)
							    					{
							    						for (File subfile : sublistFiles) 
							    						{
							    							if (!subfile.isDirectory())
							    							{
							    								text = text + "\n" + file.getName() + "/" + AddExtension(subfile.getName());
							    							}
							                    		}
							    					}
					                    		}
				                    		}
					                    	else
				                    		{
					                    		text = text + "\n" + AddExtension(file.getName());
				                    		}
					                        
					                    }
					            }
				    	}
				    	
				    	it.putExtra(Intent.EXTRA_TEXT, text);
				    	it.setType("message/rfc822"); 
				    	// Returning from the email chooser should not trigger ReLocker.
				    	ResumeNum = 0;
						homeKeyPressed = false;
				    	startActivity(Intent.createChooser(it, "Choose Email Client"));       
					}
				});
				// Which store intent is sent depends on the store class's IS_TSTORE flag; the
				// dialog is dismissed after the intent is started.
				confirmcancel = emaildialog.findViewById(R.id.gomarket);
				confirmcancel.setOnClickListener(new Button.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						ResumeNum = 0;
						homeKeyPressed = false;
						if(store.IS_TSTORE)
			    		{
							Intent tmarket = new Intent();
							tmarket.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							tmarket.setClassName("com.skt.skaf.A000Z00040","com.skt.skaf.A000Z00040.A000Z00040");
				    		tmarket.setAction("COLLAB_ACTION"); 
				    		tmarket.putExtra("com.skt.skaf.COL.URI", "PRODUCT_VIEW/YOUR_PRODUCT_ID/0".getBytes()); 
				    		tmarket.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040"); 
				    		startActivity(tmarket);
			    		}
			    		else
			    		{
			    			Uri uri = Uri.parse("market://details?id=com.zalritra.secretgallery");
			    			Intent market = new Intent(Intent.ACTION_VIEW, uri);  
			    			startActivity(market);
			    		}
						emaildialog.dismiss();
					}
				});
				emaildialog.show();
				
				break;				
			// The preferences screen is opened with request code 0, which onActivityResult acts on
			// only if it returns result code 100.
			case ID_PREFERENCE:
				ResumeNum = 0;
				homeKeyPressed = false;
				Intent intent = new Intent(getApplicationContext(), preference.class);
		    	startActivityForResult(intent,0); 
		    	break;
        	default:
            	result = super.onOptionsItemSelected(item);
            	break;
	    }
	    return result;
	}
    
    /**
     * Appends the letters that turn a shortened suffix back into a full extension. Each tested
     * suffix starts with a dot, so no two tests overlap: ".3g" does not also match ".3". Names
     * without a listed suffix come back unchanged.
     */
    private String AddExtension(String filename)
    {
    	if (filename.toLowerCase().endsWith(".j"))
		{
			filename = filename + "pg";
		}
    	else if (filename.toLowerCase().endsWith(".jp"))
		{
			filename = filename + "eg";
		}
    	else if (filename.toLowerCase().endsWith(".b"))
		{
			filename = filename + "mp";
		}
    	else if (filename.toLowerCase().endsWith(".g"))
		{
			filename = filename + "if";
		}
    	else if (filename.toLowerCase().endsWith(".p"))
		{
			filename = filename + "ng";
		}
    	else if (filename.toLowerCase().endsWith(".w"))
		{
			filename = filename + "mv";
		}
    	else if (filename.toLowerCase().endsWith(".a"))
		{
			filename = filename + "sf";
		}
    	else if (filename.toLowerCase().endsWith(".av"))
		{
			filename = filename + "i";
		}
    	else if (filename.toLowerCase().endsWith(".m"))
		{
			filename = filename + "p4";
		}
    	else if (filename.toLowerCase().endsWith(".3"))
		{
			filename = filename + "gp";
		}	       	
    	else if (filename.toLowerCase().endsWith(".s"))
		{
			filename = filename + "km";
		}	
    	else if (filename.toLowerCase().endsWith(".3g"))
		{
			filename = filename + "pp";
		}	
    	else if (filename.toLowerCase().endsWith(".3gp"))
		{
			filename = filename + "p2";
		}
    	else if (filename.toLowerCase().endsWith(".k"))
		{
			filename = filename + "3g";
		}	
    	else if (filename.toLowerCase().endsWith(".f"))
		{
			filename = filename + "lv";
		}
    	else if (filename.toLowerCase().endsWith(".di"))
		{
			filename = filename + "vx";
		}	
    	else if (filename.toLowerCase().endsWith(".d"))
		{
			filename = filename + "v";
		}	
    	else if (filename.toLowerCase().endsWith(".da"))
		{
			filename = filename + "t";
		}
    	else if (filename.toLowerCase().endsWith(".mp"))
		{
			filename = filename + "g";
		}
    	else if (filename.toLowerCase().endsWith(".mpe"))
		{
			filename = filename + "g";
		}
    	else if (filename.toLowerCase().endsWith(".mo"))
		{
			filename = filename + "v";
		}
    	else if (filename.toLowerCase().endsWith(".mk"))
		{
			filename = filename + "v";
		}
    	else if (filename.toLowerCase().endsWith(".2"))
		{
			filename = filename + "64";
		}
    	else if (filename.toLowerCase().endsWith(".as"))
		{
			filename = filename + "hx";
		}
    	
    	
		return filename;
    }
    
    /**
     * Shows a paged help dialog, pages 0 to 22. Each page loads the drawable "exp"+page and the
     * strings "exp"+page and "title"+page by resource name. getIdentifier returns 0 for a missing
     * name, so that part keeps the previous page's content.
     */
    private void showManual()
    {
    	page = 0;
    	final Dialog dialog = new Dialog(this);				
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.newabout);
		final TextView title_message = dialog.findViewById(R.id.abouttitle);
		final TextView about_message = dialog.findViewById(R.id.abouttext);
		final ImageView aboutImage1 = dialog.findViewById(R.id.aboutimage);
		
		int resValue = getResources().getIdentifier("exp" + Integer.toString(page), "drawable", getPackageName());
		if (resValue != 0) {
			aboutImage1.setImageResource(resValue);
		}	
		
		String firstText = "exp" + Integer.toString(page);
		resValue = getResources().getIdentifier(firstText, "string", getPackageName());
		if (resValue != 0) {
			about_message.setText(getString(resValue));
		}	
		
		firstText = "title" + Integer.toString(page);
		resValue = getResources().getIdentifier(firstText, "string", getPackageName());
		if (resValue != 0) {
			title_message.setText(getString(resValue));
		}
        
		final Button gonext = dialog.findViewById(R.id.aboutnext);
		final Button goprev = dialog.findViewById(R.id.aboutprev);
		
		goprev.setVisibility(View.GONE);
		gonext.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				page++;
				// Page 22 is the last one, so the next button hides there; moving back always
				// shows it again.
				if (page == 22) gonext.setVisibility(View.GONE);
				else gonext.setVisibility(View.VISIBLE);
				
				goprev.setVisibility(View.VISIBLE);
				
				int resValue = getResources().getIdentifier("exp" + Integer.toString(page), "drawable", getPackageName());
				if (resValue != 0) {
					aboutImage1.setImageResource(resValue);
				}	
				
				String firstText = "exp" + Integer.toString(page);
				resValue = getResources().getIdentifier(firstText, "string", getPackageName());
				if (resValue != 0) {
					about_message.setText(getString(resValue));
				}	
				
				firstText = "title" + Integer.toString(page);
				resValue = getResources().getIdentifier(firstText, "string", getPackageName());
				if (resValue != 0) {
					title_message.setText(getString(resValue));
				}	
			}
		});
		goprev.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				page--;
				// Page 0 is the first, so the previous button hides there.
				if (page == 0) goprev.setVisibility(View.GONE);
				else goprev.setVisibility(View.VISIBLE);
				
				gonext.setVisibility(View.VISIBLE);
				
				int resValue = getResources().getIdentifier("exp" + Integer.toString(page), "drawable", getPackageName());
				if (resValue != 0) {
					aboutImage1.setImageResource(resValue);
				}	
				
				String firstText = "exp" + Integer.toString(page);
				resValue = getResources().getIdentifier(firstText, "string", getPackageName());
				if (resValue != 0) {
					about_message.setText(getString(resValue));
				}	
				
				firstText = "title" + Integer.toString(page);
				resValue = getResources().getIdentifier(firstText, "string", getPackageName());
				if (resValue != 0) {
					title_message.setText(getString(resValue));
				}	
			}
		});
		dialog.show();
    }
    
    /**
     * Looks for a single removable card mount. A mount point must appear in both /proc/mounts and
     * vold.fstab, exist as a directory, pass isAvailableFileSystem and hold at least 1 GiB.
     * Anything other than exactly one survivor returns null.
     */
    public static String getMicroSDCardDirectory() {
    	List<String> mMounts = readMountsFile();
        List<String> mVold = readVoldFile();

        //Build final list of external storage paths returned by 'vold'
        for (int i = 0; i < mMounts.size(); i++)
        {
        	String mount = mMounts.get(i);
            if (!mVold.contains(mount))
            {
                // remove(i--) steps the index back, so the element that slides into slot i is
                // checked on the next pass.
                mMounts.remove(i--);
            }
            else
            {
            	File root = new File(mount);
        		if (root.exists() && root.isDirectory() )     
        		{
        			if (!isAvailableFileSystem(mount))
                	{
                		mMounts.remove(i--);
                	}
        			else
        			{
        				if (!checkMicroSDCard(mount))
                		{
        					mMounts.remove(i--);
                		}
        			}
        		} 
        		else
        		{
        			mMounts.remove(i--);
        		}
            }
        }
        if (mMounts.size() == 1)	
        {
        	return mMounts.get(0);
        }
        else
        {
			return null;
        }
    }

/**
 * Returns the mount point, the second whitespace-separated field, of each line whose device is
 * under /dev/block/vold/. Example: "/dev/block/vold/179:1 /mnt/extsd vfat rw 0 0" gives
 * "/mnt/extsd". A read failure is printed and leaves the list empty.
 */
private static List<String> readMountsFile() 
{

	List<String> mMounts = new ArrayList<String>();
	
	try 
    {
        Scanner scanner = new Scanner(new File("/proc/mounts"));
        while (scanner.hasNext()) 
        {
            String line = scanner.nextLine();
            if (line.startsWith("/dev/block/vold/")) 
            {
                String[] lineElements = line.split("[ \t]+");
                String element = lineElements[1];

                mMounts.add(element);
            }
        }
        scanner.close();
    } 
    catch (Exception e) 
    {
        e.printStackTrace();
    }
    
	return mMounts;
}

/**
 * Returns the third field of each dev_mount line, cut at the first colon. Example: "dev_mount
 * sdcard /mnt/sdcard:auto ..." gives "/mnt/sdcard". If the file cannot be read, the list is empty
 * and every mount is rejected.
 */
private static List<String> readVoldFile() {
	//Scan the /system/etc/vold.fstab and get path prefixes for external storages
    List<String> mVold = new ArrayList<String>();
    
    try {
        Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
        while (scanner.hasNext()) {
            String line = scanner.nextLine();
            if (line.startsWith("dev_mount")) {
                String[] lineElements = line.split("[ \t]+");
                String mount_point = lineElements[2];

                if (mount_point.contains(":")) {
                    //Some devices are has auxiliary informations.
                    //Cut these informations off to get pure path.
                    mount_point = mount_point.substring(0,
                            mount_point.indexOf(":"));
                }
                mVold.add(mount_point);
            }
        }
        scanner.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
    
	return mVold;
}

/*
 * A mount point counts as a micro SD card only if it holds at least 1 GB.
 */
private static boolean checkMicroSDCard(String mount)
{
	boolean flag = false;
	StatFs statFs = new StatFs(mount);
	// Casting to long before multiplying keeps the byte total from overflowing int. Example:
	// 4096-byte blocks times 262144 blocks is exactly 1 GiB and passes.
	long size = (long) statFs.getBlockSize() * statFs.getBlockCount();
	if (size >= 1024*1024*1024)
	{
		flag = true;
	}
	
	return flag;
}

/**
 * Rejects a path that contains any listed system prefix anywhere, not only at its start, so
 * "/mnt/sdcard/data" is rejected too. It also rejects the primary external storage directory,
 * which cannot count as a second card.
 */
private static boolean isAvailableFileSystem(String path)
{
	boolean result = true;
	String[] unAvailableFileSystemList =
		{
			"/dev",
			"/mnt/asec",
			"/mnt/obb",
			"/system",
			"/data",
			"/cache",
			"/efs",
			"/firmware"
		};
	
	for (String name : unAvailableFileSystemList)
	{
		if (path.contains(name))
		{
			result = false;
			break;
		}
	}
	if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(path))
	{
		result = false;
	}
	
	return result;
}
    
    /**
     * Row adapter for the folder list. It reads the preview arrays, countList and the label tags
     * by row position, so all of them must be built before the list is shown.
     */
    public class CustomAdapter extends ArrayAdapter 
    {
		private final ListImageDownloader imageDownloader = new ListImageDownloader();
    	
        private ArrayList aa_items;
        public CustomAdapter(Context context, int textViewResourceId, ArrayList items) 
        {
                super(context, textViewResourceId, items);
                this.aa_items = items;
                imageDownloader.makeBitmap(getApplicationContext(),imagenames,filenames,images,hides);
                
        }
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View v = convertView;
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            // A new row is inflated on every call and convertView is never reused, so overlays and
            // colours set for one row never carry over to another.
            v = vi.inflate(R.layout.customlist, null);

            TextView listtext = v.findViewById(R.id.listtext);
            TextView hiddentext = v.findViewById(R.id.listtext2);
            TextView positiontext = v.findViewById(R.id.listtext3);  
            TextView pathtext = v.findViewById(R.id.listtext4);
            
            ImageView listimage = v.findViewById(R.id.listimage);
            ImageView listimage2 = v.findViewById(R.id.listimage2);
            
            
            // For hidden files, only the shortened picture suffixes, in lower or upper case, skip
            // the play overlay; every other suffix is drawn as video. Media rows use the images
            // flag instead.
            if (hides[position][0].equals("true"))
            {
            	String url = imagenames[position][0];
            	if (!(url.endsWith(".j") || url.endsWith(".jp") || url.endsWith(".g") || url.endsWith(".p") ||
            			url.endsWith(".b") || url.endsWith(".J") || url.endsWith(".JP") || url.endsWith(".G") || url.endsWith(".P") || url.endsWith(".B")))
            	{
            		listimage2.setAlpha(160);
                    listimage2.setImageResource(R.drawable.play);
            	}
            }
            else
            {
            	if (images[position][0].equals("false"))
            	{
            		listimage2.setAlpha(160);
                    listimage2.setImageResource(R.drawable.play);
            	}
            }
            
            // Slot 0 is the only preview, matching MAX_VIEW_THUMBNAILS.
            imageDownloader.download(position, 0, imagenames[position][0], filenames[position][0], listimage, getApplicationContext(), images[position][0],hides[position][0]);
            hide = false;
            
            pathtext.setText(realpathList.get(position));

            String aa_item = aa_items.get(position).toString();
            // An empty label skips the storage, hidden and count labels; the background colour is
            // still set below.
            if (aa_item.equals("")) 
            {

            }
            else
            {
            
            // The external rows have their storage marker tags removed, including the detected
            // marker held in externalStr.
            if (aa_items.get(position).toString().endsWith("(External SD)"))
            {
            	positiontext.setTextColor(Color.YELLOW);
            	positiontext.setText(getString(R.string.externalsd));
            	aa_item = aa_item.replaceAll("\\(external_sd\\)","");
            	aa_item = aa_item.replaceAll("\\(extSdCard\\)","");
            	aa_item = aa_item.replaceAll("\\(storage\\/sdcard1\\)","");
            	aa_item = aa_item.replaceAll("\\(" + externalStr + "\\)","");
            	aa_item = aa_item.replaceAll("\\(_ExternalSD\\)","");
            }
            else if (aa_items.get(position).toString().endsWith("(All image)"))
            {
            	positiontext.setText("All image");
            }
            else if (aa_items.get(position).toString().endsWith("(All video)"))
            {
            	positiontext.setText("All video");
            }
            else
            {
            	positiontext.setText(getString(R.string.internalsd));
            }
            
            if (aa_items.get(position).toString().contains("(Hidden files)"))
            {                    
            	hiddentext.setText(getString(R.string.hiddenfile));
            	hiddentext.setTextColor(Color.CYAN);
            }
            else
            {
            	hiddentext.setText(getString(R.string.publicfile));
            }
            // What remains after the tags are stripped is the folder name, shown with its count.
            // Example: "Camera(external_sd)(External SD)" with count 3 shows as "Camera (3)".
            aa_item = aa_item.replaceAll("\\(Hidden files\\)","");
            aa_item = aa_item.replaceAll("\\(External SD\\)","");
            aa_item = aa_item.replaceAll("\\(Video\\)","");
            aa_item = aa_item.replaceAll("\\(All image\\)","");
            aa_item = aa_item.replaceAll("\\(All video\\)","");
            listtext.setText(aa_item + " (" +Integer.toString(countList.get(position)) + ")");

            }
            
            // Hidden rows are dark grey, rows tagged "(Video)" dark green, and all others black.
            if (aa_items.get(position).toString().contains("(Hidden files)"))
            {
            	v.setBackgroundColor(Color.DKGRAY);
            }
            else if (aa_items.get(position).toString().contains("(Video)")) 
            {
            	v.setBackgroundColor(Color.rgb(0, 100, 0));
            }
            else
            {
            	v.setBackgroundColor(Color.BLACK);
            }
            
            return v;
        }
	}
    
    //FOR THUMBNAILS
    static final private Comparator<String> myComparator = new Comparator<String> () 
    {
 	    public int compare (String object1, String object2) 
 	    {
 	    	File f1 = new File(object1);
 	    	File f2 = new File(object2);
 	    
 	    	int result  = 
 	    		Long.valueOf(f1.lastModified()).compareTo(
 	    				f2.lastModified());
 	    	if (result == 0)
 	    	{
 	    		// The arguments are swapped here, so equal times sort names Z to A; after the
 	    		// caller reverses the list, ties read A to Z.
 	    		return object2.compareToIgnoreCase(object1);
 	    	}
 	    	else
 	    	{
 	    		return result;
 	    	}
 	    }
    };
        
    
    /**
     * Grid adapter over idlist. Each cell shows a thumbnail and a checkbox whose state is kept in
     * m_checkBoxList by position.
     */
    public class CustomGridAdapter extends ArrayAdapter 
    {
        Activity context;
              
		public CustomGridAdapter(Activity context)
        {
                super(context, R.layout.gridlayout, idlist);
                this.context = context;
        }
    
        public View getView(final int position, View convertView, ViewGroup parent)    
        {
        	 mContentResolver = context.getContentResolver();
        	 View row = context.getLayoutInflater().inflate(R.layout.gridlayout, null);
            
             ImageView image = row.findViewById(R.id.categoryimage);
             Bitmap bmp;
             // While the hide flag is set, the cell decodes the hidden file named by idlist under
             // the internal hidden root and scales it to 90 by 90 pixels. Otherwise it asks
             // MediaStore for the micro thumbnail of the image ID.
             if (hide)
             {
            	 BitmapFactory.Options options = new BitmapFactory.Options();
            	 bmp = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().toString() + regfilepath + idlist[position]);
            	 Bitmap newbmp=Bitmap.createScaledBitmap(bmp, 90,90, true);
                 image.setImageBitmap(newbmp);
             }
             else
             {
                 bmp = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, imageLongID.get(position), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                 image.setImageBitmap(bmp);
             }
            	 
              
             image.setScaleType(ImageView.ScaleType.CENTER_CROP);
             
             CheckBox check2 = row.findViewById(R.id.categorycheck);
             if(m_checkBoxList.get(position).booleanValue())
             {
               	 check2.setChecked(true);
             }
             else
             {
            	 check2.setChecked(false);
             }
             
             // The listener is attached after setChecked, so restoring the saved state does not
             // write back into m_checkBoxList.
             check2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
             public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                          if(isChecked){
                        	  m_checkBoxList.set(position, true);
                          }
                          else{
                        	  m_checkBoxList.set(position, false);
                          }
                  }
             });
             
             check2.setFocusable(false);
             // Visibility follows checkselected on every redraw, so changing that field and
             // refreshing the grid shows or hides all checkboxes.
             if(checkselected == true)
             {
            	check2.setVisibility(View.GONE);             	                    	
             }
             else
             {
            	check2.setVisibility(View.VISIBLE);             	 
             }
             return row;
        }
		
        public void setNotifyOnChange(boolean notifyOnChange){
           super.setNotifyOnChange(notifyOnChange);
           CheckBox check2 = context.getLayoutInflater().inflate(R.layout.gridlayout, null).findViewById(R.id.categorycheck);
           if(checkselected == true)
           {
        	check2.setVisibility(View.GONE);
           }
           else
           {
          	 check2.setVisibility(View.VISIBLE);
           }
        }
    }    
}
