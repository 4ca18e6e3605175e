/*
 * Builds Android send intents that pass text, a web link or images from the Cocos2d-x game to
 * other apps, optionally aimed at one package and activity. init must run first, because every
 * entry point uses the stored activity for toasts, package queries, assets and startActivity.
 * Images come from a file path, a URL, the assets or the app icon. Each is written as a file under
 * an image folder on external storage, registered with the media store, and attached as a file
 * URI. Each share queues the saved paths in a shared list, and a background thread deletes every
 * listed image twenty seconds later.
 */
package org.cocos2dx.extension;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class ShareUtilExtension {
	
	/**
	 * Set by init and used as the Context for every system call here, so any call made before init
	 * throws a NullPointerException.
	 */
	private static Cocos2dxActivity instance;
	/**
	 * Drawable resource id for the shared icon. -1 means the app's own launcher icon is used
	 * instead; see getApplicationBitmap.
	 */
	public static int share_pic_id = -1;
	private static final int SHARE_TEXT = 101; //分享文本
    private static final int SHARE_IMAGE = 102; //分享图片
    /**
     * Paths written by saveImage that wait for deletion. Every share appends to this list, and its
     * cleanup thread clears the whole list, including paths that other shares added.
     */
    private static ArrayList<String> saveImagelist = new ArrayList<String>();//保存图片数据
	
	public static void init(Cocos2dxActivity activity,int pic_id)
	{
		instance = activity;
		share_pic_id = pic_id;
	}
	
	/**
	 * A target is set only when both pck and cls are non-empty. Otherwise the system chooser lists
	 * every app that accepts plain text.
	 */
	public static void shareText(String pck, String cls, String param)
	{
		 Intent intent=new Intent();
		 if(!pck.equals("")&&!cls.equals(""))
		 {
			 if(!isApplicationAvailable(pck)){
				 showToast("您还未安装该应用");
				 return;
			 }
			 // For this target the code only shows a notice, and the text share still goes ahead
			 // with that component.
			 if(cls.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI"))
				  showToast("抱歉！暂只支持分享图片到朋友圈");
			 ComponentName comp = new ComponentName(pck, cls);
	         intent.setComponent(comp);
		 }
         intent.setAction(Intent.ACTION_SEND);
         intent.setType("text/plain");
         intent.putExtra(Intent.EXTRA_TEXT, param);
         instance.startActivity(Intent.createChooser(intent, "分享到……"));
	}
	
	/**
	 * Sends the page URL as text and the description as the subject, and attaches the app icon as
	 * an image stream. The chooser opens only when the icon file exists. saveImage returns an
	 * empty path on failure, and no file exists at that path.
	 */
	public static void shareWebpage(String pck, String cls, String webpageurl, String description, String thumburl)
	{
		Intent intent=new Intent();
		if(!pck.equals("")&&!cls.equals(""))
		{
			if(!isApplicationAvailable(pck)){
				showToast("您还未安装该应用");
				return;
			}
			if(cls.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI"))
				showToast("抱歉！暂只支持分享图片到朋友圈");
			ComponentName comp = new ComponentName(pck, cls);
			intent.setComponent(comp);
		}
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, webpageurl);
        intent.putExtra(Intent.EXTRA_SUBJECT, description);
        final Bitmap bmp = getApplicationBitmap();
        final String imagePath = saveImage(bmp);
        File imgFile =new File(imagePath);
        if(imgFile.exists()){
			intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imgFile));
	        Intent in=Intent.createChooser(intent, "分享到……");
	        instance.startActivity(in);
		}else{
			Log.e("imgFile", "图片不存在========"+imgFile.getAbsoluteFile());
		}
        // The path is queued even when it is empty. The cleanup thread skips any path whose file
        // does not exist.
        saveImagelist.add(imagePath);
        // Waits 20 seconds so the receiving app can read the file, then deletes every queued image
        // and empties the list. An interrupt ends the thread without deleting anything.
        Thread deleteFile = new Thread() {  
			public void run() {  
			    try {  
			       sleep(20000);
			       for(String path:saveImagelist){  
					File picpathFile = new File(path);
					if (picpathFile.exists()) {
					    deleteImage(path);
					}
				}
				saveImagelist.clear();
			    } catch (InterruptedException e) {}
			}
        }; 
        deleteFile.start();
	}
	
	/**
	 * picpath must be a JSON array of image names, e.g. ["a.png","b.png"]; anything that is not an
	 * array logs an error and shares nothing. Exactly one entry uses ACTION_SEND with a single
	 * stream. Any other count, including zero, uses ACTION_SEND_MULTIPLE with a list of URIs.
	 */
	public static void shareImage(String pck, String cls, String param, String picpath)
	{
		final Intent intent=new Intent();
        intent.setType("image/*");
		try {
			JSONArray json = new JSONArray(picpath);
			if(json.length() != 1){
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				if(!pck.equals("")&&!cls.equals("")){
					if(!isApplicationAvailable(pck)){
						showToast("您还未安装该应用");
						return;
					}
					ComponentName comp = new ComponentName(pck, cls);
					intent.setComponent(comp);
				}
				ArrayList<Uri> imageUris = new ArrayList<Uri>();
				for (int i = 0; i < json.length(); i++) {
					String filename=json.getString(i);
					Bitmap bitmap = getImageBitmap(filename);
					final String imagePath = saveImage(bitmap);
					File imgFile =new File(imagePath);
					if(imgFile.exists()){
						imageUris.add(Uri.fromFile(imgFile));
					}else{
						Log.e("imgFile", "图片不存在========"+imgFile.getAbsoluteFile());
					}
					saveImagelist.add(imagePath);
				}
				// Images that failed to load or save are left out. For example, two names with one
				// failure send one URI.
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				// The chooser intent is limited to the given package, if any.
				intent.setPackage(pck.equals("") ? null : pck);
				// The description goes under a custom extra key rather than EXTRA_TEXT, so only
				// receivers that read that key see it.
				intent.putExtra("Kdescription", param);
				instance.startActivity(Intent.createChooser(intent, "分享到……"));
			}else{
				intent.setAction(Intent.ACTION_SEND);
				if(!pck.equals("")&&!cls.equals("")){
					if(!isApplicationAvailable(pck)){
						showToast("您还未安装该应用");
						return;
					}
					ComponentName comp = new ComponentName(pck, cls);
					intent.setComponent(comp);
				}
				String filename=json.getString(0);
				Bitmap bmp = getImageBitmap(filename);
				final String imagePath = saveImage(bmp);
				File imgFile =new File(imagePath);
				if(imgFile.exists()){
					intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(imgFile)); 
					intent.putExtra("Kdescription", param);
					instance.startActivity(Intent.createChooser(intent, "分享到"));
				}else{
					Log.e("imgFile", "图片不存在========"+imgFile.getAbsoluteFile());
				}
				saveImagelist.add(imagePath);
			}
			Thread deleteFile = new Thread() {  
				public void run() {  
				    try {  
				       	sleep(20000);
				    	for(String path:saveImagelist){  
							File picpathFile = new File(path);
							if (picpathFile.exists()) {
							    deleteImage(path);
							}
						}
						saveImagelist.clear();
				    } catch (InterruptedException e) {}
				}
	        }; 
	        deleteFile.start();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("imgFile", "图片要用数组========");
		}
	}
	
	/**
	 * Picks the source by substring of the path, checked in this order. "screen" means a local
	 * file, or the icon when the file is missing. "http" means a URL stream. "Icon-144.png" means
	 * the icon. Anything else is treated as an asset path. Returns null when decoding or I/O
	 * fails.
	 */
	private static Bitmap getImageBitmap(String picpath){
		Log.i("getImageBitmap", picpath);
		Bitmap bmp = null;
		if(picpath.indexOf("screen")!=-1){
			Log.i("getImageBitmap", "本地图片");
			File file = new File(picpath);
			if (file.exists()) {
				bmp = BitmapFactory.decodeFile(picpath);
				// Size in whole KB by integer division. For example, 1536000 bytes gives 1500,
				// which is above 1024, so the image is scaled down.
				double size = file.length() / 1024;
				Log.i("file size = ", size+"");
				if(size>1024){
					bmp = scaleDownImage(bmp);
				}
			}else{
				bmp = getApplicationBitmap();
			}
		}else if (picpath.indexOf("http") != -1){
			try (InputStream in = new URL(picpath).openStream()) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if (picpath.indexOf("Icon-144.png") != -1){
			bmp = getApplicationBitmap();
		}else{
			Log.i("getImageBitmap", "截图");
			AssetManager am = instance.getResources().getAssets();
			try (InputStream in = am.open(picpath)) {
				bmp = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}
	
	private static String saveImage(Bitmap bmp) {
		// A picture that could not be loaded is not saved.
		if (bmp == null) {
			return "";
		}
		// Files go in an image folder at the external storage root, and mkdir creates only that
		// one level.
		File appDir = new File(Environment.getExternalStorageDirectory(), "image");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the current time in milliseconds.
        String fileName = System.currentTimeMillis() + ".png";
        final File file = new File(appDir, fileName);        
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        try {
			// Also adds the picture to the gallery. If this fails, an empty path is returned even
			// though the file was written.
			MediaStore.Images.Media.insertImage(instance.getContentResolver(),
			        file.getAbsolutePath(), fileName, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		}
        // Asks the media scanner to index the new file.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);
		instance.sendBroadcast(intent);
		return file.getAbsolutePath();
	}
	
	/**
	 * Looks the path up in the media store. If a row is found, it is deleted through its content
	 * URI; otherwise the plain file is deleted directly.
	 */
	private static void deleteImage(String filePath) {
		ContentResolver resolver = instance.getContentResolver();
		Cursor cursor = MediaStore.Images.Media.query(resolver,
		        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
		        new String[] { MediaStore.Images.ImageColumns._ID },    
		        MediaStore.Images.Media.DATA + "=?",    
		        new String[] { filePath }, null);
		if (cursor.moveToFirst()) {
		    long id = cursor.getLong(0);
		    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		    resolver.delete(uri, null, null);
		} else {
			File file = new File(filePath);
			file.delete();
		}
		cursor.close();
	}
	
	//获取游戏Icon
	private static Bitmap getApplicationBitmap(){
		// Uses the configured resource when share_pic_id is set, otherwise the app's own icon from
		// the package manager.
		Bitmap bmp;
		if(share_pic_id != -1){
			bmp=getApplicationBitmapFromId();
		}else{
			PackageManager manager = null; 
			ApplicationInfo info = null; 
			try{ 
				manager = instance.getPackageManager();
				info=manager.getApplicationInfo(instance.getPackageName(), 0); 
			}catch (PackageManager.NameNotFoundException e){

			} 
			Drawable icon = info.loadIcon(manager);
			if (icon instanceof BitmapDrawable) {
				bmp = ((BitmapDrawable) icon).getBitmap();
			} else {
				// An adaptive or vector icon is drawn onto a bitmap of its own size.
				bmp = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				icon.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
				icon.draw(new Canvas(bmp));
			}
		}
		return bmp;
	}
	
	//获取游戏名
	private static String getApplicationName() {
		// Returns the app label, or null when the package lookup fails.
		String appName = null;
		try{
			PackageManager pm = instance.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(instance.getPackageName(), 0);
			// The label may be a resource or a plain string.
			appName = packageInfo.applicationInfo.loadLabel(pm).toString();
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		return appName;
	}


	private static Bitmap getApplicationBitmapFromId(){ 
		// BitmapFactory returns null if the resource cannot be decoded as a bitmap.
		return BitmapFactory.decodeResource(instance.getResources(), share_pic_id); 
	}
	
	//图片压缩
	private static Bitmap scaleDownImage(Bitmap image) {  
		// Encodes to JPEG at quality 100 and re-encodes at 50 when the result is over 1024 KB.
		// Then it reads only the bounds to choose a sample size.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		if( baos.toByteArray().length / 1024>1024) {
		        baos.reset();
		        image.compress(Bitmap.CompressFormat.JPEG, 50, baos); 
		}  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		BitmapFactory.Options newOpts = new BitmapFactory.Options();  
		newOpts.inJustDecodeBounds = true;  
		BitmapFactory.decodeStream(isBm, null, newOpts);  
		newOpts.inJustDecodeBounds = false;  
		int w = newOpts.outWidth;  
		int h = newOpts.outHeight;  
		//横图宽度限制1280，竖图限制720，采样率向上取整
		int width = w > h ? 1280 : 720;
		// Worked example: w=3000, h=2000 is landscape, so width is 1280. 3000 % 1280 is not 0, so
		// be = 3000/1280 + 1 = 3.
		int be = 1;  
		if (w > width) {  
			if (w % width == 0) {
				be = w / width;
			} else {
				be = w / width + 1;
			}
		}  
		newOpts.inSampleSize = be;
		// A fresh stream is needed because the bounds-only decode already read the first one.
		isBm = new ByteArrayInputStream(baos.toByteArray());  
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);  
		return compressImage(bitmap);
	}
	
	/**
	 * Lowers JPEG quality in steps of 5 until the encoding is at most 100 KB, then decodes that
	 * encoding. The first loop pass repeats quality 100 before options drops to 95.
	 */
	private static Bitmap compressImage(Bitmap image) {  
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		
		int options = 100;  
		while ( baos.toByteArray().length / 1024>100) { 
			baos.reset();   
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);  
			options -= 5;
		}
		
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());  
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;  
	}  
	
	//图片到byte数组
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
		// Draws the bitmap onto a white RGB_565 canvas, so transparent areas become white, then
		// encodes it as JPEG at quality 100. When needRecycle is true, the source bitmap is
		// recycled and must not be used afterwards.
		Log.i("bmpToByteArray", "正在运行中");
		int width = bmp.getWidth();  
		int height = bmp.getHeight();  
		Bitmap tmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);  
		Canvas canvas = new Canvas(tmp);  
		canvas.drawColor(Color.WHITE);  
		Paint paint = new Paint();  
		paint.setColor(Color.WHITE);  
		canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), paint );   
		if (needRecycle) {  
			bmp.recycle();  
			System.gc();  
		}  
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();  
		tmp.compress(Bitmap.CompressFormat.JPEG, 100, output);  
		tmp.recycle();  
		System.gc();   
		byte [] result = output.toByteArray();  
		
		try {  
			output.close();  
		} catch (Exception e) {  
			e.printStackTrace();
		}  
		
		return result;  
	}
	
	//判断应用是否安装
	private static boolean isApplicationAvailable(String packagename){
		// Scans every installed package for an exact name match. Returns false when the list is
		// null or has no match.
		PackageManager packageManager = instance.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if(pinfo != null){
			for(int i = 0; i < pinfo.size(); i++){
				String pn = pinfo.get(i).packageName;
				if(pn.equals(packagename)){
					return true;
				}
			}
		}
		return false;
	}
	
	
	private static void showToast(String toastStr){
		// Shows a short toast on the stored activity.
		Toast.makeText(instance, toastStr, Toast.LENGTH_SHORT).show();
	}
	
}
