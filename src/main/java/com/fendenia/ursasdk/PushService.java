/*
 * Subclasses JCommonService unchanged, giving JPush a service class inside this package.
 */
package com.fendenia.ursasdk;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
