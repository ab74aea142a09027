// Stand-in for the Umeng share SDK's WeChat Moments content: a plain holder, nothing is sent.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
