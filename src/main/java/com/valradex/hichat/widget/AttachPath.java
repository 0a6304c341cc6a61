/*
 * Fixed storage paths under the SD card root, computed once when the class loads. attachBasePath
 * and logPath end in a separator; the picture, audio, video and reservation paths do not, so
 * callers add one before a file name.
 */
package com.valradex.hichat.widget;

import com.valradex.hichat.util.FileEx;

import java.io.File;

/**
 * <p>Title: AttachPath</p>
 * <p>Description: 附件存储路径,SDCard根目录下的"\MedApp"目录下保存相应的图片/录音等</p>
 */
public class AttachPath {
	public static final String basePath = FileEx.getSDCardPath() + File.separator + "ValraDex" + File.separator;
	public static final String attachBasePath = basePath + "attach/";
	public static final String picPath = attachBasePath + "picture";
	public static final String audioPath = attachBasePath + "audio";
	public static final String videoPath = attachBasePath + "video";
	public static final String reservationPath = attachBasePath + "reservation";
	public static final String logPath = basePath + "Log/";
}
