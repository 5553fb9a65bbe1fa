/*
 * Lets the user pick four photos, one for each picType value "1" to "4", preview them, upload each
 * one, and finally submit a signed, encrypted request. chosePic stores the tapped slot in picType
 * and the target file in capturePath, then starts the camera. onActivityResult decodes the
 * returned image, shows it in the matching ImageView, remembers its path and starts an
 * UploadPicTask with a base64 copy of the file. onClick submits only when all four paths are set.
 * It builds the header map first, then its digest, then the encrypted body, and that order
 * matters.
 */
package com.elrivan.smart.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrivan.smart.session.Session;
import com.elrivan.smart.task.SubmitInfoTask;
import com.elrivan.smart.task.UploadPicTask;
import com.elrivan.smart.util.RUtil;
import com.elrivan.smart.util.crypto.CryptoUtil;
import com.elrivan.smart.util.crypto.DigestUtil;
import com.elrivan.smart.xml.XmlBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthInfoActivity3 extends Activity implements View.OnClickListener {

	public static int mode = 1;
	public ProgressDialog progressDialog;
	private Button submitButton;
	// 拍照路径
	private String capturePath;
	private ImageView userImage;
	private ImageView idImage1;
	private ImageView idImage2;
	private ImageView cardImage;
	private String requestBody;
	private String tranCode = "199030";
	// 拍摄的图片类型：1、2、3、4
	public static String picType;

	/**
	 * The folder for captured photos on external storage. chosePic creates it if it is missing.
	 */
	public String picDir = Environment.getExternalStorageDirectory()
			.toString()
			+ "/MyImage/";

	/**
	 * Filled in onCreate from the display metrics. Because they are static, every instance shares
	 * them.
	 */
	static int screenHeight;
	static int screenWidth;

	/**
	 * These four paths are set by onActivityResult for each slot. onClick checks that all of them
	 * are non-empty before it submits.
	 */
	public String myPicPath; // 用户照片
	public String idPicPath; // 身份证正面图
	public String idPic2Path;// 身份证反面图
	public String cardPicPath;// 银行卡图

	/**
	 * These URL fields are sent as header values in onClick, not the local paths.
	 */
	public String myPicUrl; // 用户照片url
	public String idPicUrl; // 身份证正面url
	public String cardPicUrl; // 银行卡url
	public String cardPicUrl2; // 银行卡url反面

	/**
	 * The last decoded preview. onActivityResult writes it and then shows it in the slot's
	 * ImageView.
	 */
	private Bitmap bitmap;

	/**
	 * Holds the raw bytes read from a content Uri in the requestCode 0 branch.
	 */
	private byte[] imageBytes;

	/**
	 * Picks a decode sampling factor that brings the image near 800 wide by 480 high. If either
	 * side is over its limit, each ratio is rounded and the larger one is used; otherwise it
	 * returns 1. For bounds of 3264 wide by 2448 high, widthRatio is round(4.08)=4 and heightRatio
	 * is round(5.1)=5, so it returns 5. It reads only outHeight and outWidth, so the options must
	 * come from a bounds-only decode.
	 */
	private static int calculateSampleSize(BitmapFactory.Options options) {
		final int reqHeight = 480;
		final int reqWidth = 800;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	// 将图片缩小到约800*480，再转成base64
	private static String toBase64(String imgPath) {

		// Returns null if the path is null or empty, the file can't be opened, or decoding gives
		// no bitmap. Otherwise it returns the sampled image re-encoded as JPEG at quality 100 and
		// then encoded with Base64.DEFAULT, which breaks the output into lines.
		String imgStr = null;

		Bitmap bm = null;
		if (null != imgPath && imgPath.length() > 0) {
			try {
				FileInputStream fis = new FileInputStream(imgPath);
				FileDescriptor fd = fis.getFD();

				// 得到图片的各个参数
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the bounds, so the sample size is chosen before any
				// pixels are allocated. The stream is closed before the real decode, which reads
				// from the path again.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFileDescriptor(fd, null, options);
				fis.close();
				int sampleSize = calculateSampleSize(options);
				// Decode bitmap with inSampleSize set

				options.inSampleSize = sampleSize;
				// This must be reset, or the second decode would again return bounds only and no
				// bitmap.
				options.inJustDecodeBounds = false;

				bm = BitmapFactory.decodeFile(imgPath, options);;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != bm) {

			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				/* 以质量100将bitmap压缩为JPEG写入ByteArrayOutputStream */
				bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.flush();
				baos.close();
				byte[] imgBytes = baos.toByteArray();
				imgStr = Base64.encodeToString(imgBytes, Base64.DEFAULT);

			} catch (Exception e) {
			} finally {
				try {
					if (baos != null) {
						baos.flush();
						baos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return imgStr;
	}

	public void back(View view) {
		finish();
	}

	public void chosePic(View v) {
		// The clicked view's tag, expected to be "1" to "4", goes into the static picType so
		// onActivityResult knows which slot the result is for.
		picType = v.getTag().toString();
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is a timestamp to the second, so two captures in the same second would get
		// the same file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String picName = formatter.format(curDate) + ".jpg";
		File pickDir = new File(picDir);
		if (!pickDir.exists())
			pickDir.mkdirs();
		File imgFile = new File(picDir, picName);
		// capturePath must be set before the camera starts, because the requestCode 1 branch of
		// onActivityResult reads it back.
		capturePath = picDir + picName;
		Uri uri = Uri.fromFile(imgFile);
		i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// Request code 1 sends the result to the capture branch of onActivityResult.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ContentResolver resolver = getContentResolver();
		String picPath = null;
		// Request code 0 handles a content Uri. The whole stream is buffered into imageBytes for
		// the preview, and then the file path is looked up through the media store.
		if (requestCode == 0) {
			if (data == null || "".equals(data))
				return;

			Uri originalUri = data.getData();
			try {
				// 先读取Uri的内容得到图片，再通过ContentProvider查询图片的文件路径
				InputStream bis = resolver.openInputStream(Uri
						.parse(originalUri.toString()));
				byte[] buffer = new byte[1024];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int len = bis.read(buffer);
					if (len == -1) {
						break;
					}
					baos.write(buffer, 0, len);
					// Reading the contents of file

				}
				byte[] b = baos.toByteArray();
				baos.close();
				bis.close();
				imageBytes = b;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inDither = false; /* 不进行图片抖动处理 */
				options.inPurgeable = true; /* 允许系统在内存不足时回收像素内存 */
				// Setting inJustDecodeBounds back to false after true means this is a full decode
				// at a fixed 1/3 sampling.
				options.inSampleSize = 3;
				options.inJustDecodeBounds = false;
				if (imageBytes != null) {
					bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
							imageBytes.length, options);
				} else {
					bitmap = null;
				}
				// picPath comes from the DATA column of the first row. If any step throws, only
				// the message is printed and picPath stays null.
				Cursor cursor = managedQuery(originalUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				picPath = cursor.getString(columnIndex);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		} else if (requestCode == 1) {
			try {
				// If the camera wrote no file, the method returns before any slot or path is
				// changed.
				File f = new File(capturePath);
				if (!f.exists())
					return;
				else {
					picPath = capturePath;
				}
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(f.getAbsolutePath());
				// This is a bounds-only decode to size the sample. The stream opened just above is
				// then used for the real decode.
				BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
				opts.inSampleSize = calculateSampleSize(opts);
				opts.inDither = false; /* 不进行图片抖动处理 */
				opts.inPurgeable = true; /* 允许系统在内存不足时回收像素内存 */
				opts.inJustDecodeBounds = false;
				bitmap = BitmapFactory.decodeStream(fis, null, opts);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Every slot is handled the same way: show the preview, store the path that onClick
		// checks, and upload a base64 copy. The copy is re-read from that path by toBase64 and
		// labelled per slot, for example "MYPIC".
		if (picType.equals("1")) {
			userImage.setImageBitmap(bitmap);
			myPicPath = picPath;

			String base64Str = toBase64(myPicPath);
			UploadPicTask uploadTask = new UploadPicTask(this, Session
					.getInstance().getAccountId(), base64Str, "MYPIC");
			uploadTask.execute();

		} else if (picType.equals("2")) {
			idImage1.setImageBitmap(bitmap);
			idPicPath = picPath;

			String base64Str = toBase64(idPicPath);
			UploadPicTask uploadTask = new UploadPicTask(this, Session
					.getInstance().getAccountId(), base64Str, "IDPIC");
			uploadTask.execute();

		} else if (picType.equals("3")) {
			idImage2.setImageBitmap(bitmap);
			idPic2Path = picPath;

			String base64Str = toBase64(idPic2Path);

			UploadPicTask uploadTask = new UploadPicTask(this, Session
					.getInstance().getAccountId(), base64Str, "IDPIC2");
			uploadTask.execute();

		} else if (picType.equals("4")) {
			cardImage.setImageBitmap(bitmap);
			cardPicPath = picPath;

			String base64Str = toBase64(cardPicPath);
			UploadPicTask uploadTask = new UploadPicTask(this, Session
					.getInstance().getAccountId(), base64Str, "CARDPIC");
			uploadTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// All four stored paths must be non-empty. An empty or null one shows a toast and nothing
		// is sent.
		if (myPicPath == null || myPicPath.equals("") || idPicPath == null
				|| idPicPath.equals("") || idPic2Path == null
				|| idPic2Path.equals("") || cardPicPath == null
				|| cardPicPath.equals("")) {
			Toast.makeText(AuthInfoActivity3.this, "请选择图片", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The wait dialog is kept in a public field, cannot be cancelled, and is made half
			// transparent through its window attributes.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
			progressDialog.setCancelable(false);
			Window window = progressDialog.getWindow();
			WindowManager.LayoutParams lay = window.getAttributes();
			lay.alpha = 0.5f;
			window.setAttributes(lay);
			progressDialog.show();
			// A LinkedHashMap keeps the fields in insertion order whenever the map is iterated.
			Map header = new LinkedHashMap();
			header.put("TRANCODE", "P77022");
			header.put("PHONENUMBER", Session.getInstance().getAccountId());
			header.put("CARDPIC", cardPicUrl);
			header.put("MYPIC", myPicUrl);
			header.put("IDPICURL", idPicUrl);
			header.put("CARDPIC2", cardPicUrl2);
			// PACKAGEMAC is the digest of the XML of every field put before it. So it must be
			// added last, and the XML rebuilt afterwards so that it is included.
			header.put("PACKAGEMAC", DigestUtil.digest(XmlBuilder.toXml(header)));
			requestBody = XmlBuilder.toXml(header);

			// The key comes from digesting a fixed string. The encrypted body is what
			// SubmitInfoTask receives.
			String dynamicCode = DigestUtil.digest("dynamicode");
			requestBody = CryptoUtil.encrypt(requestBody, dynamicCode);

			new SubmitInfoTask(this, requestBody).execute();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are looked up by name through RUtil.
		setContentView(RUtil.getResId(this, "layout", "real_info_auth3"));
		userImage = (ImageView) findViewById(RUtil.getResId(this, "id", "userImg"));
		idImage1 = (ImageView) findViewById(RUtil.getResId(this, "id", "IDImg1"));
		idImage2 = (ImageView) findViewById(RUtil.getResId(this, "id", "IDImg2"));
		cardImage = (ImageView) findViewById(RUtil.getResId(this, "id", "cardImg"));
		submitButton = (Button) findViewById(RUtil.getResId(this, "id", "submitBtn"));
		submitButton.setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 得到屏幕的宽高的像素个数
		screenWidth = metrics.widthPixels;// 屏幕宽度，像素个数
		screenHeight = metrics.heightPixels;// 屏幕高度，像素个数

	}

}
