/*
 * Puts a folder of patch native libraries at the front of the app class loader's native library
 * search path, then loads every libil2cpp.so file found in that folder. loadNativeDirs picks one
 * injector by API level. Each injector uses reflection to rewrite the loader's internal path
 * fields so that the folder is searched before the existing directories. On API 23 and above, a
 * failed injection falls back to the next older strategy. Injector failures are rethrown through
 * sneakyThrow, so callers see the original exception type without it being declared.
 */
package my.alvinex.moyu.update.loader;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.alvinex.moyu.utility.AppUtils;
import my.alvinex.moyu.utility.Logger;

public class NativeLibLoader {
	
	//加载so文件目录
	public static void loadNativeDirs(Context context, String folderPath)
	{
		Logger.debug("准备加载so文件:" + folderPath);
	      // The class loader whose internal fields get rewritten; without one, nothing is changed
	      // and nothing is loaded.
	      ClassLoader classloader = context.getClassLoader();
	      if(null == classloader)
	      {
	    	  Logger.debug("classLoader获取失败");
	    	  return;
	      }
	      
	      File folder = new File(folderPath);
	      // A missing folder returns before any injection, so the search path is left untouched.
	      if(!folder.exists())
	      {
	    	  Logger.debug("无法生成File对象，folderPath is " + folderPath);
	    	  return;
	      }
	      int sdkInt = Build.VERSION.SDK_INT;
	      Logger.debug("API Level:" + sdkInt);
	      // Matches API 25 preview builds and every level above 25. For example, a released API 25
	      // build (PREVIEW_SDK_INT 0) fails this test and takes the API 23 branch, while API 26
	      // takes the V25 path.
	      if(sdkInt == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0 || sdkInt > Build.VERSION_CODES.N_MR1)
	      {
	    	try
			{
	    		// If V25 throws, V23 is tried next; a V23 failure inside this catch is not caught
	    		// and propagates out of loadNativeDirs.
	    		V25Injector.inject(classloader, folder);
			}
	    	catch (Throwable e)
			{
	    		Logger.debug("V25加载So失败，尝试V23，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + e.getMessage());
				V23Injector.inject(classloader, folder);
			}
	      } 
	      else if(sdkInt >= Build.VERSION_CODES.M)
	      {
	    	  try
				{
	    		  V23Injector.inject(classloader, folder);	
				}
				catch (Throwable e)
				{
		    		Logger.debug("V23加载So失败，尝试V14，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + e.getMessage());	
		    		V14Injector.inject(classloader, folder);
				}
	      } 
	      else if(sdkInt >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	      {
	    	  // API 14 through 22 use the array-based injector and have no fallback.
	    	  V14Injector.inject(classloader, folder);
	      } 
	      else 
	      {
	    	  // Below API 14, the loader keeps its library path as a colon-separated string.
	    	  V4Injector.inject(classloader, folder);
	      }
	      
	      
	      // 加载目录中的libil2cpp.so
	      File[] files = folder.listFiles();
	      // Matching uses contains, so any file whose name includes the text is loaded by its
	      // absolute path, one System.load call per match.
	      for(int i = 0; i < files.length; i++)
	      {
	          File file = files[i];
	          if(file.getName().contains("libil2cpp.so"))
	          {
	              Logger.debug("加载:" + file.getAbsolutePath());
	        	  System.load(file.getAbsolutePath());
	          }
	      }
	}
	
	// 不声明受检异常地重新抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site and the cast is erased, so checked
		// exceptions escape undeclared; the RuntimeException return type lets callers write throw
		// sneakyThrow(x) so the compiler sees the method end.
		throw (T) thrown;
	}
	
	
	/**
	 * Injector for API 25 and up, where the path list rebuilds its native elements from a single
	 * List argument.
	 */
	private static final class V25Injector {

	    private static void inject(ClassLoader classloader, File file) {
	    	try
			{
	    		Logger.debug("V25  加载so,folderPath:" + file.getAbsolutePath());
	    		Object pathList = AppUtils.findFieldOf(classloader, "pathList").get(classloader);	    		
	    		Field nativeLibraryDirField = AppUtils.findFieldOf(pathList, "nativeLibraryDirectories");
	    		List< File> libraryDirList = (List<File> ) nativeLibraryDirField.get(pathList);
	    		
	    		// A null list is replaced by a local list that is only used to build the final
	    		// list. A non-null list belongs to the loader and is edited in place.
	    		if(null == libraryDirList)
	    			libraryDirList = new ArrayList<File>(2);
	    		
	    		// Removes at most one existing entry equal to the folder, so the folder appears
	    		// once after it is re-added at the front.
	    		for(Iterator<File> it = libraryDirList.iterator(); it.hasNext();)
	    		{  	    			
	    			if(file.equals(it.next()))
	    			{
	    				it.remove();
	    				break;
	    			}
	    		}
	    		
	    		//将补丁Lib加最前面
	    		libraryDirList.add(0, file);	    		
	    			
	    		// System directories follow the app directories. For example, app [A, F] and
	    		// system [S] with folder F give [F, A, S].
	    		List<File> librarySysInfo = (List<File> ) AppUtils.findFieldOf(pathList, "systemNativeLibraryDirectories").get(pathList);
				if(null == librarySysInfo)
					librarySysInfo = new ArrayList<File>(2);
				
				List<File> finalLibList = new ArrayList<File>(1 + libraryDirList.size() + librarySysInfo.size());
				finalLibList.addAll(libraryDirList);				
				finalLibList.addAll(librarySysInfo);
	    		
				// The element array built from the combined list replaces
				// nativeLibraryPathElements; that array is what the path list searches, not the
				// directory list.
				Method makePathElements = AppUtils.findMethodOf(pathList, "makePathElements", List.class);
	    		Object[] nativeLibraryPathElements = (Object[]) makePathElements.invoke(pathList, finalLibList);		
	    		AppUtils.findFieldOf(pathList, "nativeLibraryPathElements").set(pathList, nativeLibraryPathElements);	   	    		
				
			}catch (Throwable ouch)
			{
				throw sneakyThrow(ouch);
			}
	    }
	}

	/**
	 * Injector for API 23 and 24, where makePathElements takes the directory list, a File and a
	 * list that collects suppressed exceptions.
	 */
	private static final class V23Injector {

	    private static void inject(ClassLoader classloader, File file) {			
			try
			{
	    		Logger.debug("V23  加载so,folderPath:" + file.getAbsolutePath());
	    		Object pathList = AppUtils.findFieldOf(classloader, "pathList").get(classloader);	 
	    		
				Field nativeLibraryDirField = AppUtils.findFieldOf(pathList, "nativeLibraryDirectories");
				List<File> libraryDirList = (List<File>) nativeLibraryDirField.get(pathList);
				
				if(null == libraryDirList)
					libraryDirList = new ArrayList<File>(2);
	    		
				Iterator<File> it = libraryDirList.iterator();
				while(it.hasNext())
				{
					if(file.equals(it.next()))
					{
						it.remove();
						break;
					}
				}
				
				//将补丁Lib加最前面
				libraryDirList.add(0, file);
				
				List<File> librarySysInfo = (List<File>) AppUtils.findFieldOf(pathList, "systemNativeLibraryDirectories").get(pathList);
				if(null == librarySysInfo)
					librarySysInfo = new ArrayList<File>(2);
				
				List<File> finalLibList = new ArrayList<File>(1 + libraryDirList.size() + librarySysInfo.size());
				finalLibList.addAll(libraryDirList);				
				finalLibList.addAll(librarySysInfo);				
				
				Method makePathElements = AppUtils.findMethodOf(pathList, "makePathElements", List.class, File.class, List.class);
				// Passes null for the File argument and a fresh, discarded list for the
				// exceptions.
				Object[] nativeLibraryPathElements = (Object[]) makePathElements.invoke(pathList, finalLibList, null,  new ArrayList<File>());
				
				AppUtils.findFieldOf(pathList, "nativeLibraryPathElements").set(pathList, nativeLibraryPathElements);
			}catch (Throwable ouch)
			{
				throw sneakyThrow(ouch);
			}
		  
	    }
	}
	
	
	/**
	 * On API 14 to 22, nativeLibraryDirectories is a File array, so a new array is built with the
	 * folder first. Every equal entry is dropped here, not just the first one; for example, [A, F,
	 * B] becomes [F, A, B].
	 */
	private static final class V14Injector
	    { 	
     
	    	private static void inject( ClassLoader classloader,  File folder)
			{			
				try
				{
		    		Logger.debug("V14  加载so,folderPath:" + folder.getAbsolutePath());

		    		Object pathList = AppUtils.findFieldOf(classloader, "pathList").get(classloader);	    		
		    		Field nativeLibraryDirField = AppUtils.findFieldOf(pathList, "nativeLibraryDirectories");
		    		File[] libraryDirs = (File[]) nativeLibraryDirField.get(pathList);
		    		List<File> librarys = new ArrayList<File>(libraryDirs.length + 1);
		    		librarys.add(folder);
		    		int len = libraryDirs.length;
		    		
		    		for(int i = 0; i < len; i++)
		    		{
		    			File libDir = libraryDirs[i];
		    			if(!folder.equals(libDir))
		    				librarys.add(libDir);
		    		}
		    		// The field is replaced with the new array; the old array is not modified.
		    		nativeLibraryDirField.set(pathList, librarys.toArray(new File[librarys.size()]));
		    		
				}catch (Throwable ouch)
				{
					throw sneakyThrow(ouch);
				}
			}
       
	    	
	    }

	    /**
	     * Below API 14, the loader keeps both a libPath string and a libraryPathElements list, and
	     * both are updated so they stay consistent.
	     */
	    private static final class V4Injector
	    {

	    	private static void inject( ClassLoader classloader,  File folder)
			{			
	    		 
	    		try
				{
	    			Logger.debug("V4  加载so,folderPath:" + folder.getAbsolutePath());
	    			
	    			String folderPath = folder.getPath();
	    			Field libPathField = AppUtils.findFieldOf(classloader, "libPath");	    		
	    			String libPathStr = (String) libPathField.get(classloader);
	    			// For example, libPath "/a:/p:/b" with folder "/p" becomes "/p:/a:/b".
	    			String[] libPaths = libPathStr.split(":"); 	    			
	    			StringBuilder libPathBuilder = new StringBuilder(folderPath);
	    			
	    			int len = libPaths.length;
	    			for(int i = 0; i < len; i++)
	    			{
	    				String path = libPaths[i];
	    				if(path!=null && !folderPath.equals(path)) 
	    				{
	    					libPathBuilder.append(':');
	    					libPathBuilder.append(path);
	    				}
	    			}
	    			libPathField.set(classloader, libPathBuilder.toString());
	    				
	    			Field libPathElementsField = AppUtils.findFieldOf(classloader, "libraryPathElements");
	    			List<String> libPathElementList = (List<String>) libPathElementsField.get(classloader);

	    			// Removes the first entry equal to the folder path, then puts the path at
	    			// index 0.
	    			for(Iterator<String> it = libPathElementList.iterator(); it.hasNext();)
	    			{
	    				if(folderPath.equals(it.next()))
	    				{
	    					it.remove();
	    					break;
	    				}
	    					
	    			}
	    			
	    			libPathElementList.add(0, folderPath);
	    			
	    			libPathElementsField.set(classloader, libPathElementList);			
	    			
				}catch (Throwable ouch)
				{
					throw sneakyThrow(ouch);
				}
			}
	    }
	
}
