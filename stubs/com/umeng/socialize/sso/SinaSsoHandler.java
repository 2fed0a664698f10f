// Stand-in for the umeng social SDK (not available here): Sina Weibo single sign-on, which cannot
// be reached here.
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
