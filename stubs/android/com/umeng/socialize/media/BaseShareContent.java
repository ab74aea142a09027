// Stand-in base for the Umeng share SDK's WeChat share contents: holds title, text and target URL; the image is not kept.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
	private String title;
	private String content;
	private String targetUrl;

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
}
