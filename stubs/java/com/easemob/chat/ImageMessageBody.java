/*
 * Stand-in for the Easemob chat SDK (com.easemob.chat.ImageMessageBody), which can't be had: the
 * picture of an IMAGE message.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

	String thumbnailUrl;

	/** A picture to send: the file on this device. */
	public ImageMessageBody(File localFile) {
		localUrl = localFile.getAbsolutePath();
	}

	/** The copy a receiver gets: the file the chat server keeps. */
	ImageMessageBody(ImageMessageBody sent) {
		remoteUrl = sent.remoteUrl;
		thumbnailUrl = sent.thumbnailUrl;
		secret = sent.secret;
		// The chat server stores its files on this device, so the receiver can read it there.
		localUrl = sent.remoteUrl;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	@Override
	public String toString() {
		return "image:" + localUrl + "," + remoteUrl;
	}
}
