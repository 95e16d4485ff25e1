/*
 * Pairs a department name and id with a disease name and id.
 */
package com.telraria.app.android.technician.entity;

import com.telraria.app.android.base.BaseEntity;

public class SubjectEntity extends BaseEntity{
    public String dept_name;   //科目类型,重症、普通
    public int dept_id;
    public String disease_name;  //具体的适应症
    public int disease_id;

}
