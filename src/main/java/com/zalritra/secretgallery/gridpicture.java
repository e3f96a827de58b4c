package com.zalritra.secretgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class gridpicture extends Activity {
	
	private int image_column_index;
	/**
	 * Number of grid cells in the current listing, set by init_phone_image_grid and returned by
	 * the adapter's getCount; getView indexes idlist and m_checkBoxList by positions below it, so
	 * all three must agree in length.
	 */
	private int count;
	private ContentResolver mContentResolver;

    /**
     * App folder below a storage root, with slashes at both ends so folder and file names can be
     * appended directly; the internal hidden folders are the external storage root plus this plus
     * a folder name.
     */
    String regfilepath = "/data/com.zalritra.secretgallery/";
    /**
     * Full path of the app folder on the external card, taken from the "external" extra; hidden
     * folders on that card are this plus a folder name, and new DCIM targets are built from the
     * part before the app's data segment.
     */
    String externalregfilepath = "";
    /**
     * Label from the "externalStr" extra; folder names carrying it in parentheses are treated as
     * external-card folders, and the restore list cuts that tag out of the names it shows.
     */
    String externalStr = "";
    /**
     * Subfolder inside each hidden folder that holds video thumbnails and original-path sidecars;
     * getThumbnailPath and getOriginalPath insert it between folder and file name.
     */
    String thumbnailspath = "/.thumbnails/";
    /**
     * True while the grid lists hidden files; it makes every handler use hiddenfileList instead of
     * imageStrList and turns the main button into restore instead of hide.
     */
    boolean hide = false;
    /**
     * Passed to ImageDownloader when the adapter is built; nothing in this class assigns it again.
     */
    boolean imagefile = false;
    /**
     * True when the shown folder is on the external card; the handlers compare it with the chosen
     * target's card to choose between renaming and copying.
     */
    boolean external = false;
    boolean allorgfile = true;
    /**
     * Destination folder ending in a slash; the hide and restore workers put it in front of each
     * file name, and a dialog handler sets it right before the worker thread starts.
     */
    String targetPath = "";

    /**
     * True in browse mode, where checkboxes are hidden and a tap opens a viewer; false in
     * selection mode. Hide, restore and delete run only while it is false.
     */
    boolean checkselected = true;
    /**
     * Index 0 to 3 of the sort chooser, the same numbers stored as strings in the "sortmethod"
     * preference.
     */
    int m_select_index = 0;

    /**
     * Assigned only inside onCreateDialog, so each showDialog call has to come before the
     * setProgress calls that use it.
     */
    ProgressDialog mProgressDialog = null;
    /**
     * Top of the progress scale; the workers report a percentage from 0 up to this value.
     */
    protected static final int MAX_PROGRESS = 100;
    /**
     * showDialog ids; the first three each build a horizontal progress dialog with its own
     * message, the fourth shows the sort chooser.
     */
    protected static final int DIALOG_HIDE = 1;
    protected static final int DIALOG_RESTORE = 2;
    protected static final int DIALOG_DELETE = 3;
    protected static final int DIALOG_SORT = 4;

    /**
     * Created together with the activity on the main thread, so runnables posted to it from worker
     * threads dismiss the progress dialog on the main thread.
     */
    Handler handler = new Handler();

    /**
     * Options menu item ids, dispatched in onOptionsItemSelected.
     */
    public static final int ID_SELECT_NONE = 2;
    public static final int ID_SELECT_ALL = 3;
    public static final int ID_SELECT_ONE = 4;
    public static final int ID_DELETE_FILE = 5;
    public static final int ID_SORT = 6;

    /**
     * Tells onResume whether this resume should ask for the lock again; every place that opens a
     * viewer clears it first, so coming back from that viewer does not start ReLocker.
     */
    private boolean homeKeyPressed = false;

    /**
     * Creates empty lists, reads the folder and media data from the launching Intent, pairs each
     * media path with its ID into orgimageStrList and builds the grid. The Intent must carry a
     * Bundle of extras, since a null Bundle would throw at the first read.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.main);

    	// New lists per instance; imageDataList and imageLongID are replaced a few lines below by
    	// the lists from the Intent.
    	imageIDList = new ArrayList<String>();
    	imageLongID = new ArrayList<String>();
    	imageDataList = new ArrayList<String>();
    	pathList = new ArrayList<String>();
    	m_checkBoxList = new ArrayList<Boolean>();
    	hiddenfileList = new ArrayList<String>();
    	hiddenfileImageList = new ArrayList<String>();
    	hiddenfolderList = new ArrayList<String>();
    	hiddenfolderPathList = new ArrayList<String>();
    	imageStrList = new ArrayList<imageStr>();
        orgimageStrList = new ArrayList<imageStr>();

        // The banner ad is requested only when a WebView database instance comes back non-null.
        WebViewDatabase webViewDB = WebViewDatabase.getInstance(this);
        if(webViewDB != null) {
        	AdView adView = this.findViewById(R.id.adView);
        	adView.loadAd(new AdRequest());
        }

        // "REALITEM" and "ITEM" are parallel arrays of folder paths and shown folder names; in
        // hidden mode realitems[index] is appended to the app folder to find the folder to list.
        // "files" and "IDs" are parallel media paths and media IDs.
        Intent i = getIntent();
        Bundle extras = i.getExtras();
        selectpath = extras.getString("path");
        realitems = extras.getStringArray("REALITEM");
        items = extras.getStringArray("ITEM");
        index = extras.getInt("INDEX");
        imageDataList = extras.getStringArrayList("files");
        imageLongID = extras.getStringArrayList("IDs");
        externalregfilepath = extras.getString("external");
        externalStr = extras.getString("externalStr");

        // Pairs path k with ID k, so "IDs" needs at least as many entries as "files" or get(k)
        // throws; for example files [a.jpg, b.mp4] with IDs [11, 12] give the pairs (a.jpg, 11)
        // and (b.mp4, 12).
        for(int k = 0; k < imageDataList.size(); k++) {
        	imageStr temp = new imageStr();
            temp.imageData = imageDataList.get(k);
            temp.imageID = imageLongID.get(k);
            orgimageStrList.add(temp);
        }

        // Builds the grid in the mode chosen by selectpath; the sort dialog calls the same method
        // again to rebuild it.
        init_phone_image_grid();
    }

    /**
     * The first resume after onCreate only arms homeKeyPressed. A later resume with it still
     * armed, which happens when the screen was left without a handler clearing it, disarms it and
     * starts ReLocker with request code 100; a resume with it cleared re-arms it.
     */
    @Override
    protected void onResume() {
    	if(homeKeyPressed) {
        	homeKeyPressed = false;
    		Intent intent = new Intent(this, ReLocker.class);
    		startActivityForResult(intent, 100);
    	}
    	else {
    		homeKeyPressed = true;
    	}
    	super.onResume();
    }

    /**
     * A result code of 100 from any child screen, whatever the request code, is passed on to this
     * activity's caller and closes this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	if(resultCode == 100) {
    		setResult(100);
    		finish();
    	}
    }

    /**
     * Path shown in each grid cell: hidden file paths in hidden mode, media paths in normal mode.
     * It is also the backing array handed to the ArrayAdapter.
     */
    String[] idlist;
    /**
     * Replaced by a new adapter on every rebuild of the grid.
     */
    CustomGridAdapter cg_adapter;
    GridView imagegrid;
    GridView checkBox;

    private ArrayList<String> imageIDList;
    /**
     * Media IDs from the "IDs" extra; normal-mode loops use its size as the item count when
     * walking m_checkBoxList and imageStrList.
     */
    private ArrayList<String> imageLongID;
    private ArrayList<String> imageDataList;
    /**
     * Path and ID pairs in Intent order, left unsorted so each rebuild can clone and sort them
     * again.
     */
    private ArrayList<imageStr> orgimageStrList;
    private ArrayList<String> pathList;
    /**
     * One selection flag per grid cell, index-aligned with idlist; every rebuild refills it with
     * false, so changing the sort clears the selection.
     */
    private ArrayList<Boolean> m_checkBoxList;
    /**
     * Full paths of the hidden files in the listed folder, after filtering and sorting.
     */
    private ArrayList<String> hiddenfileList;
    /**
     * Scratch list of image paths handed to the image viewer when a cell is tapped.
     */
    private ArrayList<String> hiddenfileImageList;
    /**
     * Shown names of hide targets, index-aligned with hiddenfolderPathList; the last name is the
     * new-folder entry, which has no path.
     */
    private ArrayList<String> hiddenfolderList;
    private ArrayList<String> hiddenfolderPathList;
    /**
     * Sorted copy of orgimageStrList that the normal-mode grid, the tap handler and the hide
     * workers index by cell position.
     */
    private ArrayList<imageStr> imageStrList;

    /**
     * Pairs a media file path with its media ID; the adapter loads thumbnails by the ID and the
     * hide workers use it for video thumbnails.
     */
    public class imageStr {
    	String imageData;
        String imageID;	
    }

    /**
     * Shown label of the current folder; a suffix of "(Hidden files)", "(Hidden files)(External
     * SD)" or "(External SD)" decides the mode and the card.
     */
    String selectpath;
    /**
     * Folder paths, index-aligned with items; they are the existing-folder targets offered for
     * restoring.
     */
    String[] realitems;
    /**
     * Shown names of all folders; their "(Hidden files)" and "(External SD)" tags decide which
     * ones the restore list offers.
     */
    String[] items;
    Integer index;
    /**
     * Number of checked cells, counted right before a worker starts; every worker divides its
     * progress by it, and every caller starts a worker only when it is above zero.
     */
    Integer sum;

    /**
     * Rebuilds the listing, idlist, count and the selection flags from scratch, makes a new
     * adapter and wires the hide or restore button and the tap handler. Hidden mode reads a folder
     * from disk, normal mode uses the pairs from the Intent, and the order comes from the
     * "sortmethod" preference each time.
     */
    private void init_phone_image_grid() {
        String[] proj = {MediaStore.Images.Media._ID};
        
        imagegrid = findViewById(R.id.PhoneImageGrid);

        // Clearing here stops the lists from growing when the sort dialog rebuilds the grid.
        hiddenfileList.clear();
        imageStrList.clear();
        m_checkBoxList.clear();

        // Tested before the external hidden suffix; a label ending in "(Hidden files)(External
        // SD)" does not end in "(Hidden files)", so the two branches never overlap.
        if (selectpath.endsWith("(Hidden files)")) {
        	external = false;
        	hide = true;
            // The hidden folder on the internal card is the external storage root, plus
            // regfilepath, plus realitems[index].
            File f = new File(Environment.getExternalStorageDirectory() + regfilepath + realitems[index]);
            listFiles = f.listFiles();

            // A null result from a missing or unreadable folder skips the listing.
            if(listFiles != null) {
	            for (File file : listFiles) {
	                // Subfolders, .thumbnails among them, are not shown as cells.
	                if (file.isDirectory()) {
	                    continue;
	                }
	                String gridfiles = file.getName().toLowerCase();
	    	        // Keeps only names whose lowercased ending is one of the shortened extensions
	    	        // the hide step leaves, such as ".j" from "a.jpg" or ".av" from "a.avi";
	    	        // sidecars such as "a.jsg" live under .thumbnails and are never listed here.
	    	        if(gridfiles.endsWith(".j") || gridfiles.endsWith(".jp") || gridfiles.endsWith(".p") ||
	  			       gridfiles.endsWith(".b") || gridfiles.endsWith(".g") || gridfiles.endsWith(".w")||
			           gridfiles.endsWith(".a") || gridfiles.endsWith(".av")|| gridfiles.endsWith(".m")||
			           gridfiles.endsWith(".3") || gridfiles.endsWith(".s") || gridfiles.endsWith(".3g")||
	    	    	   gridfiles.endsWith(".3gp")|| gridfiles.endsWith(".k") || gridfiles.endsWith(".f") ||
	                   gridfiles.endsWith(".di")|| gridfiles.endsWith(".d") || gridfiles.endsWith(".mp") ||
	                   gridfiles.endsWith(".mpe")|| gridfiles.endsWith(".mo") || gridfiles.endsWith(".mk")||
 				       gridfiles.endsWith(".2") || gridfiles.endsWith(".da") || gridfiles.endsWith(".as")) {
	                	// Every listed file gets an unchecked flag at the same index.
	                	hiddenfileList.add(file.getPath());
	                	m_checkBoxList.add(false);
	                }
	            }

	            // "1" reverses the directory order, "2" sorts by path descending and "3"
	            // ascending, both ignoring case; "0" or an unset value keeps the order listFiles
	            // returned.
	            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            if(!sharedPref.getString("sortmethod", "").equals("0")) {
		            if(sharedPref.getString("sortmethod", "").equals("1")) {
		        	    Collections.reverse(hiddenfileList);
		            }
		            else if(sharedPref.getString("sortmethod", "").equals("2")) {
		        	    Collections.sort(hiddenfileList, new ReverseSortIgnoreCase());
		            }
		            else if(sharedPref.getString("sortmethod", "").equals("3")) {
		        	    Collections.sort(hiddenfileList, new SortIgnoreCase());
		            }
	            }

	            // idlist copies the final order, so cell i, idlist[i], hiddenfileList entry i and
	            // m_checkBoxList entry i all name the same file.
	            count = hiddenfileList.size();
	            idlist = hiddenfileList.toArray(new String[hiddenfileList.size()]);
            }
        }
        else if(selectpath.endsWith("(Hidden files)(External SD)")) {
        	external = true;
        	hide = true;
            // On the external card the folder is externalregfilepath plus realitems[index]; this
            // branch does not skip subfolders, but one is listed only if its name ends in a
            // shortened extension.
            File f = new File(externalregfilepath + realitems[index]);
            listFiles = f.listFiles();

            if(listFiles != null) {
	            for (File file : listFiles) {
	                String gridfiles = file.getName().toLowerCase();
	    	        if(gridfiles.endsWith(".j") || gridfiles.endsWith(".jp") || gridfiles.endsWith(".p") ||
	  			       gridfiles.endsWith(".b") || gridfiles.endsWith(".g") || gridfiles.endsWith(".w")||
			           gridfiles.endsWith(".a") || gridfiles.endsWith(".av")|| gridfiles.endsWith(".m")||
			           gridfiles.endsWith(".3") || gridfiles.endsWith(".s") || gridfiles.endsWith(".3g")||
	    	    	   gridfiles.endsWith(".3gp")|| gridfiles.endsWith(".k") || gridfiles.endsWith(".f") ||
	                   gridfiles.endsWith(".di")|| gridfiles.endsWith(".d") || gridfiles.endsWith(".mp") ||
	                   gridfiles.endsWith(".mpe")|| gridfiles.endsWith(".mo") || gridfiles.endsWith(".mk")||
 				       gridfiles.endsWith(".2") || gridfiles.endsWith(".da") || gridfiles.endsWith(".as")) {
	                	hiddenfileList.add(file.getPath());
	                	m_checkBoxList.add(false);
	                }
	            }

	            // Same preference mapping as the internal hidden branch.
	            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	            if(!sharedPref.getString("sortmethod", "").equals("0")) {
		            if(sharedPref.getString("sortmethod", "").equals("1")) {
		        	    Collections.reverse(hiddenfileList);
		            }
		            else if(sharedPref.getString("sortmethod", "").equals("2")) {	       	        
		        	    Collections.sort(hiddenfileList, new ReverseSortIgnoreCase());   	
		            }
		            else if(sharedPref.getString("sortmethod", "").equals("3")) { 
		        	    Collections.sort(hiddenfileList, new SortIgnoreCase());
		            }
	            }

	            count = hiddenfileList.size();
	            idlist = hiddenfileList.toArray(new String[hiddenfileList.size()]);
            }
        }
        else {
        	hide = false;
        	// A shallow clone, so sorting it leaves orgimageStrList in Intent order while both
        	// lists share the same imageStr objects.
        	imageStrList = (ArrayList<imageStr>) orgimageStrList.clone();
        	// The card is read from the label: "(External SD)" at the end means the external card.
        	if(selectpath.endsWith("(External SD)")) {
        		external = true;
        	}
        	else {
        		external = false;
        	}
        	
	        // Same preference mapping as in hidden mode, applied to the path of each pair so every
	        // ID stays with its file.
	        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	        if(!sharedPref.getString("sortmethod", "").equals("0")) {
		        if(sharedPref.getString("sortmethod", "").equals("1")) {
		        	Collections.reverse(imageStrList);
		        }
		        else if(sharedPref.getString("sortmethod", "").equals("2")) {
		        	Collections.sort(imageStrList, new ReverseSortImageStrIgnoreCase());
		        }
		        else if(sharedPref.getString("sortmethod", "").equals("3")) {
		        	Collections.sort(imageStrList, new SortImageStrIgnoreCase());
		        }
	        }

        	// Copies the sorted paths into idlist and adds one unchecked flag per cell.
        	count = imageStrList.size();
        	idlist = new String[count];
        	for(int i = 0; i < count; i++) {
        		idlist[i] = imageStrList.get(i).imageData;
        		m_checkBoxList.add(false);
        	}
        }
        
        // The adapter constructor reads count, idlist and the lists filled above, so it has to be
        // built after them.
        cg_adapter = new CustomGridAdapter(this);                
        imagegrid.setAdapter(cg_adapter);
        
        // The button restores in hidden mode and hides in normal mode; init_phone_image_grid sets
        // a new listener on every rebuild.
        hidebutton = findViewById(R.id.button);
        String hidebuttonText;

        if (hide)
        	hidebuttonText = getResources().getString(R.string.restore);
        else
        	hidebuttonText = getResources().getString(R.string.hide);

        hidebutton.setText(hidebuttonText);
        // Both paths need selection mode and at least one checked cell, offer existing folders
        // plus a final new-folder entry, set targetPath, then run a worker on a new thread behind
        // a progress dialog.
        hidebutton.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View v) {
                    int i = 0;
                    if (hide) {
                    	sum = 0;
                    	// Counts checked flags over the hidden listing; the result is the divisor
                    	// for the worker's progress.
                    	for(int k = 0; k < hiddenfileList.size(); k++) {
                    		if(m_checkBoxList.get(k) == true){
                    			sum = sum + 1;
                    		}
                    	}

                    	// Without selection mode (checkselected false) and at least one check,
                    	// only a no-file toast appears.
                    	if (sum > 0 && !checkselected) {
                    		AlertDialog.Builder builder = new AlertDialog.Builder(gridpicture.this);
                            builder.setTitle(getString(R.string.select_restore));
                            final ArrayList<String> restoreitems = new ArrayList<String>();
                            final ArrayList<String> restorerealitems = new ArrayList<String>();
                            // Restore targets come from all folders except hidden-file ones. With
                            // "crossoverhide" on, internal folders and external ones tagged
                            // "("+externalStr+")" are offered, the tag cut from the shown name;
                            // with it off, only folders on the hidden folder's card are offered,
                            // and an external one also needs the current label to contain
                            // externalStr. restoreitems and restorerealitems grow together and
                            // stay index-aligned.
                            for (i = 0; i < items.length; i++) {
                       	        if(items[i].contains("(Hidden files)")) {
                       	        }
                       	        else if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("crossoverhide", false)) {
                       	        	if(!items[i].contains("(External SD)")) {
                       	               restoreitems.add(items[i]);
                                       restorerealitems.add(realitems[i]);
                       	        	}
                       	        	else if(items[i].contains("("+externalStr+")")) {
                    	        	   restoreitems.add(items[i].replaceAll("\\("+externalStr+"\\)",""));
                    	        	   restorerealitems.add(realitems[i]);
                       	        	}
                       	        }
                       	        else {
                       	        	if(external) {
                       	        		if(items[i].contains("(External SD)") && selectpath.contains(externalStr) && items[i].contains("("+externalStr+")")) {
                       	        	        restoreitems.add(items[i].replaceAll("\\("+externalStr+"\\)",""));
                       	        	        restorerealitems.add(realitems[i]);
                       	        		}
                       	        	}
                       	        	else {
                       	        		if(!items[i].contains("(External SD)")) {
                       	                   restoreitems.add(items[i]);
                                           restorerealitems.add(realitems[i]);
                       	        		}
                       	        	}
                       	        }
                            }
                            // The new-folder entry is added last, so its index is fixitems.length
                            // - 1 and it has no entry in restorerealitems.
                            restoreitems.add(getString(R.string.restore_newfolder));
                            fixitems = restoreitems.toArray(new String[restoreitems.size()]);
                            builder.setItems(fixitems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int item) {
                        	        // Indexes below the last are existing folders; the last one
                        	        // starts the new-folder flow.
                        	        if(item < fixitems.length-1){
                        	        	targetPath = restorerealitems.get(item);
                        	        	boolean passex = false;
                    	        		// With crossover off, the chosen folder must be on the
                    	        		// hidden folder's card, read from the "(External SD)" tag
                    	        		// in the shown name; a mismatch shows a toast and no
                    	        		// worker starts.
                    	        		if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("crossoverhide", false)) {
                    	        			if(external) {
                    	        				if(fixitems[item].contains("(External SD)")) {
                    	        					passex = true;
                    	        				}
                    	        				else {
                    		        	        	Toast.makeText(gridpicture.this,
                    		        	        		getString(R.string.select_external_sd), 100).show();
                    	        				}
                    	        			}
                    	        			else {
                    	        				if(fixitems[item].contains("(External SD)")) {
                    		        	        	Toast.makeText(gridpicture.this,
                    		        	        		getString(R.string.select_internal_sd), 100).show();
                    	        				}
                    	        				else {
                    	        					passex = true;
                    	        				}
                    	        			}
                    	        			
                    	        			if(passex) {
                        	        			// showDialog must run first: on first use it calls
                        	        			// onCreateDialog, which assigns mProgressDialog.
                        	        			showDialog(DIALOG_RESTORE);
                                                mProgressDialog.setProgress(0);
                                                // The renames run off the main thread; restoreFile
                                                // ends by finishing the activity or starting
                                                // mediascan, and the posted runnable then dismisses
                                                // the dialog on the main thread.
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                			restoreFile();
                                                			mProgressDialog.setProgress(MAX_PROGRESS);
                                                			handler.post(new Runnable() { 
                                                				@Override
                                                				public void run() {
                                                					dismissDialog(DIALOG_RESTORE);
                                                		            mProgressDialog.dismiss();
                                                				}
                                                			});
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                    	        			}
                    	        		}
                    	        		else {
                        	        		// With crossover on, a folder on the same card is
                        	        		// restored by renaming and one on the other card by
                        	        		// copying, since a file rename only works within one
                        	        		// storage volume.
                        	        		if(external) {
                        	        			if(fixitems[item].contains("(External SD)")) {
                        	        				passex = true;
                        	        			}
                        	        		}
                        	        		else {
                        	        			if(!fixitems[item].contains("(External SD)")) {
                        	        				passex = true;
                        	        			}
                        	        		}                    	        			
                        	        		if(passex) {
                        	        			showDialog(DIALOG_RESTORE);
                                                mProgressDialog.setProgress(0);
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                			restoreFile();
                                                			mProgressDialog.setProgress(MAX_PROGRESS);
                                                			handler.post(new Runnable() {
                                                				@Override
                                                				public void run() {
                                                					dismissDialog(DIALOG_RESTORE);
                                                		            mProgressDialog.dismiss();
                                                				}
                                                			});
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                        	        		}
                        	        		else {
                                	        	// Other card: restoreFileDifferentSD copies each
                                	        	// file, then deletes the source.
                                	        	showDialog(DIALOG_RESTORE);
                                	        	mProgressDialog.setProgress(0);
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                			restoreFileDifferentSD();
                                                			mProgressDialog.setProgress(MAX_PROGRESS);
                                                			handler.post(new Runnable() { 
                                                				@Override
                                                				public void run() {
                                                					dismissDialog(DIALOG_RESTORE);
                                                					mProgressDialog.dismiss();
                                                				}
                                                			});
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                        	        		}
                    	        		}
                        	        }
                        	        else {
                        	        	// New-folder flow. The card is asked for only with
                        	        	// crossover on and the external app folder listable;
                        	        	// otherwise the folder is made on the hidden folder's
                        	        	// card.
                        	        	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        	            File ex_f =  new File(externalregfilepath);
                        	            File [] exlistFiles= ex_f.listFiles();
                        	            if(sharedPref.getBoolean("crossoverhide", false) && exlistFiles != null) {
                        	            	// Index 0 is the internal card, 1 the external one;
                        	            	// picking one closes this chooser and opens the folder
                        	            	// name dialog.
                        	            	final String[] newfoldertargetitems = new String[]{getString(R.string.internalsd), getString(R.string.externalsd)};
                        	            	new AlertDialog.Builder(gridpicture.this).setTitle(getString(R.string.selectsdcard))
            			       	              .setSingleChoiceItems(newfoldertargetitems, -1, new DialogInterface.OnClickListener() {
            			  						      public void onClick(DialogInterface dialog, int which) {
            			  							    boolean target_external;
            			  							    if(which == 0) {
            			  							    	target_external = false;
            			  							    }
            			  							    else {
            			  							    	target_external = true;
            			  							    }
            			  							    dialog.dismiss();
            			  							    // Dialog with a name field and OK and Cancel
            			  							    // buttons; foldername, folderok and foldercancel are
            			  							    // overwritten each time such a dialog is built.
            			  							    final Dialog folderdialog = new Dialog(gridpicture.this);
                                                        folderdialog.setContentView(R.layout.newfolder);
                                                        folderdialog.setTitle(getString(R.string.restore_newfolder));
                                                        foldername = folderdialog.findViewById(R.id.newfolder);
                                                        folderok = folderdialog.findViewById(R.id.newfolderok);
            								            folderok.setOnClickListener(new View.OnClickListener() {
            								            public void onClick(View v) {
            	        	        	                    // An empty name shows a toast and leaves the dialog
            	        	        	                    // open for another try.
            	        	        	                    if(foldername.getText().toString().length() == 0){
            	        		                        	    Toast.makeText(gridpicture.this,
            	        			                        	    getString(R.string.inputfoldername), Toast.LENGTH_LONG).show();			  
            	        	        	                    }
            	        	        	                    else{
            	        	        	                    	// Restored files go into a DCIM subfolder of the
            	        	        	                    	// chosen card, not into the app folder.
            	        	        	                    	File dirs;
			            	        	        	    		if(target_external) {
			            	        	        	    			// The external root is what comes before the app's
			            	        	        	    			// data segment. For example
			            	        	        	    			// "/mnt/ext/data/com.zalritra.secretgallery/" gives
			            	        	        	    			// "/mnt/ext". If the segment is missing, indexOf
			            	        	        	    			// returns -1 and substring throws.
			            	        	        	    			String preexternal = externalregfilepath.substring(0, externalregfilepath.indexOf("/data/com.zalritra.secretgallery/"));
			            	        	        	    			dirs = new File(preexternal+"/DCIM/" + foldername.getText().toString());
			            	        	        	    		}
			            	        	        	    		else {
			            	        	        	    			// Internal target: the storage root plus "/DCIM/"
			            	        	        	    			// plus the typed name, so "trip" gives the root
			            	        	        	    			// followed by "/DCIM/trip".
			            	        	        	    			dirs = new File(Environment.getExternalStorageDirectory(), "/DCIM/" + foldername.getText().toString());
			            	        	        	    		}
            	        	        	    		            // An existing folder is reused. A failed mkdirs only
            	        	        	    		            // shows a toast; the restore still starts with that
            	        	        	    		            // path.
            	        	        	    		            if(!dirs.exists()) {
																if(dirs.mkdirs())
            	        	                                    	Toast.makeText(gridpicture.this,
            	        	        	                        	getString(R.string.folder_success), 10).show();
            		    	                                    else
            		    	                                    	Toast.makeText(gridpicture.this,
            		    	                                        getString(R.string.folder_fail), 10).show();
            	        	        	    		            }
            	        	        	    		            folderdialog.dismiss(); 
            	        	        	    		            // The trailing slash lets the workers append file
            	        	        	    		            // names directly.
            	        	        	    		            targetPath = dirs.getPath()+"/";
                    	        	        	    			showDialog(DIALOG_RESTORE);
                                                                mProgressDialog.setProgress(0);
                                                                new Thread(){
                                                	            	public void run() {
                                                	            		try {
                                                	            			// A target on the hidden folder's card is restored
                                                	            			// by renaming, one on the other card by copying.
                                                	            			if(target_external == external) {
                                                	            			    restoreFile();
                                                	            			}
                                                	            			else {
                                                	            				restoreFileDifferentSD();
                                                	            			}
                                                	            			mProgressDialog.setProgress(MAX_PROGRESS);
                                                	            			handler.post(new Runnable() { 
                                                	            				@Override
                                                	            				public void run() {
                                                	            					dismissDialog(DIALOG_RESTORE);
                                                	        	                    mProgressDialog.dismiss();
                                                	            				}
                                                	            			});
                                                	            		}
                                                	            		catch(Exception e) {
                                                	            			e.printStackTrace();
                                                	            		}
                                                	            	}
                                                                }.start();
            	        	        	                    }
            	        	                                }
            												});
                                                       // Cancel only closes the name dialog; nothing is
                                                       // restored.
                                                       foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
                            						   foldercancel.setOnClickListener(new View.OnClickListener() {
                            							public void onClick(View v) {
                            							    folderdialog.dismiss();
                            								}
                            						   });
                                                       folderdialog.show();
                        								} }).create().show();
                        	            }
                        	            else {
                        	                // Without a card choice, the folder is made on the
                        	                // hidden folder's card and files are moved in by
                        	                // renaming.
                        	                final Dialog folderdialog = new Dialog(gridpicture.this);
                                            folderdialog.setContentView(R.layout.newfolder);
                                            folderdialog.setTitle(getString(R.string.restore_newfolder));
                                            foldername = folderdialog.findViewById(R.id.newfolder);
                                            folderok = folderdialog.findViewById(R.id.newfolderok);
								            folderok.setOnClickListener(new View.OnClickListener() {
	        	        	                    public void onClick(View v) {
	        	        	                     if(foldername.getText().toString().length() == 0){
	        		                        	    Toast.makeText(gridpicture.this,
	        			                        	    getString(R.string.inputfoldername), Toast.LENGTH_LONG).show();			  
	        	        	                     }
	        	        	                     else{			  
	    	        	        	    		    File dirs;
	    	        	        	    		    // external is the hidden folder's card, so the new
	    	        	        	    		    // DCIM folder is always on that card.
	    	        	        	    		    if(external) {
	    	        	        	    			    String preexternal = externalregfilepath.substring(0, externalregfilepath.indexOf("/data/com.zalritra.secretgallery/"));
	    	        	        	    			    dirs = new File(preexternal+"/DCIM/" + foldername.getText().toString());
	    	        	        	    		    }
	    	        	        	    		    else {
	    	        	        	    			    dirs = new File(Environment.getExternalStorageDirectory(), "/DCIM/" + foldername.getText().toString());
	    	        	        	    		    }
	    	        	        	    		    if(!dirs.exists()) {
		    	        	                            if(dirs.mkdirs())
	        	                                    	    Toast.makeText(gridpicture.this,
	        	        	                        	        getString(R.string.folder_success), 10).show();
		                                                else
	        		                                 	    Toast.makeText(gridpicture.this,
	        		    	                                    getString(R.string.folder_fail), 10).show();
	        	        	    		                }
	    	        	        	    		    folderdialog.dismiss(); 
	    	        	        	    		    targetPath = dirs.getPath()+"/";
                		                        	showDialog(DIALOG_RESTORE);
                		                            mProgressDialog.setProgress(0);
                		                            new Thread(){
                		                    	        public void run() {
                		                    	        	try {
                		                    	        		restoreFile();
                		                    	        		mProgressDialog.setProgress(MAX_PROGRESS);
                		                    	        		handler.post(new Runnable() { 
                		                    	        			@Override
                		                    	        			public void run() {
                		                    	        				dismissDialog(DIALOG_RESTORE);
                		                    	                        mProgressDialog.dismiss();
                		                    	        			}
                		                    	        		});
                		                    	        	}
                		                    	        	catch(Exception e) {
                		                    	        		e.printStackTrace();
                		                    	        	}
                		                    	        }
                		                            }.start();
	        	                                 }
									       }});
                                           foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
							               foldercancel.setOnClickListener(new View.OnClickListener() {
								           public void onClick(View v) {
								              folderdialog.dismiss();
								           }
							               });
                                           folderdialog.show();
                        	            }
                        	        }
				                }
                            });
                            builder.show();
                    	}
                    	else
                    		Toast.makeText(gridpicture.this,
                    		getString(R.string.no_file),10).show();
                    }
                    else {
                    	// Normal mode counts over the size of imageLongID, the same bound the hide
                    	// workers loop to.
                    	sum = 0;
                    	for(int k = 0; k < imageLongID.size(); k++) {
                    		if(m_checkBoxList.get(k) == true){
                    			sum = sum + 1;
                    		}
                    	}

                    	if (sum > 0 && !checkselected) {
                    		AlertDialog.Builder builder = new AlertDialog.Builder(gridpicture.this);
                            builder.setTitle(getString(R.string.select_hide));
                            // The target list is rebuilt on each press, so folders made since the
                            // last press appear.
                            hiddenfolderList.clear();
                            hiddenfolderPathList.clear();
                            // The shown folder's card comes first: its app folder as the default,
                            // then each subfolder except .thumbnails. With crossover on and the
                            // other card's app folder listable, that card's folders follow, tagged
                            // "(External SD)".
                            if(!selectpath.contains("(External SD)")) {
                                // The default target is the app folder itself, ending in a slash
                                // like every path in hiddenfolderPathList.
                                hiddenfolderList.add(getString(R.string.default_folder));
                                hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+regfilepath);
		        	            File sd_f =  new File(Environment.getExternalStorageDirectory()+regfilepath);
                            	File [] sd_listFiles= sd_f.listFiles();
                                if(sd_listFiles != null) {
                            	    for (File file : sd_listFiles) {
                            		    if (file.isDirectory() && !file.getName().equals(".thumbnails")) {
                                	        hiddenfolderList.add(file.getName());
                                	        hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+regfilepath+file.getName()+"/");
                            	        }
                            	    } 
                            	}
        		        	    // The other card is offered only when crossover is on and its app
        		        	    // folder lists without error.
        		        	    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("crossoverhide", false)) {
        		        	        File ex_f =  new File(externalregfilepath);
                            	    File [] exsd_listFiles= ex_f.listFiles();
                            	    if(exsd_listFiles != null) {
    		        	                hiddenfolderList.add(getString(R.string.default_folder)+"(External SD)");
    		        	                hiddenfolderPathList.add(externalregfilepath+"");
    			                    for (File file : exsd_listFiles) {
        		                        if (file.isDirectory() && !file.getName().equals(".thumbnails")) {
    				                        hiddenfolderList.add(file.getName()+"(External SD)");
    				                        hiddenfolderPathList.add(externalregfilepath+file.getName()+"/");
    			                        }
    			                    }
                            	    }
        		        	    }
                            }
                            else {
		        	            // Mirror of the branch above, with the external card's folders
		        	            // first and the internal ones added only under crossover.
		        	            hiddenfolderList.add(getString(R.string.default_folder)+"(External SD)");
		        	            hiddenfolderPathList.add(externalregfilepath+"");
		        	            File sd_f =  new File(externalregfilepath);
                            	File [] sd_listFiles= sd_f.listFiles();
                                if(sd_listFiles != null) {
		                    	    for (File file : sd_listFiles) {
		                            	if (file.isDirectory() && !file.getName().equals(".thumbnails")) {
		                                    hiddenfolderList.add(file.getName()+"(External SD)");
		                                    hiddenfolderPathList.add(externalregfilepath+file.getName()+"/");
                            		    }
                            	    }
                                }
        		        	    if(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("crossoverhide", false)) {
        		        	    	File ex_f =  new File(Environment.getExternalStorageDirectory()+regfilepath);			        	    
			                        File [] exsd_listFiles= ex_f.listFiles();
    	                            if(exsd_listFiles != null) {
    		        	                hiddenfolderList.add(getString(R.string.default_folder));
    		        	                hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+regfilepath);
			                            for (File file : exsd_listFiles) {
			                            	if (file.isDirectory() && !file.getName().equals(".thumbnails")) {
			                                    hiddenfolderList.add(file.getName());
			                                    hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+regfilepath+file.getName()+"/");
			                            	}
			                            }
    	                            }
        		        	    }
                            }
        		        	// The last entry is the new-folder action; hiddenfolderPathList has no
        		        	// path for it.
        		        	hiddenfolderList.add(getString(R.string.hide_newfolder));
                            fixitems = hiddenfolderList.toArray(new String[hiddenfolderList.size()]);
                            builder.setItems(fixitems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                        	        if(item < fixitems.length-1){
                        	        	// targetPath takes the folder path at the same index as
                        	        	// the tapped name.
                        	        	targetPath = hiddenfolderPathList.get(item);
                        	        	boolean passex = false;
                        	        	// Same card rules as restoring: with crossover off a card
                        	        	// mismatch only shows a toast; with it on, a folder on the
                        	        	// other card is filled by copying through
                        	        	// hideFileDifferentSD.
                        	        	if(!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("crossoverhide", false)) {
                        	        		if(external) {
                        	        		    if(fixitems[item].contains("(External SD)")) {
                        	        			    passex = true;
                        	        		    }
                        	        		    else {
            		        	                    Toast.makeText(gridpicture.this,
        		        	                    	    getString(R.string.select_external_sd), 100).show();
                    	        			    }
                        	        		}
                        	        		else {
                        	        			if(fixitems[item].contains("(External SD)")) {
            		        	                    Toast.makeText(gridpicture.this,
        		        	                        getString(R.string.select_internal_sd), 100).show();
                    	        				}
                        	        			else {
                        	        				passex = true;
                        	        			}
                        	        		}
                        	        		if(passex) {
                        	        	        // Must precede setProgress, since onCreateDialog
                        	        	        // assigns mProgressDialog on first use.
                        	        	        showDialog(DIALOG_HIDE);
                                                mProgressDialog.setProgress(0);
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                		    hideFile();
                                                		    mProgressDialog.setProgress(MAX_PROGRESS);
                                                		    handler.post(new Runnable() { 
                                                		    	@Override
                                                		    	public void run() {
                                                		    		dismissDialog(DIALOG_HIDE);
                                                		    		mProgressDialog.dismiss();
                                                		    	}
                                                		    });
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                        	        		}
                        	        	}
                        	        	else {
                        	        		if(external) {
                        	        			if(fixitems[item].contains("(External SD)")) {
                        		        	        passex = true;
                        	        			}
                        	        		}
                        	        		else {
                        	        			if(!fixitems[item].contains("(External SD)")) {
                        	        				passex = true;
                        	        			}
                        	        		}
                        	        		if(passex) {
                        	        	        showDialog(DIALOG_HIDE);
                                                mProgressDialog.setProgress(0);
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                		    hideFile();
                                                		    mProgressDialog.setProgress(MAX_PROGRESS);
                                                		    handler.post(new Runnable() {
                                                		    	@Override
                                                		    	public void run() {
                                                		    		dismissDialog(DIALOG_HIDE);
                                                		    		mProgressDialog.dismiss();
                                                		    	}
                                                		    });
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                        	        		}
                        	        		else {
                                	    		// Other card: copy each file and delete the source
                                	    		// instead of renaming.
                                	    		showDialog(DIALOG_HIDE);
                                	    		mProgressDialog.setProgress(0);
                                                new Thread(){
                                                	public void run() {
                                                		try {
                                                		    hideFileDifferentSD();
                                                		    mProgressDialog.setProgress(MAX_PROGRESS);
                                                		    handler.post(new Runnable() {
												                @Override
												                public void run() {
												    	            dismissDialog(DIALOG_HIDE);
                                                		            mProgressDialog.dismiss();
												                }
											                });	
                                                		}
                                                		catch(Exception e) {
                                                			e.printStackTrace();
                                                		}
                                                	}
                                                }.start();
                        	        		}
                        	        	}
                        	        }
                        	        else {
                        	        	// New hidden folder flow; as with restoring, the card is
                        	        	// asked for only with crossover on and the external app
                        	        	// folder listable.
                        	        	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        	        	File ex_f =  new File(externalregfilepath);
                        	            File [] exlistFiles= ex_f.listFiles();
                        	            if(sharedPref.getBoolean("crossoverhide", false) && exlistFiles != null) {
                        	            	final String[] newfoldertargetitems = new String[]{getString(R.string.internalsd), getString(R.string.externalsd)};
                        	            	new AlertDialog.Builder(gridpicture.this).setTitle(getString(R.string.selectsdcard))
       										  .setSingleChoiceItems(newfoldertargetitems, -1, new DialogInterface.OnClickListener() {
       										  public void onClick(DialogInterface dialog, int which) {
    				         	                boolean target_external;
    				             	            // Index 0 picks the internal card, any other index
    				             	            // the external one.
    				             	            if(which == 0) target_external = false;
    				             	            else target_external = true;
    				         					dialog.dismiss();
    				         					final Dialog folderdialog = new Dialog(gridpicture.this);
    				         					folderdialog.setContentView(R.layout.newfolder);
    				         					folderdialog.setTitle(getString(R.string.hide_newfolder));
    				         					foldername = folderdialog.findViewById(R.id.newfolder);
    				         					folderok = folderdialog.findViewById(R.id.newfolderok);
    				         					folderok.setOnClickListener(new View.OnClickListener() {
	        	        		                public void onClick(View v) {
	        	        			            if(foldername.getText().toString().length() == 0){
	        				                   	    Toast.makeText(gridpicture.this,
	        				                    	    getString(R.string.inputfoldername), Toast.LENGTH_LONG).show();			  
	        			 		                }	        
	        		    			            else{
	        	        	        	    		File dirs;
	        	        	        	    		if(target_external) {
	        		        	        	    		// A new hidden folder sits directly in the app
	        		        	        	    		// folder of the chosen card. For example, "mine"
	        		        	        	    		// gives "<root>/data/com.zalritra.secretgallery/mine".
	        		        	        	    		dirs = new File(externalregfilepath + foldername.getText().toString());
	        	        	        	    		}
	        	        	        	    		else {
	    	        	        	    			    // Internal: the storage root plus regfilepath plus
	    	        	        	    			    // the typed name.
	    	        	        	    			    dirs = new File(Environment.getExternalStorageDirectory(), regfilepath+ foldername.getText().toString());
	        	        	        	    		}
	        	        	        	    	    if(!dirs.exists()) {
		    	        	                            if(dirs.mkdirs()) {
	        	                                    	    Toast.makeText(gridpicture.this,
	        	        	                        	        getString(R.string.folder_success), 10).show();
	        	        	                            }
		                                            	else {
	        		                                 	    Toast.makeText(gridpicture.this,
	        		    	                                    getString(R.string.folder_fail), 10).show();
	        		                              	    }
	        	        	    		            }
	        	        	    		            folderdialog.dismiss(); 
	        	        	    		            // Absolute path plus a slash, so the workers can
	        	        	    		            // append file names directly.
	        	        	    		            targetPath = dirs.getAbsolutePath() + "/";
	        	        	    		            showDialog(DIALOG_HIDE);
                                                    mProgressDialog.setProgress(0);

                                                    new Thread() {
                                                	    public void run() {
                                                		    try {
                                                			    // A folder on the shown folder's card is filled by
                                                			    // renaming, one on the other card by copying.
                                                			    if(target_external == external) {
                                                		            hideFile();
    				         	                            }
                                                		        else {
                                                		  	        hideFileDifferentSD();
                                                		       	}
                                                		        mProgressDialog.setProgress(MAX_PROGRESS);
                                                		        handler.post(new Runnable() { 
                                                		    	    @Override
                                                		    	    public void run() {
                                                		    		    dismissDialog(DIALOG_HIDE);
                                                		    		    mProgressDialog.dismiss();
                                                		    	    }
                                                		        });
                                                		    }
                                                		    catch(Exception e) {
                                                		        e.printStackTrace();
                                                		    }
                                                	    }
                                                    }.start();
					                            }
        	        		                    }
								    		    });
	        	    		                    foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
	        	    		                    foldercancel.setOnClickListener(new View.OnClickListener() {
	        	    		                    	public void onClick(View v) {
	        	    			                    folderdialog.dismiss();
	        	    		                    	}
	        	    		                    });
	        	    		                    folderdialog.show();
    				         				} }).create().show();
                        	        	}
                        	        	else {
                        	        		// Without a card choice, the new hidden folder is made
                        	        		// on the shown folder's card and files are moved into
                        	        		// it by renaming.
                        	        		final Dialog folderdialog = new Dialog(gridpicture.this);
        				         			folderdialog.setContentView(R.layout.newfolder);
        				         			folderdialog.setTitle(getString(R.string.hide_newfolder));
        				         			foldername = folderdialog.findViewById(R.id.newfolder);
        				         			folderok = folderdialog.findViewById(R.id.newfolderok);
								            folderok.setOnClickListener(new View.OnClickListener() {
	        	        	                    public void onClick(View v) {
	        	        	                        if(foldername.getText().toString().length() == 0){
	        		                        	    Toast.makeText(gridpicture.this,
	        			                        	    getString(R.string.inputfoldername), Toast.LENGTH_LONG).show();			  
	        	        	                        }
	        	        	                        else{			  
	        	        	        	    		    File dirs;
	        	        	        	    		    // external is the shown folder's card, so the new
	        	        	        	    		    // folder always matches it and hideFile can rename.
	        	        	        	    		    if(external) {
	        	        		        	        	    dirs = new File(externalregfilepath + foldername.getText().toString());
	        	        	        	    		    }
	        	        	        	    		    else {
	    	        	        	    			        dirs = new File(Environment.getExternalStorageDirectory(), regfilepath+ foldername.getText().toString());
	        	        	        	    		    }
	        	        	        	    		    if(!dirs.exists()) {
		    	        	                                if(dirs.mkdirs()) {
	        	                                    	        Toast.makeText(gridpicture.this,
	        	        	                        	            getString(R.string.folder_success), 10).show();
	        	        	                                }
		                                                	else {
	        		                                 	        Toast.makeText(gridpicture.this,
	        		    	                                        getString(R.string.folder_fail), 10).show();
	        		                                  	    }
	        	        	    		                }
	        	        	    		                folderdialog.dismiss(); 
	        	        	    		                targetPath = dirs.getAbsolutePath() + "/";
	        	        	    		                showDialog(DIALOG_HIDE);
                                                        mProgressDialog.setProgress(0);
                                                        new Thread(){
                                                	    	public void run() {
                                                	    		try {
                                                	    		    hideFile();
                                                	    		    mProgressDialog.setProgress(MAX_PROGRESS);
                                                	    		    handler.post(new Runnable() { 
                                                	    		        @Override
                                                	    		        public void run() {
                                                	    		    	    dismissDialog(DIALOG_HIDE);
                                                	    		    	    mProgressDialog.dismiss();
                                                	    		        }
                                                	    		    });
                                                	    		}
                                                	    		catch(Exception e) {
                                                	    			e.printStackTrace();
                                                	    		}
                                                	    	}
                                                        }.start();
									                  }
	        	        	                        }
										        });
	        	        	                    foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
	        	        	                    foldercancel.setOnClickListener(new View.OnClickListener() {
	        	        	                        public void onClick(View v) {
	        	        		                        folderdialog.dismiss();
	        	        	                        }
	        	        	                    });
	        	        	                    folderdialog.show();
                        	        	}
					                }
                        	        
                                }
                            });
                            builder.show();
                    	}
                    	else {
                    		Toast.makeText(gridpicture.this,
                    		getString(R.string.no_file),10).show();
                    	}
                    }
                }
            });
        // A long-press on the grid reaches onCreateContextMenu, which toggles selection mode.
        registerForContextMenu(imagegrid);

        // Taps open a viewer only in browse mode; in selection mode a tap on the cell does nothing
        // here.
        imagegrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
    		        if(checkselected) {
    		        	System.gc();
    		        	if(hide) {
    	       	        	// Hidden names ending in .j, .jp, .g, .p or .b, all lower case or all
    	       	        	// upper case, open the image viewer; any other listed file opens the
    	       	        	// video player.
    	       	        	String path = hiddenfileList.get(position);
    			    	    System.gc();
    			            if(path.endsWith(".j") || path.endsWith(".jp") || path.endsWith(".g") || path.endsWith(".p") || path.endsWith(".b") ||
    			    	    	path.endsWith(".J") || path.endsWith(".JP") || path.endsWith(".G") || path.endsWith(".P") || path.endsWith(".B")) {
    			        	    // The viewer gets only images, so position is lowered once for
    			        	    // each non-image before the tapped cell. For example cells [a.j,
    			        	    // v.m, b.j] with b.j tapped at 2 give the list [a.j, b.j] and
    			        	    // position 1.
    			        	    hiddenfileImageList.clear();
    		        	        boolean findfirst = false;
    		        	        int saveposition = position;
    			        	    for(int j = 0 ; j < hiddenfileList.size(); j++){
    			        		    path = hiddenfileList.get(j);
    				        	    if(path.endsWith(".j") || path.endsWith(".jp") || path.endsWith(".g") || path.endsWith(".p") || path.endsWith(".b") ||
    				        	    	path.endsWith(".J") || path.endsWith(".JP") || path.endsWith(".G") || path.endsWith(".P") || path.endsWith(".B")) {
    				    	            hiddenfileImageList.add(path);
    				    	            // Once the tapped cell has been passed, later non-images
    				    	            // no longer shift the position.
    				    	            if(j == saveposition){
    				            		    findfirst = true;
    				    	            }
    					            }
    				        	    else {
    				    	            if(!findfirst)
    				        	    	    position = position -1;
    					            }
    					        }
    			        	    String[] gallerylist = hiddenfileImageList.toArray(new String[hiddenfileImageList.size()]);
    		   		                Intent intent = new Intent(getApplicationContext(), GHGalleryTest.class);
    		                        intent.putExtra("position", position);
    		                        intent.putExtra("idlist", gallerylist);
    		                        // Cleared so the resume after the viewer closes does not start
    		                        // ReLocker.
    		                        homeKeyPressed = false;
    			        	        startActivityForResult(intent, 0);		
    			        	    }
    			        	    else {
    			        		    // Videos go to ViewVideo, which gets the file path.
    			        		    Intent intent = new Intent(getApplicationContext(), ViewVideo.class);
    			        	        intent.putExtra("filename", path);
    			        	        homeKeyPressed = false;
    			        	        startActivityForResult(intent, 0);
    			        	    }
    		        	    }
    		        	    else {
    		            	    // Normal mode tests the full extension with isMovieFile; any name
    		            	    // not of its five image types is opened as a video.
    		            	    String path = imageStrList.get(position).imageData;
    			    	        System.gc();
    			        	    if(!isMovieFile(path)) {
    			        		    hiddenfileImageList.clear();
    		        	            boolean findfirst = false;
    		        	            int saveposition = position;    		            	    
    			        	        // Same position shift as in hidden mode, walking imageStrList.
    			        	        for(int j = 0 ; j < imageStrList.size(); j++){
    					        	    if(!isMovieFile(imageStrList.get(j).imageData)) {
    				    	                hiddenfileImageList.add(imageStrList.get(j).imageData);
    				    	                if(j == saveposition){
    				        		            findfirst = true;
    				    	                }
    					                }
    					                else {
    					        	    	if(!findfirst)
    					            	        position = position -1;
    					                }
    						        }
    			    	            String[] gallerylist = hiddenfileImageList.toArray(new String[hiddenfileImageList.size()]);
    		            		    Intent intent = new Intent(getApplicationContext(), GHGalleryTest.class);
    		                        intent.putExtra("position", position);
    		                        intent.putExtra("idlist", gallerylist);
    		                        homeKeyPressed = false;
    			        	        startActivityForResult(intent, 0);
    			        	    }
    			        	    else {
    			        		    Intent intent = new Intent(getApplicationContext(), ViewVideo.class);
    			        	        intent.putExtra("filename", path);
    			        	        homeKeyPressed = false;
    			        	        startActivityForResult(intent, 0);
    			        	    }
    		                }
    		         }
			}
		});
	}

    private Cursor imagecursor, actualimagecursor;
    private int actual_image_column_index;

    Button hidebutton;

    CheckBox mcheck;
    private boolean[] thumbnailsselection;
    /**
     * Names shown in the current hide or restore target dialog; the click handlers read the tapped
     * name's card tag from it.
     */
    String[] fixitems;
    /**
     * Last listing of the hidden folder read by init_phone_image_grid.
     */
    File[] listFiles;
    
    View m_convertview;

    /**
     * Views of the most recently built folder name dialog.
     */
    Button folderok;
    Button foldercancel;
    EditText foldername;
    
    /**
     * No menu items are added; a long-press on the grid instead flips between browse and selection
     * mode and rebinds the cells so the checkboxes appear or vanish.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo)
    {
    	if (v == imagegrid) {
		    if(checkselected) {
    			checkselected = false;
		    }
		    else {
		    	checkselected = true;
		    }
    	    cg_adapter.notifyDataSetChanged();
        }
    }

    /**
     * The context menu has no items, so this only consumes the event.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	return true;
    }

    /**
     * Five entries: clear selection, select all, toggle selection mode, delete checked files and
     * choose the sort order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	boolean result = super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, ID_SELECT_NONE, Menu.NONE, getString(R.string.select_none)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
    	menu.add(Menu.NONE, ID_SELECT_ALL, 1, getString(R.string.select_all)).setIcon(android.R.drawable.ic_menu_agenda);
    	menu.add(Menu.NONE, ID_SELECT_ONE, 2, getString(R.string.select)).setIcon(android.R.drawable.ic_menu_add);
    	menu.add(Menu.NONE, ID_DELETE_FILE, 3, getString(R.string.delete)).setIcon(android.R.drawable.ic_menu_delete);
    	menu.add(Menu.NONE, ID_SORT, 4, getString(R.string.sort)).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
    	return result;
    }

    /**
     * Selection entries only change m_checkBoxList or checkselected and then rebind the cells;
     * delete asks for confirmation and then runs a worker like hiding does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	boolean result = true;

    	switch (item.getItemId()) {
    	// Clears every flag but keeps the current mode.
    	case ID_SELECT_NONE:
    		if (hide) {
    			for(int k = 0; k < hiddenfileList.size(); k++) {
                    m_checkBoxList.set(k, false);
    			}
    		}
    		else {
    			for(int k = 0; k < imageLongID.size(); k++) {
                    m_checkBoxList.set(k, false);
    			}
    		}
    		cg_adapter.notifyDataSetChanged();
    		break;
    	case ID_SELECT_ALL:
		    // Selecting all also switches to selection mode, so the checks are visible and the
		    // hide, restore and delete guards pass.
		    checkselected = false;
    		if (hide) {
    			for(int k = 0; k < hiddenfileList.size(); k++) {
                    m_checkBoxList.set(k, true);
    	        }
    		}
    		else {
    			for(int k = 0; k < imageLongID.size(); k++) {
                    m_checkBoxList.set(k, true);
    			}
    		}
    		cg_adapter.notifyDataSetChanged();
    		break;
    	// Same toggle as the grid's long-press.
    	case ID_SELECT_ONE:
    		if(checkselected) {
	    		checkselected = false;
	    	}
	    	else {
	    		checkselected = true;
	    	}
	    	cg_adapter.notifyDataSetChanged();
    	    break;
    	// On OK the checked cells are counted, and deleteFile runs on a new thread only in
    	// selection mode with at least one check; otherwise a no-file toast appears.
    	case ID_DELETE_FILE:
    		new AlertDialog.Builder(gridpicture.this)
		    .setTitle(R.string.warning)
		    .setMessage(R.string.deletemessage)
		    .setPositiveButton(R.string.ok,
		    new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
    		    sum = 0;
    		    if (hide) {
    		        for(int k = 0; k < hiddenfileList.size(); k++) {
    			        if(m_checkBoxList.get(k) == true){
    		            	sum = sum + 1;
    			        }
    		        }
    		    }
    		    else {
    			    for(int k = 0; k < imageLongID.size(); k++) {
    			        if(m_checkBoxList.get(k) == true){
    					    sum = sum + 1;
    				    }
    			    }
    		    }
    		    dialog.dismiss();

    		    if (sum > 0 && !checkselected) {
    		    	// showDialog before setProgress, since onCreateDialog assigns mProgressDialog.
    		    	showDialog(DIALOG_DELETE);
    		    	mProgressDialog.setProgress(0);
                    new Thread(){
        	            public void run() {
        		            try {
        		            	deleteFile();
        		            	mProgressDialog.setProgress(MAX_PROGRESS);
        		            	handler.post(new Runnable() { 
        		            		@Override
        		            		public void run() {
        		            			dismissDialog(DIALOG_DELETE);
		                                mProgressDialog.dismiss();
				    		        }
				    		    });	        		            	
        		            }
        		            catch(Exception e) {
        			            e.printStackTrace();
        		            }
        	            }
                    }.start();
    	    	}
      		    else {
    			    Toast.makeText(gridpicture.this,
    			    getString(R.string.no_file), 10).show();
    		    }
		    }}).setNegativeButton(R.string.cancel, 
	        new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
    		    dialog.dismiss();
		        }}).show();
    	    break;
    	// DIALOG_SORT builds and shows its chooser inside onCreateDialog.
    	case ID_SORT:
    		showDialog(DIALOG_SORT);
    		break;
    	default:
    		result = super.onOptionsItemSelected(item);
    		break;
    	}

    	return result;
    }

    /**
     * Builds the dialog for an id. Each progress id creates a horizontal ProgressDialog scaled to
     * MAX_PROGRESS and stores it in mProgressDialog for the workers; the sort id shows an
     * AlertDialog by itself and hands back null.
     */
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

    	switch (id) {
    	case DIALOG_HIDE:
    		mProgressDialog = new ProgressDialog(this);
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		mProgressDialog.setMessage(getString(R.string.hide_proc));
    		// Cancelable, so the back key closes the bar; the worker thread keeps running
    		// regardless.
    		mProgressDialog.setCancelable(true);
    		mProgressDialog.setMax(MAX_PROGRESS);
    		dialog = mProgressDialog;
    		break;

    	case DIALOG_RESTORE:
    		mProgressDialog = new ProgressDialog(this);
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		mProgressDialog.setMessage(getString(R.string.restore_proc));
    		mProgressDialog.setCancelable(true);
    		mProgressDialog.setMax(MAX_PROGRESS);
    		dialog = mProgressDialog;
    		break;
    		
    	case DIALOG_DELETE:
    		mProgressDialog = new ProgressDialog(this);
    		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setMessage(getString(R.string.delete_proc));
            mProgressDialog.setCancelable(true);
            mProgressDialog.setMax(MAX_PROGRESS);
            dialog = mProgressDialog;
            break;
            
    	case DIALOG_SORT:
    		String[] sortitems = new String[]{getString(R.string.sort1), getString(R.string.sort2),
    			getString(R.string.sort3), getString(R.string.sort4)};
    		
    		// The chooser opens with the stored choice selected.
    		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    		// an unset sort method means the unsorted order, index 0
    		m_select_index = Integer.parseInt(sharedPref.getString("sortmethod", "0"));

	        AlertDialog.Builder dlgSort = new AlertDialog.Builder(gridpicture.this);

	        dlgSort.setTitle(getString(R.string.filesort));
	        dlgSort.setIcon(android.R.drawable.ic_menu_sort_alphabetically);
	        // A tap only records the index; nothing is saved before OK.
	        dlgSort.setSingleChoiceItems(sortitems, m_select_index, 
	        		new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
	                m_select_index = which;
	            }
	        });

	        // Stores the choice as "0" to "3" and rebuilds the grid, which also clears every
	        // check; any index above 2 is stored as "3".
	        dlgSort.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if(m_select_index == 0) {
	            		SharedPreferences.Editor editor = sharedPref.edit();
	            		editor.putString("sortmethod", "0");
	            		editor.commit();
	            	}
	            	else if(m_select_index == 1) {
	            		SharedPreferences.Editor editor = sharedPref.edit();
	            		editor.putString("sortmethod", "1");
	            		editor.commit();
	            	}
	            	else if(m_select_index == 2) {
	            		SharedPreferences.Editor editor = sharedPref.edit();
	            		editor.putString("sortmethod", "2");
	            		editor.commit();
	            	}
	            	else {
	            		SharedPreferences.Editor editor = sharedPref.edit();
	            		editor.putString("sortmethod", "3");
	            		editor.commit();
	            	}
	            	init_phone_image_grid();
	            }
	        });

	        // Cancel keeps the stored order and leaves the grid as it is.
	        dlgSort.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            	return;
	            }
	        });
	        dlgSort.show();
            break;

    	default:
    		break;
    	}

    	// null for DIALOG_SORT and for unknown ids.
    	return dialog;
    }

    /**
     * Workers call this from their own threads with a percentage of MAX_PROGRESS.
     */
    public void progressStatus(int total) {
    	mProgressDialog.setProgress(total);
    }

    /**
     * Deletes each checked file, and in hidden mode also its thumbnail under .thumbnails. Progress
     * rises by whole files, so 3 checked files report 33, 66 and 100. It ends with the same media
     * scan or finish step as the hide and restore workers.
     */
    private void deleteFile() {
    	int deletecount = 0;
    	if(hide) {
    		for(int i=0; i < hiddenfileList.size(); i++){
    			if(m_checkBoxList.get(i) == true){
					File file = new File(hiddenfileList.get(i));
					if(file.exists()) {
					    file.delete();
                		// The thumbnail is keyed on the hidden name, so it is removed together
                		// with the file.
                		String thumbpath = getThumbnailPath(file.getPath());
                		File thumbFile = new File(thumbpath);
                		if (thumbFile.exists()) {
                    		thumbFile.delete();
                		}
					}
				    // Counted even when the file was already gone, so the bar still reaches 100.
				    deletecount = deletecount + 1;
                    progressStatus(deletecount * 100/ sum);
    			}
    		}
    	}
    	else {
		    // Normal mode deletes the media file at the cell's path.
		    for(int i=0; i < imageLongID.size(); i++){
    		    if(m_checkBoxList.get(i) == true){
    		    	File file = new File(imageStrList.get(i).imageData);
    		    	if(file.exists()) {
					    file.delete();
    		    	}
				    deletecount = deletecount + 1;
                    progressStatus(deletecount * 100/ sum);
				}
    	    }
    	}
        
    	// With "safemediascan" on, the mediascan activity starts and this one stays open;
    	// otherwise a media-mounted broadcast for the storage root is sent, RESULT_OK is set with
    	// the launching Intent and the activity finishes.
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(sharedPref.getBoolean("safemediascan", false)) {
    	    Intent mediascan;
    	    mediascan = new Intent(this, mediascan.class);
    	    startActivityForResult(mediascan,0);
        }
        else {
    	    sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Path of the sidecar holding a hidden file's original path: the folder, then "/.thumbnails/",
     * then the name plus "sg"; "/sd/h/a.j" gives "/sd/h/.thumbnails/a.jsg". A path without a slash
     * makes substring throw.
     */
    String getOriginalPath(String path) {
    	int lastposition = path.lastIndexOf("/");
        return path.substring(0, lastposition)+thumbnailspath+path.substring(lastposition+1)+"sg";
    }
    
    /**
     * Same folder and name as the sidecar without "sg": "/sd/h/a.m" gives "/sd/h/.thumbnails/a.m",
     * where the hide workers store a video's PNG thumbnail.
     */
    String getThumbnailPath(String path) {
    	int lastposition = path.lastIndexOf("/");
        return path.substring(0, lastposition)+thumbnailspath+path.substring(lastposition+1);
    }

    /**
     * True for any name not ending in .jpg, .jpeg, .png, .gif or .bmp in any case, so unknown
     * types count as videos; "A.JPG" gives false and "clip.mp4" true.
     */
    private boolean isMovieFile(String filename) {
    	boolean isMovie = true;
    	String checkFilename = filename.toLowerCase();
    	if(checkFilename.endsWith(".jpg") || checkFilename.endsWith(".jpeg") || checkFilename.endsWith(".png") || 
           checkFilename.endsWith(".gif") || checkFilename.endsWith(".bmp"))
    		isMovie = false;
    	return isMovie;
    }

    /**
     * Creates the parent folders of a file path, so "/sd/DCIM/x/a.jpg" makes sure "/sd/DCIM/x"
     * exists; a failed mkdirs is ignored. A path without a slash makes substring throw.
     */
    private void makeSubFolder(String path) {
    	File dirs = new File(path.substring(0, path.lastIndexOf("/")));
    	if(!dirs.exists()) {
    		dirs.mkdirs();
    	}
    }

    /**
     * Moves each checked hidden file back to the path stored in its sidecar by renaming. The
     * sidecar bytes are decoded with the platform charset, the same one the hide workers encoded
     * them with. The thumbnail and sidecar are deleted before the rename, and the same media scan
     * or finish step closes it.
     */
    private void restoreOrgFile() {
    	int i;
    	int count = 0;
    	for(i=0; i < hiddenfileList.size(); i++){
    		if(m_checkBoxList.get(i) == true){
    			File file = new File(hiddenfileList.get(i));
	    		try{
					FileInputStream in = new FileInputStream(getOriginalPath(hiddenfileList.get(i)));
					// The whole sidecar is read into one buffer sized by available().
					int length = in.available();
					byte[] bytes = new byte[length];
					in.read(bytes);
					String orgPath = new String(bytes);
					in.close();
					// The original folder may have been removed since hiding, so it is created
					// again first.
					makeSubFolder(orgPath);
					File targetFile = new File(orgPath);
					if (file.exists()) {
	               	    // An occupied original path makes the file go to an "sg_" name instead.
	               	    if (targetFile.exists()) {
	               	       targetFile = new File(orgPath.substring(0, orgPath.lastIndexOf("/")+1)+"sg_"+orgPath.substring(orgPath.lastIndexOf("/")));
	                    }
	               	    String thumbpath = getThumbnailPath(file.getPath());
	               	    File thumbFile = new File(thumbpath);
	               	    if (thumbFile.exists()) {
                		    thumbFile.delete();
	               	    }
	               	 
	               	    File pathFile = new File(getOriginalPath(hiddenfileList.get(i)));
	               	    if (pathFile.exists()) {
                		    pathFile.delete();
	               	    }
					    // The sidecar and thumbnail are already gone when the file is moved back.
					    file.renameTo(targetFile);
					}
				}
				catch(IOException e) {
					e.printStackTrace();
				}
    	    }
    	    count = count + 1;
            progressStatus(count * 100/ sum);
	    }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    	if(sharedPref.getBoolean("safemediascan", false)) {
    		Intent mediascan;
    		mediascan = new Intent(this, mediascan.class);
    		startActivityForResult(mediascan,0);
    	}
    	else {
    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    		setResult(Activity.RESULT_OK, getIntent());
    		finish();
    	}
   }

   /**
    * Restores checked hidden files into targetPath on the other card by copying, since a rename
    * cannot move them there. Each name gets its full extension back by appending the letters the
    * hide step removed, then clashes get "SG_" names; the thumbnail and sidecar are deleted, the
    * file is copied in 1 KB blocks with live progress, and the source is deleted once the target
    * exists. I/O errors end the method and reach the worker thread's catch.
    */
   private void  restoreFileDifferentSD() throws IOException {
   	   File targetFile = null;
   	   // Prefix for names that clash at the target.
   	   final String secretgallery = "SG_";
   	   byte[] buffer = new byte[1024];
   	   int length = 0;
       int totallength = 0;
   	   int i;
   	   int count = 0;
   	   for(i=0; i < hiddenfileList.size(); i++){
   		   if(m_checkBoxList.get(i) == true){
  	           File file = new File(hiddenfileList.get(i));
  	           // The last segment is the file name; the clash loop rewrites it to stack prefixes.
  	           String[] arrStr = hiddenfileList.get(i).split("/");
               // Each branch appends the letters the hide step removed: ".j" plus "pg" gives
               // ".jpg", ".av" plus "i" gives ".avi", ".3" plus "gp" gives ".3gp". Every branch
               // tests a complete suffix, so a ".jp" file does not match ".j".
               if(file.getName().toLowerCase().endsWith(".j")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "pg");
               }
               else if(file.getName().toLowerCase().endsWith(".jp")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "eg");
               }
               else if(file.getName().toLowerCase().endsWith(".b")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "mp");
               }
               else if(file.getName().toLowerCase().endsWith(".g")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "if");
               }
               else if(file.getName().toLowerCase().endsWith(".p")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "ng");
               }
               else if(file.getName().toLowerCase().endsWith(".w")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "mv");
               }
               else if(file.getName().toLowerCase().endsWith(".a")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "sf");
               }
               else if(file.getName().toLowerCase().endsWith(".av")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "i");
               }
               else if(file.getName().toLowerCase().endsWith(".m")) {
                   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "p4");
               }
               else if(file.getName().toLowerCase().endsWith(".3")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "gp");
               }
               else if(file.getName().toLowerCase().endsWith(".s")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "km");
               }
               else if(file.getName().toLowerCase().endsWith(".3g")) {
               	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "pp");
               }
               else if(file.getName().toLowerCase().endsWith(".3gp")) {
              	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "p2");
               }
	           else if(file.getName().toLowerCase().endsWith(".k")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "3g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".f")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "lv");
	           }
	           else if(file.getName().toLowerCase().endsWith(".di")) {
	             	targetFile = new File(targetPath + arrStr[arrStr.length-1] + "vx");
	           }
	           else if(file.getName().toLowerCase().endsWith(".da")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "t");
	           }
	           else if(file.getName().toLowerCase().endsWith(".d")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mp")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mpe")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mo")) {
	            	targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mk")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".2")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "64");
	           }
	           else if(file.getName().toLowerCase().endsWith(".as")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "hx");
	           }

	           // A missing source is skipped but still counted for progress.
	           if (file.exists()) {
	               // Name clash at the target: "SG_" is put in front of the restored name, once
	               // more for each name that is taken too.
	               while (targetFile.exists()) {
	                   if(file.getName().toLowerCase().endsWith(".j")) {
	                       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "pg");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".jp")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "eg");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".b")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "mp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".g")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "if");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".p")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "ng");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".w")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "mv");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".a")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "sf");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".av")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "i");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".m")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "p4");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "gp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".s")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "km");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3g")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "pp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3gp")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "p2");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".k")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "3g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".f")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "lv");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".di")) {
	             	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "vx");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".da")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "t");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".d")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mp")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mpe")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mo")) {
	            	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".mk")) {
	           		       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".2")) {
	           	    	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "64");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".as")) {
	           		       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "hx");
	           	       }
	                   // Storing the prefixed name back makes the next pass add one more "SG_":
	                   // "a.j" tries "a.jpg", then "SG_a.jpg", then "SG_SG_a.jpg".
	                   arrStr[arrStr.length-1] = secretgallery + arrStr[arrStr.length-1];
	               }
               
	               // The thumbnail and sidecar are keyed on the hidden name and removed before the
	               // copy; thumbpath plus "sg" is the same path getOriginalPath gives.
	               String thumbpath = getThumbnailPath(file.getPath());
	               File thumbFile = new File(thumbpath);
	               if (thumbFile.exists()) {
	            	   thumbFile.delete();
	               }

	               File orgPath = new File(thumbpath+"sg");
	               if (orgPath.exists()) {
	            	   orgPath.delete();
	               }

	               OutputStream outputStream = new FileOutputStream(targetFile);
	               InputStream inputStream = new FileInputStream(file);
               
	               totallength = 0;
	               // read returns -1 at the end; an empty file never enters the loop, so
	               // file.length() is not 0 where it divides.
	               while ((length = inputStream.read(buffer)) > 0) {
	                   outputStream.write(buffer, 0, length);
	                   totallength += length;
	                   // Progress is the finished files' share plus the current file's fraction of
	                   // one share, 100/sum in integers; with sum 4 and the second file half
	                   // copied it is 25 + 12 = 37. With more than 100 files 100/sum is 0, so the
	                   // bar moves only between files.
	                   progressStatus(count * 100/ sum + (int)((float)totallength/file.length()*(100/sum)));
	               }
	               outputStream.close();
	               inputStream.close();
	                   
	               // The source is deleted only when the target file exists after the copy.
	               if(targetFile.exists()) {
	                   file.delete();
	               }
	           }
	           // Counted for every checked cell, whether or not a copy happened.
	           count = count + 1;
	           progressStatus(count * 100/ sum);
    	   }
       }

       // Same closing step as deleteFile: start mediascan, or broadcast a rescan and finish with
       // RESULT_OK.
       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       if(sharedPref.getBoolean("safemediascan", false)) {
    	   Intent mediascan;
    	   mediascan = new Intent(this, mediascan.class);
    	   startActivityForResult(mediascan,0);
       }
       else {
    	   sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
           setResult(Activity.RESULT_OK, getIntent());
           finish();
       }
   }

   /**
    * Restores checked hidden files into targetPath on the same card by renaming. It uses the same
    * extension completion and "SG_" clash naming as restoreFileDifferentSD, deletes the thumbnail
    * and sidecar before each rename, moves the bar by whole files and ends with the shared closing
    * step.
    */
   private void restoreFile() {
       File targetFile = null;
       final String secretgallery = "SG_";
       int i;
       int count = 0;
       for(i=0; i < hiddenfileList.size(); i++){
    	   if(m_checkBoxList.get(i) == true){
	           File file = new File(hiddenfileList.get(i));
	           String[] arrStr = hiddenfileList.get(i).split("/");
           
	           // Same completion table as the copying restore; ".mp" plus "g" gives ".mpg" and
	           // ".mo" plus "v" gives ".mov".
	           if(file.getName().toLowerCase().endsWith(".j")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "pg");
	           }
	           else if(file.getName().toLowerCase().endsWith(".jp")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "eg");
	           }
	           else if(file.getName().toLowerCase().endsWith(".b")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "mp");
	           }
	           else if(file.getName().toLowerCase().endsWith(".g")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "if");
	           }
	           else if(file.getName().toLowerCase().endsWith(".p")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "ng");
	           }
	           else if(file.getName().toLowerCase().endsWith(".w")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "mv");
	           }
	           else if(file.getName().toLowerCase().endsWith(".a")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "sf");
	           }
	           else if(file.getName().toLowerCase().endsWith(".av")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "i");
	           }
	           else if(file.getName().toLowerCase().endsWith(".m")) {
	               targetFile = new File(targetPath + arrStr[arrStr.length-1] + "p4");
	           }
	           else if(file.getName().toLowerCase().endsWith(".3")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "gp");
	           }
	           else if(file.getName().toLowerCase().endsWith(".s")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "km");
	           }
	           else if(file.getName().toLowerCase().endsWith(".3g")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "pp");
	           }
	           else if(file.getName().toLowerCase().endsWith(".3gp")) {
	          	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "p2");
	           }
	           else if(file.getName().toLowerCase().endsWith(".k")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "3g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".f")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "lv");
	           }
	           else if(file.getName().toLowerCase().endsWith(".di")) {
	         	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "vx");
	           }
	           else if(file.getName().toLowerCase().endsWith(".da")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "t");
	           }
	           else if(file.getName().toLowerCase().endsWith(".d")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mp")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mpe")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "g");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mo")) {
	            	targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".mk")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "v");
	           }
	           else if(file.getName().toLowerCase().endsWith(".2")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "64");
	           }
	           else if(file.getName().toLowerCase().endsWith(".as")) {
	           	   targetFile = new File(targetPath + arrStr[arrStr.length-1] + "hx");
	           }   
            
	           // A missing source is skipped but still counted for progress.
	           if (file.exists()) {
	               // Same "SG_" fallback as the copying restore.
	               while (targetFile.exists()) {
	                   if(file.getName().toLowerCase().endsWith(".j")) {
	                       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "pg");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".jp")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "eg");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".b")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "mp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".g")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "if");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".p")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "ng");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".w")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "mv");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".a")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "sf");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".av")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "i");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".m")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "p4");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "gp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".s")) {
	                   	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "km");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3g")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "pp");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".3gp")) {
	               	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "p2");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".k")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "3g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".f")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "lv");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".di")) {
	             	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "vx");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".da")) {
	            	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "t");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".d")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mp")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mpe")) {
	           	           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "g");
	                   }
	                   else if(file.getName().toLowerCase().endsWith(".mo")) {
	            	       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".mk")) {
	           		       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "v");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".2")) {
	           	    	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "64");
	           	       }
	           	       else if(file.getName().toLowerCase().endsWith(".as")) {
	           		       targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1] + "hx");
	           	       }
	                   arrStr[arrStr.length-1] = secretgallery + arrStr[arrStr.length-1];
	               }

	               // The thumbnail and sidecar are keyed on the hidden name, which disappears with
	               // the rename, so they are removed first.
	               String thumbpath = getThumbnailPath(file.getPath());
	               File thumbFile = new File(thumbpath);
	               if (thumbFile.exists()) {
	            	   thumbFile.delete();
	               }

	               File orgPath = new File(thumbpath+"sg");
	               if (orgPath.exists()) {
	            	   orgPath.delete();
	               }

	               // Moves the file under its restored name into targetPath.
	               file.renameTo(targetFile);
	           }
	           count = count + 1;
	           progressStatus(count * 100/ sum);
           }
       }

       // Same closing step as the other workers.
       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       if(sharedPref.getBoolean("safemediascan", false)) {
    	   Intent mediascan;
    	   mediascan = new Intent(this, mediascan.class);
    	   startActivityForResult(mediascan,0);
       }
       else {
    	   sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
           setResult(Activity.RESULT_OK, getIntent());
           finish();
       }
   }

   /**
    * Hides checked normal-mode files into targetPath on the other card by copying. Per file it
    * makes the target folder, shortens the extension, resolves clashes with "SG_" names, makes the
    * .thumbnails subfolder, saves a PNG thumbnail for videos, writes the original-path sidecar,
    * copies in 1 KB blocks with progress and deletes the source once the target exists. It ends
    * with the shared closing step.
    */
   private void hideFileDifferentSD() throws IOException {
       int hidecount = 0;
       final String secretgallery = "SG_";
       byte[] buffer = new byte[1024];
       int length = 0;
       int totallength = 0;
       // The loop runs to imageLongID's size while the path and flag come from imageStrList and
       // m_checkBoxList at the same index.
       for(int i=0; i < imageLongID.size(); i++){
    	   if(m_checkBoxList.get(i) == true){
               File file = new File(imageStrList.get(i).imageData);
               String[] arrStr = imageStrList.get(i).imageData.split("/");
               // Creates targetPath when it is missing.
               File dirs = new File(targetPath);
               if(!dirs.exists()) {
		           dirs.mkdirs();
               }

               File targetFile = null;
               // Seven video extensions lose one letter and every other name two: "a.avi" becomes
               // "a.av", "a.mpeg" becomes "a.mpe", "a.jpg" becomes "a.j" and "a.mp4" becomes
               // "a.m". The restore workers append the removed letters again. A name shorter than
               // two characters makes substring throw.
               String temp = file.getName().toLowerCase();
               if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") || temp.endsWith(".mpeg") ||
            	  temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
            	   targetFile = new File(targetPath + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-1));
               }
               else {
            	   targetFile = new File(targetPath + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-2));
               }
              
               if (file.exists()) {
                   // On a name clash, "SG_" is put in front of the hidden name, once more for
                   // each name that is taken too.
                   while (targetFile.exists()) {
    	   	           if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") || temp.endsWith(".mpeg") ||
                          temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
                           targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-1));
                       }
                       else {
                    	   targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-2));
                       }
                       // Stacks the prefix for the next pass: "a.jpg" tries "a.j", then "SG_a.j",
                       // then "SG_SG_a.j".
                       arrStr[arrStr.length-1] = secretgallery + arrStr[arrStr.length-1];
                   }

                   // The .thumbnails folder sits inside the target folder and holds both the video
                   // thumbnail and the sidecar.
                   File thumbdirs = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath);
                   if(!thumbdirs.exists()) {
	                   thumbdirs.mkdirs();
                   }

    	           // isMovieFile treats every non-image name as a video, so all such files get a
    	           // thumbnail attempt.
    	           if(isMovieFile(file.getName())) {
    		           File thumbtargetFile = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath+
    		        	                               targetFile.getName());
        	           try {
        	               // Micro thumbnail from the media store by the pair's ID. A non-numeric
        	               // ID throws NumberFormatException, which this IOException catch does
        	               // not take, so it ends the worker in the thread's catch.
        	               Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),Long.parseLong(imageStrList.get(i).imageID),MediaStore.Video.Thumbnails.MICRO_KIND,null);
        	               if(thumbnail != null) {
	    	                  OutputStream outstream = new FileOutputStream(thumbtargetFile);
	    	                  // Saved as PNG under the hidden name; the quality argument has no
	    	                  // effect for PNG.
	    	                  thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outstream);
	    	                  outstream.close();
        	               }
        	           }
        	           catch(IOException e) {
        		          e.printStackTrace();
        	           }
               	   }
    	   
        	       try{
					   // Writes the sidecar "<folder>/.thumbnails/<hidden name>sg", which holds
					   // the original full path as bytes in the platform charset. For example,
					   // hiding "/sd/DCIM/a.jpg" into "/sd/data/com.zalritra.secretgallery/" writes
					   // ".../.thumbnails/a.jsg". getOriginalPath computes the same name from the
					   // hidden path.
					   FileOutputStream out = new FileOutputStream(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath+targetFile.getName()+"sg");
					   byte[] bytes = file.getPath().getBytes();
					   out.write(bytes);
					   out.close();
				   } 
				   catch(IOException e) {
					   e.printStackTrace();
				   }

                   OutputStream outputStream = new FileOutputStream(targetFile);
                   InputStream inputStream = new FileInputStream(file);

                   totallength = 0;
                   while ((length = inputStream.read(buffer)) > 0) {
                       outputStream.write(buffer, 0, length);
                       totallength += length;
                       // Same progress formula as the copying restore, with hidecount as the
                       // number of finished files.
                       progressStatus(hidecount * 100/ sum + (int)((float)totallength/file.length()*(100/sum)));
                   }
                   outputStream.close();
                   inputStream.close();

                   // The source is deleted only when the target file exists after the copy.
                   if(targetFile.exists()) {
                       file.delete();
                   }
               }
               // Counted for every checked cell, whether or not a copy happened.
               hidecount = hidecount + 1;
               progressStatus(hidecount * 100/ sum);
           }
       }
    
       // Same closing step as the other workers.
       SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
       if(sharedPref.getBoolean("safemediascan", false)) {
    	   Intent mediascan;
    	   mediascan = new Intent(this, mediascan.class);
    	   startActivityForResult(mediascan,0);
       }
       else {
    	   sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
           setResult(Activity.RESULT_OK, getIntent());
           finish();
       }
    }

    /**
     * Hides checked normal-mode files into targetPath on the same card by renaming. Shortening,
     * clash naming, thumbnail and sidecar match hideFileDifferentSD; the file is then renamed, the
     * bar moves by whole files and the shared closing step ends it.
     */
    private void hideFile() {
        int hidecount = 0;
        final String secretgallery = "SG_";
        for(int i=0; i < imageLongID.size(); i++){
    	    if(m_checkBoxList.get(i) == true){
        	    File file = new File(imageStrList.get(i).imageData);
        	    String[] arrStr = imageStrList.get(i).imageData.split("/");
        	    File dirs = new File(targetPath);
        	    if(!dirs.exists()) {
		            dirs.mkdirs();
        	    }

        	    File targetFile = null;
        	    String temp = file.getName().toLowerCase();
        	    // Same shortening as the copying variant: one letter off for the seven listed
        	    // video types, two for the rest.
        	    if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") || temp.endsWith(".mpeg") ||
        		   temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
        		    targetFile = new File(targetPath + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-1));
        	    }
        	    else {
        		    targetFile = new File(targetPath + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-2));
        	    }
              
        	    if (file.exists()) {
        		    // Same stacked "SG_" names as the copying variant.
        		    while (targetFile.exists()) {
    	      	        if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") || temp.endsWith(".mpeg") ||
        	               temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
        	                targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-1));
                        }
                        else {
    	        	        targetFile = new File(targetPath + secretgallery + arrStr[arrStr.length-1].substring(0,arrStr[arrStr.length-1].length()-2));
                        }
                        arrStr[arrStr.length-1] = secretgallery + arrStr[arrStr.length-1];
        		    }

        		    File thumbdirs = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath);
        		    if(!thumbdirs.exists()) {
	         	        thumbdirs.mkdirs();
        		    }
    	   
        		    // Videos, meaning any non-image per isMovieFile, get a micro thumbnail saved
        		    // under the hidden name in .thumbnails, where getThumbnailPath finds it later.
        		    if(isMovieFile(file.getName())) {
        			    File thumbtargetFile = new File(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath+
				    	targetFile.getName());

        			    try {
			                final Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),Long.parseLong(imageStrList.get(i).imageID),MediaStore.Video.Thumbnails.MICRO_KIND,null);
			                if(thumbnail != null) {
			    	            OutputStream outstream = new FileOutputStream(thumbtargetFile);
			    	            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outstream);
			    	            outstream.close();
			                }
        			    }
        			    catch(IOException e) {
			                e.printStackTrace();
        			    }
        		    }
        		    // The sidecar is written before the rename from the file's current path, so it
        		    // records where the file came from.
        		    try{
			            FileOutputStream out = new FileOutputStream(targetFile.getPath().substring(0, targetFile.getPath().lastIndexOf("/"))+thumbnailspath+targetFile.getName()+"sg");
			            byte[] bytes = file.getPath().getBytes();
			            out.write(bytes);
			            out.close();
        		    } 
        		    catch(IOException e) {
    			        e.printStackTrace();
        		    }
        		    // Moves the file to its shortened name inside targetPath.
        		    file.renameTo(targetFile);
        	    }
        	    hidecount = hidecount + 1;
                progressStatus(hidecount * 100/ sum);
    	    }
        }
        
        // Same closing step as the other workers.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if(sharedPref.getBoolean("safemediascan", false)) {
        	Intent mediascan;
        	mediascan = new Intent(this, mediascan.class);
        	startActivityForResult(mediascan,0);
        }
        else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Ascending case-insensitive order for path strings; each argument is cast to String, so it
     * fits only String lists. "/h/B.j" sorts after "/h/a.j".
     */
    public class SortIgnoreCase implements Comparator<Object> {
    	public int compare(Object o1, Object o2) {
    		String s1 = (String) o1;
    		String s2 = (String) o2;
    		return s1.toLowerCase().compareTo(s2.toLowerCase());
    	}
    }

    /**
     * Descending version: the operands are swapped.
     */
    public class ReverseSortIgnoreCase implements Comparator<Object> {
    	public int compare(Object o1, Object o2) {
    		String s1 = (String) o1;
    		String s2 = (String) o2;
    		return s2.toLowerCase().compareTo(s1.toLowerCase());
    	}
    }

    /**
     * Orders imageStr pairs by path, ignoring case, so each ID moves with its path.
     */
    public class SortImageStrIgnoreCase implements Comparator<imageStr> {
    	public int compare(imageStr o1, imageStr o2) {
    		String s1 = o1.imageData;
    		String s2 = o2.imageData;
    		return s1.toLowerCase().compareTo(s2.toLowerCase());
    	}
    }

    /**
     * Descending version for imageStr pairs.
     */
    public class ReverseSortImageStrIgnoreCase implements Comparator<imageStr> {
    	public int compare(imageStr o1, imageStr o2) {
    		String s1 = o1.imageData;
    		String s2 = o2.imageData;
    		return s2.toLowerCase().compareTo(s1.toLowerCase());
    	}
    }

    /**
     * Maps a file's EXIF orientation tag to degrees: 90, 180 or 270 for the three rotate values
     * and 0 for normal, flipped, missing or unreadable data.
     */
    public int get_rotate_degree(String filename) {
		int exifOrientation;
		int exifDegree = 0;
		ExifInterface exif = null;
		// An unreadable file gives 0 instead of an exception.
		try {
			exif = new ExifInterface(filename);
		} catch (IOException e) {
		    exif = null;
		}
		if(exif == null) {
			return 0;
		}
        // A missing tag defaults to normal, which maps to 0.
        exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        if (exifOrientation != -1) {
           switch(exifOrientation) {
              case ExifInterface.ORIENTATION_ROTATE_90:
                 exifDegree = 90;
                 break;
              case ExifInterface.ORIENTATION_ROTATE_180:
                 exifDegree = 180;
                 break;
              case ExifInterface.ORIENTATION_ROTATE_270:
                 exifDegree = 270;
                 break;
           }
        }

        return exifDegree;
    }

    /**
     * Returns src rotated by degree, or src itself when degree is 0, src is null or memory runs
     * out. When a new bitmap is made the old one is recycled, so callers must use only the
     * returned bitmap.
     */
    public static Bitmap rotate(Bitmap src, int degree) {
       if(degree != 0 && src != null) {
           // create new matrix object
           Matrix matrix = new Matrix();
           // setup rotation degree
           matrix.postRotate(degree);
           // new bitmap rotated using matrix
           try {
        	   Bitmap b = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        	   // createBitmap can hand back the same object; recycling it then would destroy the
        	   // result.
        	   if(src != b) {
        		   src.recycle();
        		   src = b;
        	   }
           }
           catch(OutOfMemoryError e) {
           }
       }
       return src;
    }

    /**
     * Child views of one grid cell, kept in the row's tag so recycled rows skip the view lookups.
     */
    static class ViewHolder {
    	TextView filename;
    	ImageView imageholder;
    	ImageView playholder;
    	CheckBox checkholder;
    	int id;
    }

    /**
     * Binds cells from the outer activity's lists: the path or ID picks the thumbnail, the name
     * without folder or extension is the caption, a play overlay marks videos and a checkbox
     * mirrors m_checkBoxList. The cell count comes from the outer count, not from the backing
     * array.
     */
    public class CustomGridAdapter extends ArrayAdapter {
        Activity context;
        private LayoutInflater mInflater;
        /**
         * One loader per adapter, so each rebuild of the grid gets a new one.
         */
        private final ImageDownloader imageDownloader = new ImageDownloader();
        int rotatedegree;

        public CustomGridAdapter(Activity context) {
            // idlist is the backing array; count has to equal its length.
            super(context, R.layout.gridlayout, gridpicture.this.idlist);
            this.context = context;
            mInflater = (LayoutInflater) gridpicture.this.getSystemService(
        		Context.LAYOUT_INFLATER_SERVICE);

            thumbnailsselection = new boolean[count];
            // The loader is prepared with the listing of the current mode: hidden file paths, or
            // path and ID pairs.
            if(hide) {
                imageDownloader.makeBitmap(hide, imagefile, count, hiddenfileList, null);        
            }
            else {
            	imageDownloader.makeStrBitmap(hide, imagefile, count, imageStrList);
            }
        }
        
        @Override
        public int getCount() {
        	return count;
        }

        @Override
        public Object getItem(int position) {
        	// Hands back the position itself, not the path.
        	return position;
        }

        @Override
        public long getItemId(int position) {
        	return position;
        }

        /**
         * Reuses a recycled row when one is given, then rebinds every field, since a recycled row
         * still shows the previous cell's overlay, check and caption.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            if (row == null) {
      	        row = mInflater.inflate(R.layout.gridlayout, null);
      	        holder = new ViewHolder();
      	        holder.imageholder = row.findViewById(R.id.categoryimage);
      	        holder.playholder = row.findViewById(R.id.categoryimageplay);
      	        holder.filename = row.findViewById(R.id.categorytext);
      	        holder.checkholder = row.findViewById(R.id.categorycheck);
                row.setTag(holder);
            } 
            else {
      	        holder = (ViewHolder) row.getTag();
            }
            String filename;

            // Hidden images are recognized by the same shortened extensions the tap handler uses;
            // every other cell gets the semi-transparent play overlay.
            if(hide) {
            	if(idlist[position].endsWith(".j") || idlist[position].endsWith(".jp") || idlist[position].endsWith(".g") || idlist[position].endsWith(".p") || idlist[position].endsWith(".b") ||
            	   idlist[position].endsWith(".J") || idlist[position].endsWith(".JP") || idlist[position].endsWith(".G") || idlist[position].endsWith(".P") || idlist[position].endsWith(".B")) {
            		holder.playholder.setVisibility(View.GONE);
            	}
            	else {
        	        holder.playholder.setVisibility(View.VISIBLE);
        	        // Alpha 160 on the 0 to 255 scale.
        	        holder.playholder.setAlpha(160);
                    holder.playholder.setImageResource(R.drawable.play);
            	}
                holder.imageholder.setBackgroundResource(R.drawable.image_border);
             
                // The caption is the text between the last slash and the last dot, so "/sd/h/a.j"
                // gives "a"; a name with no dot after its last slash makes substring throw.
                filename = idlist[position].substring(idlist[position].lastIndexOf("/")+1, idlist[position].lastIndexOf("."));
                // Hidden cells load by file path, normal cells by media ID.
                imageDownloader.download(hide, position, idlist[position], holder.imageholder, getApplicationContext());
       	    } 
            else {
       	    	if(isMovieFile(imageStrList.get(position).imageData)) {
       	    		holder.playholder.setVisibility(View.VISIBLE);
       	    		holder.playholder.setAlpha(160);
       	    		holder.playholder.setImageResource(R.drawable.play);
       	    	}
       	    	else {
       	    		holder.playholder.setVisibility(View.GONE);
       	    	}
       	    	String temp = imageStrList.get(position).imageData;
                filename = temp.substring(temp.lastIndexOf("/")+1, temp.lastIndexOf("."));
                imageDownloader.download(hide, position, imageStrList.get(position).imageID, holder.imageholder, getApplicationContext());
            }
            
            holder.imageholder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The checkbox id holds the cell index so the listener can find its flag; rebinding a
            // recycled row updates it.
            holder.checkholder.setId(position);
            // A click flips both the flag at that index and the box.
            holder.checkholder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    int id = cb.getId();
                    if (m_checkBoxList.get(id) == true) {
                        cb.setChecked(false);
                        m_checkBoxList.set(id, false);
                    } 
                    else {
                        cb.setChecked(true);
                        m_checkBoxList.set(id, true);
                    }
                }
            });
            // The box is set from the flag on every bind, since rows are recycled between cells.
            holder.checkholder.setChecked(m_checkBoxList.get(position));
            holder.id = position;
            // Kept non-focusable so the cell itself still receives item clicks.
            holder.checkholder.setFocusable(false);
            
            // Boxes are shown only in selection mode.
            if(checkselected) {
		        holder.checkholder.setVisibility(View.GONE);
            }
            else {
            	holder.checkholder.setVisibility(View.VISIBLE);
            }

            holder.filename.setText(filename);
            return row;
        }

        @Override
        public void setNotifyOnChange(boolean notifyOnChange) {
        	super.setNotifyOnChange(notifyOnChange);
        
            LayoutInflater inflater = context.getLayoutInflater();
            View row = inflater.inflate(R.layout.gridlayout, null);
            CheckBox check2 = row.findViewById(R.id.categorycheck);
                 
	        if(checkselected) {
		        check2.setVisibility(View.GONE);
            }
            else {
	        	check2.setVisibility(View.VISIBLE);
            }
        }
    }
}
