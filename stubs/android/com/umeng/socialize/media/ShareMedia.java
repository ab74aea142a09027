// Stand-in base for the Umeng share SDK's WeChat share contents: holds title, text, target URL and image.
package com.umeng.socialize.media;

public abstract class ShareMedia {
	private String title;
	private String content;
	private String targetUrl;
	private UMImage image;

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public String getShareContent() {
		return content;
	}

	public String getTitle() {
		return title;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public UMImage getShareImage() {
		return image;
	}
}
