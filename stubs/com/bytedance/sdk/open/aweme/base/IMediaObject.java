// Stand-in for the Douyin OpenSDK (outside code, not served as a jar): shared media.
package com.bytedance.sdk.open.aweme.base;

public interface IMediaObject {
}
