// Stand-in for the umeng social SDK (not available here): the kind of service asked for.
package com.umeng.socialize.controller;

public enum RequestType {
    SOCIAL
}
