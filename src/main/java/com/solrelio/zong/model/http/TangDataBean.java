/*
 * Generic result holding total and organization counts, selection counts, a selection flag and the
 * items of type T.
 */
package com.solrelio.zong.model.http;

import java.io.Serializable;

public class TangDataBean<T> implements Serializable {

    public int Count;
    public int OrganizationCount;

    public int userSelectCount;
    public int selectCount;

    /**
     * Written fully qualified because java.util.List is not imported and the field itself is named
     * List.
     */
    public java.util.List<T> List;

    public boolean isSelect;
}
