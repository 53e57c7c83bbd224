/*
 * Holds a border resource's type and an enabled flag, and decodes border pieces from the app's
 * assets for subclasses.
 */
package com.miribex.potomix.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.aurona.lib.resource.WBImageRes;

/**
 * 边框的基类 边框资源的配置信息
 * 
 *
 */
public class BorderBase extends WBImageRes {

	protected EResType resType; // 资源类型
	public boolean enabled = false;

	/**
	 * 以Assets的方式读取边框资源文件
	 * 
	 * @param filePath
	 *            ： 边框资源文件路径
	 */
	protected Bitmap loadAsset(Context context, String filePath) {

		Bitmap bitmap = null;
		// The stream is closed by try-with-resources; on IOException the trace is printed and null
		// is returned, and decodeStream itself also gives null for data it cannot decode.
		try (InputStream in = context.getAssets().open(filePath)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * 设置边框的资源类型
	 * 
	 * @param resType
	 *            : 资源类型
	 */
	public void setResType(EResType resType) {
		this.resType = resType;
	}

}
