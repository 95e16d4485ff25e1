/*
 * Builds and sends the app's HTTP requests through one shared static AsyncHttpClient. Each public
 * method starts from getParams, which adds fixed os fields and the signed-in user's stored phone.
 * It then adds its own fields and hands them to get or post with an endpoint name appended to
 * URLConstants.BASE_URL. Replies reach the caller's handler asynchronously, and no method returns
 * data itself. Both senders log the parameters, with any password value masked, before sending.
 */
package com.telraria.app.android.common.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telraria.app.android.My99IconApplication;
import com.telraria.app.android.config.URLConstants;
import com.telraria.app.android.entity.LoginEntity;
import com.telraria.app.android.http.MyHttpResponseHandler;
import com.telraria.app.android.util.Debug;
import com.telraria.app.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;

public class CommonApi{

    /**
     * Every request shares this client, so the timeout set in get and post applies client-wide. It
     * is created once, when the class loads.
     */
    private static AsyncHttpClient client = null;
    static {
    	// An https base URL selects the constructor with explicit ports 80 and 443 and a false
    	// first flag. Any other scheme uses the default constructor.
    	if(URLConstants.BASE_URL.toLowerCase().startsWith("https"))
    		client = new AsyncHttpClient(false,80,443);
    	else
    		client = new AsyncHttpClient();
    }
    
    protected static void get(RequestParams params, String uri,
                              AsyncHttpResponseHandler responseHandler) {
    	// The timeout is reset to 15 seconds (15*1000 ms) on every call because the client is
    	// shared.
    	client.setTimeout(15*1000);
        // The regex keeps the key and replaces its value up to the next &, so phone=1&password=abc
        // is logged as phone=1&password=***. Only keys spelled password or Password are matched.
        Debug.info("get params :"+params.toString().replaceAll("([pP]assword=)[^&]*", "$1***"));
        // The request is tied to the application context rather than to an activity.
        client.get(My99IconApplication.getInstance(), URLConstants.BASE_URL
                + uri + "?", params, responseHandler);
    }

    /**
     * Works like get but sends the params in the request body. The library switches to multipart
     * when the params hold a file, as upload does.
     */
    protected static void post(RequestParams params, String uri,
                               AsyncHttpResponseHandler responseHandler) {
    	client.setTimeout(15*1000);
        Debug.info("post params :"+params.toString().replaceAll("([pP]assword=)[^&]*", "$1***"));
        client.post(My99IconApplication.getInstance(), URLConstants.BASE_URL
                + uri + "?", params, responseHandler);
    }


    /**
     * Base parameters for every request. The phone is added only when the stored login entity, its
     * user_info list, the first entry and that entry's phone are all non-null. They are checked in
     * that order, so the chain stops at the first null.
     */
    protected static RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("os", "Android");
        // os_version is the fixed string 4.4 and is not read from the device.
        params.put("os_version", "4.4");
        LoginEntity loginEntity = StringUtil.getLoginEntity(My99IconApplication.getInstance());
        if(loginEntity != null && loginEntity.user_info != null && loginEntity.user_info.get(0) != null && loginEntity.user_info.get(0).phone != null)
        	params.put("phone", loginEntity.user_info.get(0).phone);
        return params;
    }
    
    //注册获取验证码
    public static void getVerifyCode(String phone,
    		MyHttpResponseHandler responseHandler) {
    	RequestParams params = getParams();
    	// put replaces the stored-login phone set by getParams, so the number passed in is the one
    	// sent.
    	params.put("phone", phone);
    	params.put("type", 2);
    	get(params, "verify", responseHandler);
    }
    
    /**
     * 用户注册
     * @param phone 手机号码
     * @param nickname 昵称
     * @param role 1 患者 2,夫妻 3,医生 
     * @param verifyCode 验证码
     * @param sex 1,男 2,女
     * @param birthday 2015-11-11
     * @param city 城市
     * @param job 工作
     * @param realname 真是的名字
     * @param issue 肺癌、小儿骨科
     */
    public static void register(String phone, String password,
    		String nickname, int role, String verifyCode, int sex, String birthday,
    		String city, String job, String realname, String issue,
    		MyHttpResponseHandler responseHandler) {
    	RequestParams params = getParams();
    	params.put("phone", phone);
    	params.put("password", password);
    	params.put("nickName", nickname);
    	params.put("role", role);
    	params.put("sex", sex);
    	params.put("verifycode", verifyCode);
    	params.put("birthDay", birthday);
    	params.put("city", city);
    	params.put("job", job);
    	params.put("realName", realname);
    	params.put("issue", issue);
    	
    	get(params, "register", responseHandler);
    }
    
    /**
     * Sends to the same register endpoint as register, but with keshi and hospital in place of job
     * and issue.
     */
    public static void registerDoctor(String keshi, String hosipital,String phone,String password,
    		String nickname, int role, String verifyCode, int sex, String birthday,
    		String city,String realname, MyHttpResponseHandler responseHandler) {
    	RequestParams params = getParams();
    	params.put("phone", phone);
    	params.put("password", password);
    	params.put("nickName", nickname);
    	params.put("role", role);
    	params.put("sex", sex);
    	params.put("verifycode", verifyCode);
    	params.put("birthDay", birthday);
    	params.put("city", city);
    	params.put("realName", realname);
    	params.put("keshi", keshi);
    	params.put("hospital", hosipital);
    	
    	get(params, "register", responseHandler);
    }
    
    /**
     * 用户登录
     * @param phone
     * @param password
     */
    public static void login(String phone, String password,
    		MyHttpResponseHandler responseHandler) {
    	RequestParams params = getParams();
    	// Replaces any stored phone added by getParams.
    	params.put("phone", phone);
    	params.put("password", password);
    	
    	get(params, "login", responseHandler);
    }
    
    /**
     * 查询部位信息
     * @param bodyid
     */
    public static void queryByBodyPart(int bodyid,
    		MyHttpResponseHandler responseHandler) {
    	RequestParams params = getParams();
    	// Reaches the same issue endpoint as queryAllIssueName, but by GET and with a body part id
    	// instead of type.
    	params.put("bodyid", bodyid);
    	
    	get(params, "issue", responseHandler);
    }
    
    /**
     * 根据疾病id获得所有的视频
     * @param issueid
     */
    public static void queryVideoByDisease(int issueid, MyHttpResponseHandler responseHandler){
    	
    	RequestParams params = getParams();
    	params.put("issueid", issueid);
    	
    	get(params, "phase", responseHandler);
    }
    
    
    public static void getPic(String imgid, 
    		MyHttpResponseHandler responseHandler) {
    	
    	RequestParams params = getParams();
    	params.put("imgid", imgid);
    	
    	get(params, "image", responseHandler);
    	
    }
    
    public static void upload(int multiType,
		     File file, MyHttpResponseHandler responseHandler) throws FileNotFoundException {
		// params.put with a File throws FileNotFoundException when the file cannot be found, which
		// is why the method declares it. Nothing is sent in that case.
		RequestParams params = getParams();
		
		params.put("multiType", multiType);
		params.put("file", file);
		
		post(params, "upload", responseHandler);
		
    }
    
    public static void queryAllIssueName(MyHttpResponseHandler handler){
    	RequestParams params = getParams();
    	params.put("type", 2);			//int
    	
    	// POST is used here, while queryByBodyPart reaches the same endpoint by GET.
    	post(params, "issue", handler);
    }
    
    public static void getVideoByVideoId(String videoid, MyHttpResponseHandler handler){
    	RequestParams params = getParams();
		params.put("videoid", videoid);
		
		get(params, "video", handler);
    }
    
    /**
     * tel and coode carry the phone and the verification code. The phone replaces the stored one
     * added by getParams.
     */
    public static void repwd(String tel,String coode,String password,MyHttpResponseHandler handler){
    	RequestParams params = getParams();
		params.put("password", password);
		params.put("code", coode);
		params.put("phone", tel);
		
		get(params, "pass", handler);
    }
    
    public static void timeLineTimer(MyHttpResponseHandler handler){
    	RequestParams params = getParams();
		params.put("type", 3);			//int
		
		get(params, "timeline", handler);
    }
    
    /**
     * Uses the same login endpoint as login but is keyed by username. When a user is signed in,
     * the stored phone from getParams is still sent alongside.
     */
    public static void loginUserName(String username,String password,MyHttpResponseHandler handler){
    	RequestParams params = getParams();
    	params.put("username", username);
    	params.put("password", password);
		
		get(params, "login", handler);
    }
    
    private class version {
		public String code;
		public String version;
	}
}
