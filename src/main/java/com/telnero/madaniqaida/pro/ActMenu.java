/*
 * Helper for lesson video downloads, per-lesson status, language and menu intents. Most fields are
 * static, so every instance shares currentLesson, lang, paths, the preference handle and the last
 * download reference. setCurrentLesson must run first, because file names, preference files and
 * the resource name "cmdLessonN" all take N from currentLesson. A download flows through
 * checkMemorySpace (server size against free space, using the path checkFolder set), then
 * downloadVideoLesson or MediaDownloadManager.startDownload (enqueue, save the id, set status 1),
 * then checkDownloadingStatus, which sets status back to 0 when the download ends.
 */
package com.telnero.madaniqaida.pro;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ActMenu {
	/**
	 * Lesson number read by every lesson-keyed method; it is static, so setting it through any
	 * instance changes it for all.
	 */
	public static int currentLesson;

	 /**
	  * Folder name with a slash on each side, appended to a storage root path by checkFolder and
	  * checkLesson.
	  */
	 private String folderAddress="/Madani Qaidah/";
	 
	 /**
	  * Set only by checkFolder; null until that method has run.
	  */
	 private static String videoAddress;
	 private Context context;
	 /**
	  * Root path that checkMemorySpace measures with StatFs; only checkFolder sets it, so
	  * checkFolder must run before a space check.
	  */
	 private static String memoryAddress; 

	 private DownloadManager downloadManager;
	 private static File videoFile;
	/**
	 * Language code shared by all instances; getLang overwrites it from the preference, and
	 * LangActivity saves it back to the preference.
	 */
	public static String lang="ur";
	/**
	 * Id of the last download enqueued by startDownload; downloadVideoLesson keeps its id in a
	 * local and leaves this field alone.
	 */
	static long reference;
	/**
	 * Set to true by both download methods; nothing in this class sets it back to false.
	 */
	static boolean result;
	 
   /**
    * Every preference method reassigns this to the file it is about to use, so it holds only the
    * last file opened.
    */
   private static SharedPreferences sharedPreferences;
    private final static int REQUEST_PERMISSION_CODE = 1;
	 
	 public String getVideoAddress()
	 {
		 return videoAddress;
	 }
	  /**
	   * Returns true only when an active network exists, is available and is connected; in any
	   * other case it shows a toast and returns false.
	   */
	  public boolean checkInternetConnection(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())
        {
   
         return true;   
    
        }
        else
         Toast.makeText(context,"No Internet Connection... ",Toast.LENGTH_LONG).show();
         return false;
    }  
	
	 /**
	  * Tests only whether the key is present in "My Pref", so a stored false still counts as
	  * present.
	  */
	 public boolean checkPref(Context context,String key)
     { 
             sharedPreferences=context.getSharedPreferences("My Pref", Context.MODE_PRIVATE);

            
             if(sharedPreferences.contains(key))
                     return true;
             else
                       return false;
     }  

	 
	 /**
	  * Per-lesson status stored under key "lN" in a file also named "lN"; lesson 3 reads int "l3"
	  * from file "l3". Returns 0 when nothing is stored, the same value written when a download
	  * ends.
	  */
	 public int getKey(Context context)
     { 
             sharedPreferences=context.getSharedPreferences("l"+String.valueOf(currentLesson),Context.MODE_PRIVATE);
             if(sharedPreferences.contains("l"+String.valueOf(currentLesson)))
             {
              return sharedPreferences.getInt("l"+String.valueOf(currentLesson),0);

             }
             else
             {
                return 0;
             }
     } 

     /**
      * apply() writes to disk in the background, but the new value is visible to readers at once.
      */
     public void setKey(Context context,String key,boolean value)
     {
             sharedPreferences=context.getSharedPreferences("My Pref",Context.MODE_PRIVATE);
             SharedPreferences.Editor editor =sharedPreferences.edit();
                  editor.putBoolean(key,value);
             
              editor.apply();
     }
     /**
      * Returns res when the key is missing from "My Pref".
      */
     public boolean getKey(Context context,String key,boolean res)
     {
           sharedPreferences=context.getSharedPreferences("My Pref",Context.MODE_PRIVATE);
           return sharedPreferences.getBoolean(key,res);
     }

    /**
     * Writes the current lesson's status. Both download methods write 1 after enqueueing;
     * checkDownloadingStatus and cancelDownloading write 0.
     */
    public static void setKey(Context context,int status)
     {
     	sharedPreferences=context.getSharedPreferences("l"+String.valueOf(currentLesson),Context.MODE_PRIVATE);
             SharedPreferences.Editor editor =sharedPreferences.edit();
             editor.putInt("l"+String.valueOf(currentLesson),status);
             
              editor.apply();
     }

     /**
      * Returns the saved download id for the current lesson from file and key "refLN" (lesson 3
      * uses "refL3"), or 0 if none is stored.
      */
     public long getRef(Context context)
     { 
             sharedPreferences=context.getSharedPreferences("refL"+String.valueOf(currentLesson),Context.MODE_PRIVATE);
             if(sharedPreferences.contains("refL"+String.valueOf(currentLesson)))
             {
              return sharedPreferences.getLong("refL"+String.valueOf(currentLesson),0);

             }
             else
             {
                return 0;
             }
     } 

    /**
     * Saves the id under the current lesson, so changing currentLesson before a status check makes
     * it look up a different lesson's id.
     */
    public static void setRef(Context context,long reference)
     {
     	sharedPreferences=context.getSharedPreferences("refL"+String.valueOf(currentLesson),Context.MODE_PRIVATE);
             SharedPreferences.Editor editor =sharedPreferences.edit();
             editor.putLong("refL"+String.valueOf(currentLesson),reference);
             
              editor.apply();
     }

	  /**
	   * If getExternalStorageState returns null, the data directory is the root; otherwise
	   * external storage is. mkdir creates only the last folder level. Any exception is swallowed,
	   * which leaves videoAddress and memoryAddress as they were.
	   */
	  public void checkFolder()
	 {
		 try
		 {
			 File rootFolder;
			 if (Environment.getExternalStorageState() == null) {
				 rootFolder = new File(Environment.getDataDirectory() + folderAddress);

				 if (!rootFolder.exists()) {
					 rootFolder.mkdir();
				 }

				 videoAddress = Environment.getDataDirectory().toString() + folderAddress;
				 memoryAddress = Environment.getDataDirectory().getPath();


			 } else if (Environment.getExternalStorageState() != null) {
				 rootFolder = new File(Environment.getExternalStorageDirectory() + folderAddress);

				 if (!rootFolder.exists()) {
					 rootFolder.mkdir();
				 }

				 videoAddress = Environment.getExternalStorageDirectory().toString() + folderAddress;
				 memoryAddress = Environment.getExternalStorageDirectory().getPath();
			 }

		 }catch(Exception ex)
		 {
			 
		 }

	 }


	public static String getLessonVideoPath(Context context)
	{
		// Path in the app's own Downloads directory; lesson 3 ends in "/Lesson 3.mp4". The same
		// path serves as the download target and is checked by checkLesson.
		File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + "Lesson " + String.valueOf(ActMenu.getCurrentLesson()) + ".mp4");

		return file.getAbsolutePath();
	}

	 // True if the lesson exists in the legacy folder or in the app's downloads folder
	 public boolean checkLesson(Context context)
	 {

		 File downloaded;
		 boolean res = false;
		 try {
			 downloaded = new File(Environment.getExternalStorageDirectory().getPath() + folderAddress, "Lesson " + String.valueOf(getCurrentLesson()) + ".mp4");

			 // The app's downloads folder is checked only when the old folder lacks "Lesson
			 // N.mp4". An exception leaves res false.
			 if (!downloaded.exists()) {
				 File lessonVideoFile = new File(getLessonVideoPath(context));
				 if(!lessonVideoFile.exists())
				 {
					 return res;
				 }
			 }

			 res = true;

		 } catch (Exception ex) {

		 }

		 return res;
	 }


    /**
     * The lesson URL comes from the string resource "cmdLesson" plus the lesson number, e.g.
     * "cmdLesson3". The file is saved to the getLessonVideoPath path.
     */
    public boolean downloadVideoLesson(Context context)
	 {				


		try
		{				
      		
			 downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			 
			 
			 // With no string named "cmdLessonN" this returns 0, and getString(0) then throws. The
			 // catch logs that, and the method returns result as it stood.
			 int id=context.getResources().getIdentifier("cmdLesson"+String.valueOf(currentLesson),"string",context.getPackageName());
			 
			 
			  Uri videoLesson = Uri.parse(context.getString(id));
			  
            Uri storageUri= Uri.fromFile(new File(getLessonVideoPath(context)));
              
			  Request request = new Request(videoLesson);
			  
			  request.setTitle("Lesson "+String.valueOf(getCurrentLesson())+".mp4");
		      request.setDestinationUri(storageUri);
		    
		       // This local shadows the static reference field. The id is saved by setRef so
		       // checkDownloadingStatus and cancelDownloading can find the download later.
		       long reference=downloadManager.enqueue(request);
			 
              
			   //store preference of downloading
		    setRef(context,reference);
			setKey(context,1);
		   
			 result=true;
		  }
		  catch(Exception ex)
		  {
		      Log.d("Exception",ex.getMessage());
          }
        	return result;
        	
        	
	   }

	 /**
	  * Returns true only when the server reports a size that is not 0 and free space exceeds it;
	  * each outcome shows its own toast. get() blocks the calling thread until the background size
	  * request ends.
	  */
	 public boolean checkMemorySpace(final Context context)
	 {
		 boolean res=false;
		 try
		 {

			 GetFileLength getFileLength=new GetFileLength();
			 int id=context.getResources().getIdentifier("cmdLesson"+String.valueOf(currentLesson),"string",context.getPackageName());
			 getFileLength.execute(context.getString(id));

			 // A size of -1, reported when the length is unknown, is not 0, so it reaches the
			 // space test and any free space exceeds it.
			 downloadFileSize=getFileLength.get();
			 if(downloadFileSize!=0)
			 {
				 // Measures the file system that holds memoryAddress, which checkFolder sets.
				 StatFs stat = new StatFs(memoryAddress);
				 // The first factor is cast to long, so the product is a long. 4096-byte blocks
				 // times 1,000,000 blocks is 4,096,000,000 bytes, which is past int's range.
				 long available=(long) stat.getBlockSize() * stat.getAvailableBlocks();

				 // The test is strict, so a file exactly as large as the free space is refused.
				 if(available>downloadFileSize)
				 {
					 res=true;
					 Toast.makeText(context,"Start Downloading...",Toast.LENGTH_LONG).show();
				 }
				 else
				 {
					 Toast.makeText(context,"Your Device have Insufficient Memory!",Toast.LENGTH_LONG).show();
				 }
			 }
			 else
			 {
				 Toast.makeText(context,"Could Not Connect to Server!",Toast.LENGTH_LONG).show();
			 }

		 }catch(Exception ex)
		 {
			 Toast.makeText(context,"Memory Not Supported!",Toast.LENGTH_LONG).show();
		 }

		 return res;
	 }

     /**
      * Background task that opens a connection to the given URL and returns its reported content
      * length, or 0 on any exception.
      */
     private class GetFileLength extends AsyncTask<String, Integer,Integer>
     {
     	@Override
		 protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
		@Override
		protected Integer doInBackground(String... lessons) {
			int downloadFileSize=0;
			try
			{
		
		      URL videoLesson = new URL(lessons[0]);
		      
	        	  URLConnection urlConn = videoLesson.openConnection();
		            
				   urlConn.connect();
				   
		            
		            // URLConnection gives -1 when the length is unknown or too large for an int.
		            downloadFileSize= urlConn.getContentLength();
					
		          
   
			}catch(Exception ex)
     		{
     		}
     		return downloadFileSize;
		}

 protected void onPostExecute(Integer... dFileSize) {
     downloadFileSize=dFileSize[0];
 }
     	
     }

     /**
      * Byte count last fetched by checkMemorySpace. It is per instance, unlike most fields here.
      */
     public int downloadFileSize=0;
     
	/**
	 * Maps the download's status column to FAILED, PAUSED, PENDING, RUNNING or SUCCESSFUL; any
	 * other status leaves "". FAILED and SUCCESSFUL also set the lesson status to 0. An id with no
	 * row makes reading the empty cursor throw, which returns "ERROR" and also sets status 0.
	 */
	public String checkDownloadingStatus(Context context,long reference)
	{
		 String status="";
		 try
		 {
			 downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
			 Query query = new Query();
			 
			 query.setFilterById(reference);
			 // try-with-resources closes the cursor on every path, including the throw from an
			 // empty cursor.
			 try (Cursor cursor = downloadManager.query(query)) {
		     cursor.moveToFirst();
		     	
		     	switch(cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))){

					 case DownloadManager.STATUS_FAILED:
						 status="FAILED";setKey(context,0);
						 break;
					 case DownloadManager.STATUS_PAUSED:
						 status="PAUSED";
						 break;
					 case DownloadManager.STATUS_PENDING:
						 status="PENDING";
						 break;
					 case DownloadManager.STATUS_RUNNING:status="RUNNING";break;
					 case DownloadManager.STATUS_SUCCESSFUL:status="SUCCESSFUL";setKey(context,0);break;

				 }
			 }
			 
		 }
		 catch(Exception ex)
		 {
			 status="ERROR";
			 setKey(context,0);
		 }
		 return status;
	}
	/**
	 * remove stops the download and deletes any partial or complete file. The lesson status is
	 * then set to 0.
	 */
	public void cancelDownloading(Context context,long reference)
	{
		downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.remove(reference);

		setKey(context,0);
	}
	
	public void setCurrentLesson(int lsn)
	{
		currentLesson=lsn;
	}

	public static int getCurrentLesson()
	{
		return currentLesson;
	}

	public void setLang(String lng)
	{
		lang=lng;
	}

	/**
	 * Reads "language" from "My Pref", defaulting to "en", and stores it in static lang. This
	 * overwrites a setLang value that was never saved.
	 */
	public String getLang(Context context)
	{
		 sharedPreferences=context.getSharedPreferences("My Pref",Context.MODE_PRIVATE);	 
		lang=sharedPreferences.getString("language","en");
		return lang;
	}
	/**
	 * Returns a view intent for a fixed web page; the caller must start it.
	 */
	public Intent more()
	{
		Intent more = new Intent(Intent.ACTION_VIEW);
		more.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
		
          return more;
		
	}
/**
 * Opens this package's page through the market: scheme.
 */
public Intent subRev()
	{
				 Intent subRev= new Intent(Intent.ACTION_VIEW);
		         subRev.setData(Uri.parse("market://details?id=com.telnero.madaniqaida.pro"));
		         
		         return subRev;
	}
	/**
	 * Plain-text send intent carrying a fixed share message with download links.
	 */
	public Intent share()
	{
		Intent share = new Intent(Intent.ACTION_SEND);
        
        share.setType("text/plain");
    	share.putExtra(Intent.EXTRA_TEXT,"Good News...\n\nI.T Department of Example Foundation Launched Madani Qaidah Android Application."+
    	"\n\nAn easy way to Learn reciting Holy Quran with correct articulation."+
    									"\n\nDownload Link for Android:\nhttps://play.google.com/store/apps/details?id=com.telnero.madaniqaida.pro"+
    									"\n\nDownload Link for IOS:\nhttps://apps.apple.com/pk/app/madani-qaida/idYOUR_APP_ID");
		
  	  return share;
		
	}

	/**
	 * Explicit intent for AboutActivity; the caller starts it. help below works the same way for
	 * HelpActivity.
	 */
	public Intent about(Context context)
	{
		Intent about = new Intent(context,AboutActivity.class);
        return about;
	}
	public Intent help(Context context)
	{
		Intent help = new Intent(context,HelpActivity.class);
        return help;
	}
	/**
	 * Singleton that holds a system DownloadManager. initDownloadManager must run before
	 * startDownload, because startDownload uses the static downloadManager set by the constructor.
	 * Each init call replaces both the instance and the manager.
	 */
	public static class MediaDownloadManager
	{
		private static final String LOG_TAG = "MediaDownloadManager";

		private static DownloadManager downloadManager;

		private  String folderAddress="/Madani Qaidah/";

		/**
		 * Maps a track id to its download id. Its iterators tolerate removal during iteration,
		 * which removeDownloadReference depends on.
		 */
		private final static Map<String,Long> downloadReferenceQueue = new ConcurrentHashMap<String, Long>();
		private static MediaDownloadManager mediaDownloadManager = null;

		private MediaDownloadManager(Context context)
		{
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

		}
		public static boolean isDownloadManagerAvailable()
		{
			return mediaDownloadManager != null;
		}
		public static void initDownloadManager(Context context)
		{
			mediaDownloadManager = new MediaDownloadManager(context);
		}
		public static MediaDownloadManager getDownloadManager()
		{
			return mediaDownloadManager;
		}
		/**
		 * Removes every entry whose value equals downloadId, so duplicate ids all go. The Long
		 * unboxes for ==, so numbers are compared rather than objects.
		 */
		public void removeDownloadReference(long downloadId)
		{
			synchronized (downloadReferenceQueue.keySet())
			{
				for(String trackID : downloadReferenceQueue.keySet())
				{
					if(downloadReferenceQueue.get(trackID) == downloadId)
					{
						downloadReferenceQueue.remove(trackID);
					}
				}
			}
		}

		/**
		 * Like downloadVideoLesson, this saves to the getLessonVideoPath path (kept in the static
		 * videoFile); unlike it, it allows only mobile or Wi-Fi without roaming, and notifies on
		 * completion.
		 */
		public static boolean startDownload(Context context)
		{
			// If no string "cmdLessonN" exists, getString throws here, and this method has no
			// catch.
			Uri videoLesson = Uri.parse(context.getString(context.getResources().getIdentifier("cmdLesson"+String.valueOf(getCurrentLesson()),"string",context.getPackageName())));
			videoFile = new File(getLessonVideoPath(context));
			Uri storageUri= Uri.fromFile(videoFile);

			Request request = new Request(videoLesson);

			request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			request.setVisibleInDownloadsUi(true);
			request.setTitle("Lesson "+String.valueOf(getCurrentLesson())+".mp4");
			request.setDestinationUri(storageUri);

			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// The id goes into the outer static reference field and into the current lesson's
			// "refLN" preference.
			reference = downloadManager.enqueue(request);
			setRef(context, reference);

			// Status 1 marks the lesson as downloading until checkDownloadingStatus or
			// cancelDownloading sets it to 0.
			setKey(context, 1);

			result = true;

			return result;
		}

	}
}
