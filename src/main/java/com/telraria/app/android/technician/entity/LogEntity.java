/*
 * Plain public-field record of one service log: order and participant names, service time, vital
 * signs, assessment scores and free-text notes. Most functional assessments come as a text value
 * plus two image fields, e.g. joint_move with joint_move_img1 and joint_move_img2. It extends the
 * base-package BaseEntity, so it can be built through that class's JSON factory like the other
 * entities here.
 */
package com.telraria.app.android.technician.entity;

import com.telraria.app.android.base.BaseEntity;

public class LogEntity extends BaseEntity {
    public String order_number;
    public String user_name;
    public String technician_name;
    public String technician_level;
    public String next_countent;
    /**
     * An int flag; this class gives its values no meaning.
     */
    public int is_operation;
    public String service_time;
    public String disease_laset_time;
    public String disease_main;
    public String muscle_spasm_table;
    /**
     * The two _img fields hold strings, so whatever image reference the server sends is stored
     * unchanged.
     */
    public String muscle_spasm_table_img1;
    public String muscle_spasm_table_img2;
    public String cerebral_injury;
    public String cerebral_injury_img1;
    public String cerebral_injury_img2;
    public String joint_move;
    public String joint_move_img1;
    public String joint_move_img2;
    public String cerebral_hand_injury;
    public String cerebral_hand_injury_img1;
    public String cerebral_hand_injury_img2;
    public String balance_function;
    public String balance_function_img1;
    public String balance_function_img2;
    public String balance_function_Berg;
    public String balance_function_Berg_img1;
    public String balance_function_Berg_img2;
    public String sport_function;
    public String sport_function_img1;
    public String sport_function_img2;
    public String barthel;
    public String barthel_img1;
    public String barthel_img2;
    public String technician_matters;
    public String remind_user;
    public String education;
    public String life_style;
    public String technician_work_log;

    //评估
    public int language_new;    //言语方面
    public int sense_new;       //意识方面
    public int piss_new;        //小便方面
    public int shit_new;        //大便方面
    public int sleep_new;       //睡眠方面

    /**
     * Vital signs are strings, so no unit, number format or range is enforced here.
     */
    public String temperature;
    public String breathe;
    public String heart;
    /**
     * Blood pressure is split into separate high and low values rather than one combined string.
     */
    public String high_pressure;
    public String low_pressure;

    /**
     * Plain ints beside the _new scores above; nothing in this class relates the two sets.
     */
    public int old;
    public int language;
    public int sense;
    public int piss;
    public int shit;
    public int sleep;
    public int position;

    /**
     * Stored as ints like the scores above, with no range checked in this class.
     */
    public int nutrition;
    public int physical;
    public int sex;
    public String disease_history;

    public String other;
}
