/*
 * One reminder item: type selects what the untyped value must be converted to, time holds the
 * reminder time as a long, and removed starts false.
 */
package com.telraria.app.android.entity;

import java.io.Serializable;

public class TixingPaixuEntity  implements Serializable{
	public Object value;//囊括了所有的属性，视频视频要从这里转换成VideoInfo或JianShenFangVideo，药片要转为pill 
	public String type;//vedio视频，drug药，jsf,健身方
	public int property;//0是电话提醒,1是闹钟提醒
	public long time; //提醒时间
	public String timeStr; //提醒时间
	public String video_id; //视频类型的id
	public boolean removed = false;
}
