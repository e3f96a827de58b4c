/*
 * Hides media files that another app shares with this activity by moving them into a hidden folder
 * tree, recording each one's original path beside it. onCreate resolves the shared content URIs to
 * file paths, chooses a storage root from where the first file lives, matches videos to MediaStore
 * IDs and shows a dialog with the target folder and the files. A folder picker updates the shared
 * fields targetPath, passex and allsame, which onClick reads to choose between an in-place rename
 * (hideFile) and a copy-then-delete across cards (hideFileDifferentSD), run on a worker thread.
 * Both end by starting a media rescan and finishing.
 */
package com.zalritra.secretgallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * One instance serves as the click listener for both dialog buttons, so onClick tells them apart
 * by comparing the view against btnCopy and btnFolder.
 */
public class GalleryOrg extends Activity implements OnClickListener{

	
	Button btnFolder;
	Button btnCopy;
	Button btnMove;
	TextView hidePath;
	EditText pathName;
	/**
	 * Created while the activity is built on the main thread, so the worker threads started in
	 * onClick post their UI work back through it.
	 */
	Handler handler = new Handler();
	/**
	 * Progress runs on a 0 to 100 scale; the hide methods compute percentages against it.
	 */
	protected static final int MAX_PROGRESS = 100;
	protected static final int DIALOG_PROGRESS = 1;
	ProgressDialog mProgressDialog = null;
	int Filecount;
	/**
	 * Relative to the primary external storage root; the default hidden folder and its subfolders
	 * live here.
	 */
	String regfilepath = "/data/com.zalritra.secretgallery/";
	/**
	 * Kept as is only when onCreate finds no removable card; otherwise it is rebuilt from the
	 * first shared path or the detected card root, always ending in a slash.
	 */
	String externalregfilepath = "/external_sd/data/com.zalritra.secretgallery/";
	/**
	 * Each folder holding hidden files gets this subfolder for video thumbnails and the "sg"
	 * sidecar files that store original paths.
	 */
	String thumbnailspath = "/.thumbnails/";
	String regfilename = "settingpath";
	/**
	 * Folder the files go into, always with a trailing slash, because file names are appended to
	 * it directly.
	 */
	String targetPath = "";
	/**
	 * True when the first shared file is judged to be on a removable card; the folder picker
	 * compares each folder's card with this.
	 */
	boolean external = false; 
	/**
	 * True when the chosen target folder is on the same storage as the shared files; onClick falls
	 * back to the copying path when this is false and crossoverhide is on.
	 */
	boolean passex = false;
	boolean ex_unpair = false; 
	/**
	 * Absolute paths of the shared files, filled only in onCreate; every later step walks this
	 * list in order.
	 */
	ArrayList<String> FilePath;
	ArrayList<String> TargetFilePath;
	ArrayList<String> hiddenfolderList;
	ArrayList<String> hiddenfolderPathList;
	/**
	 * Parallel with MovieName: entry j of both lists belongs to the same MediaStore video row.
	 */
	ArrayList<Long> MovieId;
	ArrayList<String> MovieName;
	/**
	 * Five slots of recent folder names, read and rewritten by copyFile.
	 */
	private ArrayList<String> pathsetting;
	protected static final int CUSTOM_DIALOG = 0;
	boolean allsame = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FilePath = new ArrayList<String>();
        hiddenfolderList = new ArrayList<String>();
        hiddenfolderPathList = new ArrayList<String>();
        MovieId = new ArrayList<Long>();
        MovieName = new ArrayList<String>();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Both preferences are written only when missing, so a value the user already chose is
        // kept and later reads find a stored entry.
        if(!sharedPref.contains("crossoverhide")) {
        	Editor editor = sharedPref.edit();
        	editor.putBoolean("crossoverhide", false);
        	editor.commit();
        }
        if(!sharedPref.contains("safemediascan")) {
        	Editor editor = sharedPref.edit();
        	editor.putBoolean("safemediascan", false);
        	editor.commit();
        }
        
		Filecount = 0;

		
		Intent intent = getIntent();
		
		// A multi-item share carries a list of URIs under EXTRA_STREAM; each is resolved the same
		// way as the single-item case below.
		if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
            	
            	ArrayList<Uri> arrayUri = extras.getParcelableArrayList(Intent.EXTRA_STREAM);

            	for (int i=0; i<arrayUri.size(); i++) {
                	Uri uri = arrayUri.get(i);
                    String scheme = uri.getScheme();
                	// Only content URIs are resolved; a file or other scheme is skipped without a
                	// message and does not count toward Filecount.
                	if (scheme.equals("content")) {
        	        	ContentResolver cr = getContentResolver();
                    	// A null projection asks the provider for all its columns, and the DATA
                    	// column is then looked up by name.
                    	Cursor cursor = cr.query(uri, null, null, null, null); 
                    	if ((cursor != null) && cursor.moveToFirst()) {
                            // A provider without a DATA column gives no path, like a null DATA.
                            int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            String filePath = dataCol < 0 ? null : cursor.getString(dataCol);
                            // Paths that resolve into the app's own data directory are dropped, so
                            // only outside files enter the hide list.
                            if (filePath != null && !isInsideAppData(filePath)) {
                                FilePath.add(filePath);
                                Filecount++;
                            }
                    	}
                    	if (cursor != null) cursor.close();
                    }
                }
            }		 
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
            	Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                String scheme = uri.getScheme();
            	if (scheme.equals("content")) {
    	        	ContentResolver cr = getContentResolver();
                	Cursor cursor = cr.query(uri, null, null, null, null); 
                	if ((cursor != null) && cursor.moveToFirst()) {
                        int dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        String filePath = dataCol < 0 ? null : cursor.getString(dataCol);
                        if (filePath != null && !isInsideAppData(filePath)) {
                            FilePath.add(filePath);
                            Filecount++;
                        }
                	}
                	if (cursor != null) cursor.close();
                }
            	}
        }
		// Nothing usable was shared, so there is nothing to hide.
		if(FilePath.isEmpty()) {
			finish();
			return;
		}
		// The card is chosen from the first shared path only, and the whole batch is treated as
		// living on it. The offset is the marker's length plus one, which keeps the slash after
		// it. For example, "/storage/extSdCard/DCIM/a.jpg" gives
		// "/storage/extSdCard/data/com.zalritra.secretgallery/".
		if(FilePath.get(0).contains("extSdCard")) {
         	external = true;
         	externalregfilepath = FilePath.get(0).substring(0, FilePath.get(0).indexOf("extSdCard") + 10) + 
         			"data/com.zalritra.secretgallery/";
        } else if(FilePath.get(0).contains("external_sd")) {
         	external = true;
         	externalregfilepath = FilePath.get(0).substring(0, FilePath.get(0).indexOf("external_sd") + 12) + 
         			"data/com.zalritra.secretgallery/";
        } else if(FilePath.get(0).contains("_ExternalSD")) {
         	external = true;
         	externalregfilepath = FilePath.get(0).substring(0, FilePath.get(0).indexOf("_ExternalSD") + 12) + 
         			"data/com.zalritra.secretgallery/";
         } else if(FilePath.get(0).contains("storage/sdcard1")) {
         	external = true;
             	externalregfilepath = FilePath.get(0).substring(0, FilePath.get(0).indexOf("storage/sdcard1") + 16) + 
             			"data/com.zalritra.secretgallery/";
         } else {
         	String externalStr = getMicroSDCardDirectory();
         	external = false;
         	if(externalStr != null) {
             	if(FilePath.get(0).contains(externalStr)) {
             		external= true;
             	}
             	externalregfilepath = getMicroSDCardDirectory() + "/data/com.zalritra.secretgallery/";
             }
         }
	
	// Only the row ID (for thumbnail lookup) and the file path (for matching) are needed.
	String[] proj = { 
		    MediaStore.Video.Media._ID, 
		    MediaStore.Video.Media.DATA 
		}; 
	
	
	Cursor imageCursor = null;
	try {
		// An exception here leaves the cursor null, so no video is matched and no thumbnails are
		// written later.
		imageCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj , "",null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	// Rows are walked from last to first. Each row whose path equals a shared path adds one name
	// and one ID, and the break stops after the first equal path, so the two lists stay the same
	// length.
	if (imageCursor != null && imageCursor.moveToLast()){ 
		final int imageIDCol = imageCursor.getColumnIndex(MediaStore.Video.Media._ID); 
		final int imageDataCol = imageCursor.getColumnIndex(MediaStore.Video.Media.DATA); 
	    do { 
	    	Long imageLong; 
	        String imageData; 
	        imageLong = imageCursor.getLong(imageIDCol); 
	        imageData = imageCursor.getString(imageDataCol); 
	        
	        for(int i=0; i < FilePath.size(); i++) {
	        	if(imageData.equals(FilePath.get(i))) {
	        		// Keeps only the part after the last slash, for example "/DCIM/v.mp4" becomes
	        		// "v.mp4", which is what File.getName gives for the same path in the hide
	        		// methods.
	        		MovieName.add(imageData.substring(imageData.lastIndexOf("/") + 1));
	        		MovieId.add(imageLong);
	        		break;
	        	}
	        }
	    } while (imageCursor.moveToPrevious()); 
	} 
	if (imageCursor != null) imageCursor.close(); 

		Dialog dialog = new Dialog(GalleryOrg.this);
		dialog.setContentView(R.layout.galleryout);
		dialog.setTitle("Secret Gallery "+getString(R.string.hidefile));
		hidePath =dialog.findViewById(R.id.galpath);
		btnFolder = dialog.findViewById(R.id.galselectfolder);
		btnFolder.setOnClickListener(this);
		btnCopy = dialog.findViewById(R.id.galfolder);
		btnCopy.setOnClickListener(this);
		TextView filelist =dialog.findViewById(R.id.galinformation);

		// The default target sits on the same storage as the first file, so both flags start true
		// and the rename path is used unless the user picks another folder.
		if(external) {
			targetPath = externalregfilepath;
			hidePath.setText(getString(R.string.default_folder)+"(External SD)");
			passex = true;
			allsame = true;		
		} else {
			targetPath = Environment.getExternalStorageDirectory() + regfilepath;
			hidePath.setText(getString(R.string.default_folder));
			passex = true;
			allsame = true;
		}
		
		String message = "";
		for(int i=0; i < FilePath.size(); i++){
			message = message + FilePath.get(i);
			message = message+"\n";
			// Shows at most seven paths. After the seventh, when more remain, their count is size
			// minus 7; for example, 10 files show seven lines and "...3".
			if(i>5 && FilePath.size()>7){
				message = message+"                   ..."+Integer.toString(FilePath.size()-7)+" "+getString(R.string.moreitems)+"\n";
				break;
			}
		}
		filelist.setText(message);
		 dialog.setOnCancelListener(new OnCancelListener() {
		 	@Override
      public void onCancel(DialogInterface arg0) {
		    finish();
		}
		 });
		 dialog.show();
	}

	@Override
	public void onClick(View v) {
		
		if(v == btnCopy){
			// The first showDialog call runs onCreateDialog, which assigns mProgressDialog, so it
			// is non-null on the next line.
			showDialog(DIALOG_PROGRESS);
			
			mProgressDialog.setProgress(0);
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 
			// Copying is chosen only when crossoverhide is on and the target is not on the file's
			// storage; in every other case files are renamed.
			if(sharedPref.getBoolean("crossoverhide", false) && !(allsame && passex)) {
				  // File work runs off the main thread; only the dismissal goes through the
				  // handler to the main thread. An exception skips that post and is only printed.
				  new Thread() {
	                    public void run() {
	                    		try {
	                    			hideFileDifferentSD();
	                    			mProgressDialog.setProgress(MAX_PROGRESS);
	                    			handler.post(new Runnable() {
	                    				public void run() {
		                    		        dismissDialog(DIALOG_PROGRESS);
		                        			mProgressDialog.dismiss();
	                    				}
	                    			});
	                    		}catch (Exception e) {
	                    			e.printStackTrace();
	                    		}
	                    }
	            }.start();
			} else {
				new Thread() {
                    public void run() {
                    		try {
                    			hideFile();
                    			mProgressDialog.setProgress(MAX_PROGRESS);
                    			handler.post(new Runnable() {
                    				public void run() {
	                        	        dismissDialog(DIALOG_PROGRESS);
	                					mProgressDialog.dismiss();
                    				}
                    			});
                    		}catch (Exception e) {
                    			e.printStackTrace();
                    		}
                    }
	             }.start();
			}
		} else if(v == btnFolder){

			// Builds two index-aligned lists: display labels and folder paths. Labels for the
			// removable card end in "(External SD)", and the selection handler relies on that
			// suffix to decide which card a folder is on.
			AlertDialog.Builder builder = new AlertDialog.Builder(GalleryOrg.this);
	
			builder.setTitle(getString(R.string.select_hide));
			
	
			// The lists are fields reused on every open, so they are emptied first.
			hiddenfolderList.clear();
			hiddenfolderPathList.clear();
			
			// Folders on the file's own card come first; folders on the other storage are listed
			// only when crossoverhide is on.
			if(external) {
				hiddenfolderList.add(getString(R.string.default_folder)+"(External SD)");
				hiddenfolderPathList.add(externalregfilepath);
		    	
				// listFiles gives null when the folder is missing or unreadable; the default entry
				// added above then stays as the only card entry.
				File exsd_listFiles[] = new File(externalregfilepath).listFiles();;
				if (exsd_listFiles == null) {
					// no external SD Card
				} else {
					for (File file : exsd_listFiles)
					{
						if( file.isDirectory() )
				       	{
				    		// The thumbnails folder holds sidecars and thumbnails, not hidden
				    		// files, so it is never offered as a target.
				    		if(file.getName().equals(".thumbnails")) {
				    			continue; 
				    		}
				    		hiddenfolderList.add(file.getName()+"(External SD)");
				    		hiddenfolderPathList.add(externalregfilepath + file.getName() + "/");
				       	}
					}
				}
				
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				if(sharedPref.getBoolean("crossoverhide", false)) {
					File sd_listFiles[] = new File(Environment.getExternalStorageDirectory()+ regfilepath).listFiles();;
					if (sd_listFiles == null) {
						// no Internal SD Card
						
					} else {
						// Unlike the removable card default, the internal default is offered here
						// only if its folder could be listed.
						hiddenfolderList.add(getString(R.string.default_folder));
						hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+ regfilepath);
						for (File file : sd_listFiles)
						{
							if( file.isDirectory() )
					       	{
					    		if(file.getName().equals(".thumbnails")) {
					    			continue; 
					    		}
					    		hiddenfolderList.add(file.getName());
					    		hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+ regfilepath + file.getName() + "/");
					       	}
						}
					}
				}
			} else {
				hiddenfolderList.add(getString(R.string.default_folder));
				hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+ regfilepath);
				File sd_listFiles[] = new File(Environment.getExternalStorageDirectory()+ regfilepath).listFiles();
				if (sd_listFiles == null) {
				} else {
					for (File file : sd_listFiles)
					{
						if( file.isDirectory() )
				       	{
				    		if(file.getName().equals(".thumbnails")) {
				    			continue; 
				    		}
				    		hiddenfolderList.add(file.getName());
				    		hiddenfolderPathList.add(Environment.getExternalStorageDirectory()+ regfilepath + file.getName() + "/");
				       	}
					}
				}
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				if(sharedPref.getBoolean("crossoverhide", false)) {
					File exsd_listFiles[] = new File(externalregfilepath).listFiles();
					if (exsd_listFiles == null) {
						// no external SD Card
						
					} else {
						hiddenfolderList.add(getString(R.string.default_folder)+"(External SD)");
						hiddenfolderPathList.add(externalregfilepath);
				    	
						for (File file : exsd_listFiles)
						{
							if( file.isDirectory() )
					       	{
					    		if(file.getName().equals(".thumbnails")) {
					    			continue; 
					    		}
					    		hiddenfolderList.add(file.getName()+"(External SD)");
					    		hiddenfolderPathList.add(externalregfilepath + file.getName() + "/");
					       	}
						}
					}
				}
			}
			
			
			// The last label has no matching path entry, so picking it means "create a folder"
			// rather than an index into hiddenfolderPathList.
			hiddenfolderList.add(getString(R.string.hide_newfolder));
			
		    final String[] fixitems = hiddenfolderList.toArray(new String[hiddenfolderList.size()]);
			
			builder.setItems(fixitems, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	// Every index below the last maps to hiddenfolderPathList at the same
			    	// position.
			    	if(item < fixitems.length - 1) {
			   			// passex becomes true when the chosen folder's card, read from its label
			   			// suffix, matches the card of the shared files.
			   			if(external) {
			   				if(hiddenfolderList.get(item).contains("(External SD)")){
			   					passex = true;
			   				} else {
			   					passex = false;
			   				}
			   			} else {
			   				if(hiddenfolderList.get(item).contains("(External SD)")){
			   					passex = false;
			   				} else {
			   					passex = true;
			   				}
			   			}
			    		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						// With crossoverhide any folder is accepted; without it only a folder on
						// the same card is, and otherwise a toast is shown and targetPath stays as
						// it was.
						if(sharedPref.getBoolean("crossoverhide", false)) {
							targetPath = hiddenfolderPathList.get(item);
							hidePath.setText(hiddenfolderList.get(item));
						} else {
				    		
				    		//check the selected folder is on the same SD card as the files
				    		if(external) {
				    			if(hiddenfolderList.get(item).contains("(External SD)")){
				    				passex = true;
				    			} else {
				    				passex = false;
				        			Toast.makeText(GalleryOrg.this, getString(R.string.select_external_sd), 100).show();
				    			}
				    		} else {
				    			if(hiddenfolderList.get(item).contains("(External SD)")){
				    				passex = false;
				        			Toast.makeText(GalleryOrg.this, getString(R.string.select_internal_sd), 100).show();
				    			} else {
				    				passex = true;
				    			}
				    		}
				    		
				    		if(passex == true){
				    			targetPath = hiddenfolderPathList.get(item);
				    			hidePath.setText(hiddenfolderList.get(item));
				    		}
						}
			    	} else {
						// A card choice is offered only when crossoverhide is on and the removable
						// card's folder can be listed; otherwise the new folder goes on the files'
						// own storage.
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); 
						File exlistFiles[] = new File(externalregfilepath).listFiles();
						if(sharedPref.getBoolean("crossoverhide", false) && exlistFiles != null) {
							final String[] newfoldertargetitems = {getString(R.string.internalsd), getString(R.string.externalsd)};
							new AlertDialog.Builder(GalleryOrg.this)
								.setTitle(getString(R.string.selectsdcard))
								.setSingleChoiceItems(newfoldertargetitems, -1, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										boolean target_external;
										// Item 0 is internal storage, item 1 the removable card,
										// matching the order of newfoldertargetitems.
										if(which == 0) {
											target_external = false;
										} else {
											target_external = true;
										}
										dialog.dismiss();

										
										final Dialog folderdialog = new Dialog(GalleryOrg.this);
										folderdialog.setContentView(R.layout.newfolder);
										folderdialog.setTitle(getString(R.string.hide_newfolder));
										final EditText foldername =folderdialog.findViewById(R.id.newfolder);
										final Button folderok = folderdialog.findViewById(R.id.newfolderok);
										folderok.setOnClickListener( new OnClickListener(){
											@Override
											public void onClick(View v) {
												// The typed name is appended directly to the root,
												// so an empty name targets the root itself; an
												// existing folder is reused without a toast.
												File dirs;
												if(target_external) {
													dirs = new File(externalregfilepath+foldername.getText().toString());
												} else {
													dirs = new File(Environment.getExternalStorageDirectory(), regfilepath+foldername.getText().toString());
												}
												
												if (!dirs.exists()) {
													if (dirs.mkdirs()){
														Toast.makeText(GalleryOrg.this, getString(R.string.folder_success), 10).show();
													}else{
														Toast.makeText(GalleryOrg.this, getString(R.string.folder_fail), 10).show();
													}
												}
												
												folderdialog.dismiss();
		
												// passex is set by comparing the chosen card with
												// the card of the shared files, so the copying path
												// is used when they differ.
												if(target_external) {
													targetPath = externalregfilepath + foldername.getText().toString()+"/" ;
													hidePath.setText(foldername.getText().toString()+"(External SD)");
													if(external){
														passex = true;
													} else {
														passex= false;
													}
												} else {
													targetPath = Environment.getExternalStorageDirectory()+ regfilepath + foldername.getText().toString()+"/" ;
													hidePath.setText(foldername.getText().toString());
													if(external){
														passex = false;
													} else {
														passex = true;
													}
												}
											}
										});
										Button foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
										foldercancel.setOnClickListener( new OnClickListener(){
											@Override
											public void onClick(View v) {
												folderdialog.dismiss();
											}
										});
										folderdialog.show();
					
									}
								})
								.create().show();
						} else {		
							// Without a card choice the folder is created on the same storage as
							// the files, which is why both flags are set true below.
							final Dialog folderdialog = new Dialog(GalleryOrg.this);
							folderdialog.setContentView(R.layout.newfolder);
							folderdialog.setTitle(getString(R.string.hide_newfolder));
							final EditText foldername =folderdialog.findViewById(R.id.newfolder);
							final Button folderok = folderdialog.findViewById(R.id.newfolderok);
							folderok.setOnClickListener( new OnClickListener(){
								@Override
								public void onClick(View v) {
									File dirs;
									if(external) {
										dirs = new File(externalregfilepath+foldername.getText().toString());
									} else {
										dirs = new File(Environment.getExternalStorageDirectory(), regfilepath+foldername.getText().toString());
									}
									
									if (!dirs.exists()) {
										if (dirs.mkdirs()){
											Toast.makeText(GalleryOrg.this, getString(R.string.folder_success), 10).show();
										}else{
											Toast.makeText(GalleryOrg.this, getString(R.string.folder_fail), 10).show();
										}
									}
									
									folderdialog.dismiss();
	
									allsame = true;
									passex = true;
									
									if(external) {
										targetPath = externalregfilepath + foldername.getText().toString()+"/" ;
									} else {
										targetPath = Environment.getExternalStorageDirectory()+ regfilepath + foldername.getText().toString()+"/" ;
									}
									hidePath.setText(foldername.getText().toString());
								}
							});
							Button foldercancel = folderdialog.findViewById(R.id.newfoldercancel);
							foldercancel.setOnClickListener( new OnClickListener(){
								@Override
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
	}

	@Override
	public Dialog onCreateDialog(int id) {

	    switch(id)
	    {
	    case DIALOG_PROGRESS:
	        mProgressDialog = new ProgressDialog(GalleryOrg.this);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    mProgressDialog.setMessage(getString(R.string.hide_proc));
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setMax(MAX_PROGRESS);
	        return mProgressDialog;

	    default:
	        return null;
	    }
	}
	
	/**
	 * Called from the worker threads with a percentage from 0 to MAX_PROGRESS.
	 */
	public void progressStatus(int total) {
		mProgressDialog.setProgress(total); 
	}
	
	/**
	 * Stores the typed folder name in the five slots, then copies every shared file into
	 * DCIM/Camera/<name>/ and asks for a media rescan.
	 */
	private void copyFile() throws IOException { 
		//Save the folder name into the SG Path Setting File
		boolean findMatch = false;
		// The first empty slot takes the name and the file is rewritten; a slot already holding
		// the name ends the search with no write.
		for(int i=0; i <5; i++) {
			if(pathsetting.get(i).equals("")){
				pathsetting.set(i, pathName.getText().toString());
				findMatch = true;
				try {
					FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + regfilepath + regfilename);	
					byte[] b = (pathsetting.get(0)+"\n"+pathsetting.get(1)+"\n"+pathsetting.get(2)+"\n"+pathsetting.get(3)+"\n"+pathsetting.get(4)+"\n").getBytes();
					out.write(b); 
					out.close(); 
				}catch (IOException e) {
					Toast.makeText(GalleryOrg.this, getString(R.string.file_write_fail), 10).show();
				}
				break;
			} else if(pathsetting.get(i).equals(pathName.getText().toString())){
				findMatch = true;
				break;
			}
		}
		// All five slots were full with other names: the oldest is dropped and the new name
		// appended, keeping five entries; for example [a,b,c,d,e] plus "f" gives [b,c,d,e,f].
		if(findMatch == false) {
			pathsetting.remove(0);
			pathsetting.add(pathName.getText().toString());
			try {
				FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory() + regfilepath + regfilename);	
				// Written as five lines, each ending in a newline, in slot order.
				byte[] b = (pathsetting.get(0)+"\n"+pathsetting.get(1)+"\n"+pathsetting.get(2)+"\n"+pathsetting.get(3)+"\n"+pathsetting.get(4)+"\n").getBytes();
				out.write(b); 
				out.close(); 
			}catch (IOException e) {
				Toast.makeText(GalleryOrg.this, getString(R.string.file_write_fail), 10).show();
			}
		}
		
		byte[] buffer = new byte[1024]; 
		for(int i=0; i <FilePath.size(); i++) {
			File file = new File(FilePath.get(i)); 
			String[] arrStr = FilePath.get(i).split("/");
			File targetFile = new File(Environment.getExternalStorageDirectory(), "/DCIM/Camera/"+pathName.getText().toString()+"/"+arrStr[arrStr.length -1]); 
			// A file already at its target path is skipped rather than copied onto itself.
			if (targetFile.getPath().equals(file.getPath())) { 
				continue;
			}
			OutputStream outputStream = new FileOutputStream(targetFile); 
			InputStream inputStream = new FileInputStream(file); 
				while (true) { 
				int length = inputStream.read(buffer); 
				if (length <= 0) 
					break; 
				outputStream.write(buffer, 0, length); 
				} 
			// Integer percentage by file index, so three files report 0, 33 and 66.
			progressStatus(i * 100 / FilePath.size());
			outputStream.flush(); 
			outputStream.close(); 
			inputStream.close(); 
		}
		// A MEDIA_MOUNTED broadcast for the storage root asks the media scanner to rescan it.
		final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
		sendBroadcast(intent);
		finish();
	} 
	
	/**
	 * Returns true when the path is the app's data directory or inside it.
	 */
	private boolean isInsideAppData(String path) {
		try {
			// Canonical paths resolve ".." and symbolic links, so a path that only reaches the
			// data directory through such steps still matches.
			String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			// The separator is appended so a sibling whose name merely starts with the same text,
			// such as "pkgX" next to "pkg", does not match.
			return canonical.equals(base) || canonical.startsWith(base + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved is treated as inside and so is dropped by the caller.
			return true;
		}
	}

	/**
	 * Anything not ending in one of the five image extensions, compared in lower case, counts as a
	 * movie; for example "a.txt" returns true.
	 */
	private boolean isMovieFile(String filename) {
		boolean isMovie = true;
		filename = filename.toLowerCase();
		if(filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png") 
				|| filename.endsWith(".gif") || filename.endsWith(".bmp") ) {
			isMovie = false;
		}
		return isMovie;
	}
	/**
	 * Renames each shared file into targetPath under a shortened name, writing a thumbnail for
	 * matched videos and an "sg" sidecar holding the original path, then triggers a media rescan.
	 */
	private void hideFile() { 
		String secretgallery = "SG_";
		for(int i=0; i <FilePath.size(); i++) {
            File file = new File(FilePath.get(i)); 
            String[] arrStr = FilePath.get(i).split("/");
            File targetFile = null;
  		  //check dir exist or not
  		  File dirs; 
  		  // Created on each pass if missing, so a target folder removed during the batch is made
  		  // again.
  		  dirs = new File(targetPath);

  		  if (!dirs.exists()) {
  		      dirs.mkdirs();
  		  }
  		  
  		  String temp =  file.getName().toLowerCase();

	      // Names with one of these seven video extensions lose their last character, all others
	      // their last two; for example "clip.mkv" becomes "clip.mk" and "photo.jpg" becomes
	      // "photo.j".
	      if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") 
	       || temp.endsWith(".mpeg") || temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
	       	targetFile = new File(targetPath+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 1));
	       } else {
	       	targetFile = new File(targetPath+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 2));
	       }
  		  // A source that no longer exists is skipped, though progress still advances for it.
  		  if (file.exists()) { 
  		   
	       // On a name clash the "SG_" prefix is added, once more for each name that is taken too.
	       while(targetFile.exists()) {
	       	temp =  file.getName().toLowerCase();
	           if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") 
	           || temp.endsWith(".mpeg") || temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
	           	targetFile = new File(targetPath+secretgallery+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 1));
	           } else {
	           	targetFile = new File(targetPath+secretgallery+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 2));
	           }
	           // The stored name grows by one prefix per pass, so "a.j", then "SG_a.j", then
	           // "SG_SG_a.j" are tried until a free one is found.
	           arrStr[arrStr.length -1] = secretgallery + arrStr[arrStr.length -1];
	       } 
	       // Cutting at the last slash gives the target folder without its trailing slash;
	       // thumbnailspath supplies the slashes around ".thumbnails".
	       File thumbdirs = new File((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath);
	       if (!thumbdirs.exists()) {
	       		thumbdirs.mkdirs();
	       }
	       
   		   if(isMovieFile(file.getName())){
		                		   // Matching is by bare file name, so two shared videos with the
		                		   // same name take the ID of the first match.
		                		   for(int j=0; j < MovieName.size(); j++) {
		                			   if(file.getName().equals(MovieName.get(j))){
				                				File thumbtargetFile = new File((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath + targetFile.getName());
				                				OutputStream outstream;
				               					try {
				               						// A micro-sized video thumbnail is saved as JPEG at
				               						// quality 75 under exactly the hidden file's name; a
				               						// null bitmap writes nothing.
				               						Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), MovieId.get(j).longValue(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
				               						if(thumbnail != null) {
					               						outstream= new FileOutputStream(thumbtargetFile);
					               						thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, outstream); 
					               						outstream.close(); 
				               						}
				               					} catch (IOException e) {
				               						e.printStackTrace();
				               					}
				               		   			break;
		                				}
		                			   }
		               }
		               try {
							// The sidecar is the hidden file's name plus "sg" and holds only the
							// original path's bytes, in the platform default charset, with no
							// newline.
							FileOutputStream out = new FileOutputStream((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath + targetFile.getName()+"sg");
							byte[] b = file.getPath().getBytes();
							out.write(b); 
							out.close(); 
		                 }catch (IOException e) {
		                	 e.printStackTrace();
		                 }
		                 // This is a rename, which File.renameTo can only do within one
		                 // filesystem. Targets on the other card go through hideFileDifferentSD,
		                 // which copies instead. A file that can't be renamed stays, without a sidecar.
		                 if(!file.renameTo(targetFile)) {
		                	 // Removing the sidecar keeps it from pointing at a file that was
		                	 // never moved; the toast is posted because this runs on the worker
		                	 // thread.
		                	 new File(targetFile.getParent() + thumbnailspath + targetFile.getName() + "sg").delete();
		                	 handler.post(new Runnable() {
		                		 public void run() {
		                			 Toast.makeText(GalleryOrg.this, getString(R.string.file_write_fail), 10).show();
		                		 }
		                	 });
		                 }
		              }
	      			
			 // Reports i*100/size after each file, so the last file shows (n-1)*100/n; onClick
			 // sets MAX_PROGRESS once the method returns.
			 progressStatus(i * 100 / FilePath.size());
  		  }	
		  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 
          // With safemediascan on, the mediascan activity is started and onActivityResult decides
          // whether to finish; otherwise a rescan broadcast is sent and the activity finishes with
          // RESULT_OK.
          if(sharedPref.getBoolean("safemediascan", false)) {
     	  	   Intent mediascan = new Intent(GalleryOrg.this, mediascan.class);
     	  	   startActivityForResult(mediascan, 0);
          } else {
        	  final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
    		  sendBroadcast(intent);
		  	  setResult(RESULT_OK, getIntent());
		  	  finish();
          }
	} 
	/**
	 * Same naming, thumbnail and sidecar steps as hideFile, but the bytes are copied and the
	 * source deleted afterwards, so it works between different filesystems.
	 */
	private void hideFileDifferentSD() throws IOException { 
		String secretgallery = "SG_";
		byte[] buffer = new byte[1024]; 
		for(int i=0; i <FilePath.size(); i++) {
            File file = new File(FilePath.get(i)); 
            String[] arrStr = FilePath.get(i).split("/");
            File targetFile = null;
  		  //check dir exist or not
  		  File dirs; 
  		  dirs = new File(targetPath);
  		  if (!dirs.exists()) {
  		      dirs.mkdirs();
  		  }
  		  String temp =  file.getName().toLowerCase();
	       if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") 
	           || temp.endsWith(".mpeg") || temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
	           targetFile = new File(targetPath+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 1));
	       } else {
	           targetFile = new File(targetPath+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 2));
	       }
  		  if (file.exists()) { 
	       while(targetFile.exists()) {
	       	temp =  file.getName().toLowerCase();
	           if(temp.endsWith(".avi") || temp.endsWith(".dat") || temp.endsWith(".mpg") 
	           || temp.endsWith(".mpeg") || temp.endsWith(".mov") || temp.endsWith(".mkv") || temp.endsWith(".dv") ) {
	           	targetFile = new File(targetPath+secretgallery+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 1));
	           } else {
	           	targetFile = new File(targetPath+secretgallery+(arrStr[arrStr.length -1]).substring(0, arrStr[arrStr.length -1].length() - 2));
	           }
	           arrStr[arrStr.length -1] = secretgallery + arrStr[arrStr.length -1];
	       } 
	       File thumbdirs = new File((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath);
	       if (!thumbdirs.exists()) {
	       		thumbdirs.mkdirs();
	       }
	       
   		   if(isMovieFile(file.getName())){
		                		   for(int j=0; j < MovieName.size(); j++) {
		                			   if(file.getName().equals(MovieName.get(j))){
		                				File thumbtargetFile = new File((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath + targetFile.getName());
		                				OutputStream outstream;
		                					try {
		                						Bitmap thumbnail = MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(), MovieId.get(j).longValue(), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		                						if(thumbnail != null) {
		                							outstream= new FileOutputStream(thumbtargetFile);
		                							thumbnail.compress(Bitmap.CompressFormat.JPEG, 75, outstream); 
		                							outstream.close(); 
		                						}
		                					} catch (IOException e) {
		                						e.printStackTrace();
		                					}
		                					break;
		                				}
		                			   }
		               }
				try {
					FileOutputStream out = new FileOutputStream((targetFile.getPath()).substring(0, targetFile.getPath().lastIndexOf("/")) + thumbnailspath + targetFile.getName()+"sg");
					byte[] b = file.getPath().getBytes();
					out.write(b); 
					out.close(); 
		        }catch (IOException e) {
		        	 e.printStackTrace();
		        }
	        // A read or write IOException leaves this method, ending the batch with the current
	        // source still in place.
	        OutputStream outputStream = new FileOutputStream(targetFile); 
			InputStream inputStream = new FileInputStream(file); 
			int totallength = 0;
            while (true) { 
            	int length = inputStream.read(buffer); 
                if (length <= 0) 
                	break;
                outputStream.write(buffer, 0, length); 
                totallength += length;
                // Adds the current file's fraction of one file's share: with three files each
                // share is 100/3 = 33, so halfway through the second file gives 33 + (int)(0.5*33)
                // = 49.
                progressStatus((i * 100 / FilePath.size()) + (int)((float)totallength/file.length() * (100/FilePath.size())));
	        } 
	        outputStream.close(); 
	        inputStream.close(); 
	        // The source is deleted only when the target file exists after the copy.
	        if(targetFile.exists()) {
	        	file.delete(); 
	        }
  		  }	
  		  // After each file the bar moves to the file's end, for example 66 after the second of
  		  // three.
  		  progressStatus((i+1) * 100 / FilePath.size());
		} 
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()); 
		if(sharedPref.getBoolean("safemediascan", false)) {
			Intent mediascan = new Intent(GalleryOrg.this, mediascan.class);
			startActivityForResult(mediascan, 0);
		} else {
			final Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory()));
			sendBroadcast(intent);
			setResult(RESULT_OK, getIntent());
			finish();
		}
	} 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 100) {
			setResult(100);
			finish();
		}
	}

	/**
	 * Returns the single mount point that looks like a removable card, or null when none or
	 * several remain after filtering.
	 */
	public static String getMicroSDCardDirectory() {
	 	List<String> mMounts = readMountsFile(); 
	 	List<String> mVold = readVoldFile(); 
	 
	 	// A candidate must appear in both /proc/mounts and vold.fstab, be an existing directory,
	 	// pass isAvailableFileSystem and hold at least 1 GiB. remove(i--) keeps the loop on the
	 	// element that slides into the removed slot.
	 	for (int i = 0; i < mMounts.size(); i++) { 
	 		String mount = mMounts.get(i); 
	 		if (!mVold.contains(mount)) {
	 			mMounts.remove(i--);
	 		} else {
			 	File root = new File(mount);
			 	if( !root.exists() || !root.isDirectory()){
			 		mMounts.remove(i--);
			 		continue;
			 	}
		
			 	if( !isAvailableFileSystem(mount)){
			 		mMounts.remove(i--);
			 		continue;
			 	}
		
			 	if( !checkMicroSDCard(mount)){
			 		mMounts.remove(i--);
			 		continue; 
			 	}
	 		} 
	 	} 
	 
	 	if (mMounts.size() == 1) { 
	 		return mMounts.get(0); 
	 	}

	 	return null; 
 	} 
		
	private static  List<String> readMountsFile() { 
	 	List<String> mounts = new ArrayList<String>(); 
	
	 	/** 
	 	* Scan the /proc/mounts file and look for lines like this: 
	 	* /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev, 
	 	* noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020, 
	 	* codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 
	 	* 0 0 
	 	* When one is found, split it into its elements then store the mount point 
	 	* in a list. 
	 	*/ 
	 	
	 	try { 
	 		Scanner scanner = new Scanner(new File("/proc/mounts"));
	 		
	 		while (scanner.hasNext()) { 
	 			String line = scanner.nextLine();
	 			// Only block devices managed by vold are considered; the second field of such a
	 			// line is its mount point. If the file can't be read, the list is empty and no
	 			// card is found.
	 			if (line.startsWith("/dev/block/vold/")) {
	 				String[] lineElements = line.split("[ \t]+");
	 				
	 				String element = lineElements[1];
	 				mounts.add(element);
	 			} 
	 		}
	 		scanner.close();
	 	} catch (Exception e) { 
	 		e.printStackTrace(); 
	 	}
	 	return mounts; 
	} 
	
	private static List<String> readVoldFile() {
		/**
		* Scan the /system/etc/vold.fstab file and look for lines like this: 
		* dev_mount sdcard /mnt/sdcard 1 /devices/platform/s3c-sdhci.0/mmc_host/mmc0 
		* When one is found, split it into its elements then store the elements 
		* we care about in a list. 
		*/
		List<String> volds = new ArrayList<String>(); 
		
		try { 
			Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
				
			while (scanner.hasNext()) {
				String line = scanner.nextLine();
				if (line.startsWith("dev_mount")) {
					String[] lineElements = line.split("[ \t]+");
					// The third field of a dev_mount line is the mount point. If the file is
					// missing the list stays empty, so every mount is filtered out and the caller
					// gets null.
					String element = lineElements[2];
					if (element.contains(":")) //sometimes sdcard mount point have :5, like this /mnt/sdcard:5
					element = element.substring(0, element.indexOf(":"));
					volds.add(element); 
				} 
			} 
			scanner.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return volds; 
	}
	
	private static boolean checkMicroSDCard(String fileSystemName){
		StatFs statFs = new StatFs(fileSystemName);
		
		long blocks = statFs.getBlockCount();
		long blockSize = statFs.getBlockSize();
		
		// 1024*1024*1024 is 1073741824 bytes (1 GiB); the product is a long, so large cards do not
		// overflow the comparison.
		if( (blocks * blockSize) < 1024*1024*1024) return false;
		
		return true;
	}
	private static boolean isAvailableFileSystem(String fileSystemName){
		// Rejection is by substring, so any path containing one of these, for example
		// "/mnt/sdcard/data", is rejected too.
		String[] unAvailableFileSystemList = { "/dev", "/mnt/asec", "/mnt/obb", "/system", "/data", "/cache", "/efs", "/firmware" };
		
		for( String name : unAvailableFileSystemList){
			if( fileSystemName.contains(name)) return false;
		}
		
		// The primary storage root is excluded by exact match, so it is never reported as the
		// removable card.
		if(Environment.getExternalStorageDirectory().getAbsolutePath().equals(fileSystemName)) return false;
		
		return true;
	}
}
