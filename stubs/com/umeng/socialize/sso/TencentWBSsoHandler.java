// Stand-in for the umeng social SDK (not available here): Tencent Weibo single sign-on, which
// cannot be reached here.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler {
}
