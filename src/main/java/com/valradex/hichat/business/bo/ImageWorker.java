/*
 * Downloads one image with an HTTP GET and writes the bytes to the ImageInfo's local path. It then
 * reports to its listener with the ImageInfo as the result. setImageInfo must be called before
 * request, which reads its URL. getData is a separate static helper that reads a saved file back
 * and returns null when the file is absent or cannot be read.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.business.net.Http;
import com.valradex.hichat.business.net.RequestTask;
import com.valradex.hichat.model.ImageInfo;
import com.valradex.hichat.util.FileEx;
import com.valradex.hichat.util.MLog;

import java.io.IOException;

public class ImageWorker implements Pipe {

    protected boolean isRequesting = false;
    RequestTask task = null;
    protected Pipe listener = null;
    private ImageInfo imageInfo = null;

    public void setListener(Pipe listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public void request() {
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        task = Http.instance2().get(imageInfo.getUrl(), this);

    }

    public static byte[] getData(ImageInfo info) {
        String path = info.getPath();
        byte[] data = null;
        if (FileEx.isFileExisted(path)) {
            try {
                data = FileEx.readFile(path);
            } catch (IOException e) {
                MLog.error(MLog.getStactTrace(e));
            }
        }
        return data;
    }

    public void cancel() {

        if (task != null) {
            task.setListener(null);
            Http.instance().cancel(task);
            task = null;
        }
        isRequesting = false;
    }


    @Override
    public void complete(Object sender, Object obj, int err) {
        // Cleared first, so a listener may start a new request from inside its callback.
        isRequesting = false;
        RequestTask task = (RequestTask) sender;

        // The incoming err is overwritten. Null bytes mean NET_FAIL; any other bytes are written
        // to disk and reported as NET_SUCCESS, without checking the result of the write.
        byte[] data = task.getParseData();
        if(data==null){
            err = Pipe.NET_FAIL;
        }else{
            FileEx.write(imageInfo.getPath(),data);
            err = Pipe.NET_SUCCESS;
        }

        if (listener != null) {
            listener.complete(this, imageInfo, err);
        }
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }


}
