/*
 * Profile record for a service provider: identity and contact details, location as id and name
 * pairs for province, city and county, and department and disease pairs.
 */
package com.telraria.app.android.technician.entity;

import com.telraria.app.android.base.BaseEntity;

public class TecherInfo extends BaseEntity{
    public String nick_name;
    public String photo;
    public String job;

    public String level;

    public int role;  //1:护士 2：医生,3:护士长,4:专科护士,5:主管护师,6:副主任医师,7:主任医师
    public String type; //同role
    public String realName;
    public String phone;
    public int sex;
    public String birthDay;
    public String skill;
    public String resume;
    public String issue;
    public String hospital;

    public int province_id;
    public String province_name;
    public int city_id;
    public String city_name;
    public int county_id;
    public String county_name;
    public int dept_id;  //专科类型,针对医生
    public String dept_name;
    public int disease_id;
    public String disease_name;

    /**
     * Work start and end are ints, and this class fixes no unit for them.
     */
    public int start_work_time;
    public int end_work_time;
    /**
     * Fees are doubles, so sums of them can carry binary rounding.
     */
    public double fee;

    //护士才有的字段
    public double package1;
    public double package1_fee1;
    public double package1_fee3;
    public double package2;
    public double package2_fee1;
    public double package2_fee5;

    public String create_time;

}
