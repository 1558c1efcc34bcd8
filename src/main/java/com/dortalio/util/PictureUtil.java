/*
 * Turns image files into Base64 JPEG text, shrinking them on decode so large photos fit in memory,
 * and caches downloaded pictures under DIR. In the main path, bitmapToString calls
 * resizeBitMapImage1. That method reads the bounds, picks a sample size with calculateInSampleSize
 * and decodes, doubling the sample after each failure. It then passes the bitmap to PictureRat.rat
 * and to saveBmpToSd, which rewrites the file on a background thread. The caller then watermarks,
 * compresses by photoSize and encodes. The static photoSize and isWaterMark are read once from the
 * "loginvalue" preferences and shared by every method, including saveBmpToSd, which reads them but
 * never loads them.
 */
package com.dortalio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.dortalio.kqtong.common.OPCAplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureUtil {

	/**
	 * Null until resizeBitMapImage1 loads it, default "1". saveBmpToSd draws a watermark only when
	 * it is "1".
	 */
	public static String isWaterMark = null;

	/**
	 * Quality tier "H", "M" or "L", default "M". It reloads only while null, so later preference
	 * changes are not seen.
	 */
	public static String photoSize = null;

	private static SharedPreferences pre;

	/**
	 * Minimum free external storage, in MB, that saveBmpToSd needs before writing anything.
	 */
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1;

	private static int MB = 1024 * 1024;

	/**
	 * Ends with a slash, so callers append bare file names. getTime parses a timestamp only from
	 * paths containing this folder name.
	 */
	public static final String DIR = Environment.getExternalStorageDirectory()
			+ "/dortalio_picture/";

	/**
	 * 把图片转换成字符串！
	 * 
	 * @param fileUrl
	 *            文件路?
	 * @return string
	 */
	@SuppressWarnings("unused")
	public static String bitmapToString(String fileUrl,
			OPCAplication opcAplication) {
		String string = "";
		try {
			if (photoSize == null) {
				pre = opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				photoSize = pre.getString("PhotoSize", "M");
			}
			// The 480 and 800 are not used by resizeBitMapImage1, which samples against a fixed
			// 300x300.
			Bitmap bitMapImage = resizeBitMapImage1(fileUrl, 480, 800,
					opcAplication);
			if (bitMapImage == null) {
				string = "";
			} else {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				// Each tier pairs a watermark font size with a JPEG quality: H 30/80, M 25/40,
				// anything else 20/10.
				if ("H".equals(photoSize)) {
					bitMapImage = createWatermark(bitMapImage, fileUrl, 30);
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
				} else if ("M".equals(photoSize)) {
					bitMapImage = createWatermark(bitMapImage, fileUrl, 25);
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, 40, baos);
				} else {
					bitMapImage = createWatermark(bitMapImage, fileUrl, 20);
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, 10, baos);
				}
				byte[] b = baos.toByteArray();

				// The bytes are already copied out, so the pixel memory can be released before
				// encoding.
				if (bitMapImage != null && !bitMapImage.isRecycled()) {
					bitMapImage.recycle();
				}

				// Base64.DEFAULT wraps the output with line breaks.
				string = Base64.encodeToString(b, Base64.DEFAULT);
			}
		} catch (Exception exception) {
		}
		return string;
	}

	/**
	 * 把图片转换成字符串！
	 * 
	 * @param fileUrl
	 *            文件路?
	 * @return string
	 */
	public static String bitmapToString2(String fileUrl,
			OPCAplication opcAplication) {
		String string = "";
		try {
			if (photoSize == null) {
				pre = opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				photoSize = pre.getString("PhotoSize", "M");
			}
			// This first pass fills only outWidth and outHeight and allocates no pixels.
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 在不加载内存的情况下 获取图片信息
			options.inJustDecodeBounds = true;// 防止OOM发生
			BitmapFactory.decodeFile(fileUrl, options);
			double be = calculateInSampleSize(options, 400, 800);
			Log.i("Photo", "sampleSize:" + be);
			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[10 * 1024]; // 10k的临时空间
			Bitmap bitMapImage = null;
			// Any Throwable, including OutOfMemoryError, doubles the sample and retries with no
			// upper limit. A result of 0 from calculateInSampleSize becomes 2. For example, a
			// 100x2000 image gives ratios 0 and 3, takes 0, and so starts at 2.
			while (true) {
				if (be <= 0) {
					be = 2;
				}
				try {
					options.inSampleSize = (int) be;
					Log.i("Photo", "sampleSize:" + be);
					bitMapImage = BitmapFactory.decodeFile(fileUrl, options);
				} catch (Throwable e) {
					be *= 2;
					continue;
				}
				break;
			}
			if (bitMapImage == null) {
				return "";
			} else {
				int quantity = 100;
				byte[] b = null;
				// This path adds no watermark. Qualities are 90, 50 and 20, and any other
				// photoSize leaves b null.
				if ("H".equals(photoSize)) {
					quantity = 90;
					Log.i("Photo", "photoSize::" + photoSize);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, quantity, baos);
					b = baos.toByteArray();
				} else if ("M".equals(photoSize)) {
					quantity = 50;
					Log.i("Photo", "photoSize::" + photoSize);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, quantity, baos);
					b = baos.toByteArray();
				} else if ("L".equals(photoSize)) {
					quantity = 20;
					Log.i("Photo", "photoSize::" + photoSize);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitMapImage.compress(Bitmap.CompressFormat.JPEG, quantity, baos);
					b = baos.toByteArray();
				}

				if (bitMapImage != null && !bitMapImage.isRecycled()) {
					bitMapImage.recycle();
				}

				string = Base64.encodeToString(b, Base64.DEFAULT);
			}
		} catch (Exception exception) {
		}
		return string;
	}

	/**
	 * Loads the whole file into memory and returns it as Base64, or an empty string on any
	 * exception.
	 */
	public static String voiceToString(String filePath) {
		String s = "";
		try {
			File f = new File(filePath);
			FileInputStream fis = new FileInputStream(f);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			fis.close();
			s = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
		} catch (Exception e) {

		}
		return s;
	}

	/***
	 * 计算缩放比例
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		try {
			// Raw height and width of image
			final int height = options.outHeight;
			final int width = options.outWidth;
			int inSampleSize = 1;

			// Example: a 3000x4000 image against 400x800 gives widthRatio round(7.5)=8 and
			// heightRatio 5, so the result is 5. Images within both limits keep 1.
			if (height > reqHeight || width > reqWidth) {
				// Calculate ratios of height and width to requested height and
				// width
				final int heightRatio = Math.round((float) height
						/ (float) reqHeight);
				final int widthRatio = Math.round((float) width
						/ (float) reqWidth);

				// Choose the smallest ratio as inSampleSize value, this will
				// guarantee
				// a final image with both dimensions larger than or equal to
				// the
				// requested height and width.
				inSampleSize = heightRatio < widthRatio ? heightRatio
						: widthRatio;
			}

			return inSampleSize;
		} catch (Exception e) {
			// A null options object ends up here and gives a fixed sample of 10.
			return 10;
		}
	}

	/**
	 * 直接按原尺寸读取图片
	 * 
	 * @param filePath
	 * @param targetWidth
	 * @param targetHeight
	 * @return Bitmap
	 */
	@SuppressWarnings("unused")
	public static Bitmap resizeBitMapImage2(String filePath, int targetWidth,
			int targetHeight, OPCAplication opcAplication) {

		Bitmap bitMapImage = null;

		// Decodes at full size with no sampling. The target sizes and the application are ignored.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		bitMapImage = BitmapFactory.decodeFile(filePath, options);

		return bitMapImage;
	}

	/**
	 * 这种方式可以有效的避免OOM 优化图片
	 * 
	 * @param filePath
	 * @param targetWidth
	 * @param targetHeight
	 * @return Bitmap
	 */
	public static Bitmap resizeBitMapImage1(String filePath, int targetWidth,
			int targetHeight, OPCAplication opcAplication) {
		StringBuffer sb = new StringBuffer();
		Bitmap bitMapImage = null;
		// Fixed request size. The targetWidth and targetHeight parameters are not read.
		int reqWidth = 300;
		int reqHeight = 300;
		try {
			// Collects a trace that is written to the error folder whenever a decode or the whole
			// method fails.
			sb.append("拍照完毕 开始压缩").append("\r\n");
			if (photoSize == null) {
				pre = opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				photoSize = pre.getString("PhotoSize", "M");
			}
			if (isWaterMark == null) {
				pre = opcAplication.getSharedPreferences("loginvalue", Context.MODE_PRIVATE);
				isWaterMark = pre.getString("IsWaterMark", "1");
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// 在不加载内存的情况下 获取图片信息
			options.inJustDecodeBounds = true;// 防止OOM发生
			BitmapFactory.decodeFile(filePath, options);
			double be = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			options.inTempStorage = new byte[512]; // 512字节的临时空间
			sb.append("计算最佳压缩比例:").append(be).append("\r\n");
			while (true) {
				// 采样比例不大于1时改用1
				if (be <= 1) {
					be = 1;
				}
				try {
					options.inSampleSize = (int) be;
					bitMapImage = BitmapFactory.decodeFile(filePath, options);
				} catch (Throwable e) {
					sb.append("异常了").append(e.getMessage()).append("\r\n");
					be *= 2;
					DisplayUtil.saveSdcard("/sdcard/waiqin/error/",
							sb.toString(), "", opcAplication);
					continue;
				}
				break;
			}
			// The result of PictureRat.rat replaces the decoded bitmap, and a null from it makes
			// this method return null.
			bitMapImage = PictureRat.rat(bitMapImage, filePath);
			if (bitMapImage == null) {
				sb.append("bitMapImage为空").append("\r\n");
				DisplayUtil.saveSdcard("/sdcard/waiqin/error/",
						sb.toString(), "", opcAplication);
				return null;
			} else {
				// Hands this same bitmap object and the source path to a background thread, which
				// overwrites the file at filePath. This method does not wait for it.
				saveBmpToSd(bitMapImage, filePath, 100, opcAplication);
			}
			Log.i("Photo","bitMapImage" +bitMapImage.getClass().hashCode());
		} catch (Exception e) {
			sb.append("外层异常了").append(e.getMessage()).append("\r\n");
			DisplayUtil.saveSdcard("/sdcard/waiqin/error/", sb.toString(),
					"", opcAplication);
			return null;
		}
		return bitMapImage;
	}

	/**
	 * 按目标宽高计算采样比例并读取图片
	 * 
	 * @param filePath
	 * @param targetWidth
	 * @param targetHeight
	 * @return Bitmap
	 */
	public static Bitmap resizeBitMapImage3(String filePath, int targetWidth,
			int targetHeight, OPCAplication opcAplication) {
		// 优化图片
		Bitmap bitMapImage = null;
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// 开始读入图片，此时把options.inJustDecodeBounds 设回true了
			newOpts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, newOpts);// 此时返回bm为空
			// Stays 0 when the area check below fails, and the loop then raises it to 1.
			int sampleSize = 0;

			// 这是计算缩放比例！
			boolean zoomFlag = Math.abs(newOpts.outHeight - targetHeight) >= Math
					.abs(newOpts.outWidth - targetWidth);

			// Sample size is two raised to the floor of log2 of the integer ratio on the side
			// farther from its target. For example, 4000 high against 800 gives 5, log2 is 2.32,
			// so the sample is 4. A ratio of 0 (image smaller than target) gives log of zero,
			// which makes 2^-inf = 0, and that becomes 1 below.
			if (newOpts.outHeight * newOpts.outWidth * 2 >= 1638)
			{
				// 按偏差较大的一边计算比例，取不大于该比例的2的幂
				sampleSize = (int) Math.pow(2.0D,
						Math.floor(Math.log(zoomFlag ? newOpts.outHeight
								/ targetHeight : newOpts.outWidth
								/ targetWidth)
								/ Math.log(2.0D)));
			}

			// Turned off after the bounds pass so the next decode reads pixels.
			newOpts.inJustDecodeBounds = false;// 在有上面设置并调用一次后
												// 这里又变成false。
			newOpts.inTempStorage = new byte[128];
		
			// The same retry scheme as the other decoders: a failure doubles sampleSize, with no
			// limit on the number of tries.
			while (true) {
				// 采样比例不大于1时改用1
				if (sampleSize <= 1) {
					sampleSize = 1;
				}
				try {
					newOpts.inSampleSize = sampleSize;
					bitMapImage = BitmapFactory.decodeFile(filePath, newOpts);
				} catch (Throwable e) {
					sampleSize *= 2;
					continue;
				}
				break;
			}
			bitMapImage = PictureRat.rat(bitMapImage, filePath);
			if (bitMapImage == null) {
				bitMapImage = null;
			}
		} catch (Exception e) {
		}return bitMapImage;
	}

	// 给图片加上水印效果 传入原始bitmap、文件路径和字号
	private static Bitmap createWatermark(Bitmap bitMapImage, String fileUrl,
			int fontSize) {
		// A null input gives null, and callers that compress the result then throw into their own
		// catch.
		if (bitMapImage == null) {
			return null;
		}
		try {

			int w = bitMapImage.getWidth();
			int h = bitMapImage.getHeight();
			String mstrTitle ="时间:"+ PictureUtil.getTime(fileUrl);

			// A new ARGB_8888 bitmap of the same size is drawn on, and the input bitmap is left as
			// it is.
			Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(newBitmap);

			Paint p = new Paint();
			Typeface font = Typeface.create("宋体", Typeface.BOLD); // 粗体
			p.setColor(Color.YELLOW);
			p.setTypeface(font);
			p.setTextSize(fontSize);

			canvas.drawBitmap(bitMapImage, 0, 0, p);

			// Draws the text at x=13 with its baseline 5 pixels above the bottom edge.
			canvas.drawText(mstrTitle, 13, h - 5, p);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			return newBitmap;
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 获取时间，格式为XXXX-XX-XX XX：XX：XX。图片目录下的文件取文件名中的时间戳，否则取当前时间
	 * 
	 * @return String
	 */
	private static String getTime(String url) {
		String time = "";
		try {
			// Paths outside the picture folder are stamped with the current time from AllDate.
			if (!url.contains("dortalio_picture")) {
				time = AllDate.get24DateTime();
			} else {
				int index = url.lastIndexOf("/");
				// Drops the directory and the last four characters, taken as the extension, then
				// reads the rest as epoch milliseconds. For example, "1500000000000.jpg" gives
				// 1500000000000.
				String sonstr = url.substring(index + 1, url.length() - 4);
				Date date = new Date(Long.parseLong(sonstr));
				String Format24Datetime1 = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat df = new SimpleDateFormat(Format24Datetime1);

				time = df.format(date);
			}
		} catch (Exception e) {
			// A name that is not numeric throws NumberFormatException and falls back to the
			// current time.
			time = AllDate.get24DateTime();
		}
		return time;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 * 
	 * @param context
	 * @param resId
	 * @return
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel, against 4 for ARGB_8888, and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
		try {
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * 以省内存的方式读取本地资源的图片
	 * 
	 * @param context
	 * @param drawableId
	 * @return
	 */
	public static Bitmap ReadBitmapById(Context context, int drawableId,
			int screenWidth, int screenHight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inInputShareable = true;
		options.inPurgeable = true;
		InputStream stream = context.getResources().openRawResource(drawableId);
		Bitmap bitmap = BitmapFactory.decodeStream(stream, null, options);
		try {
			stream.close();
		} catch (IOException e) {
		}
		// Decodes at full size, then scales to the screen width with getBitmap.
		return getBitmap(bitmap, screenWidth, screenHight);
	}

	/**
	 * 获取合适大小的图片，按宽度比例等比缩放
	 * 
	 * @param bitmap
	 */
	public static Bitmap getBitmap(Bitmap bitmap, int screenWidth,
			int screenHight) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newWidth = screenWidth;
		int newHeight = screenHight;
		float scaleWidth = ((float) newWidth) / w;
		float scaleHeight = ((float) newHeight) / h;
		Matrix matrix = new Matrix();
		// Both axes use the width scale, so the aspect ratio is kept and screenHight has no
		// effect. For example, 540x960 scaled to 1080 gives 1080x1920.
		matrix.postScale(scaleWidth, scaleWidth);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	public static void saveBmpToSd(final Bitmap bm, final String url,
			final int quantity, final OPCAplication opcAplication) {
		// Runs on its own thread and returns at once. The quantity parameter is never read.
		new Thread() {
			@Override
			public void run() {
				// Needs at least FREE_SD_SPACE_NEEDED_TO_CACHE MB free and mounted external
				// storage, otherwise nothing is written.
				if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()
						&& Environment.MEDIA_MOUNTED.equals(Environment
								.getExternalStorageState())) {
					File dirPath = new File(DIR);
					if (!dirPath.exists()) {
						dirPath.mkdirs();
					}
					File file = new File(url);
					try {
						file.createNewFile();

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);

						Bitmap bitMapImage = bm;
						// The first pass above is at quality 100. Each loop pass then tries 80,
						// 78, 76 and so on until the output is at most maxSize KB, e.g. 80 KB for
						// "M". Any other photoSize leaves maxSize 0, so the loop runs until the
						// output is under 1024 bytes or the quality reaches 0.
						int quantityNow = 80;
						int maxSize = 0;
						if ("H".equals(photoSize)) {
							maxSize = 150;
						} else if ("M".equals(photoSize)) {
							maxSize = 80;
						} else if ("L".equals(photoSize)) {
							maxSize = 40;
							Log.i("Test", "photoSize::" + photoSize);
						}

						// 逐步降低质量，直到大小不超过maxSize（KB）
						while (baos.toByteArray().length / 1024 > maxSize && quantityNow > 0) {
							baos.reset();
							bitMapImage.compress(Bitmap.CompressFormat.JPEG,
									quantityNow, baos);
							quantityNow -= 2;
						}
						// Decodes the reduced JPEG bytes so that the watermark is drawn on the
						// smaller image.
						ByteArrayInputStream isBm = new ByteArrayInputStream(
								baos.toByteArray());
						Bitmap bitmap = BitmapFactory.decodeStream(isBm, null,
								null);

						if ("1".equals(isWaterMark)) { // 加水印
							bitMapImage = createWatermark(bitmap, url, 15);
						} else {
							bitMapImage = bitmap;
						}
						OutputStream outStream = new FileOutputStream(file);
						// The final write uses quantityNow. That is 80 when the loop never ran,
						// otherwise 2 below the last quality tried: a loop that stops after
						// quality 76 writes at 74.
						bitMapImage.compress(Bitmap.CompressFormat.JPEG, quantityNow,
								outStream);
						outStream.flush();
						outStream.close();

					} catch (Exception e) {
						// GetBitmap passes null, so downloads that fail to save only print a stack
						// trace.
						if (opcAplication != null) {
							DisplayUtil.saveSdcard("/sdcard/waiqin/error/",
									"保存照片到sdcard报错" + e.getMessage(), "",
									opcAplication);
						}

						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 获取asyn 连接服务器 后的缓存图片
	 * 
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap GetBitmap(String url, int quantity) {
		Bitmap bitMapImage = null;
		if (url != null) {

			// The encoded URL becomes a flat file name, with slashes and colons escaped. The
			// one-argument encode uses the platform default charset.
			String LOCALURL = URLEncoder.encode(url);
			if (Exist(LOCALURL)) {
				// Adds a second slash after DIR, while Exist and saveBmpToSd use DIR plus the name
				// directly.
				bitMapImage = BitmapFactory.decodeFile(DIR + "/" + LOCALURL);
			} else {
				try {
					URL url_Image = new URL(url);

					InputStream inputStream = url_Image.openStream();

					bitMapImage = BitmapFactory.decodeStream(inputStream);

					if (bitMapImage != null) {
						// Caching happens in the background, so the file may not exist yet when
						// this method returns.
						saveBmpToSd(bitMapImage, DIR + LOCALURL, quantity, null);
					}
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					bitMapImage = null;
				}
			}

		}
		return bitMapImage;
	}

	/**
	 * 判断指定文件名的文件在存储卡上是否存在?
	 * 
	 * @param url
	 * @return boolean 存在-true 不存在-false
	 */
	public static boolean Exist(String url) {
		File file = new File(DIR + url);
		return file.exists();
	}

	/***
	 * 获取SD卡剩余空间大小 计算存储空间需要按照文件保存过程中FlashMemory实际情况进行
	 * 
	 * @return 剩余空间以M为单位
	 */
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Multiplies as doubles so large volumes do not overflow int, then truncates to whole MB.
		// For example, 1,000,000 blocks of 4096 bytes gives 3906.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * The file path of a picture picked from the gallery, read from the MediaStore DATA column;
	 * null when the provider gives no row or has no such column.
	 */
	public static String galleryPath(Context context, Uri picked) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(picked, filePathColumn, null, null, null);
		String picturePath = null;
		// A null cursor means the provider gave no result. A columnIndex of -1 means the column is
		// missing.
		if (cursor != null) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (cursor.moveToFirst() && columnIndex >= 0) {
				picturePath = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return picturePath;
	}
}
