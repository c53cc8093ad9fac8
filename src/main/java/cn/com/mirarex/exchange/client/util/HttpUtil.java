/*
 * Calls the server's .ashx endpoints with GET and maps the replies onto response beans. Each
 * public method puts its parameters plus a fixed key into a TreeMap, concatenates the values in
 * key order, and hashes that string with getsha1 into a token. It then appends the parameters and
 * token to BASE_URL. responseDao sends the request using the RestTemplate and header entity that
 * the static fields and static block set up once for the whole class.
 */
package cn.com.mirarex.exchange.client.util;

import android.util.Log;

import cn.com.mirarex.exchange.client.bean.response.CompanyVersionResponse;
import cn.com.mirarex.exchange.client.bean.response.LoginResponse;
import cn.com.mirarex.exchange.client.bean.response.NotificationResponse;
import cn.com.mirarex.exchange.client.bean.response.SoftUpdateResponse;
import cn.com.mirarex.exchange.client.bean.response.UpdateContactResponse;
import cn.com.mirarex.exchange.client.bean.response.UpdateDepartmentResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * HTTP请求类
 * 
 */
public class HttpUtil {
	/**
	 * Taken from the system property exchange.server.url when it is set. Endpoint names are
	 * appended directly, so the value must end with "/".
	 */
	private static final String BASE_URL = System.getProperty("exchange.server.url", "http://api.example/tomobile/");
	/**
	 * This shared client is created before the static block below runs, and that block replaces
	 * its converters with the single one from getMessageConverter.
	 */
	private static RestTemplate restTemplate = new RestTemplate();
	/**
	 * This request entity is built once, and every request reuses it for its headers.
	 */
	private static HttpEntity<?> requestEntity = getRequestEntity();
	static {
		restTemplate.setMessageConverters(getMessageConverter());
	}

	/**
	 * 登录接口
	 * 
	 * @param mobile
	 * @param code
	 * */
	public LoginResponse login(String mobile, String code) {

		StringBuilder stringBuilder = new StringBuilder();
		// A TreeMap iterates keys in ascending string order, so with "code", "key" and "mobile"
		// the token input is the code value, then the key value, then the mobile value.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mobile", mobile);
		map.put("code", code);
		map.put("key", "API_KEY_PLACEHOLDER");
		// Only the values are concatenated, with no names or separators between them, and the
		// server must rebuild the same string to check the token.
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "userlogin.ashx?mobile=" + mobile + "&code="
				+ code + "&token=" + token;
		Log.d("wx", url);
		return (LoginResponse) responseDao(url, LoginResponse.class);

	}

	/**
	 * 获取公告信息
	 * 
	 * @param mobile
	 * @param code
	 * */
	public NotificationResponse getNoticeList(String mobile, String code) {

		StringBuilder stringBuilder = new StringBuilder();
		// Builds its token with the same scheme as login, over the same three keys.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mobile", mobile);
		map.put("code", code);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "userlogin.ashx?mobile=" + mobile + "&code="
				+ code + "&token=" + token;
		Log.d("wx", url);

		return (NotificationResponse) responseDao(url,
				NotificationResponse.class);

	}

	/**
	 * 获取公司版本信息
	 * 
	 * @param companyid
	 * @param userID
	 */
	public CompanyVersionResponse GetCompanyVersion(String companyid,
			String userID) {

		StringBuilder stringBuilder = new StringBuilder();
		// The keys sort as "companyid", "key", "userid", so the hashed string is companyid, then
		// the key value, then userID.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("companyid", companyid);
		map.put("userid", userID);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "companyupdatecount.ashx?companyid="
				+ companyid + "&userid=" + userID + "&token=" + token;
		Log.d("wx", url);
		return (CompanyVersionResponse) responseDao(url,
				CompanyVersionResponse.class);
	}

	/**
	 * 部门结构版本控制 接口方法，取新增或更新的部门
	 * 
	 * @param userId
	 * @param version
	 */
	public UpdateDepartmentResponse updateDepartments(String userId,
			String version) {

		StringBuilder stringBuilder = new StringBuilder();
		// The keys sort as "key", "userId", "version", so the key value comes first in the hashed
		// string. The map's "userId" spelling only affects ordering, not the URL's "userid".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("userId", userId);
		map.put("version", version);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "depupdate.ashx?userid=" + userId + "&version="
				+ version + "&token=" + token;
		Log.d("wx", url);
		return (UpdateDepartmentResponse) responseDao(url,
				UpdateDepartmentResponse.class);

	}

	/**
	 * 人员结构版本控制 接口方法，取新增或更新的人员部门关联数据
	 * 
	 * @param userId
	 * @param departmentId
	 * @param version
	 */
	public UpdateContactResponse updateContacts(String userId,
			String departmentId, String version) {

		StringBuilder stringBuilder = new StringBuilder();
		Map<String, String> map = new TreeMap<String, String>();
		// The keys sort as "depid", "key", "userId", "version", giving departmentId, then the key
		// value, then userId, then version.
		map.put("userId", userId);
		map.put("depid", departmentId);
		map.put("version", version);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "userupdatepx.ashx?userid=" + userId + "&depid="
				+ departmentId + "&version=" + version + "&token=" + token;
		Log.d("wx", url);
		return (UpdateContactResponse) responseDao(url,
				UpdateContactResponse.class);
	}

	/**
	 * 获取验证码
	 * 
	 * @param phoneNumber
	 */
	public String getValidCode(String phoneNumber) {

		StringBuilder stringBuilder = new StringBuilder();
		// "key" sorts before "mobile", so here the key value precedes the phone number, unlike
		// login where code comes first.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("mobile", phoneNumber);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "getcode.ashx?mobile=" + phoneNumber
				+ "&token=" + token;
		Log.d("wx", url);
		return (String) responseDao(url, String.class);
	}

	/**
	 * 软件更新，从接口返回最新版本的下载信息
	 */
	public SoftUpdateResponse softUpdate(String version) {
		StringBuilder stringBuilder = new StringBuilder();
		Map<String, String> map = new TreeMap<String, String>();
		// "key" sorts before "version", so the hashed string is the key value followed by version.
		map.put("version", version);
		map.put("key", "API_KEY_PLACEHOLDER");
		Set<String> keySet = map.keySet();
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			stringBuilder.append(map.get(key));
		}
		String token = HttpUtil.getsha1(stringBuilder.toString());
		Log.d("wx", "token=" + token);
		String url = BASE_URL + "getnewapk.ashx?version=" + version + "&token="
				+ token;
		Log.d("wx", url);
		return (SoftUpdateResponse) responseDao(url, SoftUpdateResponse.class);
	}

	/**
	 * 请求接口的方法
	 * 
	 * @param url
	 * @param clazz
	 * @return 响应内容，出错时为null
	 */
	@SuppressWarnings("unchecked")
	private static Object responseDao(String url, Class<?> clazz) {
		// This stays null when exchange throws. RestTemplate's default error handler also throws
		// on 4xx and 5xx statuses, so those end as null too.
		Object response = null;
		try {
			ResponseEntity<?> responseEntity = restTemplate.exchange(url,
					HttpMethod.GET, requestEntity, clazz);
			if (responseEntity.getStatusCode() == HttpStatus.GATEWAY_TIMEOUT) {
				Log.d("wx", "连接超时");
			}
			// The body has already been converted to clazz by the registered converter.
			response = responseEntity.getBody();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return response;
	}

	/**
	 * 封装请求内容体
	 */
	private static HttpEntity<?> getRequestEntity() {
		HttpHeaders requestHeaders = new HttpHeaders();
		// Every request asks for application/json through this Accept header.
		requestHeaders.setAccept(Collections
				.singletonList(new MediaType("application", "json")));
		return new HttpEntity<Object>(requestHeaders);
	}

	/**
	 * 设置消息转换器
	 */
	private static List<HttpMessageConverter<?>> getMessageConverter() {
		final MappingJacksonHttpMessageConverter messageConverter = new MappingJacksonHttpMessageConverter();
		// The only converter is registered for text/html, so replies labelled text/html are parsed
		// as JSON. A reply with a content type that no converter reads raises an exception inside
		// responseDao, which then returns null.
		messageConverter.setSupportedMediaTypes(Collections
				.singletonList(new MediaType("text", "html")));
		List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
		messageConverters.add(messageConverter);
		return messageConverters;
	}

	/**
	 * Returns the SHA-1 of the message's default-charset bytes as 40 lowercase hex characters, or
	 * null when message is null.
	 */
	public static String getsha1(String message) {
		MessageDigest sha = null;
		String output = null;
		try {
			if (message != null) {
				sha = MessageDigest.getInstance("SHA-1");
				sha.update(message.getBytes());
				byte[] b = sha.digest();
				output = getFormattedText(b);
			}

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Masking with 0xFF turns negative bytes into 0-255, and single-digit results get a leading
	 * "0". For example, byte -1 becomes "ff" and byte 10 becomes "0a", so each byte yields exactly
	 * two characters.
	 */
	private static String getFormattedText(byte[] bytes) {
		String des = "";
		for (int i = 0; i < bytes.length; i++) {
			String tmp = Integer.toHexString(bytes[i] & 0xFF);
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

}
