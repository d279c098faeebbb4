package com.nordevik.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import com.nordevik.tools.HYGameMD5;
import com.nordevik.views.HYGameToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class HYGameUtils {

	public static void showToast(Activity activity, String msg, int seconds) {
		showToastAtSDK(activity, msg, 3, seconds);
	}

	/**
	 * Shows the SDK's toast on the UI thread. Position 1 is the top of the screen, 2 its middle,
	 * any other value its bottom.
	 */
	public static void showToastAtSDK(final Activity activity, final String msg, final int position, final int seconds) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new HYGameToast(activity, msg, position, seconds, true).show();
			}
		});
	}

	/**
	 * Draws the quick account's title, name and password into a picture in the device's Pictures
	 * folder, where the player finds them again.
	 */
	public static void createPic(Activity activity, String username, String password, String title) {
		Bitmap bitmap = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(36);
		canvas.drawText(title, 40, 80, paint);
		canvas.drawText("账号: " + username, 40, 160, paint);
		canvas.drawText("密码: " + password, 40, 230, paint);

		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, username + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.d("kxd", "createPic failed: " + e.getMessage());
		}
	}

	/**
	 * Records that the account has logged in on this device.
	 */
	public static void createFile(Activity activity, String content, String name) {
		try (FileOutputStream out = new FileOutputStream(loginRecord(name))) {
			out.write(content.getBytes());
		} catch (IOException e) {
			Log.d("kxd", "createFile failed: " + e.getMessage());
		}
	}

	public static boolean checkUserLoginOnThisDevice(Activity activity, String name) {
		return loginRecord(name).exists();
	}

	private static File loginRecord(String name) {
		return new File(HYGameConstants.HYGameSDK_File_Root_Path + "/" + HYGameConstants.DIR_NAME,
				HYGameMD5.lowerCaseMd5(name));
	}
}
