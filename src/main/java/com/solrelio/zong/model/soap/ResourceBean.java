/*
 * Serializable record of one stored file resource: names, size, timestamps, owner, thumbnail,
 * media length, and sharing and sync flags.
 */
package com.solrelio.zong.model.soap;

import java.io.Serializable;

public class ResourceBean implements Serializable {


    public String $id;
    public String Sys_User;
    public String EntityKey;//: "Sys_Resources:#XJCZ.Model",
    public int FileType;
    public int isUpdateSuccess;
    public boolean isSelected;
    public String Title;
    public String UploadTime;
    public String FileName;
    /**
     * CreateTime, UploadTime and TimeSpan are kept as strings, so any date or duration arithmetic
     * has to parse them first.
     */
    public String CreateTime;//:"2017-11-16 10:33:33",
    public int FileSize;//:288203,
    public String ThumbnailData;//:null,
    public String FullName;//:"01e83253-24d1-4e8d-bb01-3f90c8f61fca.jpg",
    public int ResourcesID;//:15,
    public String Thumbnail;//:"06b26104-66ab-4b5e-96dd-5b4c6cde45de.jpg",
    public String UserAccount;
    public int UserID;
    public String FilePixe;//:"650*600",
    public int TypeEx;//: 0 1 2(常规)
    /**
     * Type follows the codes in its comment (0 document, 1 video, 2 picture), while FileType and
     * TypeEx are separate ints.
     */
    public int Type;// 0//doc 1//视频 2//图片
    public int Seconds;
    public String TimeSpan;//:"00:00:00",
    public String Summary;//:null,
    public boolean IsShare;
    public String OriginFlag;
    public String UserName;//:"123",
    public String FileOrigin;
    public String ProgramCategoryID;
    public boolean NeedSync;
    public boolean IsSynced;


}
