// Stand-in for the app's ihealth server (test scope): the in-memory state, seeded from seed.json.
package ihealth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {
	public List<User> users = new ArrayList<>();
	public Map<String, String> codes = new HashMap<>();
	public List<Image> images = new ArrayList<>();
	public List<Video> videos = new ArrayList<>();
	public List<Gym> gyms = new ArrayList<>();
	public List<Issue> issues = new ArrayList<>();
	public List<DocPlan> docPlans = new ArrayList<>();
	public List<Pill> pills = new ArrayList<>();
	public List<Recipe> recipes = new ArrayList<>();
	public List<Province> provinces = new ArrayList<>();
	public List<City> cities = new ArrayList<>();
	public List<County> counties = new ArrayList<>();
	public List<Dept> depts = new ArrayList<>();
	public List<Disease> diseases = new ArrayList<>();
	public List<Tech> techs = new ArrayList<>();
	public List<Coupon> coupons = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Log> logs = new ArrayList<>();

	public static class User {
		public long user_id;
		public String phone, password, nickName = "", realName = "", photo = "", birthDay = "", job = "", city = "", issue = "", hospital = "", keshi = "";
		public int role = 1, sex = 1;
		public String sessionid = "", deviceToken = "";
		public List<String> remindtime = new ArrayList<>();
		public int newPlans;
		public List<PlanVideo> plan = new ArrayList<>();
	}

	public static class PlanVideo {
		public String videoid, tp, tpd, imgUrl, fitness = "false";
	}

	public static class Image {
		public long id;
		public String name, contentType, base64;
		public transient byte[] bytes;
	}

	public static class Video {
		public String videoid, name, imgUrl, actionDesc, recoverDesc, notice, timeSec, size, tp, tpd, fitness = "false";
	}

	public static class Gym {
		public List<Integer> timelist = new ArrayList<>();
		public String video_prefix, name, imgUrl;
	}

	public static class Issue {
		public String id, name, subPhase = "";
		public int bodyid;
		public List<Phase> phases = new ArrayList<>();
	}

	public static class Phase {
		public String phaseName;
		public List<String> videos = new ArrayList<>();
	}

	public static class DocPlan {
		public String projectid, docPhone, userPhone, issueName, rTime, ctime, voiceid = "";
		public List<PlanVideo> videos = new ArrayList<>();
	}

	public static class Pill {
		public String id, phone, pillName, times, count, startTime, endTime, days;
		public List<String> timeList = new ArrayList<>();
	}

	public static class Recipe {
		public String id, phone, imgid, preName, doc, hospital, ctime;
	}

	public static class Province {
		public int province_id;
		public String province_name;
	}

	public static class City {
		public int city_id, province_id;
		public String city_name;
	}

	public static class County {
		public int county_id, city_id;
		public String county_name;
	}

	public static class Dept {
		public int dept_id;
		public String dept_name;
	}

	public static class Disease {
		public int disease_id, dept_id;
		public String disease_name;
	}

	public static class Tech {
		public int id, sex, fee, fee_min, grade, start_work_time, end_work_time, province_id, city_id;
		public String phone, name, photo, type, level, skill, resume, hospital, fuwu_time, service_time, shangquan, create_time;
		public double package0, package1, package2, package1_fee1, package1_fee3, package2_fee1, package2_fee5;
		public List<Integer> county_ids = new ArrayList<>();
		public List<Integer> disease_ids = new ArrayList<>();
	}

	public static class Coupon {
		public int id, use_status;
		public String phone, coupon_number, valid_date, use_order_number = "", use_time = "", create_time, coupon_from;
		public double price;
	}

	public static class Order {
		public int order_id, status, province_id, city_id, county_id, dept_id, disease_id, technician_id, pay_type;
		public long user_id;
		public String order_number, phone, input_phone, service_time, service_site, coupon_number = "", create_time;
		public double price, coupon_price, total_price;
	}

	public static class Log {
		public String order_number;
		public Map<String, String> fields = new HashMap<>();
	}
}
