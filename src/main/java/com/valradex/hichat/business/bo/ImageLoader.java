/*
 * Deduplicates image downloads by URL. Each new URL gets its own ImageWorker, which is tracked in
 * a queue until it reports back. Every completion is relayed to a single listener, with this
 * loader as the sender.
 */
package com.valradex.hichat.business.bo;

import com.valradex.hichat.business.Pipe;
import com.valradex.hichat.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public class ImageLoader implements Pipe {

    private List<ImageWorker> mImageQueue = new ArrayList<>();
    private Pipe listener = null;


    public void setListener(Pipe listener) {
        this.listener = listener;
    }

    public boolean isRequestExisted(ImageInfo image) {
        boolean isExisted = false;
        for (ImageWorker worker : mImageQueue) {
            if (worker.getImageInfo().getUrl().equals(image.getUrl())) {
                isExisted = true;
                break;
            }
        }
        return isExisted;
    }

    public void request(ImageInfo image) {
        if (image == null) {
            return;
        }
        // A URL already pending is ignored, so a second caller gets no completion of its own;
        // matching compares the URL strings only.
        if (isRequestExisted(image)) {
            return;
        } else {
            ImageWorker worker = new ImageWorker();
            worker.setImageInfo(image);
            worker.setListener(this);
            worker.request();
            mImageQueue.add(worker);
        }
    }


    @Override
    public void complete(Object sender, Object obj, int err) {
        if (listener != null) {
            listener.complete(this, obj, err);
        }
        // The worker is removed after the listener runs, so during the callback its URL still
        // counts as pending.
        ImageWorker hearer = (ImageWorker) sender;
        mImageQueue.remove(hearer);
    }
}
