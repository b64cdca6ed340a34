/*
 * Serializable version record holding a separate download URL, version string and release notes
 * for Android and for iOS.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class VersionBean implements Serializable {

    public String iosurl;
    public String ioscontent;
    public String andurl;
    public String andversion;
    public String iosversion;
    public int id;
    public String andcontent;
}
