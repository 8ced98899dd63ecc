/*
 * Serves web resources from an on-disk cache: load returns a WebResourceResponse that streams a
 * cached file while it is fresh, and otherwise returns null and may start a background download
 * that fills the cache for later calls. Three folders under the app cache directory hold the body
 * files, a ".info" text per file with the server's max-age in seconds, and a ".head" JSON of
 * response headers. A static map keyed by URL marks pending downloads, so a URL is fetched once at
 * a time and is not served while its download is pending. Downloads are written to a ".temp" file
 * and renamed to the final name only on success.
 */
package cc.sylerel.framework.utilsweb;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import cc.sylerel.framework.dkmhttp.CacheControl;
import cc.sylerel.framework.dkmhttp.Response;
import cc.sylerel.framework.utils.x;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlCache {
 	  
    private static final String LOG_TAG = UrlCache.class.getSimpleName();  
    public static final String APP_WEB = "webcache";
    public static final String APP_WEBHEAD = "webcachehead";
    public static final String APP_WEBINFO = "webcacheinfo";

    /**
     * Durations in seconds, the unit of the stored max-age values; a month counts 30 days and a
     * year 12 such months, so ONE_YEAR is 360 days.
     */
    public static final long ONE_SECOND = 1L;
    public static final long ONE_MINUTE = 60L;
    public static final long ONE_HOUR = 3600L;
    public static final long ONE_DAY = 86400L;
    public static final long ONE_MONTH = 2592000L;
    public static final long ONE_YEAR = 31104000L;
    
    /**
     * URLs with a download in flight; the Callable values only mark presence. The map is static,
     * so every instance shares it: load adds a URL, and the download callbacks remove it.
     */
    private static final LinkedHashMap<String, Callable<Boolean>> queueMap = new LinkedHashMap<>();

 	protected Context mCtx=null;
    protected File rootDir=null;
    protected File rootDirInfo=null;
    protected File rootDirHead=null;
     
	/**
	 * The rootDir parameter is not assigned to the field; createFolder sets all three folder
	 * fields from getCacheDir.
	 */
	public UrlCache(Context ctx,File rootDir) {
		this.mCtx=ctx;
		createFolder();
	}
	
	public UrlCache(Context ctx) {
		this.mCtx=ctx;
		createFolder();
	}
	
	/**
	 * Uses the external cache directory when external storage is mounted or is built in (not
	 * removable), and the internal cache directory otherwise.
	 */
	public static File getCacheDir() {
		File cachePath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			cachePath = x.app().getExternalCacheDir();
		} else {
			cachePath = x.app().getCacheDir();
		}
		return cachePath;
	}

	/**
	 * If getCacheDir fails, the exception is only printed and the folder fields stay null; load
	 * then fails inside its try block and returns null.
	 */
	private void createFolder(){
		try {
			File path = getCacheDir();
			rootDir = new File(path.getAbsolutePath() + File.separator + APP_WEB);
			rootDirInfo=new File(path.getAbsolutePath() + File.separator + APP_WEBINFO);
			rootDirHead=new File(path.getAbsolutePath() + File.separator + APP_WEBHEAD);

			createFolder(rootDir);
			createFolder(rootDirInfo);
			createFolder(rootDirHead);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
    public void register(String url, String cacheFileName,  
            String mimeType, String encoding, long maxAgeMillis)  {  
        @SuppressWarnings("unused")  
		CacheEntry entry = new CacheEntry(url,cacheFileName,mimeType,encoding,maxAgeMillis);
    }  
    
	/**
	 * Returns null whenever the caller should fetch from the network itself. Example: the file was
	 * written 120 s ago, its .info holds 300 and maxAgeMillis is 600; 120 exceeds neither, and 300
	 * is not 0, so the file is served.
	 */
	public WebResourceResponse load(String url, String cacheFileName,  
            String mimeType, String encoding, long maxAgeMillis)  {
    	
        try {  
            CacheEntry cacheEntry = new CacheEntry(url,cacheFileName,mimeType,encoding,maxAgeMillis);
       
            if (cacheEntry == null) {  
                return null;  
            }  
              
         	File cacheFile = new File(rootDir.getPath() +  File.separator + cacheEntry.fileName);  
         	
            // isReadFromCache returns true for every URL, so this branch is taken only when the
            // body file is missing.
            if (!cacheFile.exists()||!isReadFromCache(url)) {
            	long time1=readWebInfo(cacheEntry);
            	// A stored 0 means the server marked the resource uncacheable, so no download is
            	// started. A missing .info yields -20002, which is nonzero, so the first request
            	// does start one.
            	if(time1==0){
            		return null; 
            	}
            	
            	// The URL is put in the map before the download starts, so repeated loads of the
            	// same URL do not queue a second download.
            	if(!queueMap.containsKey(url)){
            	    queueMap.put(url, new Callable<Boolean>() {@Override public Boolean call() throws Exception { return true; }});
            	    downloadAndStore(url, cacheEntry);  
            	}
            	return null;  
            }else{
            	// While a download for this URL is pending, nothing is served for it.
            	if(queueMap.containsKey(url)){
            		return null; 
            	}
  
                // Age in seconds since the file was last written. Renaming the .temp file keeps
                // its write time, so the age counts from the download.
                long time2 = ((System.currentTimeMillis() - cacheFile.lastModified()) / 1000);
                    
                long time3=readWebInfo(cacheEntry);
         		// The negative values from readWebInfo (-20002 or -20001) are always below the
         		// age, so they count as expired. Example: an age of 120 s against a stored 60
         		// deletes the file, and the next load downloads it again.
         		if(time2>time3||time2>cacheEntry.maxAgeMillis||time3==0){ //过期文件
         			cacheFile.delete();
         			return null; 
         		}
         		

                WebResourceResponse response = new WebResourceResponse(  
                        cacheEntry.mimeType, cacheEntry.encoding, new FileInputStream( cacheFile));  
       
        		// The wildcard Access-Control-Allow-Origin header lets pages of any origin read
        		// the cached response.
        		Map<String, String> headmap=new HashMap<String, String>();
                headmap.put("Access-Control-Allow-Origin", "*");
                response.setResponseHeaders(headmap);
           
                return response;  

                
            }  
        } catch (Exception e) {  
            // Any failure falls back to null, so the request goes to the network.
            Log.d(LOG_TAG, "Error reading file over network: ", e);  
        }
        
        return null;  
    }  
    
	/**
	 * The download is asynchronous and the method returns true whatever its outcome. Each terminal
	 * callback removes the URL from queueMap, so a later load can retry or serve the file.
	 */
	private boolean downloadAndStore(final String url,final CacheEntry cacheEntry)
    {
    	try {
			String tempPath = rootDir.getPath() +  File.separator + cacheEntry.fileName + ".temp";

			HttpDownLoadSupport.get().download(url, rootDir.getPath() +  File.separator, tempPath, new HttpDownLoadSupport.OnDownloadListener() {
				@Override
				public void onDownloading(int progress) {
				}

				@Override
				public void onDownloadSuccess(Response response) {
					try {
						if(queueMap!=null){
							queueMap.remove(url);
						}

						// Stripping ".temp" yields the name that load looks up in rootDir.
						String tempPath2 = rootDir.getPath() + File.separator + cacheEntry.fileName + ".temp";
						File file = new File(tempPath2);
						File toFile = new File(tempPath2.replace(".temp", ""));
						boolean success = file.renameTo(toFile);

						if (!success) {
							Log.w(LOG_TAG, "rename file failed, " + tempPath2);
						}


                        // The max-age from the response's Cache-Control is stored as text. If
                        // reading it throws, "0" is stored, and load then neither serves nor
                        // re-downloads this file.
                        try{
                            CacheControl cachetime=response.cacheControl();
                            int tmp = cachetime.maxAgeSeconds();
                            writeWebInfo(tmp+"", cacheEntry);
                        }catch (Exception e){
                            writeWebInfo("0", cacheEntry);
                        }

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDownloadFailed() {
					if(queueMap!=null){
						queueMap.remove(url);
					}
				}

				@Override
				public void onDownloadingNotCache() {
					try {
						if(queueMap!=null){
							queueMap.remove(url);
						}
						// Storing 0 makes later loads of this file return null at once, without
						// downloading.
						writeWebInfo("0", cacheEntry);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDownloadingCancel() {
					try {
						if(queueMap!=null){
							queueMap.remove(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
    		e.printStackTrace();
		}
		return true;
	}

    /**
     * Synchronous download over URLConnection that reads max-age itself. Example: "public,
     * max-age=3600, private" splits on "max-age=" into "public, " and "3600, private", and then on
     * "," to give "3600". A value without max-age has no second part, so the index throws and "0"
     * is stored. With several header values, the last one written wins.
     */
    private boolean downloadAndStore2(final String url, final CacheEntry cacheEntry) throws IOException  
    {  
        int bufferSize = 1024;  
        byte[] buffer = null;  
    	InputStream input=null;
    	FileOutputStream output = null;
        try {  
            URL web = new URL(url);
            URLConnection conn = web.openConnection();
            input = conn.getInputStream();


            Map<String, List<String>> mapHead=conn.getHeaderFields();
            List<String> cacheList=mapHead.get("Cache-Control");
            if(cacheList!=null) {
                for (int i = 0; i < cacheList.size(); i++) {
                    String cachetmp = cacheList.get(i);
                    String[] strs = cachetmp.split("max-age=");
                    try {
                        boolean isSuccess = strs[0] != null & strs[1] != null;
                        if (isSuccess) {
                            String[] info = strs[1].split(",");
                            if (info[0] != null) {
                                writeWebInfo(info[0], cacheEntry);
                            }
                        }
                    } catch (Exception e) {
                        writeWebInfo("0", cacheEntry);
                    }
                }
            }

            String tempPath = rootDir.getPath() +  File.separator + cacheEntry.fileName + ".temp";

    		File file=new File(tempPath);
            output = new FileOutputStream(file);
            buffer = new byte[bufferSize];  
            int count;  
            // read returns -1 at end of stream, which ends the copy; the buffer holds 1024 bytes.
            while ((count = input.read(buffer)) > 0) {  
                output.write(buffer, 0, count);  
            }
            
            output.flush();

            String tempPath2 = rootDir.getPath() +  File.separator + cacheEntry.fileName + ".temp";
            File file2=new File(tempPath2);
    		File toFile=new File(tempPath2.replace(".temp", ""));
    		// Only a successful rename makes the file visible to load; on failure the .temp file
    		// stays and false is returned.
    		boolean success = file2.renameTo(toFile);//如果移动成功返回true
    		
    		if (!success) {   
                Log.w(LOG_TAG, "rename file failed, " + tempPath);  
                return false;  
            }  
            return true;    
        } catch (Exception e) {  
            Log.e(LOG_TAG, "", e);
            return false;  
        } finally {  
			if(input!=null){
				input.close();
			}
			if(output!=null){
				output.close();
			}
        }  
    }  
      
    /**
     * Parameters of one request. fileName names the body file and is also the base name of the
     * .info and .head files.
     */
    private static class CacheEntry {  
        public String url;
        public String fileName;  
        public String mimeType;  
        public String encoding;  
        public long maxAgeMillis;  
          
        private CacheEntry(String url, String cacheFileName,
                String mimeType, String encoding, long maxAgeMillis) {
            this.url = url;
            this.fileName = cacheFileName;  
            this.mimeType = mimeType;  
            this.encoding = encoding;  
            this.maxAgeMillis = maxAgeMillis;  
        }  
    }  
    
   
    private boolean isReadFromCache(String url){
    	boolean flag = true;
    	return flag;
    }
    
    /**
     * Overwrites the .info file with the given text. Returns false for null input or a failed
     * write; an error while closing is thrown as IOException.
     */
    private boolean writeWebInfo(String info,CacheEntry cacheEntry) throws IOException   
    {
     	boolean isSuccess=false;
     	if(info==null){
     		return isSuccess;
     	}
     	
     	OutputStream output=null;
     	String tempPath = rootDirInfo.getPath() +  File.separator + cacheEntry.fileName + ".info";

     	try {
     		File file=new File(tempPath);
         	output = new FileOutputStream(file);
         	output.write(info.getBytes(),0,info.length());
            output.flush();
            isSuccess=true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}finally{
			if(output!=null)
			output.close();
		}
		return isSuccess;    
    }     
    
    /**
     * Returns the stored seconds, -20002 when no .info file exists, or -20001 when it cannot be
     * read or parsed. Example: a file holding "3600" gives 3600.
     */
    private long readWebInfo(CacheEntry cacheEntry) {
    	String tempPath = rootDirInfo.getPath() +  File.separator + cacheEntry.fileName + ".info";
    	
    	long res = -20002;
    	File file=new File(tempPath);
    	if(file!=null&&file.exists()){
        	InputStream in = null;
    		try {
    			in = new FileInputStream(file);
    			// available() serves as the file length here; the whole small file is read in one
    			// call.
    			int length = in.available();
    			byte [] buffer = new byte[length];
    			in.read(buffer);
    			String time = EncodingUtils.getString(buffer, "UTF-8");
    			in.close();
    			res = Long.parseLong(time);	
    		} catch (Exception e) {
    			res = -20001;
    			Log.e(LOG_TAG, "", e);
    		}
    	}
  		return res;    	   
    }
    
    
    /**
     * Each header's value list is flattened by List.toString with the brackets removed, so [a, b]
     * becomes "a, b". Entries with a null key are skipped.
     */
    private boolean writeWebHead(Map<String, List<String>> infomap,CacheEntry cacheEntry) throws IOException   
    {
     	boolean isSuccess=false;
     	if(infomap==null){
     		return isSuccess;
     	}
     	
     	JSONObject js=new JSONObject();

     	Iterator<Map.Entry<String, List<String>>> iter = infomap.entrySet().iterator();  
     	while (iter.hasNext()) {
			Map.Entry<String, List<String>> entry = iter.next();
			try {
				String val=entry.getValue().toString().replace("[", "").replace("]", "");
				if(entry.getKey()!=null){
					js.put(entry.getKey(), val);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

     	OutputStream output=null;
     	
     	String tempPath = rootDirHead.getPath() +  File.separator + cacheEntry.fileName + ".head";
     	try {
     		File file=new File(tempPath);
         	output = new FileOutputStream(file);
         	output.write(js.toString().getBytes(),0,js.toString().length());
            output.flush();
            isSuccess=true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}finally{
			if(output!=null)
			output.close();
		}
		return isSuccess;    
    }
    
    /**
     * Returns an empty map when the file is missing or cannot be parsed. mp is replaced only after
     * every key has been read, so a partial result is never returned.
     */
    private Map<String, String> readWebHead(CacheEntry cacheEntry) {
    	String tempPath = rootDirHead.getPath() +  File.separator + cacheEntry.fileName + ".head";
    	
    	Map<String, String> mp=new HashMap<String, String>(); 
    	File file=new File(tempPath);
    	if(file!=null&&file.exists()){
        	InputStream in = null;
    		try {
    			in = new FileInputStream(file);
    			int length = in.available();
    			byte [] buffer = new byte[length];
    			in.read(buffer);
    			String infos = EncodingUtils.getString(buffer, "UTF-8");
    			in.close();

    			JSONObject jsObj=new JSONObject(infos);
    			Map<String, String> maptmp= new HashMap<String, String>();
                Iterator<String> iterator = jsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = jsObj.getString(key);
                    maptmp.put(key, value);
                }
                mp=maptmp;
    		} catch (Exception e) {
    			Log.e(LOG_TAG, "", e);
    		}
    	}
  		return mp;    	   
    }
    
    /**
     * mkdir creates only the last path level, so the parent directory must already exist. Null is
     * ignored, and the mkdir result is not checked.
     */
    public void createFolder(File path){
		if(path==null){
			return;
		}
		
		if (!path.exists()) {
			path.mkdir();
		}
    }
}
